/*
 * Shows one step of an on-screen tutorial: a portrait and a message panel placed beside a
 * highlighted target actor, managed by an ActorFocusGroup that dims the rest of the stage. Callers
 * set options through chained setters, then call present or show, which resolves the target,
 * builds the overlay table and opens the focus group, either at once or after a stage delay. When
 * the focus group reports a close through onClose, the step removes its overlay, undoes any scene
 * pause, drops the input hooks it added and shows the linked step, so steps run one after another.
 * present must run before onClose, since onClose cleans up what present created.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.input.controller.EmptyControllerListener;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.jarvis.utils.ActorUtils;
import com.talvovex.slark.scenes.BattleTowerScene;
import com.talvovex.slark.scenes.CampaignBattleScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.Toast2;
import mapping.DefaultControllerMapping;

/**
 * Each instance is used once: present stores the overlay, popup and listeners in fields that
 * onClose later reads and releases.
 */
public class TutorialStep implements ActorFocusGroup.OverlayListener {
    /**
     * Resolves the target late, at the moment the step runs, so a step can point at an actor that
     * does not yet exist when the chain is built.
     */
    public interface ActorSupplier {
        Actor getActor();
    }

    /**
     * Width and height of the portrait cell; present sets the image origin to half of this (225,
     * 225) so a flip with scaleX -1 mirrors it in place.
     */
    private static final float IMAGE_SIZE = 450f;
    /**
     * Negative padding pulls the portrait 50 units past its side of the cell, toward the table
     * edge.
     */
    private static final float IMAGE_PAD_X = -50f;
    /**
     * Negative padding on the message cell's side facing the portrait pulls the panel 120 units
     * over toward it.
     */
    private static final float TEXT_PAD_X = -120f;
    private static final float TEXT_TOP_PAD = 80f;
    private static final float TEXT_WIDTH = 300f;
    private static final float SHORT_DELAY = 0.2f;
    private static final float FADE_IN_TIME = 0.2f;
    /**
     * Alpha of the dimming the focus group draws around the target, unless setDimAlpha changes it.
     */
    private static final float DEFAULT_DIM_ALPHA = 0.3f;

    private final FocusNavigator navigator;
    private final Stage stage;
    private final Actor targetActor;
    private final ActorSupplier targetSupplier;
    private final String message;
    private final Scene inputSystem;

    private boolean blocking;
    private boolean requiresConfirm;
    private boolean persistent;
    private boolean useRootStage;
    private float topOffset;
    private float showDelay;
    private float dimAlpha;
    private float arrowOffset;
    private int alignment;
    private boolean lockInput;
    /**
     * Null means the portrait flip and the text-before-image order follow the Align.right bit of
     * alignment; true forces both on, false forces both off.
     */
    private Boolean mirrorOverride;
    /**
     * Step shown from onClose once this one closes; setNextStep fills it.
     */
    private TutorialStep previousStep;
    private InputProcessor backInputProcessor;
    private ControllerListener controllerListener;
    private boolean pausesBattle;
    private boolean hidesUi;
    private boolean showImmediately;
    private ActorFocusGroup activePopup;
    private Table overlayTable;
    /**
     * Seconds before a confirm-mode step closes by itself; only values above zero start the timer
     * and the key and button hooks in present.
     */
    private float closeDelay;

    TutorialStep(FocusNavigator navigator, Stage stage, Actor actor, String message) {
        this(navigator, stage, actor, null, message);
    }

    public TutorialStep(FocusNavigator navigator, Stage stage, ActorSupplier actorSupplier, String message) {
        this(navigator, stage, null, actorSupplier, message);
    }

    /**
     * Message-only step with no target: useRootStage makes present highlight the stage root and
     * also turns on blocking.
     */
    public TutorialStep(FocusNavigator navigator, Stage stage, String message) {
        this(navigator, stage, (Actor) null, message);
        useRootStage();
    }

