/*
 * Change listener for one team slot of GuildBossTeamScene: a change opens HeroSelectScene2 and
 * hands the result to HeroPickCallback2, which receives this listener and with it the scene and
 * slot it holds.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.SlotCell;

class HeroSlotListener extends ChangeListener {
    final GuildBossTeamScene scene;
    final SlotCell slot;

    HeroSlotListener(GuildBossTeamScene guildBossTeamScene, SlotCell slot) {
        this.scene = guildBossTeamScene;
        this.slot = slot;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        Game.sceneManager.pushResultScene(new HeroSelectScene2(), new HeroPickCallback2(this));
    }
}
