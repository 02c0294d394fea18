package com.talvovex.slark.common.model;

/**
 * A conquer quest the player has started.
 */
public class ConquerQuestUserData {

    public int index;
    public String questId;
    public long startTime = 0;
}
