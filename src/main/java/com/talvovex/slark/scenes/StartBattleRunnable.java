/*
 * Deferred step that opens the battle scene once updateProfile runs it. The player's hero ids and
 * profile upgrades fight on Side.Left against the opponent hero names and upgrades that
 * AttackInfoHandler collected, in the house and against the target stored on that handler.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.ArrayList;

class StartBattleRunnable implements Runnable {
    final AttackInfoHandler sce;
    final ArrayList<String> heroNames;
    final UpgradeData upgrades;

    StartBattleRunnable(AttackInfoHandler sce, ArrayList<String> heroNames, UpgradeData upgrades) {
        this.sce = sce;
        this.heroNames = heroNames;
        this.upgrades = upgrades;
    }

    @Override
    public void run() {
        // The list is copied to an array of its exact size to match the battle scene's hero array
        // argument.
        Game.sceneManager.gotoScene(new PvBattleScene(
                sce.scene.house, sce.target,
                Side.Left, sce.scene.playerHeroIds,
                Game.profile.upgradeData,
                heroNames.toArray(new String[heroNames.size()]),
                upgrades
        ));
    }
}
