/*
 * Decides, from progress stored in the player profile, whether each one-time tutorial should run,
 * and if so builds its TutorialStep chain and starts it. Progress is an integer list in
 * Game.profile.tutorialStatus, indexed by slot: 0 means not yet seen, 1 means done, and negative
 * values count calls for the delayed reminders. Most public show methods call markSlotOnce first,
 * so a tutorial runs at most once. They return false when a chain was started and true when
 * nothing was shown. The GameConfig skip flags can suppress slots, while FORCED_SLOTS can make a
 * slot show again when the intro is skipped.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.scenes.ControllerGuideScene;
import com.talvovex.slark.scenes.PressContinueScene;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.KeyboardShortcuts;

import java.util.ArrayList;

/**
 * All methods are static and share the profile's status list as their only state.
 */
public class Tutorials {
    public static final String LEVEL_1_ID = "cl001";
    public static final String LEVEL_2_ID = "cl002";
    public static final String CHALLENGE_LEVEL_2_ID = "clc002";

    /**
     * Slot indexes into the profile status list; each one-time tutorial or reminder owns one slot.
     */
    private static final int STATUS_SLOT_0 = 0;
    private static final int STATUS_SLOT_1 = 1;
    private static final int STATUS_SLOT_2 = 2;
    private static final int STATUS_SLOT_5 = 5;
    private static final int STATUS_SLOT_6 = 6;
    private static final int STATUS_SLOT_7 = 7;
    private static final int STATUS_SLOT_8 = 8;
    private static final int STATUS_SLOT_9 = 9;
    private static final int STATUS_SLOT_10 = 10;
    private static final int STATUS_SLOT_11 = 11;
    private static final int STATUS_SLOT_12 = 12;
    private static final int STATUS_SLOT_13 = 13;
    private static final int STATUS_SLOT_14 = 14;
    private static final int STATUS_SLOT_15 = 15;
    private static final int STATUS_SLOT_16 = 16;
    private static final int STATUS_SLOT_17 = 17;
    private static final int STATUS_SLOT_18 = 18;

    /**
     * Heavier dimming used by the touch-based level 1 steps in place of TutorialStep's default of
     * 0.3.
     */
    private static final float DIM_ALPHA_STANDARD = 0.8f;

    /**
     * These are the startup slots that isStartupDone resets together, and the only slots that
     * skipListedTutorials suppresses.
     */
    private static int[] SKIPPED_SLOTS = new int[]{
            STATUS_SLOT_0,
            STATUS_SLOT_1,
            STATUS_SLOT_2
    };

    /**
     * Slots that show again on every call while GameConfig.skipIntro is set, because isForced
     * makes markSlotOnce return true for them.
     */
    private static int[] FORCED_SLOTS = new int[0];


