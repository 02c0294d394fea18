/*
 * Produces an AmmoSkillControllerComponent from this prototype's own settings; no assets are
 * involved, so the two asset hooks are empty and create works without any loading step.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.AmmoSkillControllerComponent;
import com.talvovex.slark.prototypes.model.AmmoSkillControllerProtoText;

public class AmmoSkillControllerPrototype extends AmmoSkillControllerProtoText implements
        ComponentPrototype {

    @Override
    public Component create() {
        // Hands the whole prototype to the component factory instead of single values, so the
        // factory reads whichever settings it needs.
        return AmmoSkillControllerComponent.obtain(this);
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
