/*
 * Drives the card game's one-time newbie guidance by showing TutorialStep overlays or a
 * CardFocusScene over given actors, and records each finished step by adding its id to the
 * profile's TutorialStatus list and saving the profile. Every public entry point first asks
 * shouldPlayTutorial. That check combines the one-time eligibility flag set by
 * firstCheckShouldPlayTutorial, the completed list, and the ordering in tutorialChain. A true
 * return means a guide was started. Multi-step guides link their pointers with playPointers and
 * record completion only when the last pointer closes.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.TutorialStep;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerSide;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerState;
import com.talvovex.slark.features.cardgame.components.views.CardGameView;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.data.models.TutorialText;
import com.talvovex.slark.features.cardgame.scenes.CardFocusScene;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Flow ids and battle guide ids share one completion list, so every constant must hold a distinct
 * value. Here battle guides use 0 to 3 and flows use 10 to 37.
 */
public class CardGameTutorial {

    public static final int FLOW_HOME_TO_CAMPAIGN = 12;

    public static final int FLOW_OPEN_PACK_1 = 10;
    public static final int FLOW_OPEN_PACK_2 = 11;
    public static final int FLOW_CAMPAIGN_FIGHT_BTN = 20;
    public static final int FLOW_CAMPAIGN_PREFIGHT_FIGHT_BTN_BATTLE_1 = 21;
    public static final int FLOW_CAMPAIGN_REWARD = 22;
    public static final int FLOW_CAMPAIGN_PREFIGHT_1_MODIFY_BTN = 23;
    public static final int FLOW_CAMPAIGN_MODIFY_DECK_EQUIP_MINATOUR = 24;
    public static final int FLOW_CAMPAIGN_PREFIGHT_FIGHT_BTN_BATTLE_2 = 25;
    public static final int FLOW_CAMPAIGN_TO_HOME = 26;
    public static final int FLOW_CAMPAIGN_FIGHT_BTN_2 = 27;

    public static final int FLOW_HOME_BEGINNER_MISSION_BTN = 30;
    public static final int FLOW_BEGINNER_MISSION_CLAIM_BTN = 31;

    public static final int BATTLE_GUIDE_1 = 0;
    public static final int BATTLE_GUIDE_ATTACK = 1;
    public static final int BATTLE_GUIDE_ATTACK_RANGE = 2;
    public static final int BATTLE_GUIDE_2 = 3;

    /**
     * Card id lists for the scripted tutorial battles. The guides below look up the ids "1039",
     * "1024" and "1032" in the player's state, so those ids must stay in the matching decks.
     */
    public static final ArrayList<String> BATTLE_TUT_1_PLAYER_DECK = new ArrayList<String>(Arrays.asList(new String[] {
            "1103", "1004", "1039", "1024", "1012", "1033"
    }));
    public static final ArrayList<String> BATTLE_TUT_1_ENEMY_DECK = new ArrayList<String>(Arrays.asList(new String[] {
            "1084", "1019", "1104", "1033", "1064", "1012"
    }));
    public static final ArrayList<String> BATTLE_TUT_2_PLAYER_DECK = new ArrayList<String>(Arrays.asList(new String[] {
            "1032", "1004", "1039", "1024", "1012", "1033"
    }));

    /// Tutorials in this chain only play once the previous entry is completed
    private static final ArrayList<Integer> tutorialChain = new ArrayList<Integer>(Arrays.asList(new Integer[] {
            FLOW_CAMPAIGN_REWARD,
            FLOW_CAMPAIGN_FIGHT_BTN_2,
            FLOW_CAMPAIGN_PREFIGHT_1_MODIFY_BTN,
            FLOW_CAMPAIGN_MODIFY_DECK_EQUIP_MINATOUR,
            FLOW_CAMPAIGN_PREFIGHT_FIGHT_BTN_BATTLE_2,
    }));

    /**
     * Resolves a card id to its on-screen view in two steps: the player state maps the id to a
     * card instance id, and the view looks that instance up.
     */
    static CardView findCardView(CardGameView cardGameView, PlayerState playerState, String cardId) {
        return cardGameView.getCardView(playerState.findCardInstanceId(cardId));
    }

