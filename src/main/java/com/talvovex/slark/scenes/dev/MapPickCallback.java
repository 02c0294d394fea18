/*
 * Takes the unit group returned by the attack shop, stores it as the setup scene's selected map,
 * loads its unit resources into the scene's bag and shows the units in the grid.
 */
package com.talvovex.slark.scenes.dev;

import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.UnitGroup;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.ResourceCollector;

class MapPickCallback implements Listener2<UnitGroup> {

    private final MapPickListener listener;

    MapPickCallback(final MapPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(final Object sender, final UnitGroup value) {
        // A null result leaves the earlier selection and the grid unchanged.
        if (value != null) {
            final DevBattleSetupScene scene = listener.scene;
            scene.selectedMap = value;
            final PointerGroup tempResourcePointers = new PointerGroup();
            ResourceCollector.addItemListResources(tempResourcePointers, scene.selectedMap.units);
            // The pointers go into the scene's own bag, and waitUntilLoaded then blocks until it
            // finishes, so setItems below finds the unit resources already loaded.
            Game.sharedResources.addGroupToBatch(scene.sceneResources, tempResourcePointers);
            scene.sceneResources.waitUntilLoaded();
            listener.grid.setItems(scene.sceneResources, scene.selectedMap.units, Toast2.createDefaultDetailListener());
        }
    }

}
