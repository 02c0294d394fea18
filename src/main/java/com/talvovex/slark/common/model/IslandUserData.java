package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * The player's farm on one island: the hero farming there, its defence, and the robberies.
 */
public class IslandUserData {

    public String currentHero;
    public String lastHero;
    public int currentDefense = 0;
    public int currentFarmDuration = 0;
    public int lastDuration = 0;
    public Long nextFarmDoneTime;
    public int lastProductivityLevelIndex = 0;
    public int lastInvisibilityLevelIndex = 0;
    public SecureInt currentSearch = new SecureInt(0);
    public SecureInt availableRobs = new SecureInt(0);
    public int maxNormalRobs = 0;
    public int robsWin = 0;
    public int totalBattles = 0;
    public int winCount = 0;
}
