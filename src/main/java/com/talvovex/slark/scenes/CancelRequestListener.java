/*
 * Handles a press on a guild row's cancel button by pushing a yes/no confirmation dialog as a
 * result scene. The answer goes to a CancelConfirmCallback, which reads this listener's scene and
 * guild fields to run the cancellation.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

class CancelRequestListener extends ChangeListener {

    final GuildListScene guildListScene;
    final GuildListHttp.GuildInfo info;

    CancelRequestListener(GuildListScene guildListScene, GuildListHttp.GuildInfo info) {
        this.guildListScene = guildListScene;
        this.info = info;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        YesNoDialogScene confirm = new YesNoDialogScene(null,
                Game.tModel.cancel_request_confirm).withRemember();

        Game.sceneManager.pushResultScene(confirm,
                new CancelConfirmCallback(this));
    }

}
