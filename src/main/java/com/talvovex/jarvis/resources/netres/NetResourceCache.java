/*
 * Downloads remote files into a cache directory, naming each by the MD5 of its URL, and loads them
 * through its own ResourceManager2 as textures or texture regions. loadResource tracks each load
 * path in pendingLoads and, while a download runs, its latest callback in pendingCallbacks, so
 * repeated requests for one path share a single download and their callbacks are chained. Download
 * progress feeds a running byte count, and NetResourceScope gives callers a ResourceBag bound to
 * this cache's manager.
 */
package com.talvovex.jarvis.resources.netres;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourceCallback;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.utils.FileDownloadTask;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class NetResourceCache implements Disposable, FileDownloadTask.ProgressListener {
    protected final FileHandle cacheDir;
    protected final Executor executor;
    protected final TaskExecutor core;

    protected final FileHandleResolver resolver;
    protected final ResourceManager2 resourceManager;

    /**
     * Keyed by the load path, which is the cached file's path plus any suffix.
     */
    protected HashMap<String, ResourcePointer> pendingLoads;
    /**
     * Holds the tail of the callback chain for a path only while its download is running; an entry
     * here is how loadResource tells a download in flight from a finished one.
     */
    protected HashMap<String, ResourceCallback> pendingCallbacks;

    protected long loadedBytes;

    protected TextureLoader.TextureParameter textureParams;
    protected TextureRegionLoader.TextureRegionParameters regionParams;

    public NetResourceCache(FileHandle cacheDir, Executor executor,
            TaskExecutor core) {
        this.cacheDir = cacheDir;
        this.executor = executor;
        this.core = core;

        cacheDir.mkdirs();

        // The resolver must match the cache folder's storage type so that cached paths resolve to
        // the same files; classpath and internal storage are refused as cache locations.
        switch (cacheDir.type()) {
        case Absolute:
            resolver = new AbsoluteFileHandleResolver();
            break;
        case External:
            resolver = new ExternalFileHandleResolver();
            break;
        case Local:
            resolver = new LocalFileHandleResolver();
            break;
        default:
            throw new RuntimeException(
                    "Can not use class path, internal storage for cached folder");
        }

        // createResourceManager reads the resolver field, so it has to run after the switch
        // assigns it.
        resourceManager = createResourceManager(resolver);

        pendingLoads = new HashMap<String, ResourcePointer>();
        pendingCallbacks = new HashMap<String, ResourceCallback>();

        loadedBytes = 0;

        textureParams = new TextureLoader.TextureParameter();
        // Downloaded textures use Linear filtering for both minification and magnification, and
        // regions get the same through regionParams.
        textureParams.magFilter = textureParams.minFilter = Texture.TextureFilter.Linear;
        regionParams = new TextureRegionLoader.TextureRegionParameters(Texture.TextureFilter.Linear);
    }

    @Override
    public void onProgress(int delta) {
        // Receives byte deltas from each FileDownloadTask, which is given this cache as its
        // listener.
        loadedBytes += delta;
    }

    public ResourceBag getResources() {
        return resourceManager.newBatch();
    }

    public NetResourceScope createView() {
        return new NetResourceScope(this);
    }

    protected ResourceManager2 createResourceManager(FileHandleResolver resolver) {
        return new ResourceManager2(this.resolver);
    }

    @Override
    public void dispose() {
        resourceManager.dispose();
    }

    public void clearCache() {
        cacheDir.deleteDirectory();
    }

    public long getLoadedBytes() {
        return loadedBytes;
    }

    public void loadResource(final String url, final ResourceBag bag,
            final Class<?> type, String suffix,
            final AssetLoaderParameters<?> parameter, final boolean longLived,
            final ResourceCallback callback) {
        final FileHandle file = cacheDir.child(HashCrypto.md5String(url));

        // We need a path that include url and suffix between file and source
        // url, simply just concat it with file path
        final String path = (suffix != null) ? TextFormat.joinToString(
                file.path(), suffix) : file.path();
        // Three cases follow: a fresh download, a retry after a failed load, or a load of a file
        // that is already cached or already pending.
        ResourcePointer pointer = pendingLoads.get(path);

        if (pointer == null && !file.exists()) {
            pointer = new ResourcePointer(type, path, parameter, longLived);
            pendingLoads.put(path, pointer);
            pendingCallbacks.put(path, callback);

            final ResourcePointer finalPointer = pointer;

            new FileDownloadTask(cacheDir.type(), this,
                    executor, core, url, file.path()) {
                @Override
                protected void onPostExecute(Boolean result) {
                    // On success the load is queued on the manager with the same pointer; on
                    // failure the callback runs with a null pointer, the partial file is deleted
                    // and the pending entry is dropped, so a later call starts a fresh download.
                    if (result) {
                        resourceManager.request(bag, finalPointer, callback);
                    } else {
                        callback.setPointer(null);
                        callback.schedule();
                        file.delete();
                        pendingLoads.remove(path);
                    }
                    // Removed in both outcomes, so later callers for this path no longer chain
                    // onto it but request the load directly.
                    pendingCallbacks.remove(path);
                }
            };

        } else if (pointer != null && pointer.isFailed()) {
            // Seem like error has been occurred in previous load process
            // Retry the load process

            // Delete the error file
            file.delete();

            // Try to load it again
            pendingLoads.remove(path);
            // With the pending entry and the file removed, this recursive call normally takes the
            // download branch again.
            loadResource(url, bag, type, suffix, parameter, longLived, callback);
        } else {
            if (pointer == null) {
                pointer = new ResourcePointer(type, path, parameter, longLived);
                pendingLoads.put(path, pointer);
                resourceManager.request(bag, pointer, callback);
            } else {
                ResourceCallback oldCallback = pendingCallbacks.get(path);
                if (oldCallback != null) {
                    // A download is still running, so the new callback is appended to the chain
                    // and becomes the tail that the next caller appends to.
                    oldCallback.setNext(callback);
                    pendingCallbacks.put(path, callback);
                } else {
                    // The download has finished, so the existing pointer is requested again with
                    // this caller's bag and callback.
                    resourceManager.request(bag, pointer, callback);
                }
            }
        }
    }

    public void loadTexture(final String url, final ResourceBag bag,
            final boolean longLived, final ResourceCallback callback) {
        loadResource(url, bag, Texture.class, null, textureParams, longLived,
                callback);
    }

    public void loadTextureRegion(final String url, final ResourceBag bag,
            final boolean longLived, final ResourceCallback callback) {
        loadResource(url, bag, TextureRegion.class,
                TextureRegionLoader.SUFFIX_SEPARATOR, regionParams, longLived,
                callback);
    }

    public void flush() {
        resourceManager.unloadUnused();
    }
}
