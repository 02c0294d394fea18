/*
 * Queues card image resources into a PointerGroup by looking each card id up in
 * Game.dynamicData.cardGame.CardsMap. The isSmall flag picks ImageSmall instead of Image.
 * Ids with no card data are skipped silently.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.Reward;

import java.util.ArrayList;

/**
 * Common Card image loader
 */
public class CardImageLoader {
    public static void Card(String cardId, PointerGroup resourceList) {
        Card(cardId, resourceList, false);
    }

    public static void CardSmall(String cardId, PointerGroup resourceList) {
        Card(cardId, resourceList, true);
    }

    public static void Cards(ArrayList<String> cardIds, PointerGroup resourceList) {
        Cards(cardIds, resourceList, false);
    }

    public static void CardsSmall(ArrayList<String> cardIds, PointerGroup resourceList) {
        Cards(cardIds, resourceList, true);
    }

    /**
     * Only the card id part of a reward has an image to queue, and it always uses the small image.
     */
    public static void Reward(Reward reward, PointerGroup resourceList) {
        if (reward == null)
            return;
        if (reward.getCardId() != null) {
            Card(reward.getCardId(), resourceList, true);
        }
    }

    public static void Card(String cardId, PointerGroup resourceList, boolean isSmall) {
        CardData cardData = Game.dynamicData.cardGame.CardsMap.get(cardId);
        if (cardData == null)
            return;
        resourceList.addPointers(isSmall ? cardData.ImageSmall : cardData.Image);
    }

    /**
     * Each id is handled by the single card method, so unknown ids in the list are skipped rather
     * than failing the whole batch.
     */
    public static void Cards(ArrayList<String> cardIds, PointerGroup resourceList, boolean isSmall) {
        for (String cardId : cardIds) {
            Card(cardId, resourceList, isSmall);
        }
    }

}
