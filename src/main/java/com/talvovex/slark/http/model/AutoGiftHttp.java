/*
 * Response model for an auto-gift request that extends ErrorableHttp. It carries the gift id, a
 * message, added and subtracted reward texts, minigame data (a stick-fight hero index), currency,
 * point and key counts, and subscription order ids.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class AutoGiftHttp extends ErrorableHttp {
    public Integer         auto_gift_id;
    public String          message;
    public RewardText      additional_reward;
    public RewardText      subtract_reward;
    public MiniGames       minigames;

    public Integer         gold;
    public Integer         gems;
    /**
     * Unlike gold and gems, which have no default and start null, every counter from here down
     * starts at 0.
     */
    public Integer         tickets             = 0;
    public Integer         adPoint           = 0;
    public Integer         guildPoint = 0;
    public Integer         pv_point            = 0;
    public Integer         ga_point            = 0;
    public Integer         stella            = 0;
    public Integer         boss_party_keys         =0;
    public Integer         guild_boss_keys   =0;
    public Integer         boss_party_quick_pass   =0;
    public String          subscription_order_id;
    public String          hero_subscription_order_id;

    // Aux classes
    public static class MiniGames {
        public StickFight stickfight;

        public static class StickFight {
            public Integer hero_index;
        }
    }
}
