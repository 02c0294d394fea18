/*
 * Applies a conquer upgrade. It raises the saved level index and switches the scene to the new
 * tier, rebuilds the rows and the level bar, then plays the particle effect centered on the popup.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;

class UpgradeAction implements Runnable {
    final UpgradeListener listener;

    UpgradeAction(UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.profile.conquerLevelIndex += 1;
        listener.scene.conquerLevel = listener.upgrade;
        listener.scene.refreshQuestList();
        listener.scene.refreshLevelInfo();
        // Play particle
        ParticleActor particle = new ParticleActor(listener.scene.particlePool.obtain());
        listener.scene.table.addActor(particle);
        ActorLayout.centerIn(particle, listener.scene.table);
    }
}
