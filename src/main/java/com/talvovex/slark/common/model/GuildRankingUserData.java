package com.talvovex.slark.common.model;

/**
 * The rank of a guild the player was in at the end of a season, and whether its reward was taken.
 */
public class GuildRankingUserData {

    public Integer seasonId;
    public Integer guildId;
    public String guildName;
    public Integer rank;
    public boolean receivedReward = false;
}
