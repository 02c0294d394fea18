/*
 * Click handler for a house card's choose button. It logs the choice, opens PrepareAttackScene for
 * the user, and passes itself to AttackResultHandler so the result can reach the scene and the
 * house.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.HousesToAttackHttp;

class ChooseOpponentListener extends ChangeListener {
    final FindHousesToAttackScene scene;
    final HousesToAttackHttp.HouseToAttackHttp http;

    ChooseOpponentListener(FindHousesToAttackScene scene, HousesToAttackHttp.HouseToAttackHttp http) {
        this.scene = scene;
        this.http = http;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        AnalyticsLogger.logAdChooseOpponent(scene.user.id);
        Game.sceneManager.pushSceneReturnResult(PrepareAttackScene.create(scene.user), new AttackResultHandler(this));
    }
}
