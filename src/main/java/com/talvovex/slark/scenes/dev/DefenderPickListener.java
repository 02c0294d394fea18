/*
 * Opens a hero selection scene when its button changes and sends the chosen id to a
 * DefenderPickCallback, which uses the scene and button kept here to update the defender.
 */
package com.talvovex.slark.scenes.dev;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.HeroSelectScene2;

class DefenderPickListener extends ChangeListener {

    /**
     * Read by DefenderPickCallback after the picker returns a hero.
     */
    final DevBattleSetupScene scene;
    final TextButton button;

    DefenderPickListener(final DevBattleSetupScene scene, final TextButton button) {
        this.scene = scene;
        this.button = button;
    }

    @Override
    public void changed(final ChangeEvent event, final Actor actor) {
        final HeroSelectScene2 heroSelectScene = new HeroSelectScene2(true, false, true, false);
        Game.sceneManager.pushResultScene(heroSelectScene, new DefenderPickCallback(this));
    }

}
