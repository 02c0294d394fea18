/*
 * Reacts to a language button change by showing the scene's loading label, then queueing on the
 * stage a 0.1 second delay followed by a HideLabelRunnable that hides the label and applies the
 * language.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.talvovex.slark.common.RunConfig.Language;

class LanguageClickListener extends ChangeListener {
    final LanguageSelectScene scene;
    final Language lang;

    LanguageClickListener(LanguageSelectScene scene, Language lang) {
        this.scene = scene;
        this.lang = lang;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        scene.loadingLabel.setVisible(true);
        scene.stage.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new HideLabelRunnable(this))));
    }
}
