/*
 * Maps each hero subscription order id to its reward index, which starts at -1 when enabled, and
 * remembers the current order. IsSubscriptionsStillActive judges that order through
 * getCurrentSubsRewardIndex and, when it no longer counts, forgets it and saves the profile.
 */
package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's hero subscription: kept apart from the profile's own subscription, its rewards are
 * the hero subscriptions of the dynamic data.
 */
public class HeroSubscriptionUserData {

    // in subscriptionsOrderIdAndRewardIndex value <0 is not claim yet
    public HashMap<String, SecureInt> subscriptionsOrderIdAndRewardIndex = new HashMap<String, SecureInt>();

    private String currentSubsOrderId = null;

    public ArrayList<String> subscriptionsOrderIdFromAutoGift = new ArrayList<String>();

    public int getCurrentSubsRewardIndex() {
        if (currentSubsOrderId != null) {
            SecureInt index = subscriptionsOrderIdAndRewardIndex.get(currentSubsOrderId);
            if (index != null) {
                return index.reveal();
            }
        }

        return -1;
    }

    public void EnableSubscription(String orderId) {
        this.currentSubsOrderId = orderId;
        subscriptionsOrderIdAndRewardIndex.put(currentSubsOrderId, new SecureInt(-1));
    }

    public boolean IsSubscriptionsStillActive() {
        int subsRewardIndex = getCurrentSubsRewardIndex();
        boolean result = true;
        // The order stays active when its index is from 0 up to two below the size of
        // Game.dynamicData.fonts.items, or when it is present with a negative index. With 5 items,
        // 0 to 3 stay active and 4 or more end it. No current order, or one missing from the map,
        // also ends it.
        if (subsRewardIndex < 0 || subsRewardIndex >= Game.dynamicData.fonts.items.size() - 1) {
            if (subsRewardIndex >= 0 || currentSubsOrderId == null || subscriptionsOrderIdAndRewardIndex.get(currentSubsOrderId) == null) {
                result = false;
            }
        }

        if (!result) {
            currentSubsOrderId = null;
            Game.profileStore.save();
        }

        return result;
    }
}
