/*
 * Pause popup with a title and two buttons: Quit leaves for the region select scene, Resume closes
 * the popup. The constructor sizes the popup to half the viewport width and 40% of its height.
 * create fills the inherited table and registers both buttons with the navigator so they can be
 * reached without touch, focusing Resume first. Resume and the back key both end in handleBack, so
 * closing works the same either way.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;

public class PauseScene extends TablePopupScene {

    public PauseScene() {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.4f, false, true);
    }

    /**
     * Protected so a subclass can send Quit elsewhere; here it replaces the flow with a new region
     * select scene.
     */
    protected void onQuit() {
        Game.sceneManager.gotoScene(new RegionSelectScene(0));
    }


    @Override
    public void create() {
        super.create();

        Label title = Game.uiController.createNormalLabel(Game.tModel.pause_level(""));

        DefaultsTable buttonTable = new DefaultsTable();
        // A minimum width of 120 gives both buttons the same width even with short labels; 40
        // separates them.
        buttonTable.setDefaultSpace(40).setDefaultMinWidth(120);
        Actor quitButton = Game.uiController.createTextButton(Game.tModel.quit);
        quitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onQuit();
            }
        });
        navigator.addFocusable(quitButton);
        buttonTable.add(quitButton);

        Actor resumeButton = Game.uiController.createTextButton(Game.tModel.resume);
        resumeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Resume reuses handleBack(), which closes the popup.
                handleBack();
            }
        });
        navigator.addFocusable(resumeButton);
        buttonTable.add(resumeButton);
        buttonTable.pack();

        table.add(title);
        table.row().spaceTop(5);
        // An empty cell that expands takes the leftover height between title and buttons, pushing
        // the buttons to the bottom.
        table.add().expand().fill(0.8f, 1);

        table.row().spaceTop(5);
        table.add(buttonTable);

        // Resume gets default focus so a confirm press continues the level instead of quitting.
        navigator.focusActor(resumeButton);
    }

    @Override
    public boolean handleBack() {
        close();
        return true;
    }
}
