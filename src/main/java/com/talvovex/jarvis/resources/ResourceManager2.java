/*
 * Loads and unloads assets for ResourcePointers through a libGDX AssetManager, grouping requests
 * into ResourceBags. startBatch queues each unfinished pointer once and counts repeated requests
 * as preloads; tryLoadBatch pumps the AssetManager in 10 ms slices, hands finished assets to their
 * pointers and marks failures that the error listener recorded. request and dispatchCallbacks
 * chain ResourceCallbacks per pointer and schedule them once the pointer is done. registerBatch
 * releases a bag's references, and an unreferenced pointer is unloaded at once, after its expiry
 * through evictDelayed, or by unloadUnused when long-lived.
 */
package com.talvovex.jarvis.resources;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.file.JFileHandle;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResourceManager2 implements Disposable {

    /**
     * Ids start at 1 so that an ownerId of 0 in ResourcePointer means no owner.
     */
    private static int nextInstanceId = 1;

    final int instanceId = nextInstanceId++;
    protected final FileHandleResolver resolver;
    protected final PathResolver pathResolver;
    protected final AssetManager assetManager;

    private final Set<ResourcePointer> lazyPointers;
    private final Array<ResourcePointer> delayedPointers;
    private final HashMap<String, Throwable> failures;
    private final ArrayList<ResourceBag> batches;

    /**
     * Static, so it counts delayed pointers across every manager.
     */
    private static int delayedCount = 0;

    public static int getDelayedCount() {
        return delayedCount;
    }

    public ResourceBag newBatch() {
        return new ResourceBag(this);
    }

    public ResourceBag batchOf(PointerGroup group) {
        return batchFrom(group.pointers);
    }

    public ResourceBag batchFrom(ArrayList<ResourcePointer> pointers) {
        return startBatch(null, pointers);
    }

    @Override
    public void dispose() {
        assetManager.dispose();
    }

    /**
     * Shared by the batch helpers and evictDelayed; each clears it first, so none of them may run
     * while another still depends on its contents.
     */
    private final ArrayList<ResourcePointer> scratch = new ArrayList<>();

    public ResourceBag batchOfPointers(ResourcePointer... pointers) {
        scratch.clear();
        for (ResourcePointer p : pointers)
            scratch.add(p);

        return batchFrom(scratch);
    }

    public ResourceBag addPointerToBatch(ResourceBag bag, ResourcePointer p) {
        scratch.clear();
        scratch.add(p);
        return startBatch(bag, scratch);
    }

    public ResourceBag addGroupToBatch(ResourceBag bag, PointerGroup another) {
        return startBatch(bag, another.pointers);
    }

    public ResourceBag addPointersToBatch(ResourceBag bag,
            ResourcePointer... pointers) {
        scratch.clear();
        for (ResourcePointer p : pointers)
            scratch.add(p);

        return startBatch(bag, scratch);
    }

    /**
     * Appends pointers to bag, creating a new bag when it is null, and queues the unfinished ones;
     * the result of addResources is taken as the count appended at the end of bag.resources.
     */
    protected ResourceBag startBatch(ResourceBag bag,
            ArrayList<ResourcePointer> pointers) {
        if (bag == null) {
            bag = new ResourceBag(this);
        }
        int totalAdded = bag.addResources(this, pointers);
        int n = bag.resources.size();
        int totalDone = 0;
        ResourcePointer p;
        // only the pointers just appended to the bag are queued
        for (int i = n - totalAdded; i < n; i++) {
            p = bag.resources.get(i);
            if (!p.isDone()) {
                // Each pointer is resolved only once: resolvedPath switches to the local file only
                // if pathResolver returns an existing handle, and pathResolved is set even when
                // there is no pathResolver.
                if (!p.isPathResolved()) {
                    if (pathResolver != null) {
                        FileHandle fh = resolver.resolve(p.getPath());
                        FileHandle localFh = pathResolver.resolveLocal(
                                resolver, fh);
                        if (localFh != null && localFh.exists()) {
                            p.setResolvedPath(localFh.path());
                        }
                    }
                    p.setPathResolved(true);
                }
                // Only the first request loads the path; later ones just count. For example, if
                // two bags queue the same unloaded pointer, load is called once, preloadCount
                // becomes 2, and setResource later turns that into refCount 2.
                if (p.getPreloadCount() == 0)
                    assetManager.load(p.getResolvedPath(),
                            (Class) p.getResourceType(),
                            (AssetLoaderParameters) p.getParameters());
                p.increasePreloadCount(this);
            } else {
                ++totalDone;
            }
        }
        // A bag is tracked for loading only when at least one appended pointer is unfinished.
        if (totalAdded != totalDone) {
            bag.finished = false;
            if (!batches.contains(bag))
                batches.add(bag);
        }
        return bag;
    }

    public ResourceManager2(FileHandleResolver resolver,
            PathResolver pathResolver) {

        this.resolver = resolver;
        this.pathResolver = pathResolver;

        assetManager = new AssetManager(resolver);

        // Failures are keyed by asset file name, which tryLoadBatch matches against resolved paths
        // and dependency names.
        assetManager.setErrorListener(new AssetErrorListener() {

            @Override
            public void error(AssetDescriptor asset, Throwable throwable) {
                AppLog.errorWithThrowable(
                        "failed to load resource " + asset.toString(),
                        throwable);

                failures.put(asset.fileName, throwable);
            }
        });

        assetManager.setLoader(TextureRegion.class,
                new TextureRegionLoader(resolver));
        assetManager.setLoader(ParticleEffectPool.class,
                new ParticleEffectPoolLoader(resolver));

        batches = new ArrayList<>();
        lazyPointers = new HashSet<>();
        delayedPointers = new Array<>(false, 32);
        failures = new HashMap<>();

        pendingCallbacks = new HashMap<>();
        loadingBatches = new HashSet<>();
    }

    public ResourceManager2(FileHandleResolver resolver) {
        this(resolver, null);
    }

    public ResourceManager2(byte[] globalKey, String[] subKeys,
            PathResolver pathResolver) {
        this(JFileHandle.internalResolver(globalKey, subKeys), pathResolver);
    }

    public ResourceManager2(byte[] globalKey, String[] subKeys) {
        this(globalKey, subKeys, null);
    }

    public ResourceManager2() {
        this(null, null, null);
    }

    public FileHandleResolver getResolver() {
        return resolver;
    }

    protected HashMap<ResourcePointer, ResourceCallback> pendingCallbacks;
    protected HashSet<ResourceBag> loadingBatches;

    /**
     * A disposed bag is not extended, but the callback is still answered or queued.
     */
    public void request(ResourceBag bag, ResourcePointer pointer,
            ResourceCallback callback) {

        if (!bag.isDisposed()) {
            addPointerToBatch(bag, pointer);
            loadingBatches.add(bag);
        }

        // A failed pointer schedules the callback with null, so onEmpty runs instead of onLoaded.
        if (pointer.isFailed()) {
            callback.setPointer(null);
            callback.schedule();
            return;
        }

        if (pointer.isDone()) {
            callback.setPointer(pointer);
            callback.schedule();
            return;
        }

        // chain the callback after the ones already waiting for this pointer
        ResourceCallback currentCb = pendingCallbacks.get(pointer);
        if (currentCb != null) {
            while (currentCb.getNext() != null)
                currentCb = currentCb.getNext();

            currentCb.setNext(callback);
        } else {
            pendingCallbacks.put(pointer, callback);
        }
    }

    /**
     * Drops one reference from each pointer in bag. A pointer that reaches zero is unloaded now,
     * put on the delayed list when its expiry is above zero, or kept in lazyPointers for
     * unloadUnused when it is long-lived.
     */
    void registerBatch(ResourceBag bag) {
        ResourcePointer p;

        int n = bag.resources.size();
        for (int i = 0; i < n; i++) {
            p = bag.resources.get(i);
            p.decreaseRefCount(this);

            if (p.getRefCount() == 0) {
                if (!p.isLongLived()) {
                    if (p.getExpiryMillis() > 0) {
                        if (!delayedPointers.contains(p, true)) {
                            delayedPointers.add(p);
                            ++delayedCount;
                        }
                    } else {
                        unloadPointer(p);
                    }
                } else {
                    lazyPointers.add(p);
                }
            }
        }

        evictDelayed();
    }

    /**
     * Unloads the released long-lived pointers that are still unreferenced; any that were taken
     * again stay in the set. Returns the number unloaded.
     */
    public int unloadUnused() {
        int count = 0;
        Iterator<ResourcePointer> iterator = lazyPointers.iterator();

        while (iterator.hasNext()) {
            ResourcePointer p = iterator.next();
            if (p.getRefCount() != 0)
                continue;

            ++count;
            unloadPointer(p);
            iterator.remove();
        }

        return count;
    }

    /**
     * Failed or unloaded pointers are skipped; setResource(null, null) clears the resource and the
     * owner, so another manager may load the pointer next.
     */
    protected void unloadPointer(ResourcePointer p) {
        if (p.isDone() && !p.isFailed()) {
            assetManager.unload(p.getResolvedPath());
            p.setResource(null, null);
        }
    }

    /**
     * 10 ms expressed in nanoseconds.
     */
    private static final long UPDATE_BUDGET_NANOS = 10000000L;

    /**
     * Returns true only when bag is reached in batches with none of its pointers unfinished.
     * Batches are walked in order, and the first pointer still loading without a matching failure
     * ends the call with false, so a bag waits behind earlier unfinished bags. Throws when no bag
     * is queued.
     */
    boolean tryLoadBatch(ResourceBag bag) {

        if (batches.size() == 0)
            throw new RuntimeException("There is no bag in list to load");

        long start = System.nanoTime();

        // let the asset manager work for a limited time slice
        while (true) {
            long now = System.nanoTime();
            if (now - start >= UPDATE_BUDGET_NANOS)
                break;

            // update returns true once every queued asset is loaded, which ends the slice early.
            if (assetManager.update())
                break;
        }

        int n = batches.size();
        for (int t = 0; t < n; t++) {
            ResourceBag b = batches.get(t);

            int m = b.resources.size();

            ResourcePointer p;
            for (int i = 0; i < m; i++) {
                p = b.resources.get(i);

                if (p.isDone())
                    continue;

                // setResource turns preload counts into references and runs the listener and
                // transformer.
                if (assetManager.isLoaded(p.getResolvedPath())) {
                    p.setResource(this,
                            assetManager.get(p.getResolvedPath()));
                } else {
                    // With no failure recorded at all, an unloaded pointer can only be still
                    // loading.
                    if (failures.size() <= 0) {
                        return false;
                    }

                    if (failures.containsKey(p.getResolvedPath())) {
                        p.markFailed("itself", failures.get(p
                                .getResolvedPath()));
                    } else {
                        // With no failure of its own, the pointer fails if any of its dependencies
                        // is in failures; if there is no dependency information, or no dependency
                        // failed, it may still be loading.
                        Array<String> deps = assetManager
                                .getDependencies(p.getResolvedPath());
                        if (deps == null)
                            return false;
                        int l = deps.size;
                        if (l <= 0)
                            return false;

                        boolean found = false;
                        for (int j = 0; j < l; j++) {
                            if (failures.containsKey(deps.get(j))) {
                                p.markFailed("dep " + deps.get(j),
                                        failures.get(deps.get(j)));
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            return false;
                    }
                }
            }

            // Earlier bags are processed too but stay listed; only the requested bag is removed.
            if (b == bag) {
                batches.remove(t);
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the loading bags, dropping those whose update returns true or that are disposed,
     * then schedules the head callback of each done pointer; ResourceCallback.schedule passes the
     * pointer along the rest of the chain.
     */
    public void dispatchCallbacks() {

        if (loadingBatches.size() > 0) {
            Iterator<ResourceBag> it = loadingBatches.iterator();
            while (it.hasNext()) {
                ResourceBag b = it.next();
                if (b.update() || b.isDisposed())
                    it.remove();
            }
        }

        if (pendingCallbacks.size() > 0) {
            Iterator<Map.Entry<ResourcePointer, ResourceCallback>> it = pendingCallbacks
                    .entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<ResourcePointer, ResourceCallback> e = it.next();

                ResourcePointer pointer = e.getKey();
                ResourceCallback callback = e.getValue();

                if (pointer == null || !pointer.isDone() || callback == null)
                    continue;

                // A failed pointer is delivered as null so the chain runs onEmpty.
                if (pointer.isFailed())
                    pointer = null;

                callback.setPointer(pointer);
                callback.schedule();
                it.remove();
            }
        }
    }

    /**
     * Example with the default short expiry of 60000 ms: a pointer released at 1,000,000 ms stays
     * until the clock reaches 1,060,000, then it is unloaded and dropped. A pointer whose refCount
     * rose again stays listed and is not unloaded.
     */
    protected void evictDelayed() {
        long currentTime = System.currentTimeMillis();
        scratch.clear();

        for (int i = 0, n = delayedPointers.size; i < n; i++) {
            ResourcePointer p = delayedPointers.get(i);

            if (!p.isDone() || p.getRefCount() != 0) {
                // already unloaded pointers leave the delayed list
                if (!p.isDone())
                    scratch.add(p);
                continue;
            }

            float needTime = p.getExpiryMillis();

            if (currentTime - p.getLastReleaseMillis() >= needTime) {
                unloadPointer(p);
                scratch.add(p);
            }
        }

        // Removal waits for this second loop so the index walk above is not disturbed.
        for (int i = 0, n = scratch.size(); i < n; i++) {
            delayedPointers.removeValue(scratch.get(i), true);
            --delayedCount;
        }
    }

}
