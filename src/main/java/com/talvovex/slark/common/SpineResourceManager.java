/*
 * Resource manager whose asset manager loads Spine SkeletonData with Loaders.SkeletonLoader. Each
 * constructor calls registerLoaders after super, and the no-argument constructor resolves paths as
 * internal files.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.esotericsoftware.spine.SkeletonData;

public class SpineResourceManager extends ResourceManager2 {

    public SpineResourceManager(FileHandleResolver resolver) {
        super(resolver);
        registerLoaders();
    }

    private void registerLoaders() {
        assetManager.setLoader(SkeletonData.class, new Loaders.SkeletonLoader(resolver));
    }
    
    public SpineResourceManager() {
        super(new InternalFileHandleResolver());
        registerLoaders();
    }

}
