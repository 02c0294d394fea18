/*
 * Builds frame-based animation components from a sprite sheet description. collectAssets turns
 * sprite_sheet into one or more texture descriptors and keeps them. Once the AssetManager has
 * loaded them, loadAssets cuts each texture into a grid of frames, shifts the 1-based frame
 * numbers of plays and init_frame to 0-based indices, and flattens plays into parallel name and
 * model arrays. create then builds a component from that shared state for each entity, so the
 * three steps must run in that order.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.prototypes.model.AnimationProtoText;

import java.util.Map;

public class AnimationPrototype extends AnimationProtoText implements ComponentPrototype {

    /**
     * Frames of all textures in load order; the cells of texture n follow those of texture n-1.
     */
    public TextureRegion[] frames;

    /**
     * Parallel to playModels: index i holds the name of play i.
     */
    public String[] playNames;
    public AnimationPlayModel[] playModels;

    /**
     * Filled by collectAssets and read once by loadAssets, which then sets it to null.
     */
    private Array<AssetDescriptor<TextureRegion>> textureDescriptors
            = new Array<AssetDescriptor<TextureRegion>>();

    @Override
    public void collectAssets(String entityName, Array<AssetDescriptor> assets) {
        TextureRegionLoader.TextureRegionParameters spriteParams =
                new TextureRegionLoader.TextureRegionParameters();
        spriteParams.minFilter = Texture.TextureFilter.Linear;
        spriteParams.magFilter = Texture.TextureFilter.Linear;
        // A count in angle brackets marks a numbered series: for "walk<3>.png" the prefix "walk"
        // and suffix ".png" are passed with 1, 2 and 3 to TextFormat.join, giving three
        // descriptors.
        if (sprite_sheet.indexOf('<') != -1) {
            String[] parts = new String[2];
            int leftIdx = sprite_sheet.indexOf('<');
            int rightIdx = sprite_sheet.indexOf('>');
            parts[0] = sprite_sheet.substring(0, leftIdx);
            parts[1] = sprite_sheet.substring(rightIdx + 1);
            int numTextures = Integer.parseInt(sprite_sheet.substring(leftIdx + 1, rightIdx));
            for (int i = 0; i < numTextures; i++) {
                String texturePath = TextFormat.join(parts[0], i + 1, parts[1], "::");
                AssetDescriptor<TextureRegion> descriptor = new AssetDescriptor<TextureRegion>(
                        texturePath, TextureRegion.class, spriteParams);
                textureDescriptors.add(descriptor);
            }
        } else {
            String texturePath = TextFormat.join(sprite_sheet, "::");
            AssetDescriptor<TextureRegion> descriptor = new AssetDescriptor<TextureRegion>(
                    texturePath, TextureRegion.class, spriteParams);
            textureDescriptors.add(descriptor);
        }
        assets.addAll(textureDescriptors);
    }

    @Override
    public void loadAssets(AssetManager assetManager, String entityName, FileHandle entityFile) {
        // One slot per grid cell per texture; with split {4, 2} and 3 textures that is 24 frames.
        frames = new TextureRegion[split[0] * split[1] * textureDescriptors.size];
        Array<TextureRegion> textures = new Array<TextureRegion>();
        for (int i = 0, size = textureDescriptors.size; i < size; i++) {
            textures.add(assetManager.get(textureDescriptors.get(i)));
        }
        int k = 0;
        for (int i = 0, size = textures.size; i < size; i++) {
            TextureRegion texture = textures.get(i);
            // split[0] is the column count and split[1] the row count: a 256 by 128 region with
            // split {4, 2} gives 64 by 64 cells in 2 rows of 4.
            TextureRegion[][] _split = texture.split(texture.getRegionWidth() / split[0],
                    texture.getRegionHeight() / split[1]);
            for (int j = 0, num = _split.length * _split[0].length; j < num; j++, k++) {
                // Walks the grid row by row: with 4 columns, j = 5 gives row 1, column 1, while k
                // keeps counting across textures.
                int r = j / split[0];
                int c = j % split[0];
                frames[k] = _split[r][c];
            }
        }
        playNames = new String[plays.size()];
        playModels = new AnimationPlayModel[plays.size()];
        {
            int idx = 0;
            for (Map.Entry<String, AnimationPlayModel> entry : plays.entrySet()) {
                String name = entry.getKey();
                AnimationPlayModel play = entry.getValue();
                if (play != null && play.frames != null) {
                    for (int i = 0, length = play.frames.length; i < length; i++) {
                        // Play frame numbers are 1-based in the data and become 0-based indices
                        // into frames here.
                        play.frames[i] = play.frames[i] - 1;
                    }
                }
                playNames[idx] = name;
                playModels[idx++] = play;
            }
        }
        if (init_frame == null) {
            // Without an explicit start frame the first frame is used, or -1 when there are no
            // frames at all.
            init_frame = (frames.length <= 0) ? -1 : 0;
        } else {
            init_frame = init_frame - 1;
        }
        this.textureDescriptors = null;
    }

    @Override
    public Component create() {
        AnimationComponent ac = AnimationComponent.obtain(frames);
        // center_x and center_y are fractions of the component's size: 0.5 on a width of 64 gives
        // an offset of 32.
        ac.offsetX = center_x * ac.width;
        ac.offsetY = center_y * ac.height;
        ac.frame = init_frame;
        if (plays != null) {
            for (int i = 0, size = playModels.length; i < size; i++) {
                String name = playNames[i];
                AnimationPlayModel playModel = playModels[i];
                if (playModel != null && playModel.frames != null) {
                    ac.addKeyframe(name, playModel.frames, playModel.loop_time_factor);
                }
            }
        }
        if (start_play != null && ac.hasAnimation(start_play)) {
            ac.play(start_play, start_play_time);
        }
        return ac;
    }
}
