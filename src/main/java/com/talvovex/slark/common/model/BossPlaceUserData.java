package com.talvovex.slark.common.model;

import java.util.ArrayList;

/**
 * The player's record for one boss place of the campaign map.
 */
public class BossPlaceUserData {

    public String campaignFirstLockedLevel;
    public String campaignLastUnlockedLevel;
    public ArrayList<String> completedLevels = new ArrayList<String>();
}
