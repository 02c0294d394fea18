/*
 * Click handler for a server boss skip-wait price button. It reads the gem price and, only if
 * CostUtils.canAfford passes with that amount in the second slot, sends the skip request for the
 * boss held in the button's user object. It passes itself to SkipBossCallback so the reply can
 * update the button, countdown and price button. When the price is unaffordable, the click does
 * nothing.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.http.GameServerApi;

class SkipBossListener extends ChangeListener {
    final BattleArenaScene scene;
    final SecureInt price;
    final Button button;
    final TimerLabel countdown;
    final ValueButton valueButton;

    SkipBossListener(BattleArenaScene scene, SecureInt price, Button button,
            TimerLabel countdown, ValueButton valueButton) {
        this.scene = scene;
        this.price = price;
        this.button = button;
        this.countdown = countdown;
        this.valueButton = valueButton;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // The price is read once here, and the same amount is both checked and passed to the
        // callback.
        int gems = price.reveal();
        if (CostUtils.canAfford(0, gems, 0, 0)) {
            // The boss comes from the fight button's user object, so the scene must set it on that
            // button.
            ServerBossHttp entry = (ServerBossHttp) button.getUserObject();
            GameServerApi.skipServerBossWait(entry.id, new SkipBossCallback(this,
                    scene.scheduler, gems, entry));
        }
    }
}
