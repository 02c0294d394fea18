/*
 * Resource manager for game content. Its constructor registers custom loaders on the inherited
 * asset manager for component-collecting and entity prototypes, campaign and online in-game level
 * data, particle effect pools and Spine skeleton data, each resolving paths through the given
 * resolver. Loads of these types therefore work as soon as the object exists.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.esotericsoftware.spine.SkeletonData;

public class GameResourceManager extends ResourceManager2 {

    public GameResourceManager(FileHandleResolver resolver) {
        super(resolver);
        // The two prototype loaders differ only in their class and their final flag.
        assetManager.setLoader(ComponentCollectingPrototype.class, new Loaders.PrototypeLoader(
            resolver, ComponentCollectingPrototype.class, false));
        assetManager.setLoader(EntityPrototype.class, new Loaders.PrototypeLoader(
            resolver, EntityPrototype.class, true));

        assetManager.setLoader(DynamicIndex.CampaignLevelInGame.class, new Loaders.CampaignLevelInGameLoader(
            resolver));
        assetManager.setLoader(DynamicIndex.OnlineLevelInGame.class, new Loaders.OnlineLevelInGameLoader(
            resolver));

        assetManager.setLoader(ParticleEffectPool.class, new ParticleEffectPoolLoader(
            resolver));

        assetManager.setLoader(SkeletonData.class, new Loaders.SkeletonLoader(resolver));
    }

}