    public TutorialStep(FocusNavigator navigator, Stage stage, Actor actor, ActorSupplier actorSupplier, String message) {
        this(navigator, stage, actor, actorSupplier, message, null);
    }

    /**
     * Alignment defaults to Align.bottomRight, which holds the Align.right bit, so without other
     * setters the portrait is flipped and the text is placed first.
     */
    public TutorialStep(FocusNavigator navigator, Stage stage, Actor actor, ActorSupplier actorSupplier,
                        String message, Scene inputSystem) {
        this.inputSystem = inputSystem;
        this.navigator = navigator;
        this.stage = stage;
        this.targetActor = actor;
        this.targetSupplier = actorSupplier;
        this.message = message;
        this.alignment = Align.bottomRight;
        this.topOffset = 0f;
        this.showDelay = 0f;
        this.arrowOffset = 0f;
        this.dimAlpha = DEFAULT_DIM_ALPHA;
    }

    public TutorialStep setAlignment(int value) {
        this.alignment = value;
        return this;
    }

    public TutorialStep withoutCloseDelay() {
        return withCloseDelay(0f);
    }

    /**
     * Also turns on confirm mode, which sets persistent and blocking. Example: withCloseDelay(3f)
     * closes the popup 3 seconds after it opens; withoutCloseDelay stores 0, so no timer is
     * started.
     */
    public TutorialStep withCloseDelay(float delay) {
        setConfirmMode(true);
        this.closeDelay = delay;
        return this;
    }

    /**
     * requiresConfirm becomes true for either argument. true also sets persistent and blocking;
     * false clears persistent and leaves blocking as it was, which is how disableConfirmMode
     * works.
     */
    private TutorialStep setConfirmMode(boolean value) {
        this.persistent = value;
        if (value) {
            setBlocking();
        }
        this.requiresConfirm = true;
        return this;
    }

    public TutorialStep disableConfirmMode() {
        return setConfirmMode(false);
    }

    public TutorialStep setDimAlpha(float value) {
        this.dimAlpha = value;
        return this;
    }

    /**
     * Sets Align.bottom | Align.center. That value has no Align.right bit, so the portrait stays
     * unflipped and sits before the text unless setMirrored is also called.
     */
    public TutorialStep alignTopLeft() {
        this.alignment = Align.bottom | Align.center;
        return this;
    }

    public TutorialStep alignBottomLeft() {
        this.alignment = Align.bottomLeft;
        return this;
    }

    public TutorialStep setTopOffset(float offset) {
        this.topOffset = offset;
        return this;
    }

    public TutorialStep useShortDelay() {
        this.showDelay = SHORT_DELAY;
        return this;
    }

    public TutorialStep setShowDelay(float delay) {
        this.showDelay = delay;
        return this;
    }

    public TutorialStep setArrowOffset(float offset) {
        this.arrowOffset = offset;
        return this;
    }

    public TutorialStep setMirrored() {
        this.mirrorOverride = true;
        return this;
    }

    public TutorialStep setBlocking() {
        this.blocking = true;
        return this;
    }

    public TutorialStep setShowImmediately() {
        this.showImmediately = true;
        return this;
    }

    public TutorialStep setLockInput() {
        this.lockInput = true;
        return this;
    }

    /**
     * Used when no target is given: present then falls back to the stage root, and the continue
     * prompt is appended to the message.
     */
    public TutorialStep useRootStage() {
        this.useRootStage = true;
        this.blocking = true;
        return this;
    }

    public TutorialStep setPausesBattle() {
        this.pausesBattle = true;
        return this;
    }

    public TutorialStep setHidesUi() {
        this.hidesUi = true;
        return this;
    }

    /**
     * The focus group calls this on a touch it blocks; this step does nothing with it.
     */
    @Override
    public void onBlockedTouch() {
    }

    public void show() {
        present(false);
    }

