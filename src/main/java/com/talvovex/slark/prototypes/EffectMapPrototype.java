/*
 * Builds particle-system components from named effect plays plus an optional always-on effect.
 * collectAssets makes one particle-pool descriptor per non-null play, keyed by play name, and one
 * for play_always. After the AssetManager has loaded them, loadAssets copies plays into three
 * parallel arrays of names, models and pools and fetches the always pool. create then registers
 * each non-null play as a template on a fresh ParticleSystem, so collectAssets, asset loading and
 * loadAssets must all precede it.
 */
package com.talvovex.slark.prototypes;

import com.artemis.Component;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.components.ParticleSystem;
import com.talvovex.slark.prototypes.model.EffectMapProtoText;

import java.util.HashMap;
import java.util.Map;

public class EffectMapPrototype extends EffectMapProtoText implements ComponentPrototype {

    /**
     * Index i matches playNames and playModels; a null play leaves a null pool here.
     */
    public ParticleEffectPool[] particlePools;
    public ParticleEffectPool alwaysPool;

    public String[] playNames;
    public EffectPlayModel[] playModels;

    private HashMap<String, AssetDescriptor<ParticleEffectPool>> particleDescriptors
            = new HashMap<String, AssetDescriptor<ParticleEffectPool>>();
    /**
     * Stays null when play_always is null, and loadAssets then skips it.
     */
    private AssetDescriptor<ParticleEffectPool> alwaysDescriptor = null;

    private AssetDescriptor<ParticleEffectPool> createDescriptor(EffectPlayModel play) {
        ParticleEffectPoolLoader.ParticleEffectPoolParameters params =
                new ParticleEffectPoolLoader.ParticleEffectPoolParameters();
        // The atlas file goes to the loader as a parameter, while the effect path is joined with
        // "::" into the descriptor's file name.
        params.atlasFile = play.atlas;
        return new AssetDescriptor<ParticleEffectPool>(
                TextFormat.joinToString(play.effect, "::"),
                ParticleEffectPool.class,
                params);
    }

    @Override
    public void collectAssets(String entityName, Array<AssetDescriptor> assets) {
        for (Map.Entry<String, EffectPlayModel> entry : plays.entrySet()) {
            EffectPlayModel play = entry.getValue();
            if (play == null) {
                continue;
            }
            AssetDescriptor<ParticleEffectPool> descriptor = createDescriptor(play);
            particleDescriptors.put(entry.getKey(), descriptor);
            assets.add(descriptor);
        }
        if (play_always != null) {
            alwaysDescriptor = createDescriptor(play_always);
            assets.add(alwaysDescriptor);
        }
    }

    @Override
    public void loadAssets(AssetManager assetManager, String entityName, FileHandle entityFile) {
        playNames = new String[plays.size()];
        playModels = new EffectPlayModel[plays.size()];
        particlePools = new ParticleEffectPool[plays.size()];
        {
            int idx = 0;
            for (Map.Entry<String, EffectPlayModel> entry : plays.entrySet()) {
                playNames[idx] = entry.getKey();
                playModels[idx] = entry.getValue();
                // Lookup is by name rather than position, so this loop need not visit plays in the
                // same order as collectAssets did.
                AssetDescriptor<ParticleEffectPool> ad = particleDescriptors.get(playNames[idx]);
                if (ad != null) {
                    particlePools[idx] = assetManager.get(ad);
                } else {
                    particlePools[idx] = null;
                }
                idx++;
            }
        }
        if (play_always != null) {
            alwaysPool = assetManager.get(alwaysDescriptor);
        }
        // Cleared once pools are fetched, so loadAssets runs only once per prototype.
        particleDescriptors = null;
    }

    @Override
    public Component create() {
        ParticleSystem ps = ParticleSystem.obtain(delta_x, delta_y);
        for (int i = 0, size = particlePools.length; i < size; i++) {
            String name = playNames[i];
            EffectPlayModel model = playModels[i];
            if (model == null) {
                continue;
            }
            ps.addTemplate(name,
                    particlePools[i],
                    model.effect_time,
                    model.delta_x, model.delta_y, model.delta_z,
                    model.allow_flip, model.flip_in_action);
        }
        if (play_always != null) {
            // This effect is not added with addTemplate but set directly as the current effect
            // under the name "always".
            ps.currentEffect = ParticleSystem.ParticleTemplate.obtain("always",
                    alwaysPool,
                    play_always.effect_time,
                    play_always.delta_x, play_always.delta_y, play_always.delta_z,
                    play_always.allow_flip, play_always.flip_in_action);
        }
        return ps;
    }
}
