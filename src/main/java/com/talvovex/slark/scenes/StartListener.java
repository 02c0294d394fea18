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
    final Label label1;
    final Container container;
    final TextButton button1;

    StartListener(FarmScene scene, TextButton button, Label label, Label label1, Container container, TextButton button1) {
        this.scene = scene;
        this.button = button;
        this.label = label;
        this.label1 = label1;
        this.container = container;
        this.button1 = button1;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        Game.sceneManager.pushResultScene(new HeroSelectScene2(true, false, true, false), new StartCallback(this));
    }
}
