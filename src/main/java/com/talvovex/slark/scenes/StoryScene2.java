/*
 * Plays four full-screen story frames as timed scene2d action sequences, then waits for the player
 * to leave. The cumulative sums of delays give the start times 0, 6, 16 and 23 seconds. Each new
 * frame fades in over the last half second of its predecessor before the predecessor fades out.
 * The last frame stays on screen. Clicking the last frame or the skip label, the confirm binding,
 * or back all go through handleBack, which marks the story as played and opens the main menu.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.InputBindings;

/**
 * Play the story thing.
 */
public class StoryScene2 extends StageScene {

    /**
     * Hold times in seconds, as Actions.delay uses. Frame 1 starts at 6, frame 2 at 6 + 10 = 16,
     * and frame 3 at 16 + 7 = 23.
     */
    private static final float delays[] = new float[] {6, 10, 7, 7};

    @Override
    public void onFocusLost() {
        super.onFocusLost();
        // Controls are cleared on enter. The confirm binding is installed in onFocusGained.
        InputBindings.unbindControls(this);
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup group = new PointerGroup();
        // Only the story frames are batched, and create reads indices 0 to 3, so storyFrames needs
        // at least four entries.
        group.addPointers(Game.services.storyFrames);
        return Game.resources.batchOf(group);
    }

    @Override
    public void create() {
        super.create();
        final Label skipLabel = Game.uiController.createTinyLabel(Game.tModel.skip_arrow);
        skipLabel.setColor(UiSkinFactory.COLOR_WHITE);

        // The array is final so the anonymous Runnables below can reach the images they remove.
        final Image imgs[] = new Image[4];
        {
            imgs[0] = new Image(assets.getResourceTyped(Game.services.storyFrames[0], TextureRegion.class));
            // Frame 0 is visible from the start; after 6 s it fades out over 0.5 s and is removed
            // from the stage.
            imgs[0].addAction(Actions.sequence(
                    Actions.delay(delays[0]),
                    Actions.fadeOut(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            imgs[0].clearActions();
                            imgs[0].remove();
                        }
                    })));
            stage.addActor(imgs[0]);
        }

        {
            imgs[1] = new Image(assets.getResourceTyped(Game.services.storyFrames[1], TextureRegion.class));
            // Hidden and fully transparent until its start time, so it does not cover frame 0
            // early. The show action then makes it visible before the fade-in raises the alpha.
            imgs[1].setVisible(false);
            imgs[1].setColor(1, 1, 1, 0);
            imgs[1].addAction(Actions.sequence(
                    Actions.delay(delays[0]),
                    Actions.show(),
                    Actions.fadeIn(0.5f, Interpolation.circleOut),
                    Actions.delay(delays[1]),
                    Actions.fadeOut(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            imgs[1].clearActions();
                            imgs[1].remove();
                        }
                    })));
            stage.addActor(imgs[1]);
        }

        {
            imgs[2] = new Image(assets.getResourceTyped(Game.services.storyFrames[2], TextureRegion.class));
            imgs[2].setVisible(false);
            imgs[2].setColor(1, 1, 1, 0);
            // Frame 2 starts at 16 s, is fully shown at 16.5 s, starts fading at 23.5 s and is
            // removed at 24 s. At that point the skip label switches to a continue prompt chosen
            // by input mode.
            imgs[2].addAction(Actions.sequence(
                    Actions.delay(delays[0] + delays[1]),
                    Actions.show(),
                    Actions.fadeIn(0.5f, Interpolation.circleOut),
                    Actions.delay(delays[2]),
                    Actions.fadeOut(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            imgs[2].clearActions();
                            imgs[2].remove();
                            skipLabel.setText(GameCommonUtil.pickByInputMode(
                                    Game.tModel.press_to_continue_controller,
                                    Game.tModel.press_to_continue_remote,
                                    Game.tModel.tap_anywhere_to_continue));
                        }
                    })));
            stage.addActor(imgs[2]);
        }

        {
            imgs[3] = new Image(assets.getResourceTyped(Game.services.storyFrames[3], TextureRegion.class));
            imgs[3].setVisible(false);
            imgs[3].setColor(1, 1, 1, 0);
            // Frame 3 starts at 23 s and has no fade-out, so it stays as the final screen.
            imgs[3].addAction(Actions.sequence(
                    Actions.delay(delays[0] + delays[1] + delays[2]),
                    Actions.show(),
                    Actions.fadeIn(0.5f, Interpolation.circleOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })));
            stage.addActor(imgs[3]);
        }

        // Every frame is set to fill its parent, so each one covers the whole stage.
        for (int i = 0; i < 4; i++) {
            imgs[i].setFillParent(true);
        }

        Table skipTable = Game.uiController.createTable();
        skipTable.setFillParent(true);
        // The skip label sits in the bottom-right corner. It is added after the images, so it is
        // drawn above every frame.
        skipTable.bottom().right();
        skipTable.add(skipLabel).padRight(40).padBottom(20);
        stage.addActor(skipTable);

        // Only the last frame listens for clicks; before it appears, the skip label and the
        // confirm binding are the ways out.
        imgs[3].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                StoryScene2.this.handleBack();
            }
        });
        // The skip label is clickable from the start, so the sequence can be cut short at any
        // time.
        skipLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                StoryScene2.this.handleBack();
            }
        });
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Confirm input goes to the same exit as the clicks.
        InputBindings.bindConfirmControls(this, new Runnable() {
            @Override
            public void run() {
                StoryScene2.this.handleBack();
            }
        });
        AnalyticsLogger.logScreen("STORY_SCENE");
    }

    @Override
    public boolean handleBack() {
        // The played flag is set before the scene switch, and returning true consumes the back
        // event.
        Game.config.storyPlayed = true;
        Game.sceneManager.gotoScene(new MainMenuScene());
        return true;
    }
}
