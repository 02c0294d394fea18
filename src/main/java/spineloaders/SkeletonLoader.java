/*
 * Builds Spine skeleton data for libGDX's AssetManager. getDependencies first declares the texture
 * atlas, so the manager has loaded it by the time loadSync runs. loadSync then fetches that atlas
 * from the manager and parses the skeleton file with the JSON or binary reader, chosen by its
 * extension. loadAsync does nothing, so all parsing happens in loadSync. atlasOf is called by both
 * methods, so the declared dependency and the atlas that is fetched always have the same name.
 */
package spineloaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Loads Spine skeleton data (.json, or binary for other extensions) with the AssetManager. Its
 * texture atlas is a dependency: the one named in the parameters, else the skeleton's own file
 * name with the .atlas extension.
 */
public class SkeletonLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonLoader.SkeletonLoaderParameters> {

    /**
     * A null atlas means the name comes from the skeleton file; scale multiplies every size the
     * reader loads.
     */
    public static class SkeletonLoaderParameters extends AssetLoaderParameters<SkeletonData> {
        public String atlas;
        public float scale = 1f;

        public SkeletonLoaderParameters() {
        }

        public SkeletonLoaderParameters(String atlas, float scale) {
            this.atlas = atlas;
            this.scale = scale;
        }
    }


    public SkeletonLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * Cuts the text after the last dot and adds .atlas, so "hero/knight.skel" gives
     * "hero/knight.atlas" and "knight" with no dot gives "knight.atlas".
     */
    private static String atlasOf(String fileName, SkeletonLoaderParameters parameter) {
        if (parameter != null && parameter.atlas != null) {
            return parameter.atlas;
        }
        int dot = fileName.lastIndexOf('.');
        return (dot == -1 ? fileName : fileName.substring(0, dot)) + ".atlas";
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, SkeletonLoaderParameters parameter) {
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, SkeletonLoaderParameters parameter) {
        // The atlas is already loaded here because getDependencies named it under the same name,
        // so get finds it rather than failing.
        TextureAtlas atlas = manager.get(atlasOf(fileName, parameter), TextureAtlas.class);
        float scale = parameter != null ? parameter.scale : 1f;
        // Only a json extension, in any case, picks the JSON reader; every other extension, .skel
        // included, is read as binary.
        if ("json".equalsIgnoreCase(file.extension())) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(scale);
            return json.readSkeletonData(file);
        }
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(scale);
        return binary.readSkeletonData(file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonLoaderParameters parameter) {
        Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
        deps.add(new AssetDescriptor<TextureAtlas>(atlasOf(fileName, parameter), TextureAtlas.class));
        return deps;
    }
}
