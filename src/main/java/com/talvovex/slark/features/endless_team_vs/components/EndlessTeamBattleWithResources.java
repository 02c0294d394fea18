/*
 * Runs an endless team-vs battle on IngameStage with null as its second argument and the bottom
 * panel hidden. It adds the endless team-vs pointer to the stage's resource group, and its pause
 * asks before leaving for the endless team-vs menu scene.
 */
package com.talvovex.slark.features.endless_team_vs.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.endless_team_vs.scenes.EndlessTeamVsMenuScene;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

public class EndlessTeamBattleWithResources extends IngameStage {

    public EndlessTeamBattleWithResources(Batch batch, BattleContext context) {
        super(batch, null, context);
        this.setBottomPanelVisible(false);
    }

    /**
     * Adds the endless team-vs pointer to the group returned by the superclass, on every call.
     */
    @Override
    public PointerGroup getResourceManager() {
        PointerGroup group = super.getResourceManager();
        group.addPointer(Game.services.endlessTeamVsPointer);
        return group;
    }

    /**
     * Returns true once the dialog is pushed. Only a yes answer switches to the menu scene;
     * otherwise the listener does nothing.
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
