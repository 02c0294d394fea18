/*
 * Refreshes a pack row's free-open state. It hides the countdown and cap label, clears freeReady,
 * and blanks and disables the button. It then requests the server time and lets FreeOpenCallback
 * redraw the row. createPackRow runs it once when building the row and again when the countdown
 * finishes, and PackOpenCallback runs it after each completed open attempt.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.talvovex.slark.common.model.GachaRangePackUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.ValueButton;

import java.util.concurrent.atomic.AtomicBoolean;

class FreeOpenRunnable implements Runnable {
    final GachaScene scene;
    final TimerLabel countdown;
    final Label label;
    final AtomicBoolean freeReady;
    final ValueButton button;
    final GachaRangePackUserData userData;
    final DynamicIndex.Gacha.GachaPack pack;

    FreeOpenRunnable(GachaScene scene,
            TimerLabel countdown,
            Label label,
            AtomicBoolean freeReady,
            ValueButton button,
            GachaRangePackUserData userData,
            DynamicIndex.Gacha.GachaPack pack) {
        this.scene = scene;
        this.countdown = countdown;
        this.label = label;
        this.freeReady = freeReady;
        this.button = button;
        this.userData = userData;
        this.pack = pack;
    }

    @Override
    public void run() {
        countdown.setVisible(false);
        // label is null for packs without a daily cap.
        if (label != null) {
            label.setVisible(false);
        }
        freeReady.set(false);
        button.setDisabled(true);
        button.setText(null);
        button.setValues(0, 0, 0);

        GameServerApi.syncServerTime(scene.actionQueue, new FreeOpenCallback(this));
    }
}
