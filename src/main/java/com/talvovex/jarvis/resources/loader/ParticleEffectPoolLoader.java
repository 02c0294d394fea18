/*
 * Loads a ParticleEffectPool as an asset by first declaring the underlying ParticleEffect as a
 * dependency and then wrapping the loaded effect in a pool. getDependencies must run before load
 * for the same asset, because it stores the effect descriptor in a field that load reads and then
 * clears. The parameters object carries both the effect's atlas and image settings and the pool
 * capacities.
 */
package com.talvovex.jarvis.resources.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;

public class ParticleEffectPoolLoader
extends SynchronousAssetLoader<ParticleEffectPool, ParticleEffectPoolLoader.ParticleEffectPoolParameters> {
    /**
     * Set by getDependencies, then read and nulled by load, so it holds a value only between those
     * two calls for one asset.
     */
    private AssetDescriptor<ParticleEffect> effectDescriptor;

    public static class ParticleEffectPoolParameters
    extends AssetLoaderParameters<ParticleEffectPool> {
        public String atlasFile;
        public FileHandle imagesDir;
        public int initialCapacity = 2;
        public int maxCapacity = 8;

        /**
         * Created lazily and reused; syncEffectParameter copies atlasFile and imagesDir into it
         * each time, before it is handed to the effect descriptor.
         */
        private ParticleEffectLoader.ParticleEffectParameter effectParameter;
        private void syncEffectParameter() {
            if (effectParameter == null) {
                effectParameter = new ParticleEffectLoader.ParticleEffectParameter();
            }
            effectParameter.atlasFile = atlasFile;
            effectParameter.imagesDir = imagesDir;
        }
    }

    public ParticleEffectPoolLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public static final String SUFFIX_SEPARATOR = "::";

    @Override
    public Array<AssetDescriptor> getDependencies(String rawPath,
            FileHandle file, ParticleEffectPoolParameters parameter) {
        Array<AssetDescriptor> array = new Array<AssetDescriptor>();

        // Only the part before the separator names the effect file; for "fx/fire.p::a" the effect
        // path is "fx/fire.p" and the rest is not used.
        String[] paths = rawPath.split(SUFFIX_SEPARATOR);

        if (paths.length < 1) {
            throw new RuntimeException("Particle effect pool loader missing post fix in path");
        }

        String path = paths[0]; // Effect path

        if (parameter == null) parameter = new ParticleEffectPoolParameters();
        parameter.syncEffectParameter();
        array.add(effectDescriptor = new AssetDescriptor<ParticleEffect>(resolve(path), ParticleEffect.class, parameter.effectParameter));

        return array;
    }

    @Override
    public ParticleEffectPool load(AssetManager manager, String rawPath,
            FileHandle file, ParticleEffectPoolParameters parameter) {

        ParticleEffect effect = manager.get(effectDescriptor);
        effectDescriptor = null;

        // A null parameter gives the defaults, a pool with initial capacity 2 and maximum 8.
        if (parameter == null) parameter = new ParticleEffectPoolParameters();
        int initCapacity = parameter.initialCapacity;
        int maxCapacity = parameter.maxCapacity;
        return new ParticleEffectPool(effect, initCapacity, maxCapacity);
    }
}
