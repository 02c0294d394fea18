/*
 * Maps this prototype's play, time, fade, jump, inc_z_index and move_spine_animation_to_center
 * settings onto a Caption component; it needs no assets, so both asset hooks are empty.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.Caption;
import com.talvovex.slark.prototypes.model.DeadProtoText;

public class DeadPrototype extends DeadProtoText implements ComponentPrototype {

    @Override
    public Component create() {
        // Values are read at each call, so each component reflects the prototype's settings at its
        // creation.
        return Caption.obtain(play, time, fade, jump, inc_z_index, move_spine_animation_to_center);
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
