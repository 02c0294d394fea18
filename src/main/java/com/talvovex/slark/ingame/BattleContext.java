/*
 * Holds the mutable state of one battle: side, pick, rage, kills, losses, score multiplier, hp and
 * times, each kept in a Secure wrapper read with reveal and written with store, plus a billboard
 * list and six spawn mastery levels. BattleSideController sets finished and ConditionChecker reads
 * it.
 */
package com.talvovex.slark.ingame;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;

import java.util.ArrayList;

public class BattleContext {
    public boolean enabled = true;
    public Side side;
    public PickData pick;
    public ArrayList<String> billBoard;
    public int[] spawnMasteryLevels;
    public SecureFloat rage;
    public SecureInt reasonKills;
    public SecureInt reasonLosses;
    public SecureFloat scoreMultiplier;
    public SecureFloat hp;
    public boolean finished;
    public SecureLong runningTime;
    public SecureLong latestEventTime;

    public BattleContext(Side side, PickData pick) {
        this.side = side;
        this.pick = pick;
        finished = false;
        rage = new SecureFloat(100f);
        reasonKills = new SecureInt(0);
        reasonLosses = new SecureInt(0);
        scoreMultiplier = new SecureFloat(0f);
        // Health of the own hero in percent.
        hp = new SecureFloat(100f);
        billBoard = new ArrayList<>();
        spawnMasteryLevels = new int[6];
        runningTime = new SecureLong(0L);
        latestEventTime = new SecureLong(0L);
    }

    /**
     * Keeps latestEventTime as the larger of its stored value and delta. Stored 500 with delta 300
     * stays 500; delta 800 stores 800. runningTime is not changed.
     */
    public void advanceTime(long delta) {
        long latest = latestEventTime.reveal();
        if (latest < delta) {
            latest = delta;
        }
        latestEventTime.store(latest);
    }
}
