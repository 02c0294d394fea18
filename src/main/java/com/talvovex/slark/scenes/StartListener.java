/*
 * Listener on the farm setup's hero button. It opens the hero selection scene and passes itself to
 * a StartCallback, which uses these fields to redraw the panel once a hero comes back.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;

class StartListener extends ChangeListener {
    final FarmScene scene;
    final TextButton button;
    final Label label;
    final Label descriptionLabel;
    final Container container;
    final TextButton startButton;

    StartListener(FarmScene scene, TextButton button, Label label, Label descriptionLabel, Container container, TextButton startButton) {
        this.scene = scene;
        this.button = button;
        this.label = label;
        this.descriptionLabel = descriptionLabel;
        this.container = container;
        this.startButton = startButton;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // The boolean flags go to HeroSelectScene2 as they stand; the picked hero id comes back
        // through StartCallback.accept.
        Game.sceneManager.pushResultScene(new HeroSelectScene2(true, false, true, false), new StartCallback(this));
    }
}
