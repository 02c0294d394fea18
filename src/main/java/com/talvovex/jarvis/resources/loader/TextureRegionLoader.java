/*
 * Loads a TextureRegion either from a whole texture file or from a named region inside a texture
 * atlas, choosing by whether the asset path contains the "::" separator. getDependencies records
 * the dependency it declared in instance fields, and load, which must follow it for the same
 * asset, reads those fields to build the region, applies the requested filters and resets the
 * fields.
 */
package com.talvovex.jarvis.resources.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class TextureRegionLoader
        extends
        SynchronousAssetLoader<TextureRegion, TextureRegionLoader.TextureRegionParameters> {

    /**
     * getDependencies sets at most one of textureDescriptor or atlasDescriptor per call, and load
     * takes the texture branch whenever textureDescriptor is non-null.
     */
    private AssetDescriptor<Texture> textureDescriptor;
    private AssetDescriptor<TextureAtlas> atlasDescriptor;
    private String regionName;

    public TextureRegionLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public static final String SUFFIX_SEPARATOR = "::";

    @Override
    public Array<AssetDescriptor> getDependencies(String rawPath,
            FileHandle file, TextureRegionParameters parameters) {
        Array<AssetDescriptor> array = new Array<AssetDescriptor>();
        // "bg.png" splits into one part and loads as a plain texture; "ui/pack.atlas::button"
        // splits into two, giving the atlas path "ui/pack.atlas" and the region name "button". Any
        // parts after the second are ignored.
        String[] paths = rawPath.split(SUFFIX_SEPARATOR);

        if (paths.length == 1) {
            String path = paths[0];
            textureDescriptor = new AssetDescriptor<Texture>(resolve(path),
                    Texture.class, null);
            array.add(textureDescriptor);
        } else if (paths.length > 1) {
            String path = paths[0];
            atlasDescriptor = new AssetDescriptor<TextureAtlas>(resolve(path),
                    TextureAtlas.class, null);
            regionName = paths[1];
            array.add(atlasDescriptor);
        }

        return array;
    }

    @Override
    public TextureRegion load(AssetManager assetManager, String rawPath,
            FileHandle file, TextureRegionParameters parameters) {

        TextureRegion region;

        if (textureDescriptor != null) {
            region = new TextureRegion(assetManager.get(textureDescriptor));
        } else {
            region = assetManager.get(atlasDescriptor).findRegion(regionName);
            if (region == null) {
                throw new RuntimeException(
                        "Texture atlas is loaded but can not found correct region '"
                                + regionName + "'.");
            }
        }

        Texture texture = region.getTexture();
        // For an atlas region this sets the filter on the atlas page texture, which every other
        // region on that page shares.
        texture.setFilter(parameters.minFilter, parameters.magFilter);

        // Clearing the fields keeps one asset's descriptors from steering the branch choice of the
        // next load.
        textureDescriptor = null;
        atlasDescriptor = null;
        regionName = null;

        return region;
    }

    static public class TextureRegionParameters extends
            AssetLoaderParameters<TextureRegion> {
        // Alternate texture minification filter, see {@link Texture}.
        public Texture.TextureFilter minFilter;

        // Alternate texture magnification filter, see {@link Texture}.
        public Texture.TextureFilter magFilter;

        public TextureRegionParameters(Texture.TextureFilter minFilter,
                Texture.TextureFilter magFilter) {
            this.minFilter = minFilter;
            this.magFilter = magFilter;
        }

        public TextureRegionParameters(Texture.TextureFilter filter) {
            this(filter, filter);
        }

        /**
         * With no arguments both filters default to Nearest.
         */
        public TextureRegionParameters() {
            this(Texture.TextureFilter.Nearest);
        }
    }
}
