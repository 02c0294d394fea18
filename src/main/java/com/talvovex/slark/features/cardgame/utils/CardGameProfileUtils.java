/*
 * Reads and changes the card game part of the profile: gold and gems, the card collection, the
 * deck, collection page rewards and pending pack results. Reads call checkHashAll before
 * returning, and changes call makeHaskAll afterwards on the same CardGameUserdata.
 * addRewardToProfile applies every part of a Reward and may open result scenes through
 * SceneNavigator. addCard and setDeck report actions to MissionRewardUtils.LogAction, which feeds
 * mission progress. Only some paths persist the profile through profileSaver.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.CardGameData;
import com.talvovex.slark.features.cardgame.data.CardGameData2;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.data.models.ActionType;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.data.models.GachaResult;

import java.util.ArrayList;
import java.util.Arrays;

public class CardGameProfileUtils {

    private static transient boolean initialized;

    /**
     * Both balances are checked before either is deducted, so a failed check leaves the profile
     * unchanged. Gems are checked first, so the toast names gems when both are short. Deduction
     * adds the negated amounts.
     */
    public static boolean ConsumeResources(int consumeGold, int consumeGems) {
        CardGameUserdata userdata = getCardGameUserdata();
        userdata.checkHashAll();
        if (consumeGems > userdata.Gems.reveal()) {
            Toast2.showToast("Not enough gems");
            return false;
        }
        if (consumeGold > userdata.Gold.reveal()) {
            Toast2.showToast("Not enough gold");
            return false;
        }
        userdata.AddGold(-consumeGold);
        userdata.AddGems(-consumeGems);
        return true;
    }

    /**
     * Pays once per page: the page must be complete and not yet in CollectionPageRewardClaimed.
     * The page is recorded before the gacha scene opens with the current pack.
     */
    public static void DoCollectionPageCompleteReward(int page) {
        if (!isCollectionPageComplete(page))
            return;
        if (isCollectionPageRewardClaimed(page))
            return;
        CardGameUserdata userdata = getCardGameUserdata();
        userdata.CollectionPageRewardClaimed.add(new SecureInt(page));
        SceneNavigator.OpenGachaOpenPackScene(GachaUtils.DoGacha(), GachaUtils
                .GetPack());
        userdata.makeHaskAll();
    }

    /**
     * Creates the list if it is missing and returns the live profile list, so any change a caller
     * makes lands in the profile.
     */
    public static ArrayList<String> GetCollection() {
        CardGameUserdata userdata = getCardGameUserdata();
        if (userdata.Collections == null)
            userdata.Collections = new ArrayList<String>();
        userdata.checkHashAll();
        return userdata.Collections;
    }

    /**
     * An empty deck triggers the starter cards. addInitialCards does nothing when the collection
     * is not empty, so in that case an empty deck is returned.
     */
    public static ArrayList<String> GetDeck() {
        CardGameUserdata userdata = getCardGameUserdata();
        if (userdata.Decks == null)
            userdata.Decks = new ArrayList<String>();
        if (userdata.Decks.isEmpty()) {
            addInitialCards();
        }
        userdata.checkHashAll();
        return userdata.Decks;
    }

    private static CardGameData getCardGameIndex() {
        return Game.dynamicData.cardGame;
    }

    /**
     * Runs only for an empty collection. Each id goes through addCard, which logs CollectCard.
     * setDeck is then called with logAction false, so no ModifyDeck action is logged. The six ids
     * meet setDeck's minimum of six.
     */
    public static void addInitialCards() {
        CardGameUserdata userdata = getCardGameUserdata();
        if (!userdata.Collections.isEmpty())
            return;

        // Starter cards, added to both the collection and the deck
        ArrayList<Integer> initialIds = new ArrayList<Integer>(Arrays.asList(1103, 1004, 1012, 1039,
                1033,
                1024));

        ArrayList<String> cardIds = new ArrayList<String>();
        for (int id : initialIds) {
            String idStr = Integer.toString(id);
            addCard(idStr);
            cardIds.add(idStr);
        }
        setDeck(cardIds, false);

        userdata.makeHaskAll();
    }

    private static CardGameUserdata getCardGameUserdata() {
        return Game.profile.cardGameUserdata;
    }

    /**
     * Returns true only when the card is newly added. Only then is CollectCard logged.
     */
    public static boolean addCard(String id) {
        CardGameUserdata userdata = Game.profile.cardGameUserdata;
        if (userdata.Collections.contains(id)) {
            return false;
        }
        userdata.Collections.add(id);
        MissionRewardUtils.LogAction(ActionType.CollectCard);
        CardGameUserdata cardGameUserdata = getCardGameUserdata();
        cardGameUserdata.makeHaskAll();
        return true;
    }

    public static void addRewardToProfile(Reward reward) {
        addRewardToProfile(reward, 1, true);
    }

    public static void addRewardToProfile(Reward reward, int rewardRepeat) {
        addRewardToProfile(reward, rewardRepeat, true);
    }

    /**
     * Each reward part is applied independently, so one Reward can grant currency, cards and packs
     * together. A null reward does nothing.
     */
    public static void addRewardToProfile(Reward reward, int rewardRepeat, boolean showResults) {
        if (reward == null)
            return;
        CardGameUserdata userdata = getCardGameUserdata();
        CardGameData cardGameIndex = getCardGameIndex();
        // ADD GOLD
        if (reward.getGold() != 0) {
            userdata.AddGold(reward.getGold());
        }

        // ADD GEM
        if (reward.getGem() != 0) {
            userdata.AddGems(reward.getGem());
        }

        // ADD CARD
        if (reward.getCardId() != null) {
            addCard(reward.getCardId());
        }

        // GACHA ONCE !!!BEGINNER!!!
        if (reward.getBeginnerPackIndex() >= 0) {
            SceneNavigator.OpenGachaOpenPackScene(GachaUtils.DoBeginnerGachaPack(reward
                    .getBeginnerPackIndex()), null);
        }

        // GACHA PACK
        if (reward.getPackIndex() >= 0 || reward.IsCurrentGachaPack) {
            CardGameData2.GachaPack pack;
            // The pack index is clamped into range. For example, packIndex 7 with 3 packs uses
            // index 2. When IsCurrentGachaPack is set, the current pack's position in the pack
            // list is what gets stored as the pending index.
            int index = MathUtils.clamp(reward.getPackIndex(), 0,
                    cardGameIndex.Gacha.GachaPacks.size() - 1);
            if (reward.IsCurrentGachaPack) {
                pack = GachaUtils.GetPack();
                index = cardGameIndex.Gacha.GachaPacks.indexOf(pack);
            } else {
                pack = cardGameIndex.Gacha.GachaPacks.get(index);
            }
            ArrayList<GachaResult> result = new ArrayList<GachaResult>();
            for (int i = 0; i < rewardRepeat; ++i) {
                result.addAll(GachaUtils.DoGacha(pack));
            }

            if (showResults) {
                SceneNavigator.OpenGachaOpenPackScene(result, pack);
            } else {
                // When results are hidden, they are added to the pending list with the pack index,
                // and showPendingRewardsPack shows them later.
                if (userdata.PendingRewardsPackForShowing == null) {
                    userdata.PendingRewardsPackForShowing = new ArrayList<GachaResult>();
                }
                userdata.PendingRewardsPackForShowing.addAll(result);
                userdata.PendingRewardsPackIndex = index;
            }
        }

        // ONE RANDOM CARD
        if (reward.hasRandomCard()) {
            GachaResult result = new GachaResult();
            result.card = reward.getRandomCard();
            // addCard is true when the card was newly added to the collection.
            result.isDuplicated = !addCard(result.card);
            if (showResults)
                SceneNavigator.OpenSingleCard(result);
        }

        userdata.makeHaskAll();
    }

    public static boolean isCardCollected(String id) {
        CardGameUserdata userdata = Game.profile.cardGameUserdata;
        return userdata.Collections.contains(id);
    }

    /**
     * Every id on the page must be in the collection, so a page with no ids counts as complete.
     */
    public static boolean isCollectionPageComplete(int page) {
        CardGameData cardGameIndex = getCardGameIndex();
        ArrayList<String> ids = cardGameIndex.CardCollections.get(page);
        for (int i = 0; i < ids.size(); ++i) {
            if (!isCardCollected(ids.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCollectionPageRewardClaimed(int page) {
        CardGameUserdata userdata = getCardGameUserdata();
        for (int i = 0; i < userdata.CollectionPageRewardClaimed.size(); ++i) {
            if (userdata.CollectionPageRewardClaimed.get(i).reveal() == page)
                return true;
        }
        return false;
    }

    // Return success or not
    public static boolean setDeck(ArrayList<String> cardIds) {
        return setDeck(cardIds, true);
    }

    /**
     * Requires at least six ids. The deck is replaced in place, so the list object returned by
     * GetDeck stays the same. Success logs ModifyDeck when asked and saves the profile.
     */
    public static boolean setDeck(ArrayList<String> cardIds, boolean logAction) {
        if (cardIds.size() < 6) {
            Toast2.showToast("Need to equip all card slots");
            return false;
        }
        CardGameUserdata userdata = getCardGameUserdata();
        userdata.Decks.clear();
        userdata.Decks.addAll(cardIds);
        if (logAction) {
            MissionRewardUtils.LogAction(ActionType.ModifyDeck);
        }
        userdata.makeHaskAll();
        Game.profileStore.save();
        return true;
    }

    /**
     * Shows stored pack results once: the saved index is clamped into the pack list, the scene
     * opens, then the pending list is cleared and the profile saved.
     */
    public static void showPendingRewardsPack() {
        CardGameUserdata userdata = getCardGameUserdata();
        CardGameData cardGameIndex = getCardGameIndex();

        ArrayList<GachaResult> result = userdata.PendingRewardsPackForShowing;

        if (result == null || result.isEmpty())
            return;

        CardGameData2.GachaPack pack;
        int index = MathUtils.clamp(userdata.PendingRewardsPackIndex, 0,
                cardGameIndex.Gacha.GachaPacks.size() - 1);
        pack = cardGameIndex.Gacha.GachaPacks.get(index);

        SceneNavigator.OpenGachaOpenPackScene(userdata.PendingRewardsPackForShowing, pack);
        userdata.PendingRewardsPackForShowing.clear();
        Game.profileStore.save();
    }
}
