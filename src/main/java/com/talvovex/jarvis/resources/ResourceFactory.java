/*
 * Builds ResourcePointers for textures, texture regions, atlases, fonts, skins, sounds, music and
 * particle effects, giving each the shared loader parameters prepared by initParams. The factory
 * registers itself as load listener on all pointers except sound and music, so when
 * ResourcePointer.setResource delivers a loaded atlas, font or skin, onLoaded applies the texture
 * filters and the integer-position setting to it. Subclasses call the protected factory methods to
 * define their assets, and the pointers are then queued through ResourceManager2.
 */
package com.talvovex.jarvis.resources;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.jarvis.text.TextFormat;

public class ResourceFactory implements ResourcePointer.LoadListener {
    /**
     * Every texture pointer keeps this same instance rather than a copy, and onLoaded reapplies
     * its filters to atlas and skin textures.
     */
    protected TextureLoader.TextureParameter textureParams;
    protected TextureRegionLoader.TextureRegionParameters textureRegionParams;
    protected BitmapFontLoader.BitmapFontParameter fontParams;
    protected ParticleEffectPoolLoader.ParticleEffectPoolParameters particlePoolParams;
    protected boolean integerPositions;

    /**
     * initParams runs here, so every parameter field is set before any factory method is called;
     * an override of initParams runs before subclass field initializers.
     */
    public ResourceFactory() {
        initParams();
    }

    /**
     * Atlas pointers carry no loader parameters; filtering happens afterwards in onLoaded, and the
     * optional transformer builds a wrapper object from the loaded atlas.
     */
    private ResourcePointer newAtlasPointer(String resourceName,
            boolean longLived, ResourcePointer.Transformer wrapper) {

        return new ResourcePointer(TextureAtlas.class, resourceName, null,
                longLived, this, wrapper);
    }

    /**
     * Called from ResourcePointer.setResource after a load; resources that are not atlases, fonts
     * or skins match no branch and pass through unchanged.
     */
    @Override
    public void onLoaded(Object resource) {
        if (resource instanceof TextureAtlas) {
            for (Texture t : ((TextureAtlas) resource).getTextures()) {
                t.setFilter(textureParams.minFilter, textureParams.magFilter);
            }
        } else if (resource instanceof BitmapFont) {
            ((BitmapFont) resource).setUseIntegerPositions(integerPositions);
        } else if (resource instanceof Skin) {
            Skin skin = (Skin) resource;

            // Skin atlas textures get the texture filters, while the font page textures below get
            // the font filters, which initParams sets to the same values by default.
            for (Texture t : skin.getAtlas().getTextures()) {
                t.setFilter(textureParams.minFilter, textureParams.magFilter);
            }

            for (BitmapFont font : skin.getAll(BitmapFont.class).values()) {
                font.setUseIntegerPositions(integerPositions);

                for (TextureRegion region : font.getRegions()) {
                    region.getTexture().setFilter(fontParams.minFilter,
                            fontParams.magFilter);
                }
            }
        }
    }

    /**
     * Numbers run from begin to begin + size - 1, so begin 5 and size 3 build names with 5, 6 and
     * 7 through TextFormat.joinToString; size 0 returns an empty array.
     */
    protected ResourcePointer[] newTextureSeriesAt(String prefix, int size,
            int begin, String format, boolean longLived) {
        ResourcePointer[] pointers = new ResourcePointer[size];
        for (int i = 0; i < size; i++) {
            pointers[i] = newTexture(TextFormat.joinToString(prefix, begin + i, format),
                    longLived);
        }
        return pointers;
    }

    protected ResourcePointer[] newTextureSeries(String name, int size,
            String format, boolean longLived) {
        return newTextureSeriesAt(name, size, 0, format, longLived);
    }

    /**
     * Uses the same numbering as newTextureSeriesAt but produces region pointers.
     */
    protected ResourcePointer[] newTextureRegionSeriesAt(String prefix,
            int size, int begin, String format, boolean longLived) {
        ResourcePointer[] pointers = new ResourcePointer[size];
        int num = begin;
        for (int i = 0; i < size; i++) {
            pointers[i] = newTextureRegion(TextFormat.joinToString(prefix, num,
                    format), longLived);

            ++num;
        }

        return pointers;
    }

