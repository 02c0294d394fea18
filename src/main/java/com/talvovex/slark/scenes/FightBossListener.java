/*
 * Click handler for a server boss fight button. It reads the boss from the button's user object,
 * disables the button and requests the player's last fight time. It passes itself to
 * FightBossCallback so the reply can reach the button and the follow-up callback. A banned scene
 * shows a toast and sends nothing.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.utils.Toast2;

class FightBossListener extends ChangeListener {
    final BattleArenaScene scene;
    final Button button;
    final HttpCallback callback;

    FightBossListener(BattleArenaScene scene, Button button,
            HttpCallback callback) {
        this.scene = scene;
        this.button = button;
        this.callback = callback;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        if (!scene.banned) {
            // Disabled before the request; FightBossCallback re-enables it only on failure.
            button.setDisabled(true);
            // The scene must have set a ServerBossHttp as the button's user object, or this cast
            // throws.
            ServerBossHttp entry = (ServerBossHttp) button.getUserObject();
            GameServerApi.fetchServerBossUserLastFightTime(entry.id, new FightBossCallback(this,
                    scene.scheduler, entry));
        } else {
            Toast2.showToast(Game.tModel.banned_can_not_fight_server_boss);
        }
    }
}
