/*
 * Opens a remembered yes/no confirmation when a guild row's apply button changes. The attached
 * ApplyConfirmCallback keeps this listener's scene and guild, so a yes answer starts the hero
 * donation flow in GuildSearchScene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

class ApplyClickListener extends ChangeListener {
    final GuildSearchScene scene;
    final GuildListHttp.GuildInfo guild;

    ApplyClickListener(GuildSearchScene scene, GuildListHttp.GuildInfo guild) {
        this.scene = scene;
        this.guild = guild;
    }

    @Override
    public void changed(ChangeEvent event, Actor target) {
        Game.sceneManager.pushResultScene(
                new YesNoDialogScene(null, Game.tModel.apply_guild_description).withRemember(),
                new ApplyConfirmCallback(this));
    }
}