    protected ResourcePointer[] newTextureRegionSeries(String name, int size,
            String format, boolean longLived) {
        return newTextureRegionSeriesAt(name, size, 0, format, longLived);
    }

    protected ResourcePointer newFont(String path, boolean longLived) {
        return new ResourcePointer(BitmapFont.class, path, fontParams,
                longLived, this);
    }

    /**
     * Music and sound pointers get no parameters or listener, so onLoaded never sees them.
     */
    protected ResourcePointer newMusic(String path, boolean longLived) {
        return new ResourcePointer(Music.class, path, longLived);
    }

    protected ResourcePointer newParticleEffect(String path, boolean longLived) {
        return new ResourcePointer(ParticleEffect.class, path, null, longLived,
                this);
    }

    /**
     * The path is passed through TextFormat.join with "::" before it becomes the asset key, and
     * all pools share one parameters object.
     */
    protected ResourcePointer newParticlePool(String path, boolean longLived) {
        return new ResourcePointer(ParticleEffectPool.class, TextFormat.join(
                path, "::"), particlePoolParams, longLived, this);
    }

    protected void initParams() {
        textureParams = new TextureLoader.TextureParameter();
        textureParams.minFilter = Texture.TextureFilter.Linear;
        textureParams.magFilter = Texture.TextureFilter.Linear;

        textureRegionParams = new TextureRegionLoader.TextureRegionParameters();
        textureRegionParams.minFilter = Texture.TextureFilter.Linear;
        textureRegionParams.magFilter = Texture.TextureFilter.Linear;

        fontParams = new BitmapFontLoader.BitmapFontParameter();
        fontParams.minFilter = Texture.TextureFilter.Linear;
        fontParams.magFilter = Texture.TextureFilter.Linear;

        integerPositions = true;

        particlePoolParams = new ParticleEffectPoolLoader.ParticleEffectPoolParameters();
    }

    /**
     * Skins are never long-lived, so once nothing references them ResourceManager2 unloads them
     * immediately or puts them on the delayed list.
     */
    protected ResourcePointer newSkin(String path) {
        return new ResourcePointer(Skin.class, path, null, false, this);
    }

    protected ResourcePointer newSound(String path, boolean longLived) {
        return new ResourcePointer(Sound.class, path, longLived);
    }

    protected ResourcePointer newTextureDefault(String path) {
        return newTexture(path, false);
    }

    protected ResourcePointer newTexture(String path, boolean longLived) {
        return new ResourcePointer(Texture.class, path, textureParams,
                longLived, this);
    }

    /**
     * wrapper must have a public constructor taking a TextureAtlas; if reflection fails, the stack
     * trace is printed and the transformed value stays null. With a null wrapper, no transformer
     * is set.
     */
    protected ResourcePointer newAtlasWrapper(String path, boolean longLived,
            final Class<?> wrapper) {

        ResourcePointer.Transformer wrap = null;

        // the wrapper class is built through its TextureAtlas constructor
        if (wrapper != null)
            wrap = new ResourcePointer.Transformer() {

                @Override
                public Object transform(Object raw) {
                    try {
                        return wrapper.getConstructor(TextureAtlas.class)
                                .newInstance((TextureAtlas) raw);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            };

        return newAtlasPointer(path, longLived, wrap);
    }

    protected ResourcePointer newTextureRegionDefault(String path) {
        return newTextureRegion(path, false);
    }

    /**
     * The path passes through TextFormat.joinToString with "::", and the resulting string is the
     * key the asset manager and TextureRegionLoader receive.
     */
    protected ResourcePointer newTextureRegion(String path, boolean longLived) {
        return new ResourcePointer(TextureRegion.class, TextFormat
                .joinToString(path, "::"), textureRegionParams, longLived, this);
    }

}
