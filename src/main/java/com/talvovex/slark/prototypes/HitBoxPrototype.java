/*
 * Creates a HitBox component from this prototype's type, centre, size and delay; it needs no
 * assets, so both asset hooks are empty.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.prototypes.model.HitBoxProtoText;

public class HitBoxPrototype extends HitBoxProtoText implements ComponentPrototype {

    @Override
    public Component create() {
        // createRotated takes half extents, so a width of 40 and a height of 10 are passed as 20
        // and 5.
        return HitBox.createRotated(type, center_x, center_y, width / 2F, height / 2F, delay);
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
