/*
 * Plays a short robbing sequence. A title appears above the two heroes side by side, and after a
 * delay it gives way to a victory or defeat particle effect with a matching sound. Hero assets are
 * loaded into loadedResources in getLoadProgress. The outcome's effect and sound come through
 * getResources and are read from sceneResources. A win closes the scene by itself, while a loss
 * shows a continue prompt and waits for a click or back press. On exit the callback given to the
 * constructor is scheduled.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.InputBindings;

public class RobbingAnimateScene extends StageScene {

    /**
     * Seconds before the title and heroes are replaced by the outcome effect.
     */
    private static final float titleDelay = 3f;
    /**
     * Seconds after the effect starts before the scene closes (win) or offers to continue (loss).
     */
    private static final float actionDelay = 2f;
    private static final float fadeDelay = 2f;

    private ResourceBag loadedResources;
    private final Hero leftHero;
    private final Hero rightHero;
    private final boolean won;
    private final ExecutorTask callback;
    /**
     * Set only on the loss path once the continue prompt is shown; handleBack ignores back presses
     * until then.
     */
    private boolean canContinue;

    public RobbingAnimateScene(Hero leftHero, Hero rightHero, boolean won, ExecutorTask callback) {
        this.leftHero = leftHero;
        this.rightHero = rightHero;
        this.won = won;
        this.callback = callback;
        this.canContinue = false;
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
        // Removes the restart controls that onFocusGained binds.
        InputBindings.unbindControls(this);
    }

    @Override
    public void onExit() {
        // Leaving the scene hands control back through the callback; a null callback is skipped.
        if (callback != null) callback.schedule();
    }

    @Override
    public float getLoadProgress(boolean loadingStarted) {
        if (loadingStarted) {
            PointerGroup indexes = new PointerGroup();
            indexes.addPointers(
                    leftHero.entity,
                    rightHero.entity
            );
            // Loading both heroes' entities into one shared batch lets create fetch them as
            // ComponentCollectingPrototype instances.
            loadedResources = Game.sharedResources.batchOf(indexes);
        }

        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup allIndexes = new PointerGroup();
        // Only the effect and sound for the actual outcome are requested; the timeline in create
        // reads the same pair by the same won flag.
        allIndexes.addPointers(won ? Game.services.victory2Effect : Game.services.youloseEffect);
        allIndexes.addPointers(won ? Game.services.battleWinSound : Game.services.battleLoseSound);
        return Game.resources.batchOf(allIndexes);
    }

    // ======================================
    // ----------- Scene overrides ----------
    // ======================================

    @Override
    public float getEnterDuration() {
        // Fades the stage root to full opacity over 0.2 seconds with a pow3In curve while
        // returning 0.1 as the enter duration.
        stage.getRoot().addAction(Actions.alpha(1f, 0.2f, Interpolation.pow3In));
        return 0.1f;
    }

    @Override
    public float getExitDuration() {
        // Runs the parent's focus-lost handling before starting a 0.2-second fade to transparent.
        super.onFocusLost();
        stage.getRoot().addAction(Actions.alpha(0f, 0.2f, Interpolation.pow3In));
        return 0.2f;
    }

    @Override
    public void create() {
        super.create();

        final PrototypeStack lhPs = new PrototypeStack(loadedResources.get(
                leftHero.entity,
                ComponentCollectingPrototype.class
        ));
        final PrototypeStack rhPs = new PrototypeStack(loadedResources.get(
                rightHero.entity,
                ComponentCollectingPrototype.class
        ));
        // Only the right hero's stack is drawn mirrored. Both stacks then get two extra layers.
        rhPs.setMirrored(true);
        for (int i = 0; i < 2; i++) {
            lhPs.addLayer();
            rhPs.addLayer();
        }

        final Table table = Game.uiController.createTable();
        table.setFillParent(true);
        // The title spans both columns so the two 250-sized hero stacks sit side by side beneath
        // it, 30 units apart.
        table.add(Game.uiController.createLargeLabel(Game.tModel.robbing)).colspan(2);
        table.row().spaceTop(15);
        table.add(lhPs).size(250);
        table.add(rhPs).size(250).spaceLeft(30);
        stage.addActor(table);

        // Sends each stack to the back among its parent table's children.
        lhPs.toBack();
        rhPs.toBack();

        // Timeline: wait 3 seconds, swap to the outcome effect and sound, wait 2 more seconds,
        // then resolve. A win therefore closes about 5 seconds after create.
        stage.addAction(Actions.sequence(
                Actions.delay(titleDelay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the table clears both the title and the hero stacks before the
                        // effect appears.
                        table.remove();

                        ParticleActor st;
                        Sound sound;
                        if (won) {
                            st = new ParticleActor(sceneResources
                                    .get(Game.services.victory2Effect, ParticleEffectPool.class)
                                    .obtain());
                            sound = (Sound) sceneResources.getResource(Game.services.battleWinSound);
                        } else {
                            st = new ParticleActor(sceneResources
                                    .get(Game.services.youloseEffect, ParticleEffectPool.class)
                                    .obtain());
                            // The defeat effect is given a 0.5 reference size, which the victory
                            // effect does not get.
                            st.setReferenceSize(0.5f);
                            sound = (Sound) sceneResources.getResource(Game.services.battleLoseSound);
                        }
                        // Each effect actor is sized 1 by 1 and then centred in the stage.
                        st.setSize(1f, 1f);
                        stage.addActor(st);
                        ActorLayout.centerInStage(st, stage);

                        Game.audio.playSound(sound);
                    }
                }),
                Actions.delay(actionDelay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (won) {
                            close();
                        } else {
                            canContinue = true;
                            // The prompt text is picked by the current input mode among
                            // controller, remote and touch wording.
                            Label touchToContinueLbl = Game.uiController.createNormalLabel(GameCommonUtil.pickByInputMode(
                                    Game.tModel.press_to_continue_controller,
                                    Game.tModel.press_to_continue_remote,
                                    Game.tModel.tap_anywhere_to_continue));
                            stage.addActor(touchToContinueLbl);
                            ActorLayout.alignHorizontalCenterInStage(touchToContinueLbl, stage, 15f);

                            // The listener is on the whole stage, so a click anywhere closes the
                            // scene.
                            stage.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    close();
                                }
                            });
                        }
                    }
                })
        ));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Checked because loadedResources is only assigned once loading has started.
        if (loadedResources != null) loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        // Binds the restart controls that onFocusLost unbinds.
        InputBindings.bindRestartControls(this);
        AdHelper.reloadAds();
        AnalyticsLogger.logScene("IFR_ROB_ANIMATE_SCENE");
    }

    @Override
    public boolean handleBack() {
        if (canContinue) {
            close();
        }
        // Always reports the back press as handled, so it never falls through to other handling,
        // even before continuing is allowed.
        return true;
    }
}
