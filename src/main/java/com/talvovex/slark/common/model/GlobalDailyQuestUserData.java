package com.talvovex.slark.common.model;

/**
 * The last day the player submitted the global daily quest, and how far its notice was shown.
 */
public class GlobalDailyQuestUserData {

    public String lastSubmitDate;
    public int noticeLevel = 0;
}
