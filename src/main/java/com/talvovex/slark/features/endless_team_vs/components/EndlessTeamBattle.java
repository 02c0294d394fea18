/*
 * A bot battle for endless team-vs with the bottom panel hidden. Pausing asks "Quit Battle?", and
 * a yes answer goes to the endless team-vs menu scene.
 */
package com.talvovex.slark.features.endless_team_vs.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.endless_team_vs.scenes.EndlessTeamVsMenuScene;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.OnlineBotBattle;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

public class EndlessTeamBattle extends OnlineBotBattle {

    public EndlessTeamBattle(Batch batch, PickData teammates, PickData[] foes, BattleContext context) {
        super(batch, teammates, foes, context);
        this.setBottomPanelVisible(false);
    }

    /**
     * Returns true right after pushing the dialog. A no answer leaves the battle as it was, since
     * the listener only acts on yes.
     */
    @Override
    public boolean pause() {
        // ask before leaving the battle; confirming returns to the menu
        Game.sceneManager.pushResultScene(new YesNoDialogScene("Quit Battle?", ""), new Listener2<Boolean>() {
            @Override
            public void accept(Object source, Boolean yes) {
                if (yes) {
                    Game.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
                }
            }
        });
        return true;
    }

}
