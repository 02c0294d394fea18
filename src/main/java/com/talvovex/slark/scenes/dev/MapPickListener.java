/*
 * Opens the attack shop for the first region of the setup scene's battle data as a result scene,
 * and hands the returned unit group to a MapPickCallback that fills the grid kept here.
 */
package com.talvovex.slark.scenes.dev;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.AdAttackShopScene;
import com.talvovex.slark.uinew.UnitGrid;

class MapPickListener extends ChangeListener {

    final DevBattleSetupScene scene;
    final UnitGrid grid;

    MapPickListener(final DevBattleSetupScene scene, final UnitGrid grid) {
        this.scene = scene;
        this.grid = grid;
    }

    @Override
    public void changed(final ChangeEvent event, final Actor actor) {
        final AdAttackShopScene attackShopScene = AdAttackShopScene.fromUserData(scene.battleData.regions[0]);
        Game.sceneManager.pushResultScene(attackShopScene, new MapPickCallback(this));
    }

}
