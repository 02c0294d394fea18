/*
 * Supplies AssetManager loaders for the game's own file types. PrototypeLoader parses an entity
 * file once, in getDependencies, and keeps the result in a field. It hands that result over in
 * loadSync, after the assets its components listed have loaded. The two level loaders parse their
 * JSON in one synchronous step and declare no dependencies. SkeletonLoader only passes its
 * resolver on to the engine loader.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.OnlineLevelInGameDetailsText;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.ComponentPrototype;
import com.talvovex.slark.utils.JsonConfigurer;

/**
 * The game's own asset loaders: entity prototypes, the in-game part of levels and Spine skeletons.
 */
public class Loaders {

    /**
     * Only a holder for the nested loaders; it is never instantiated.
     */
    private Loaders() {
    }

    /**
     * Reads an entity file into the given prototype type, lists the assets of its components as
     * dependencies, and lets each component take its assets once they are loaded. With
     * trimSuffix, the asset name carries a "::" suffix (so one file can be loaded as two types)
     * that is cut before the file is resolved.
     */
    public static class PrototypeLoader<T extends ComponentCollectingPrototype>
            extends AsynchronousAssetLoader<T, AssetLoaderParameters<T>> {
        private final Class<T> type;
        private final boolean trimSuffix;
        private final Json json = JsonConfigurer.configure(new Json());
        /**
         * Carries the parsed prototype from getDependencies to loadSync for the asset currently
         * being loaded. Each loader instance therefore holds at most one prototype in flight
         * between those two steps.
         */
        private T prototype;

        public PrototypeLoader(FileHandleResolver resolver, Class<T> type, boolean trimSuffix) {
            super(resolver);
            this.type = type;
            this.trimSuffix = trimSuffix;
        }

        @Override
        public FileHandle resolve(String fileName) {
            if (trimSuffix) {
                // For example, "units/knight.json::hero" resolves as "units/knight.json". A name
                // without "::" is left whole, and nothing is cut when trimSuffix is false.
                int end = fileName.indexOf("::");
                if (end >= 0) {
                    fileName = fileName.substring(0, end);
                }
            }
            return super.resolve(fileName);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                AssetLoaderParameters<T> parameter) {
            // Parsing here lets each component name the files it needs before loading finishes.
            // AssetManager calls getDependencies before loadAsync and loadSync for the same asset.
            prototype = json.fromJson(type, file);
            Array<AssetDescriptor> assets = new Array<AssetDescriptor>();
            for (ComponentPrototype component : prototype.getComponents()) {
                // Every component adds its descriptors to one shared list, and fileName is passed
                // along with it. An empty list means the asset waits on nothing.
                component.collectAssets(fileName, assets);
            }
            return assets;
        }

        /**
         * Nothing to do here, because the file was already parsed in getDependencies.
         */
        @Override
        public void loadAsync(AssetManager manager, String fileName, FileHandle file,
                AssetLoaderParameters<T> parameter) {
        }

        @Override
        public T loadSync(AssetManager manager, String fileName, FileHandle file,
                AssetLoaderParameters<T> parameter) {
            T result = prototype;
            // Clearing the field before the component loop means the next asset cannot pick up
            // this prototype. The loaded object is then held only through the returned value.
            prototype = null;
            for (ComponentPrototype component : result.getComponents()) {
                // Runs after the declared dependencies have loaded, so components can take their
                // assets from manager.
                component.loadAssets(manager, fileName, file);
            }
            return result;
        }
    }

    public static class CampaignLevelInGameLoader extends
            SynchronousAssetLoader<DynamicIndex.CampaignLevelInGame, AssetLoaderParameters<DynamicIndex.CampaignLevelInGame>> {
        private final Json json = JsonConfigurer.configure(new Json());

        public CampaignLevelInGameLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public DynamicIndex.CampaignLevelInGame load(AssetManager manager, String fileName, FileHandle file,
                AssetLoaderParameters<DynamicIndex.CampaignLevelInGame> parameter) {
            // The whole file is read as the details text and wrapped; no other asset is loaded.
            return new DynamicIndex.CampaignLevelInGame(json.fromJson(CampaignLevelInGameDetailsText.class, file));
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                AssetLoaderParameters<DynamicIndex.CampaignLevelInGame> parameter) {
            // null tells AssetManager that this asset has no dependencies.
            return null;
        }
    }

    public static class OnlineLevelInGameLoader extends
            SynchronousAssetLoader<DynamicIndex.OnlineLevelInGame, AssetLoaderParameters<DynamicIndex.OnlineLevelInGame>> {
        private final Json json = JsonConfigurer.configure(new Json());

        public OnlineLevelInGameLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public DynamicIndex.OnlineLevelInGame load(AssetManager manager, String fileName, FileHandle file,
                AssetLoaderParameters<DynamicIndex.OnlineLevelInGame> parameter) {
            return new DynamicIndex.OnlineLevelInGame(json.fromJson(OnlineLevelInGameDetailsText.class, file));
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                AssetLoaderParameters<DynamicIndex.OnlineLevelInGame> parameter) {
            return null;
        }
    }

    /**
     * The Spine skeleton loader of the engine layer, under the name the game's resource managers
     * register.
     */
    public static class SkeletonLoader extends spineloaders.SkeletonLoader {
        /**
         * Behaviour comes entirely from the engine loader; only the class name differs.
         */
        public SkeletonLoader(FileHandleResolver resolver) {
            super(resolver);
        }
    }
}
