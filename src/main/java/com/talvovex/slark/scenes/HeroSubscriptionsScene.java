package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;

/**
 * The hero subscription offer (the "hero_subscriptions" offer link): the subscription scene on the
 * hero subscription data.
 */
public class HeroSubscriptionsScene extends SubscriptionScene {

    public HeroSubscriptionsScene() {
        super(Game.dynamicData.fonts, true);
    }
}