    /**
     * Wraps completeTutor in a Runnable so that a pointer's close callback can record completion
     * when the pointer is dismissed.
     */
    private static Runnable completeTutorCallback(final int tutorial) {
        return new Runnable() {
            @Override
            public void run() {
                completeTutor(tutorial);
            }
        };
    }

    /**
     * Marks the guide complete before pushing the focus scene, so it shows at most once even if
     * the scene is left early.
     */
    public static boolean battleGuide2(BattleLogic battleLogic, CardGameView cardGameView) {
        if (!shouldPlayTutorial(BATTLE_GUIDE_2)) {
            return false;
        }
        completeTutor(BATTLE_GUIDE_2);
        PlayerState playerState = battleLogic.getPlayerState(PlayerSide.P1);
        CardView cardView = findCardView(cardGameView, playerState, "1032");
        // The card's center is in cardGameView's local space. It is converted to stage coordinates
        // because the focus scene is pushed as a separate scene and needs a stage-space origin.
        Vector2 cardOrigin = cardGameView.localToStageCoordinates(new Vector2(cardView.getX(Align.center), cardView.getY(Align.center)));
        Game.sceneManager.pushScene(new CardFocusScene(cardGameView.drawablesContainer).setCardOrigin(cardOrigin));
        return true;
    }

    /**
     * Shows two chained pointers: the player's card with the explanation text, then the first card
     * in P2's current hand. Completion is recorded only when the second pointer closes, so the
     * guide returns on a later call if the chain is cut short.
     */
    public static boolean battleGuideMeleAttack(BattleLogic battleLogic, CardGameView cardGameView) {
        TutorialText tutorialText = Game.dynamicData.cardGame.Tutorial;
        if (!shouldPlayTutorial(BATTLE_GUIDE_ATTACK)) {
            return false;
        }
        PlayerState playerState1 = battleLogic.getPlayerState(PlayerSide.P1);
        PlayerState playerState2 = battleLogic.getPlayerState(PlayerSide.P2);
        CardView cardView1 = findCardView(cardGameView, playerState1, "1039");
        // Takes index 0 of P2's current hand as the target, so P2 must hold at least one card when
        // this is called.
        CardView cardView2 = cardGameView.getCardView(playerState2.getCurrentHands()[0]);
        TutorialStep tutor1 = new TutorialStep(null, cardView1.getStage(), cardView1, null, tutorialText.battle_1_text_1)
                .setHighlightActorScale(0.8f)
                .setAlignment(Align.bottomLeft)
                .faceRight();
        TutorialStep tutor2 = new TutorialStep(null, cardView2.getStage(), cardView2, null, null)
                .setHighlightActorScale(0.8f)
                .setAlignment(Align.bottomLeft)
                .faceRight()
                .setOnCloseCallback(completeTutorCallback(BATTLE_GUIDE_ATTACK));

        playPointers(new TutorialStep[] { tutor1, tutor2 });
        return true;
    }

    /**
     * Same two-pointer sequence as the melee guide, but it targets the player's "1024" card and
     * records BATTLE_GUIDE_ATTACK_RANGE.
     */
    public static boolean battleGuideRangeAttack(BattleLogic battleLogic, CardGameView cardGameView) {
        TutorialText tutorialText = Game.dynamicData.cardGame.Tutorial;
        if (!shouldPlayTutorial(BATTLE_GUIDE_ATTACK_RANGE)) {
            return false;
        }
        PlayerState playerState1 = battleLogic.getPlayerState(PlayerSide.P1);
        PlayerState playerState2 = battleLogic.getPlayerState(PlayerSide.P2);
        CardView cardView1 = findCardView(cardGameView, playerState1, "1024");
        CardView cardView2 = cardGameView.getCardView(playerState2.getCurrentHands()[0]);
        TutorialStep tutor1 = new TutorialStep(null, cardView1.getStage(), cardView1, null, tutorialText.battle_1_text_2)
                .setHighlightActorScale(0.8f)
                .setAlignment(Align.bottomLeft)
                .faceRight();
        TutorialStep tutor2 = new TutorialStep(null, cardView2.getStage(), cardView2, null, null)
                .setHighlightActorScale(0.8f)
                .setAlignment(Align.bottomLeft)
                .faceRight()
                .setOnCloseCallback(completeTutorCallback(BATTLE_GUIDE_ATTACK_RANGE));

        playPointers(new TutorialStep[] {
                tutor1, tutor2
        });
        return true;
    }

