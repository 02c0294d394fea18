/*
 * Contract for component prototypes: collectAssets lists assets to load, loadAssets picks them up
 * from the AssetManager once loaded, and create builds a component per entity.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.prototypes.model.ComponentProtoText;

public interface ComponentPrototype extends ComponentProtoText {
    Component create();

    void collectAssets(String entityName, Array<AssetDescriptor> assets);

    void loadAssets(AssetManager assetManager, String entityName, FileHandle entityFile);
}