    /**
     * Three steps: the origin tile with its arrow offset by 0.5, then the unit info and the roster
     * slot. The last two resolve their actors through suppliers after a 0.2 second delay.
     */
    public static boolean showUnitManageTutorial(FocusNavigator navigator, Stage overlayStage, Actor originTile,
                                                 TutorialStep.ActorSupplier unitInfoRetriever,
                                                 TutorialStep.ActorSupplier rosterSlotRetriever) {
        if (!markSlotOnce(STATUS_SLOT_5)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, originTile, Game.tModel.tut_unitManage_1).setArrowOffset(0.5f),
                    new TutorialStep(navigator, overlayStage, unitInfoRetriever, Game.tModel.tut_unitManage_2).alignTopLeft().useShortDelay(),
                    new TutorialStep(navigator, overlayStage, rosterSlotRetriever, Game.tModel.tut_unitManage_3).alignBottomLeft().useShortDelay()
            });
            return false;
        }
    }


    public static boolean showUpgradeThenGoCampaign(FocusNavigator navigator, Stage stage, Actor upgradeWidget,
                                                    TutorialStep.ActorSupplier abilityCardsRetriever,
                                                    Actor campaignWidget) {
        if (!markSlotOnce(STATUS_SLOT_2)) {
            return true;
        } else {
            // On a controller, a press-to-continue scene is pushed before the chain starts.
            if (InputBindings.isControllerEnabled())
                Game.sceneManager.pushScene(new PressContinueScene(PressContinueScene.Theme.UI));
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, stage, upgradeWidget, Game.tModel.tut_upgradeThenGoCampaign_1).alignTopLeft().setMirrored().setTopOffset(140f),
                    new TutorialStep(navigator, stage, abilityCardsRetriever, Game.tModel.tut_upgradeThenGoCampaign_2).alignBottomLeft().setTopOffset(140f).useShortDelay().setShowImmediately(),
                    new TutorialStep(navigator, stage, Game.tModel.tut_upgradeThenGoCampaign_3).withCloseDelay(2f).alignTopLeft(),
                    new TutorialStep(navigator, stage, campaignWidget, Game.tModel.tut_upgradeThenGoCampaign_4).alignTopLeft()
            });
            return false;
        }
    }


    /**
     * Only map index 0 can show this tutorial; other maps return true without touching the slot.
     */
    public static boolean showAutoFight(int mapIndex, FocusNavigator navigator, Stage overlayStage, Actor battleTower) {
        if (mapIndex != 0) {
            return true;
        } else if (!markSlotOnce(STATUS_SLOT_13)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, battleTower, Game.tModel.tut_autoFight_1).alignTopLeft(),
                    new TutorialStep(navigator, overlayStage, Game.tModel.tut_autoFight_2).alignTopLeft()
            });
            return false;
        }
    }


    public static boolean showBattleArena(FocusNavigator navigator, Stage overlayStage, Actor arenaBuilding) {
        if (!markSlotOnce(STATUS_SLOT_9)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, arenaBuilding, Game.tModel.tut_battleArena_1).alignTopLeft().withoutCloseDelay()
            });
            return false;
        }
    }


    /**
     * Sets each given slot back to 0 ("not seen"), growing the list first if a slot lies past its
     * end.
     */
    private static void resetSlots(int... slots) {
        for (int slot : slots) {
            getStatusList(slot).set(slot, 0);
        }
    }


    public static boolean showCombine(FocusNavigator navigator, Stage overlayStage, Actor combineButton,
                                      Actor guidebookButton, Actor equipmentSlot) {
        if (!markSlotOnce(STATUS_SLOT_6)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, combineButton, Game.tModel.tut_combine_1).withoutCloseDelay().setTopOffset(60f),
                    new TutorialStep(navigator, overlayStage, guidebookButton, Game.tModel.tut_combine_2).withoutCloseDelay().alignTopLeft().setMirrored().setTopOffset(60f),
                    new TutorialStep(navigator, overlayStage, equipmentSlot, Game.tModel.tut_combine_3).alignTopLeft().setTopOffset(60f)
            });
            return false;
        }
    }


    public static boolean showConquer(FocusNavigator navigator, Stage overlayStage, Actor mirrorButton,
                                      Actor conquerButton) {
        if (!markSlotOnce(STATUS_SLOT_7)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, mirrorButton, Game.tModel.tut_conquer_1).withCloseDelay(3f),
                    new TutorialStep(navigator, overlayStage, conquerButton, Game.tModel.tut_conquer_2).alignTopLeft()
            });
            return false;
        }
    }


    public static boolean showConquerClaim(FocusNavigator navigator, Stage overlayStage, Actor conquerButton) {
        if (!markSlotOnce(STATUS_SLOT_8)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, conquerButton, Game.tModel.tut_conquerClaim_1).alignBottomLeft()
            });
            return false;
        }
    }


    /**
     * Pads the list with zeros until minimumSlot is a valid index. Example: a list of size 3 and
     * slot 5 gets three zeros added, giving size 6, so reads and writes of slot 5 cannot go out of
     * range.
     */
    private static ArrayList<Integer> getStatusList(int minimumSlot) {
        ArrayList<Integer> status = Game.profile.tutorialStatus;
        while (status.size() - 1 < minimumSlot) {
            status.add(0);
        }
        return status;
    }


    /**
     * Returns false the first time it runs (marking slot 0) and true afterwards. If slot 1 or slot
     * 2 is still 0, slots 0 to 2 are all cleared first, so startup counts as not done until both
     * later startup tutorials have been marked.
     */
    public static boolean isStartupDone() {
        if (isSlotUnset(STATUS_SLOT_2) || isSlotUnset(STATUS_SLOT_1)) {
            resetSlots(STATUS_SLOT_0, STATUS_SLOT_1, STATUS_SLOT_2);
        }
        return !markSlotOnce(STATUS_SLOT_0);
    }


    /**
     * Uses no slot, so this help chain shows on every call.
     */
    public static void showHelpBattleArena(FocusNavigator navigator, Stage overlayStage, Actor attackButton,
                                           Actor allianceBadge, Actor playerBadge) {
        showChain(new TutorialStep[]{
                new TutorialStep(navigator, overlayStage, attackButton, Game.tModel.tut_helpBattleArena_1),
                new TutorialStep(navigator, overlayStage, allianceBadge, Game.tModel.tut_helpBattleArena_2),
                new TutorialStep(navigator, overlayStage, playerBadge, Game.tModel.tut_helpBattleArena_3)
        });
    }


    public static boolean showHowToGet(FocusNavigator navigator, Stage overlayStage, Actor shopButton) {
        if (!markSlotOnce(STATUS_SLOT_16)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, shopButton, Game.tModel.tut_howToGet_1)
            });
            return false;
        }
    }


    /**
     * Runs only on level 1 and only once. Controller and keyboard players get one root-stage step
     * that auto-closes; touch players get a six-step chain.
     */
    public static boolean showInBattleLevel1(String mapId, FocusNavigator navigator, Stage overlayStage,
                                             Actor fourthHeroesTile, Actor frontBattlefield, Actor backBattlefield,
                                             Actor thirdHeroesTile, Scene inputSystem) {
        if (!mapId.equals(LEVEL_1_ID)) {
            return true;
        } else if (!markSlotOnce(STATUS_SLOT_1)) {
            return true;
        } else {
            // The single step appears after 1.5 seconds and closes 6 seconds later, or earlier on
            // a key or button press through inputSystem. The 8f passed to pushSceneAfter is more
            // than that 7.5 second total.
            if (InputBindings.isControllerEnabled()) {
                showChain(new TutorialStep[]{
                        new TutorialStep(navigator, overlayStage, null, null, Game.tModel.tut_inBattleLevel1_1_controller, inputSystem).setPausesBattle().useRootStage().withCloseDelay(6f).setShowDelay(1.5f)
                });
                Game.sceneManager.pushSceneAfter(new PressContinueScene(PressContinueScene.Theme.Battle), 8f);
            } else if (KeyboardShortcuts.isKeyboardSupported()) {
                showChain(new TutorialStep[]{
                        new TutorialStep(navigator, overlayStage, null, null, Game.tModel.tut_inBattleLevel1_1_controller, inputSystem).setPausesBattle().useRootStage().withCloseDelay(6f).setShowDelay(1.5f)
                });
                Game.sceneManager.pushSceneAfter(new ControllerGuideScene(), 8f);
            } else {
                showChain(new TutorialStep[]{
                        new TutorialStep(navigator, overlayStage, Game.tModel.tut_inBattleLevel1_1).setPausesBattle().setShowDelay(1.5f),
                        new TutorialStep(navigator, overlayStage, fourthHeroesTile, Game.tModel.tut_inBattleLevel1_2).alignTopLeft().setMirrored().setLockInput().setPausesBattle().setShowDelay(0.5f).setDimAlpha(DIM_ALPHA_STANDARD),
                        new TutorialStep(navigator, overlayStage, frontBattlefield, Game.tModel.tut_inBattleLevel1_3).alignTopLeft().setShowDelay(2f).setPausesBattle().setDimAlpha(DIM_ALPHA_STANDARD),
                        new TutorialStep(navigator, overlayStage, backBattlefield, Game.tModel.tut_inBattleLevel1_4).setShowDelay(1f).setPausesBattle().setDimAlpha(DIM_ALPHA_STANDARD),
                        new TutorialStep(navigator, overlayStage, backBattlefield, null).setShowDelay(5f).setDimAlpha(0f).disableConfirmMode(),
                        new TutorialStep(navigator, overlayStage, thirdHeroesTile, Game.tModel.tut_inBattleLevel1_5).alignBottomLeft().setShowDelay(8f).setDimAlpha(DIM_ALPHA_STANDARD).setPausesBattle()
                });
            }
            return false;
        }
    }


    /**
     * Level 2 only, and once. On a controller the message shows after 2 seconds and auto-closes 2
     * seconds later; handleBack then runs at 4.5 seconds.
     */
    public static boolean showInBattleLevel2(String mapId, FocusNavigator navigator, Stage overlayStage,
                                             Actor boostButton) {
        if (!mapId.equals(LEVEL_2_ID)) {
            return true;
        } else if (!markSlotOnce(STATUS_SLOT_11)) {
            return true;
        } else {
            if (InputBindings.isControllerEnabled()) {
                showChain(new TutorialStep[]{
                        new TutorialStep(navigator, overlayStage, Game.tModel.tut_in_battleLevel2_1_controller_remote).setPausesBattle().withCloseDelay(2f).setShowDelay(2f)
                });
                new ExecutorTask(Game.core, 4.5f) {
                    @Override
                    protected void execute() {
                        Game.sceneManager.handleBack();
                    }
                }.schedule();
            } else {
                showChain(new TutorialStep[]{
                        new TutorialStep(navigator, overlayStage, boostButton, Game.tModel.tut_inBattleLevel2_1).setPausesBattle().setShowDelay(2f)
                });
            }
            return false;
        }
    }


    public static boolean showInTowerBattle(FocusNavigator navigator, Stage overlayStage, Actor rivalBadge,
                                            Actor heroesBadge) {
        if (!markSlotOnce(STATUS_SLOT_17)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, Game.tModel.tut_inTowerBattle_1).alignBottomLeft().setShowDelay(0.5f).setHidesUi().withCloseDelay(3f),
                    new TutorialStep(navigator, overlayStage, rivalBadge, Game.tModel.tut_inTowerBattle_2).alignBottomLeft().setShowDelay(0.1f).setHidesUi().withCloseDelay(3f),
                    new TutorialStep(navigator, overlayStage, heroesBadge, Game.tModel.tut_inTowerBattle_3).alignBottomLeft().setShowDelay(0.1f).setHidesUi().withCloseDelay(2f)
            });
            return false;
        }
    }


    // Non-positive values count the calls so far; 1 marks the reminder as shown.
    private static boolean isReminderDue(int slot, int interval) {
        if (isSkipped(slot)) {
            return false;
        }
        ArrayList<Integer> status = getStatusList(slot);
        int value = status.get(slot);
        if (value == 1) {
            return false;
        } else if (value <= 0 && Math.abs(value) < interval) {
            status.set(slot, --value);
        }
        if (value <= 0 && Math.abs(value) == interval) {
            status.set(slot, 1);
            return true;
        }
        return false;
    }


    /**
     * Only has an effect when the intro is skipped, and only for slots listed in FORCED_SLOTS.
     */
    private static boolean isForced(int slot) {
        if (GameConfig.skipIntro) {
            for (int forcedSlot : FORCED_SLOTS) {
                if (slot == forcedSlot) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * True only for the value 1; reminder counters (negative) and 0 both count as not done.
     */
    private static boolean isSlotDone(int slot) {
        return getStatusList(slot).get(slot) == 1;
    }


    /**
     * skipAllTutorials skips every slot; skipListedTutorials only skips the slots in SKIPPED_SLOTS.
     */
    private static boolean isSkipped(int slot) {
        if (GameConfig.skipAllTutorials) {
            return true;
        } else if (GameConfig.skipListedTutorials) {
            for (int skippedSlot : SKIPPED_SLOTS) {
                if (slot == skippedSlot) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    private static boolean isSlotUnset(int slot) {
        return getStatusList(slot).get(slot) == 0;
    }


    /**
     * Returns true when the tutorial should show now, and marks it done in that same call. A
     * forced slot returns true without being written; a skipped slot returns false and is not
     * written either.
     */
    private static boolean markSlotOnce(int slot) {
        if (isForced(slot)) {
            return true;
        } else if (isSkipped(slot)) {
            return false;
        } else {
            ArrayList<Integer> status = getStatusList(slot);
            if (status.get(slot) != 1) {
                status.set(slot, 1);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Runs only on level 2, highlighting the pause button once.
     */
    public static boolean showPauseBattleLevel2(String mapId, FocusNavigator navigator, Stage overlayStage,
                                                Actor pauseButton) {
        if (!mapId.equals(LEVEL_2_ID)) {
            return true;
        } else if (!markSlotOnce(STATUS_SLOT_12)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, pauseButton, Game.tModel.tut_pauseBattleLevel2_1)
            });
            return false;
        }
    }


    /**
     * Links each step to the one after it, then presents the first with a fade-in; the rest appear
     * one by one as each step closes. At least one step is needed: with an empty array, steps[0]
     * throws ArrayIndexOutOfBoundsException.
     */
    private static void showChain(TutorialStep[] steps) {
        int length = steps.length;
        for (int i = 0; i < length; i++) {
            if (i < length - 1) {
                steps[i].setNextStep(steps[i + 1]);
            }
        }
        steps[0].present(true);
    }


    /**
     * Once the combine tutorial (slot 6) is done, slot 15 is set to 1, so this reminder never
     * fires. Otherwise the reminder shows on the 15th call.
     */
    public static boolean remindAcademy(FocusNavigator navigator, Stage overlayStage, Actor academyBuilding) {
        if (isSlotDone(STATUS_SLOT_6)) {
            markSlotOnce(STATUS_SLOT_15);
        }
        if (!isReminderDue(STATUS_SLOT_15, 15)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, academyBuilding, Game.tModel.tut_remindAcademy_1).alignTopLeft()
            });
            return false;
        }
    }


    /**
     * Once the conquer tutorial (slot 7) is done, slot 14 is set to 1 and this reminder is
     * suppressed. Otherwise the reminder shows on the 10th call.
     */
    public static boolean remindConquer(FocusNavigator navigator, Stage overlayStage, Actor mentorBuilding) {
        if (isSlotDone(STATUS_SLOT_7)) {
            markSlotOnce(STATUS_SLOT_14);
        }
        if (!isReminderDue(STATUS_SLOT_14, 10)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, mentorBuilding, Game.tModel.tut_remindConquer_1).alignTopLeft()
            });
            return false;
        }
    }


    /**
     * Each message becomes a root-stage step with no target, so each one carries the continue
     * prompt; the messages show in array order.
     */
    public static void showPlainSteps(FocusNavigator navigator, Stage overlayStage, String[] messages) {
        TutorialStep[] steps = new TutorialStep[messages.length];
        for (int i = 0; i < messages.length; i++) {
            steps[i] = new TutorialStep(navigator, overlayStage, messages[i]);
        }
        showChain(steps);
    }


    /**
     * Runs only on the challenge version of level 2; note that the map id comes second in this
     * signature.
     */
    public static boolean showStartChallengeLevel2(FocusNavigator navigator, String mapId, Stage overlayStage,
                                                   Actor startWidget) {
        if (!mapId.equals(CHALLENGE_LEVEL_2_ID)) {
            return true;
        } else if (!markSlotOnce(STATUS_SLOT_18)) {
            return true;
        } else {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, startWidget, Game.tModel.tut_startChallengeLevel2_1).setShowDelay(0.5f)
            });
            return false;
        }
    }


    public static boolean showStartLevel2(String mapId, FocusNavigator navigator, Stage overlayStage,
                                          Actor battlefieldHeroes, Actor introButton, Actor battlefieldEnemies) {
        if (!mapId.equals(LEVEL_2_ID)) {
            return true;
        } else if (markSlotOnce(STATUS_SLOT_10)) {
            showChain(new TutorialStep[]{
                    new TutorialStep(navigator, overlayStage, battlefieldHeroes, Game.tModel.tut_startLevel2_1),
                    new TutorialStep(navigator, overlayStage, introButton, Game.tModel.tut_startLevel2_2).withoutCloseDelay().setShowDelay(0.2f),
                    new TutorialStep(navigator, overlayStage, battlefieldEnemies, Game.tModel.tut_startLevel2_3),
                    new TutorialStep(navigator, overlayStage, Game.tModel.tut_startLevel2_4).withCloseDelay(2f).setShowDelay(2f)
            });
            return false;
        }
        return true;
    }
}
