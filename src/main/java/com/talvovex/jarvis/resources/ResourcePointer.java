/*
 * Describes one asset (its type, path, loader parameters and lifetime) and carries its loaded
 * state for ResourceManager2. References taken while loading are counted as preloads and become
 * the reference count in setResource, which also runs the load listener and the transformer.
 * decreaseRefCount records the release time used for delayed unloading. The pointer belongs to the
 * manager that first counted it, and checkOwner rejects any other. A failure marks the pointer
 * done with no resource, and resolveResource then throws.
 */
package com.talvovex.jarvis.resources;

import com.badlogic.gdx.assets.AssetLoaderParameters;

import java.util.concurrent.TimeUnit;

public class ResourcePointer {

    /**
     * 0 means unowned; it is set by the first manager to count a preload or, when nothing was
     * preloaded, by setResource.
     */
    private int ownerId;

    final private Class<?> resourceType;
    final private String path;
    final private AssetLoaderParameters<?> parameters;
    final private boolean longLived;
    /**
     * Copied from the static short or long expiry at construction, so later changes to those
     * statics only affect new pointers.
     */
    final private long expiryMillis;
    final private LoadListener listener;
    final private Transformer transformer;

    private boolean pathResolved;
    private String resolvedPath;

    /**
     * Counts requests made before the resource arrives; setResource converts them into refCount.
     */
    private int preloadCount;
    private int refCount;
    private Object resource;
    private boolean failed;
    private String failureCause;
    private Throwable failure;
    private Object transformed;
    private long lastReleaseMillis;
    private int stage;

    /**
     * When true, isLongLived reports false for every pointer, so released long-lived pointers go
     * through the delayed or immediate unload path instead of waiting in lazyPointers.
     */
    public static boolean forceUnload = false;
    public static long shortExpiryMillis = TimeUnit.MINUTES.toMillis(1);
    public static long longExpiryMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * Sum of refCount over all pointers, adjusted in increaseRefCount, decreaseRefCount and
     * setResource.
     */
    static int totalRefCount = 0;
    public static int getTotalRefCount() {
        return totalRefCount;
    }

    public static interface LoadListener {
        public void onLoaded(Object resource);
    }

    public static interface Transformer {
        public Object transform(Object raw);
    }

    public ResourcePointer(Class<?> resourceType, String path,
            AssetLoaderParameters<?> parameters, boolean longLived,
            LoadListener listener, Transformer transformer) {
        this.resourceType = resourceType;
        this.path = path;
        this.parameters = parameters;

        this.longLived = longLived;
        this.expiryMillis = longLived ? longExpiryMillis : shortExpiryMillis;
        this.listener = listener;
        this.transformer = transformer;

        this.pathResolved = false;
        this.resolvedPath = path;
        this.preloadCount = 0;
        this.refCount = 0;
        this.resource = null;

        this.failed = false;
        this.failureCause = null;
        this.failure = null;
        this.ownerId = 0;
        this.transformed = null;
        this.lastReleaseMillis = 0;
        this.stage = 0;
    }

    public ResourcePointer(Class<?> resourceType, String path,
            AssetLoaderParameters<?> parameters, boolean longLived,
            LoadListener listener) {
        this(resourceType, path, parameters, longLived, listener, null);
    }

    public ResourcePointer(Class<?> resourceType, String path,
            AssetLoaderParameters<?> parameters, boolean longLived) {
        this(resourceType, path, parameters, longLived, null, null);
    }

    public ResourcePointer(Class<?> resourceType, String path, boolean longLived) {
        this(resourceType, path, null, longLived, null, null);
    }

    protected void setPathResolved(boolean pathResolved) {
        this.pathResolved = pathResolved;
    }

    /**
     * Throws unless manager owns the pointer; because manager ids start at 1, an unowned pointer
     * with ownerId 0 fails for every manager.
     */
    protected void checkOwner(ResourceManager2 manager) {
        if (ownerId != manager.instanceId) {
            throw new RuntimeException(
                    "Diferent resource managers try to modify 1 resource pointer");
        }
    }

    /**
     * Never goes below zero; each call that leaves refCount at zero stamps lastReleaseMillis,
     * which evictDelayed compares with expiryMillis.
     */
    void decreaseRefCount(ResourceManager2 manager) {
        checkOwner(manager);
        if (refCount > 0) {
            --refCount;
            --totalRefCount;
        }
        if (refCount <= 0) {
            stage = 0;
            lastReleaseMillis = System.currentTimeMillis();
        }
    }

