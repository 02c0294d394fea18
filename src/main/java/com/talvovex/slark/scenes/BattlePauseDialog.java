/*
 * Pause popup for a battle, half the viewport wide and 40% of its height, with a title, a label
 * built from the battle context, and Quit and Resume buttons. Quit replaces the current scene with
 * a boss-challenge scene through quitToMenu(). Resume and the back action both close the popup.
 * The battle context passed in at construction is read only when create() lays out the popup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;

public class BattlePauseDialog extends TablePopupScene {

    private BattleContext battle;

    public BattlePauseDialog(BattleContext battle) {
        super(
                0.5f * GameConfig.viewportWidth,
                0.4f * GameConfig.viewportHeight,
                false,
                true);

        this.battle = battle;
    }

    /**
     * Protected so a subclass can send Quit elsewhere; the Quit listener in create() calls this
     * method rather than the scene manager directly.
     */
    protected void quitToMenu() {
        Game.sceneManager.gotoScene(new BossChallengeScene());
    }

    @Override
    public void create() {
        super.create();

        Label lbTitle = Game.uiController.createNormalLabel(
                Game.tModel.pause_level(""));

        DefaultsTable tbButtons = new DefaultsTable();
        tbButtons.setDefaultSpace(40f).setDefaultMinWidth(120f);

        Actor btQuit = Game.uiController.createTextButtonLarge(Game.tModel.quit);
        btQuit.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                quitToMenu();
            }
        });
        // Both buttons are registered with the navigator so controller or keyboard focus can move
        // between them, with Quit registered first.
        navigator.addFocusable(btQuit);
        tbButtons.add(btQuit);

        Actor btResume = Game.uiController.createTextButtonLarge(Game.tModel.resume);
        btResume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(btResume);
        tbButtons.add(btResume);

        tbButtons.pack();

        table.add(lbTitle);
        table.row().spaceTop(5f);
        table.add(Game.uiController.createNormalLabel(TextFormat.join(
                "Max damage: ", battle.latestEventTime.reveal())))
                .expand().center();
        table.row().spaceTop(5f);
        table.add(tbButtons);

        // Resume takes the initial focus, so an immediate confirm resumes rather than quits.
        navigator.focusActor(btResume);
    }

    @Override
    public boolean handleBack() {
        close();
        return true;
    }

}
