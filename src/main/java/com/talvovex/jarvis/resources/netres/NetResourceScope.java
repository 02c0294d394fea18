/*
 * A ResourceBag that shares the cache's resource manager and forwards texture and region requests
 * to the cache with itself as the bag, so the loaded resources are gathered in this scope.
 */
package com.talvovex.jarvis.resources.netres;

import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourceCallback;

public class NetResourceScope extends ResourceBag {
    protected final NetResourceCache cache;

    protected NetResourceScope(NetResourceCache resourceCache) {
        super(resourceCache.resourceManager);
        cache = resourceCache;
    }

    @Override
    @Deprecated
    public boolean update() {
        // Overridden only to mark it deprecated; it still delegates to the base class.
        return super.update();
    }


    public void loadTexture(String url, boolean longLived, ResourceCallback callback) {
        cache.loadTexture(url, this, longLived, callback);
    }

    public void loadTextureRegion(String url, boolean longLived, ResourceCallback callback) {
        cache.loadTextureRegion(url, this, longLived, callback);
    }
}