    void decreasePreloadCount(ResourceManager2 manager) {
        if (resource != null) {
            throw new RuntimeException(
                    "Can not call decreaseRefCountPreload for a loaded resource pointer");
        }
        if (ownerId == 0)
            this.ownerId = manager.instanceId;

        checkOwner(manager);
        --preloadCount;
    }

    public long getLastReleaseMillis() {
        return lastReleaseMillis;
    }

    public float getExpiryMillis() {
        return expiryMillis;
    }

    protected int getStage() {
        return stage;
    }

    public String getPath() {
        return path;
    }

    public AssetLoaderParameters<?> getParameters() {
        return parameters;
    }

    public String getResolvedPath() {
        return resolvedPath;
    }

    public int getRefCount() {
        return refCount;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    protected Object getResource() {
        return resolveResource(false);
    }

    // a failed resource always throws, after logging when throwIfFailed is false
    protected Object resolveResource(boolean throwIfFailed) {
        if (failed) {
            if (throwIfFailed)
                throw new RuntimeException(
                        "Resource is failed to load, cannot get it. File: "
                                + resolvedPath + " . Root cause: "
                                + failureCause, failure);
            System.out.println("gamestudio JResourcePointer.getResource"
                    + " ============================== . File: "
                    + resolvedPath + " . Root cause: " + failureCause
                    + ", failedToLoadError: " + failure.getMessage());
            throw new RuntimeException(
                    "Resource is failed to load, cannot get it. File: "
                            + resolvedPath + " . Root cause: "
                            + failureCause, failure);
        }

        // Null here means the pointer is neither loaded nor failed yet, or has been unloaded.
        return resource;
    }

    public Class<?> getResourceType() {
        return resourceType;
    }

    protected Object getTransformed() {
        return transformed;
    }

    void increaseRefCount(ResourceManager2 manager) {

        checkOwner(manager);
        ++refCount;
        ++totalRefCount;
    }

    /**
     * Only valid before the resource arrives, and startBatch calls it only for unfinished
     * pointers; the first caller becomes the owner.
     */
    void increasePreloadCount(ResourceManager2 manager) {
        if (resource != null) {
            throw new RuntimeException(
                    "Can not call increaseRefCountPreload for a loaded resource pointer");
        }
        if (ownerId == 0)
            this.ownerId = manager.instanceId;

        checkOwner(manager);
        ++preloadCount;
    }

    /**
     * True for both loaded and failed pointers; check isFailed to tell them apart.
     */
    public boolean isDone() {
        return resource != null || failed;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isLongLived() {
        return forceUnload ? false : longLived;
    }

    protected boolean isPathResolved() {
        return pathResolved;
    }

    /**
     * Loading and unloading both go through here, and refCount must be zero first. For example,
     * preloadCount 2 with its owning manager gives refCount 2 and adds 2 to totalRefCount, while a
     * null manager with no preloads, as in unloadPointer, clears the owner.
     */
    void setResource(ResourceManager2 manager, Object resource) {

        if (refCount > 0) {
            throw new RuntimeException(
                    "Can not set new resource to a resource pointer that have old resource in memory.");
        }

        int newRefCount = preloadCount;

        if (preloadCount == 0) {
            if (manager != null) {
                this.ownerId = manager.instanceId;
            } else {
                this.ownerId = 0;
            }
        } else if (manager != null && manager.instanceId != this.ownerId) {
            throw new RuntimeException(
                    "Different resource manager between preload and loaded");
        }

        // preload references become real references once loaded
        this.resource = resource;
        this.refCount = newRefCount;
        totalRefCount += newRefCount;
        this.preloadCount = 0;

        this.transformed = null;

        // The listener runs before the transformer, so a wrapper built from an atlas sees the
        // filters set by ResourceFactory.onLoaded.
        if (resource != null && listener != null) {
            listener.onLoaded(resource);
        }

        if (resource != null && transformer != null) {
            this.transformed = transformer.transform(this.resource);
        }
    }

    /**
     * isDone becomes true while resource stays null, so loops stop waiting on the pointer;
     * preloadCount is left unchanged.
     */
    void markFailed(String cause, Throwable failure) {
        this.failed = true;
        this.failureCause = cause;
        this.failure = failure;
    }

    protected void setStage(int stage) {
        this.stage = stage;
    }

    protected void setResolvedPath(String resolvedPath) {
        this.resolvedPath = resolvedPath;
    }
}
