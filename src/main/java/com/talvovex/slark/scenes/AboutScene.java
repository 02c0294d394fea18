/*
 * Shows an about screen: a full-screen background dimmed by a translucent black layer, under a
 * scroll pane holding a title image and a column of frame images that scrolls itself down slowly
 * until the user touches it. getResources lists the textures create later reads, create builds the
 * actors, and updateScene advances the automatic scroll each frame. create must run before
 * updateScene, since updateScene writes to the scroll pane that create builds. The autoScroll flag
 * is shared by updateScene and the touch listener.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.utils.AdHelper;

public class AboutScene extends NavigatingScene {
    private ScrollPane scrollPane;
    /**
     * Cleared when the scroll reaches the bottom or on the first touch and never set again, so the
     * automatic scroll runs at most once per scene instance.
     */
    private boolean autoScroll = true;
    /**
     * Vertical scroll fraction from 0 (top) to 1 (bottom), advanced only by updateScene.
     */
    private float scrollPercent = 0;

    @Override
    public ResourceBag getResources() {
        // Every texture create reads is listed here so the batch loads them before the scene is
        // built.
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.aboutBackground);
        pg.addPointer(Game.services.aboutTitle);
        pg.addPointers(Game.services.aboutFrames);
        return Game.resources.batchOf(pg);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        if (autoScroll) {
            // At 0.05 per second a full scroll takes 20 seconds; at 60 fps a delta of about 0.0167
            // adds about 0.00083 per frame.
            scrollPercent += delta * 0.05f;
            // Clamping at 1 keeps the pane exactly at the bottom, and clearing the flag stops
            // later frames from writing to it.
            if (scrollPercent >= 1) {
                scrollPercent = 1;
                autoScroll = false;
            }
            scrollPane.setScrollPercentY(scrollPercent);
        }
    }

    @Override
    public void create() {
        super.create();
        // bg
        Image bgImage = new Image(bagReader.get(
                Game.services.aboutBackground, TextureRegion.class));
        bgImage.setFillParent(true);
        stage.addActor(bgImage);

        // gray
        Image grayImage = new Image(Game.uiController.createBlankDrawable());
        // Black at alpha 0.8 darkens the background so the frames read clearly over it.
        grayImage.setColor(0, 0, 0, 0.8f);
        grayImage.setFillParent(true);
        stage.addActor(grayImage);

        // main
        Table mainTable = Game.uiController.createTable().top();
        mainTable.add(new Image(bagReader.get(
                Game.services.aboutTitle, TextureRegion.class)));
        mainTable.row();

        // Frames are added one per row in array order, top to bottom.
        for (int i = 0; i < Game.services.aboutFrames.length; i++) {
            Image image = new Image(sceneResources.getResourceTyped(Game.services.aboutFrames[i], TextureRegion.class));
            mainTable.add(image);
            mainTable.row();
        }

        // The table is wrapped in the pane so content taller than the screen can scroll.
        scrollPane = new ScrollPane(mainTable);
        scrollPane.setFillParent(true);
        stage.addActor(scrollPane);

        scrollPane.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                // Any touch stops the automatic scroll for good, so it never fights a manual drag.
                autoScroll = false;
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.audio.resumeMusic();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("ABOUT_SCENE");
    }

    /**
     * The back key closes the scene.
     */
    @Override
    public boolean handleBack() {
        close();
        return true;
    }
}
