/*
 * Starts a pack open when its button changes: the button is disabled and a server-time sync is
 * requested, and PackOpenCallback pays and opens once the time arrives. The fields carry the row's
 * context to that callback. next is the row's FreeOpenRunnable, or null when the pack has no free
 * interval.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.model.GachaRangePackUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.uinew.ValueButton;

import java.util.concurrent.atomic.AtomicBoolean;

class PackOpenListener extends ChangeListener {
    final GachaScene scene;
    final ValueButton button;
    final DynamicIndex.Gacha.GachaPack pack;
    final DynamicIndex.Gacha.GachaRange range;
    final GachaRangePackUserData userData;
    final AtomicBoolean freeReady;
    final Runnable next;

    PackOpenListener(GachaScene scene,
            ValueButton button,
            DynamicIndex.Gacha.GachaPack pack,
            DynamicIndex.Gacha.GachaRange range,
            GachaRangePackUserData userData,
            AtomicBoolean freeReady,
            Runnable next) {
        this.scene = scene;
        this.button = button;
        this.pack = pack;
        this.range = range;
        this.userData = userData;
        this.freeReady = freeReady;
        this.next = next;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Stays disabled until PackOpenCallback re-enables it, which blocks repeated taps while
        // the sync is pending.
        button.setDisabled(true);
        GameServerApi.syncServerTime(scene.actionQueue, new PackOpenCallback(this));
    }
}