    /**
     * Common pointer setup for the flow screens: the highlight is scaled by the given factor and
     * fade-out on removal is turned off.
     */
    private static TutorialStep createPointer(Actor actor, float scale, String text) {
        return new TutorialStep(null, actor.getStage(), actor, null, text)
                .setHighlightActorScale(scale)
                .setFadeOutWhenRemove(false);
    }

    /**
     * Appends the id and saves the profile at once, so progress persists even if the app closes
     * mid-flow. The list is not checked for duplicates, but isCompleted only tests membership, so
     * a second call does no harm.
     */
    public static void completeTutor(int tutor) {
        ensureList().add(tutor);
        Game.profileStore.save();
    }

    /**
     * Sets each pointer's next pointer to the one after it, then plays the first. The array must
     * hold at least one pointer, because pointers[0] is read unconditionally.
     */
    private static void playPointers(TutorialStep[] pointers) {
        int len = pointers.length;
        for (int i = 0; i < len; i++) {
            if (i < len - 1) {
                pointers[i].setNextStep(pointers[i + 1]);
            }
        }
        pointers[0].present(true);
    }

    /**
     * Lazily creates the status list, so callers never see null. Its result is the profile's own
     * list, not a copy.
     */
    public static ArrayList<Integer> ensureList() {
        CardGameUserdata cardGameUserdata = Game.profile.cardGameUserdata;
        if (cardGameUserdata.TutorialStatus == null) {
            cardGameUserdata.TutorialStatus = new ArrayList<Integer>();
        }
        return Game.profile.cardGameUserdata.TutorialStatus;
    }

    /**
     * The checked flag is persisted, so later calls return immediately and the eligibility
     * decision is never re-evaluated.
     */
    public static void firstCheckShouldPlayTutorial() {
        /// Only runs once, if Campaign Trophy <= 0, then we will
        /// show all newbie tutorials, otherwise they are skipped
        CardGameUserdata cardGameUserdata = Game.profile.cardGameUserdata;
        if (cardGameUserdata.shouldPlayTutorialChecked) {
            return;
        }
        cardGameUserdata.shouldPlayTutorialChecked = true;
        // A trophy count of 0 or less means a fresh campaign, so tutorials are enabled. Any
        // positive count disables every tutorial, because shouldPlayTutorial requires this flag.
        cardGameUserdata.shouldPlayTutorial = cardGameUserdata.Campaign.GetTrophy() <= 0;
        Game.profileStore.save();
    }

    /**
     * Shared by the campaign fight-button steps. The caller passes which id to check and complete,
     * for example FLOW_CAMPAIGN_FIGHT_BTN or FLOW_CAMPAIGN_FIGHT_BTN_2.
     */
    public static boolean flowCampaignFightBtn(Actor actor, int tutor) {
        if (!shouldPlayTutorial(tutor)) {
            return false;
        }
        TutorialStep tutor1 = new TutorialStep(null, actor.getStage(), actor, null, "Click here to start playing")
                .setOnCloseCallback(completeTutorCallback(tutor));

        tutor1.show();
        return true;
    }

    public static boolean flowCampaignPrefightBtn(Actor actor, int tutor) {
        if (!shouldPlayTutorial(tutor)) {
            return false;
        }
        TutorialStep tutor1 = new TutorialStep(null, actor.getStage(), actor, null, null)
                .setOnCloseCallback(completeTutorCallback(tutor));

        tutor1.show();
        return true;
    }

    /**
     * The pointer is given delay(1.0f) before it plays. FLOW_CAMPAIGN_REWARD heads tutorialChain,
     * so it has no predecessor to wait for.
     */
    public static boolean flowCampaignReward(Actor actor) {
        if (!shouldPlayTutorial(FLOW_CAMPAIGN_REWARD)) {
            return false;
        }
        TutorialStep tutor1 = new TutorialStep(null, actor.getStage(), actor, null, null)
                .setShowDelay(1.0f)
                .setOnCloseCallback(completeTutorCallback(FLOW_CAMPAIGN_REWARD));

        tutor1.show();
        return true;
    }

