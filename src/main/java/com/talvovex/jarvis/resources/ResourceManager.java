/*
 * Wraps a libGDX AssetManager with a path-keyed cache and two loading paths. get loads
 * synchronously and caches the result, while queue only schedules a load that update advances step
 * by step. Every path first goes through transformPath and, when a fallback resolver is set, may
 * be redirected to an existing file that the fallback resolves.
 */
package com.talvovex.jarvis.resources;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;

/**
 * Wrapper for asset manager. Never forget to call manager.update() when using ResourceManager.
 */
public class ResourceManager implements Disposable {

    protected final AssetManager assetManager;
    protected final FileHandleResolver resolver;
    protected final PathResolver fallbackResolver;
    protected final HashMap<String, Object> cache;

    protected TextureLoader.TextureParameter textureParams;
    protected BitmapFontLoader.BitmapFontParameter fontParams;

    protected boolean ready;

    public ResourceManager(FileHandleResolver resolver) {
        this(resolver, null);
    }

    public ResourceManager(FileHandleResolver resolver, PathResolver fallbackResolver) {
        this.resolver = resolver;
        this.fallbackResolver = fallbackResolver;
        this.assetManager = new AssetManager(resolver);
        this.cache = new HashMap<String, Object>();

        // Linear min and mag filtering for textures and fonts, applied only by get through
        // getParameters; queue loads with the loader defaults.
        textureParams = new TextureLoader.TextureParameter();
        textureParams.minFilter = Texture.TextureFilter.Linear;
        textureParams.magFilter = Texture.TextureFilter.Linear;

        fontParams = new BitmapFontLoader.BitmapFontParameter();
        fontParams.minFilter = Texture.TextureFilter.Linear;
        fontParams.magFilter = Texture.TextureFilter.Linear;

        this.ready = true;
    }

    /**
     * Convert path with platform specific dependencies. Override to implement desired conversion.
     */
    protected String transformPath(String path) {
        return path;
    }

    private String resolvePath(String path) {
        String filename = transformPath(path);

        // Allow resolving the file to a different filename outside the asset root
        if (fallbackResolver != null) {
            // The fallback is used only when it returns a handle whose file exists; otherwise the
            // transformed name is kept.
            FileHandle input = resolver.resolve(filename);
            FileHandle inHdd = fallbackResolver.resolveLocal(resolver, input);
            if (inHdd != null && inHdd.exists()) {
                filename = inHdd.path();
            }
        }

        return filename;
    }

    public <T> T get(String path, Class<T> type) {
        path = resolvePath(path);

        // The cache key is the resolved path, so two inputs that resolve to the same file share
        // one entry.
        Object res = cache.get(path);

        if (res == null) {
            if (!assetManager.isLoaded(path)) {
                assetManager.load(path, type, getParameters(path, type));
                // finishLoading blocks until every queued asset is loaded, including ones added
                // earlier through queue, not just this one.
                assetManager.finishLoading();
            }
            res = assetManager.get(path, type);
            cache.put(path, res);
        }
        return (T) res;
    }

    protected <T> AssetLoaderParameters<T> getParameters(String path, Class<T> type) {
        AssetLoaderParameters params = null;
        if (type == Texture.class) {
            params = textureParams;
        } else if (type == BitmapFont.class) {
            params = fontParams;
        }

        // Null for other types lets the AssetManager use the loader's default parameters.
        return params;
    }

    public float getProgress() {
        return assetManager.getProgress();
    }

    @Override
    public void dispose() {
        assetManager.dispose();
        cache.clear();
    }

    // ---- Asynchronous JAssetManager only below this line ----

    public <T> boolean queue(String path, Class<T> type) {
        path = resolvePath(path);

        // Returns true only when a new load was scheduled; a cached or already loaded path is
        // skipped. Assets loaded this way enter the cache only when get is later called for that
        // path.
        boolean load = !cache.containsKey(path) && !assetManager.isLoaded(path);
        if (load) {
            assetManager.load(path, type);
        }
        return load;
    }

    /**
     * Unlike dispose, clear unloads all assets but keeps the AssetManager usable.
     */
    public void clear() {
        assetManager.clear();
        cache.clear();
    }

    public void update() {
        assetManager.update();
    }
}
