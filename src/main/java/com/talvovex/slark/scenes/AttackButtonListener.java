/*
 * Handles the choose button on a house card: logs the choice and opens the attack shop for the
 * region as a result scene, passing itself to AttackConfirmCallback so the chosen house and scene
 * stay reachable when the shop returns.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.HousesToAttackHttp;

class AttackButtonListener extends ChangeListener {

    final HousesToAttackHttp.HouseToAttackHttp house;
    final AdFindHousesToAttackScene scene;

    AttackButtonListener(AdFindHousesToAttackScene scene, HousesToAttackHttp.HouseToAttackHttp house) {
        this.scene = scene;
        this.house = house;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        AnalyticsLogger.logAdChooseOpponent(scene.attackerProfile.id);
        Game.sceneManager.pushResultScene(AdAttackShopScene.fromUserData(scene.attackerProfile),
                new AttackConfirmCallback(this));
    }
}
