/*
 * Creates a Weight component from this prototype's delay value; no assets are involved, so both
 * asset hooks are empty and create needs no prior loading.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.Weight;
import com.talvovex.slark.prototypes.model.ExpireProtoText;

public class ExpirePrototype extends ExpireProtoText implements ComponentPrototype {

    @Override
    public Component create() {
        // delay is read on every call, so each component gets the value current at its creation.
        return Weight.obtain(delay);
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
