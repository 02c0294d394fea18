/*
 * Creates a Health component from this prototype's max value; with no assets to load, both asset
 * hooks are empty and create can run at any time.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.prototypes.model.HealthProtoText;

public class HealthPrototype extends HealthProtoText implements ComponentPrototype {

    @Override
    public Component create() {
        // Only max is used, and it is read afresh on each call.
        return Health.obtain(max);
    }

    @Override
    public void collectAssets(String entityName, Array<AssetDescriptor> assets) {
        // nothing to do
    }

    @Override
    public void loadAssets(AssetManager assetManager, String entityName,
            FileHandle entityFile) {
        // nothing to do
    }
}
