/*
 * Loads Spine skeleton data for an entity and builds a SpineAnimation component around a new
 * Skeleton for each entity. collectAssets records a SkeletonData descriptor, passing the atlas to
 * the loader when one is set; loadAssets fetches the loaded data, which create and getSkeletonData
 * then use.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.SpineAnimation;
import com.talvovex.slark.prototypes.model.SpineAnimationProtoText;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import spineloaders.SkeletonLoader;

public class SpineAnimationPrototype extends SpineAnimationProtoText implements ComponentPrototype {
    private AssetDescriptor<SkeletonData> skeletonDescriptor;

    private SkeletonData skeletonData;

    @Override
    public void collectAssets(String entityName, Array<AssetDescriptor> assets) {
        // Both paths use loader parameters built with null and 1F; they differ only in whether the
        // atlas field is set.
        SkeletonLoader.SkeletonLoaderParameters atlasParam = null;
        if (atlas != null) {
            atlasParam = new SkeletonLoader.SkeletonLoaderParameters(null, 1F);
            atlasParam.atlas = atlas;
        }

        skeletonDescriptor = new AssetDescriptor<SkeletonData>(
                skeleton,
                SkeletonData.class,
                atlasParam != null ? atlasParam : new SkeletonLoader.SkeletonLoaderParameters(null, 1F));
        assets.add(skeletonDescriptor);
    }

    @Override
    public void loadAssets(AssetManager assetManager, String entityName, FileHandle entityFile) {
        skeletonData = assetManager.get(skeletonDescriptor);
    }

    /**
     * Null until loadAssets has run.
     */
    public SkeletonData getSkeletonData() {
        return skeletonData;
    }

    @Override
    public Component create() {
        // A Skeleton holds per-instance pose state while SkeletonData is shared, so each component
        // gets its own Skeleton over the one loaded data set.
        Skeleton skeleton = new Skeleton(skeletonData);

        SpineAnimation model = SpineAnimation.obtain(skeleton,
                scale,
                delta_x, delta_y,
                name_map, loop_time_factor_map, stays, ui_scale);
        if (start_play != null && model.hasAnimation(start_play)) {
            // The start animation always loops, and is skipped when its name is not among the
            // component's animations.
            model.play(start_play, start_play_time, SpineAnimation.PlayMode.Loop);
        }
        return model;
    }
}