    /**
     * fadeIn is true only for the first step of a chain started by Tutorials.showChain; later
     * steps come from show, which passes false.
     */
    public void present(final boolean fadeIn) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Target precedence: a fixed actor, then the supplier, then the stage root when
                // useRootStage is set. With none of these, nothing is shown.
                Actor resolvedActor;
                if (TutorialStep.this.targetActor != null) {
                    resolvedActor = TutorialStep.this.targetActor;
                } else if (TutorialStep.this.targetSupplier != null) {
                    resolvedActor = TutorialStep.this.targetSupplier.getActor();
                } else if (TutorialStep.this.useRootStage) {
                    resolvedActor = TutorialStep.this.stage.getRoot();
                } else {
                    resolvedActor = null;
                }

                // The step only appears if the target is attached to a stage and visible in its
                // hierarchy; otherwise no overlay or focus group is created.
                if (resolvedActor != null && resolvedActor.getStage() != null && ActorUtils.isShownInHierarchy(resolvedActor)) {
                    if (TutorialStep.this.message != null) {
                        Image image = new Image(Game.uiController.getTutorialPortrait());
                        // 225 is half of IMAGE_SIZE, so the scaleX flip below turns the portrait
                        // around its centre and it stays inside its cell.
                        image.setOrigin(225f, 225f);

                        float scaleX;
                        if (TutorialStep.this.mirrorOverride != null) {
                            scaleX = TutorialStep.this.mirrorOverride ? -1 : 1;
                        } else {
                            // Example: Align.bottomRight contains Align.right, so the portrait
                            // gets scaleX -1; Align.bottomLeft does not, so it keeps scaleX 1.
                            boolean mirrored = (TutorialStep.this.alignment & Align.right) != 0;
                            scaleX = mirrored ? -1f : 1f;
                        }
                        image.setScaleX(scaleX);
                        image.setScaling(Scaling.fit);

                        CharSequence messageText = TutorialStep.this.message;
                        // Steps that wait for a confirm, and root-stage steps, get a blank line
                        // and a continue prompt after the message. The prompt is picked by input
                        // mode: controller, remote, or the tap wording used for both remaining
                        // modes.
                        if (TutorialStep.this.requiresConfirm || TutorialStep.this.useRootStage) {
                            messageText = TextFormat.joinShared(
                                TutorialStep.this.message,
                                ".\n\n",
                                GameCommonUtil.pickByInputMode(
                                    Game.tModel.press_to_continue_controller,
                                    Game.tModel.press_to_continue_remote,
                                    Game.tModel.tap_anywhere_to_continue,
                                    Game.tModel.tap_anywhere_to_continue
                                )
                            );
                        }

                        Actor textActor = Game.uiController.createNormalLabel(messageText, 1, true);
                        textActor.setColor(Color.WHITE);

                        Table messageTable = Game.uiController.createTable();
                        messageTable.setBackground(Game.uiController.createDarkPatchDrawable());
                        messageTable.add(textActor).expand().fill();

                        // The table fills the stage (see setFillParent below), so this alignment
                        // decides which stage corner or edge the portrait and message sit in.
                        TutorialStep.this.overlayTable = Game.uiController.createTable().align(TutorialStep.this.alignment);

                        // Uses the same rule as the flip above, so a flipped portrait always comes
                        // after the text and an unflipped one before it.
                        boolean placeTextFirst;
                        if (TutorialStep.this.mirrorOverride != null) {
                            placeTextFirst = TutorialStep.this.mirrorOverride;
                        } else {
                            placeTextFirst = (TutorialStep.this.alignment & Align.right) != 0;
                        }

                        if (placeTextFirst) {
                            // The message is pinned to the top of its row and shifted down by
                            // topOffset plus 80. Example: setTopOffset(140f) gives a top pad of
                            // 220.
                            TutorialStep.this.overlayTable.add(messageTable).top().fillX()
                                .padRight(TEXT_PAD_X)
                                .padTop(TutorialStep.this.topOffset + TEXT_TOP_PAD)
                                .width(TEXT_WIDTH);
                            TutorialStep.this.overlayTable.add(image).size(IMAGE_SIZE).padRight(IMAGE_PAD_X);
                        } else {
                            TutorialStep.this.overlayTable.add(image).size(IMAGE_SIZE).padLeft(IMAGE_PAD_X);
                            TutorialStep.this.overlayTable.add(messageTable).top().fillX()
                                .padLeft(TEXT_PAD_X)
                                .padTop(TutorialStep.this.topOffset + TEXT_TOP_PAD)
                                .width(TEXT_WIDTH);
                        }

                        // The overlay lets touches through, so input reaches the focus group and
                        // the target instead of the decorative table.
                        TutorialStep.this.overlayTable.setTouchable(Touchable.disabled);
                        TutorialStep.this.overlayTable.setFillParent(true);
                        TutorialStep.this.stage.addActor(TutorialStep.this.overlayTable);

                        // Starts fully transparent and fades to opaque over 0.2 seconds with a
                        // pow2Out curve.
                        if (fadeIn) {
                            TutorialStep.this.overlayTable.setColor(1f, 1f, 1f, 0f);
                            TutorialStep.this.overlayTable.addAction(Actions.fadeIn(FADE_IN_TIME, Interpolation.pow2Out));
                        }
                    }

                    if (TutorialStep.this.navigator != null) {
                        TutorialStep.this.navigator.focusActor(resolvedActor);
                    }

                    // The focus group gets the inverse of requiresConfirm as its third argument.
                    // It is also handed this step as callback, which is how onClose is reached.
                    TutorialStep.this.activePopup = new ActorFocusGroup(
                        TutorialStep.this.stage,
                        resolvedActor,
                        !TutorialStep.this.requiresConfirm,
                        TutorialStep.this.blocking,
                        TutorialStep.this.lockInput,
                        TutorialStep.this.persistent,
                        TutorialStep.this.arrowOffset,
                        TutorialStep.this.dimAlpha
                    );
                    TutorialStep.this.activePopup.setCallback(TutorialStep.this);
                    TutorialStep.this.activePopup.setTargetScale(TutorialStep.this.highlightScale);

                    if (TutorialStep.this.overlayTable != null) {
                        TutorialStep.this.activePopup.setFrontActor(TutorialStep.this.overlayTable);
                    }

                    // notifyReady is only called at once when setShowImmediately was used;
                    // otherwise the focus group decides when it is ready.
                    if (TutorialStep.this.showImmediately) {
                        TutorialStep.this.activePopup.notifyReady();
                    }

                    // Timed close: the popup action closes it after closeDelay. When an input
                    // Scene was given, any key press or any controller button closes it early;
                    // onClose removes those hooks again.
                    if (TutorialStep.this.requiresConfirm && TutorialStep.this.closeDelay > 0f) {
                        if (TutorialStep.this.inputSystem != null) {
                            TutorialStep.this.backInputProcessor = new InputAdapter() {
                                @Override
                                public boolean keyDown(int keycode) {
                                    TutorialStep.this.activePopup.close();
                                    return true;
                                }
                            };
                            TutorialStep.this.inputSystem.addInputProcessor(TutorialStep.this.backInputProcessor);

                            EmptyControllerListener emptyControllerListener = new EmptyControllerListener() {
                                @Override
                                public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping, int buttonCode) {
                                    TutorialStep.this.activePopup.close();
                                    return true;
                                }
                            };
                            TutorialStep.this.controllerListener = Game.inputController.registerListener(emptyControllerListener);
                        }

                        // The delay runs as an action on the popup, so it only counts while the
                        // popup is on the stage and acting.
                        TutorialStep.this.activePopup.addAction(Actions.sequence(
                            Actions.delay(TutorialStep.this.closeDelay),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    TutorialStep.this.activePopup.close();
                                }
                            })
                        ));
                    }

                    // The campaign battle is put in scripted mode while the step shows, if that
                    // scene is found; onClose turns it off again.
                    if (TutorialStep.this.pausesBattle) {
                        CampaignBattleScene battleScene = (CampaignBattleScene) Game.sceneManager.findScene(CampaignBattleScene.class);
                        if (battleScene != null) {
                            battleScene.setScriptedMode(true);
                        }
                    }

                    // Despite the flag's name, this pauses the tower battle scene, if found;
                    // onClose unpauses it.
                    if (TutorialStep.this.hidesUi) {
                        BattleTowerScene towerBattleScene = (BattleTowerScene) Game.sceneManager.findScene(BattleTowerScene.class);
                        if (towerBattleScene != null) {
                            towerBattleScene.setPaused(true);
                        }
                    }
                }
            }
        };

        // A delayed step runs the body as a stage action, so target resolution and all visibility
        // checks happen after the delay, not now.
        if (this.showDelay > 0f) {
            this.stage.addAction(Actions.sequence(
                Actions.delay(this.showDelay),
                Actions.run(runnable)
            ));
        } else {
            runnable.run();
        }
    }

    /**
     * Stores the given step in previousStep, the field onClose shows next; Tutorials.showChain
     * links each step to the one after it this way.
     */
    public void setNextStep(TutorialStep nextStep) {
        this.previousStep = nextStep;
    }

    @Override
    public void onClose() {
        // With fading turned off the overlay is removed at once, before the next step appears.
        if (!this.fadeOutWhenRemove && this.overlayTable != null) {
            this.overlayTable.remove();
        }
        // The next step is shown first, then this overlay is removed right away; only the last
        // step of a chain fades its overlay out through Toast2.
        if (this.previousStep != null) {
            this.previousStep.show();
            if (this.overlayTable != null) {
                this.overlayTable.remove();
            }
        } else if (this.overlayTable != null) {
            Toast2.fadeOutAndRemove(this.overlayTable);
        }

        // Key and button hooks exist only when an input Scene was given and a timed close was set
        // up in present.
        if (this.inputSystem != null) {
            if (this.backInputProcessor != null) {
                this.inputSystem.removeInputProcessor(this.backInputProcessor);
            }

            if (this.controllerListener != null) {
                Game.inputController.unregisterListener(this.controllerListener);
            }
        }

        // Undoes the scene pause or scripted mode that present set, so both flags must keep the
        // same values between present and onClose.
        if (this.pausesBattle) {
            CampaignBattleScene battleScene = (CampaignBattleScene) Game.sceneManager.findScene(CampaignBattleScene.class);
            if (battleScene != null) {
                battleScene.setScriptedMode(false);
            }
        }

        if (this.hidesUi) {
            BattleTowerScene towerBattleScene = (BattleTowerScene) Game.sceneManager.findScene(BattleTowerScene.class);
            if (towerBattleScene != null) {
                towerBattleScene.setPaused(false);
            }
        }

        // Runs after all cleanup and after the next step was started.
        if (this.onCloseCallback != null) {
            this.onCloseCallback.run();
        }
    }

    /**
     * Passed to the focus group as its target scale each time present builds it.
     */
    private float highlightScale = 1f;
    private boolean fadeOutWhenRemove = true;
    private Runnable onCloseCallback;

    /** Scales the highlight around the target, for targets drawn at another scale than their size. */
    public TutorialStep setHighlightActorScale(float scale) {
        this.highlightScale = scale;
        return this;
    }

    /** With false, the text overlay goes at once when the step closes, without fading. */
    public TutorialStep setFadeOutWhenRemove(boolean value) {
        this.fadeOutWhenRemove = value;
        return this;
    }

    /** Keeps the portrait unflipped, left of the text, whatever the alignment. */
    public TutorialStep faceRight() {
        this.mirrorOverride = false;
        return this;
    }

    /** Runs after the step has closed. */
    public TutorialStep setOnCloseCallback(Runnable callback) {
        this.onCloseCallback = callback;
        return this;
    }
}
