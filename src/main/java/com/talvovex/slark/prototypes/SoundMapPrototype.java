/*
 * Builds SoundPlayer components from named sound plays. collectAssets makes one Sound descriptor
 * per non-null play, keyed by play name; once those are loaded, loadAssets fills parallel arrays
 * of names, models and sounds, and create adds a clip for each non-null model. Whenever sound is
 * disabled in Game.config, the asset steps return at once, the arrays stay null, and create
 * returns a player with no clips.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.SoundPlayer;
import com.talvovex.slark.prototypes.model.SoundMapProtoText;

import java.util.HashMap;
import java.util.Map;

public class SoundMapPrototype extends SoundMapProtoText implements ComponentPrototype {

    public TextureRegion[] frames;

    public String[] names;
    public SoundPlayModel[] models;
    /**
     * Index i matches names and models; a null play leaves a null sound here.
     */
    public Sound[] sounds;

    private HashMap<String, AssetDescriptor<Sound>> soundDescriptors
            = new HashMap<String, AssetDescriptor<Sound>>();

    @Override
    public void collectAssets(String entityName, Array<AssetDescriptor> assets) {
        // Returning here queues nothing for loading, which loadAssets mirrors by also returning
        // early.
        if (!Game.config.enableSound) {
            return;
        }
        for (Map.Entry<String, SoundPlayModel> entry : plays.entrySet()) {
            SoundPlayModel play = entry.getValue();
            if (play == null) {
                continue;
            }
            AssetDescriptor<Sound> descriptor = new AssetDescriptor<Sound>(
                    play.sound,
                    Sound.class);
            soundDescriptors.put(entry.getKey(), descriptor);
            assets.add(descriptor);
        }
    }

    @Override
    public void loadAssets(AssetManager assetManager, String entityName, FileHandle entityFile) {
        if (!Game.config.enableSound) {
            return;
        }
        names = new String[plays.size()];
        models = new SoundPlayModel[plays.size()];
        sounds = new Sound[plays.size()];
        {
            int idx = 0;
            for (Map.Entry<String, SoundPlayModel> entry : plays.entrySet()) {
                names[idx] = entry.getKey();
                models[idx] = entry.getValue();
                // Lookup is by name, so this loop may visit plays in any order relative to
                // collectAssets.
                AssetDescriptor<Sound> ad = soundDescriptors.get(names[idx]);
                if (ad != null) {
                    sounds[idx] = assetManager.get(ad);
                } else {
                    sounds[idx] = null;
                }
                idx++;
            }
        }
        // Cleared after use, so loadAssets runs once per prototype.
        soundDescriptors = null;
    }

    @Override
    public Component create() {
        SoundPlayer soundMap = SoundPlayer.obtain();
        // Null arrays mean loadAssets returned early, for instance when sound was off during
        // loading; the player then has no clips even if sound is on now.
        if (Game.config.enableSound && plays != null && sounds != null && names != null && models != null) {
            for (int i = 0, size = sounds.length; i < size; i++) {
                String name = names[i];
                SoundPlayModel model = models[i];
                if (model == null) {
                    continue;
                }
                soundMap.addClip(name,
                        sounds[i],
                        model.sound_time,
                        model.sound_start_time_ratio);
            }
        }
        return soundMap;
    }
}
