/*
 * Opens card packs: each open adds two common cards and one rarity-weighted card to a collection
 * and reports which were duplicates. BuyGachaPack charges gold and then opens the pack matched to
 * the player's current collection size. The card-adding step is passed in as a callback, which
 * lets DoSimulateGacha run the same logic against a throwaway list. Beginner packs skip randomness
 * and grant a fixed card list.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.RunnableWithReturn;
import com.talvovex.slark.features.cardgame.data.CardGameData2;
import com.talvovex.slark.features.cardgame.data.models.ActionType;
import com.talvovex.slark.features.cardgame.data.models.GachaResult;

import java.util.ArrayList;

public class GachaUtils {

    public static ArrayList<GachaResult> BuyGachaPack() {
        CardGameData2 g = Game.dynamicData.cardGame.Gacha;
        
        // The open count rises and a pack is opened only when ConsumeResources returns true.
        // Otherwise null is returned.
        boolean canPay = CardGameProfileUtils.ConsumeResources(g.GoldRequired.reveal(), 0);
        if (canPay) {
            Game.profile.cardGameUserdata.gachalog_dogacha++;
            return DoGacha();
        }
        return null;
    }

    /**
     * Scans thresholds from the highest index down and takes the first one the size meets.
     * Example: levels [0, 10, 30] with size 15 yields pack 1. A size below every threshold gives
     * null. GachaPacks is indexed in parallel with CollectionLevels.
     */
    private static CardGameData2.GachaPack findPackForCollectionSize(
            int collectionSize) {
        // Find the appropriate gacha pack
        CardGameData2 g = Game.dynamicData.cardGame.Gacha;
        int packId = -1;
        for (int i = g.CollectionLevels.size() - 1; i >= 0; i--) {
            if (collectionSize >= g.CollectionLevels.get(i).reveal()) {
                packId = i;
                break;
            }
        }

        if (packId >= 0 && packId < g.CollectionLevels.size()) {
            return g.GachaPacks.get(packId);
        }

        return null;
    }

    /**
     * Returns true only when the card was not already present.
     */
    private static Boolean addCardIfNew(ArrayList<String> collection, String card) {
        if (collection.contains(card)) {
            return false;
        } else {
            collection.add(card);
            return true;
        }
    }

    public static ArrayList<GachaResult> doGacha(CardGameData2.GachaPack pack,
                                                 RunnableWithReturn<String, Boolean> addCardToCollection) {
        ArrayList<GachaResult> results = new ArrayList<>();

        // Two independent uniform draws from CommonPool, so the same card can come up twice. The
        // second copy is then reported as a duplicate if the callback refuses it.
        for (int i = 0; i < 2; i++) {
            int cardIndex = 0;
            ArrayList<String> currentPool = pack.CommonPool;
            cardIndex = RandomUtils.rng.nextInt(currentPool.size());

            String card = currentPool.get(cardIndex);
            boolean isAdded = addCardToCollection.run(card);

            GachaResult res = new GachaResult();
            res.card = card;
            res.isDuplicated = !isAdded;
            // indexOf gives -1 when the pack is not one of the configured GachaPacks.
            res.fromPack = Game.dynamicData.cardGame.Gacha.GachaPacks.indexOf(pack);
            results.add(res);
        }

        // Rare card
        int collectionRarity = MathUtils.clamp(RandomUtils.WeightedChoice(pack.RarityWeightedList).reveal(), 0,
                pack.CardPoolsByRarity.size() - 1);
        ArrayList<String> currentPool = RandomUtils.WeightedChoice(
                pack.CardPoolsByRarity.get(collectionRarity).Pools);

        int cardIndex = RandomUtils.rng.nextInt(currentPool.size());
        String card = currentPool.get(cardIndex);

        boolean isAdded = addCardToCollection.run(card);

        GachaResult res = new GachaResult();
        res.card = card;
        res.isDuplicated = !isAdded;
        res.fromPack = Game.dynamicData.cardGame.Gacha.GachaPacks.indexOf(pack);
        results.add(res);

        // Always three results, the two commons first and the rarity-weighted card last.
        return results;
    }

    public static ArrayList<GachaResult> DoGacha(CardGameData2.GachaPack pack) {
        // The OpenPack action is logged before the cards are added to the player's profile.
        MissionRewardUtils.LogAction(ActionType.OpenPack);
        return doGacha(pack, CardGameProfileUtils::addCard);
    }

    /**
     * Opens 50 packs into a local list, so the profile is untouched. Each pack is chosen from the
     * simulated collection's current size, so later opens move up the collection levels.
     */
    public static void DoSimulateGacha() {
        int opens = 50;
        ArrayList<String> collection = new ArrayList<>();

        for (int i = 0; i < opens; i++) {
            doGacha(findPackForCollectionSize(collection.size()), card -> addCardIfNew(collection, card));
        }

        AppLog.info("Simulate gacha card:");
        AppLog.info("Packs opened:", opens);
        AppLog.info("total cards:", collection.size());
    }

    public static CardGameData2.GachaPack GetPack() {
        int userCollectionSize = Game.profile.cardGameUserdata.Collections.size();
        return findPackForCollectionSize(userCollectionSize);
    }

    public static ArrayList<GachaResult> DoGacha() {
        return DoGacha(GetPack());
    }
    
    /**
     * Grants every card in the fixed BeginnerPacks list at id, with no randomness. fromPack is -1
     * for these results.
     */
    public static ArrayList<GachaResult> DoBeginnerGachaPack(int id) {
        MissionRewardUtils.LogAction(ActionType.OpenPack);
        
        ArrayList<String> pool = Game.dynamicData.cardGame.Gacha.BeginnerPacks.get(id);
        ArrayList<GachaResult> results = new ArrayList<GachaResult>();
        
        for (String card : pool) {
            boolean isDuplicated = !CardGameProfileUtils.addCard(card);
            GachaResult res = new GachaResult();
            res.card = card;
            res.isDuplicated = isDuplicated;
            res.fromPack = -1;
            results.add(res);
        }
        
        return results;
    }
    
    
}