    public static boolean flowHomeToCampaign(Actor actor) {
        if (!shouldPlayTutorial(FLOW_HOME_TO_CAMPAIGN)) {
            return false;
        }
        TutorialStep tutor1 = new TutorialStep(null, actor.getStage(), actor, null, "Click to go to campaign")
                .setAlignment(Align.bottom)
                .setMirrored()
                .setOnCloseCallback(completeTutorCallback(FLOW_HOME_TO_CAMPAIGN));
        tutor1.present(true);
        return true;
    }

    public static boolean flowMissionBtn(Actor actor) {
        TutorialText tutorialText = Game.dynamicData.cardGame.Tutorial;
        if (!shouldPlayTutorial(FLOW_HOME_BEGINNER_MISSION_BTN)) {
            return false;
        }
        TutorialStep tutor = createPointer(actor, 1, tutorialText.beginner_mission_npc_text)
                .setOnCloseCallback(completeTutorCallback(FLOW_HOME_BEGINNER_MISSION_BTN));
        tutor.setAlignment(Align.bottom).faceRight();
        tutor.show();
        return true;
    }

    /**
     * Chains three pointers: the card to remove, the card to equip, then the done button. Each
     * card highlight uses its own scale, and only closing the done pointer records completion. In
     * the chain this step runs only after FLOW_CAMPAIGN_PREFIGHT_1_MODIFY_BTN is completed.
     */
    public static boolean flowModifyDeckEquipMinator(Actor card1, Actor card2, Actor done, float scale1,
            float scale2) {
        if (!shouldPlayTutorial(FLOW_CAMPAIGN_MODIFY_DECK_EQUIP_MINATOUR)) {
            return false;
        }

        TutorialStep tutor1 = createPointer(card1, scale1, "Select a card to remove from deck");
        TutorialStep tutor2 = createPointer(card2, scale2, "Select a card to equip");
        TutorialStep tutor3 = createPointer(done, 1, "Tap here to finish")
                .setOnCloseCallback(completeTutorCallback(FLOW_CAMPAIGN_MODIFY_DECK_EQUIP_MINATOUR));

        playPointers(new TutorialStep[] {
                tutor1, tutor2, tutor3
        });
        return true;
    }

    /**
     * The caller picks the id, FLOW_OPEN_PACK_1 or FLOW_OPEN_PACK_2, so each pack-opening prompt
     * is tracked on its own.
     */
    public static boolean flowOpenPack(Actor actor, int tutorial) {
        if (!shouldPlayTutorial(tutorial)) {
            return false;
        }
        TutorialStep tutor = new TutorialStep(null, actor.getStage(), actor, null, "Click to open a pack")
                .setOnCloseCallback(completeTutorCallback(tutorial));
        playPointers(new TutorialStep[] {
                tutor
        });
        return true;
    }

    public static boolean isCompleted(int tutorial) {
        ArrayList<Integer> list = ensureList();
        return list.contains(tutorial);
    }

    /**
     * For an id in tutorialChain, the entry before it must be completed. Example:
     * FLOW_CAMPAIGN_PREFIGHT_1_MODIFY_BTN sits at index 2, so it waits for
     * FLOW_CAMPAIGN_FIGHT_BTN_2 at index 1. Ids outside the chain get index -1 and skip that test,
     * as does the head at index 0.
     */
    public static boolean shouldPlayTutorial(int tutorial) {
        ArrayList<Integer> list = tutorialChain;
        int index = list.indexOf(tutorial);

        return (index > 0 ? isCompleted(list.get(index - 1)) : true)
                && !isCompleted(tutorial)
                && Game.profile.cardGameUserdata.shouldPlayTutorial;
    }

    /**
     * No close callback is set, so this method never records completion itself. It keeps showing
     * the pointer each time it is called until something else calls completeTutor for that id.
     */
    public static boolean tutFocusActor(Actor actor, int tutor) {
        if (!shouldPlayTutorial(tutor)) {
            return false;
        }
        TutorialStep tutorPointer = createPointer(actor, 1, null);
        tutorPointer.show();
        return true;
    }
}
