/*
 * Turns the x and y values held by this prototype into an AccelerationComponent; it loads no
 * assets, so both asset hooks do nothing and create can be called without any loading step.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.AccelerationComponent;
import com.talvovex.slark.prototypes.model.AccelerationProtoText;

public class AccelerationPrototype extends AccelerationProtoText implements ComponentPrototype {

    @Override
    public Component create() {
        // x and y are read at each call, so later changes to them affect only components created
        // afterwards.
        return AccelerationComponent.obtainWith(x, y);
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
