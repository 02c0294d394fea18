/*
 * Pause dialog for a battle whose quit-to-menu action replaces the current scene with a new
 * LegendBattleScene through the scene manager.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.BattleContext;

public class ExitToMenuScene extends BattlePauseDialog {

    // =================
    // == CONSTRUCTOR ==
    // =================

    public ExitToMenuScene(BattleContext context) {
        super(context);
    }

    @Override
    protected void quitToMenu() {
        Game.sceneManager.gotoScene(new LegendBattleScene());
    }
}
