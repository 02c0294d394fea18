/*
 * Loads and serves the stick fight in-game skeletons. The constructor pulls every SkeletonData
 * named in the stickFightSpine list from the ResourceBag into entries, kept index-aligned with
 * assetData, and publishes itself through the static instance. It also keeps its own copy of the
 * SecureInt keys and the passive id array. createAtlas and createSkeleton build a hero's atlas and
 * skeleton from file paths in the hero spine list.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightHeroSpine;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightSpine;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SpineCache {

    private ResourceBag resources;

    public StickFightSpine.AssetData[] assetData;

    public class SkeletonEntry {
        public SkeletonData skeleton;
    }

    public SkeletonEntry[] entries;

    public static SpineCache instance;
    public SecureInt[] keys;
    public StickFightHeroSpine.PassiveID[] passiveIds;

    public SpineCache(SecureInt[] keys, StickFightHeroSpine.PassiveID[] passiveIds, ResourceBag resources) {
        // The most recently constructed cache replaces any earlier one in instance.
        instance = this;
        this.resources = resources;
        this.keys = new SecureInt[keys.length];
        // Each key becomes a new SecureInt holding the revealed value, so the cache does not share
        // key objects with the caller; passiveIds, by contrast, is stored as given.
        for (int i = 0; i < keys.length; i++) {
            this.keys[i] = new SecureInt(keys[i].reveal());
        }
        this.passiveIds = passiveIds;
        loadAssetData();

        // entries[i] always matches assetData[i]; getSkeletonData relies on this alignment.
        entries = new SkeletonEntry[assetData.length];
        for (int i = 0; i < assetData.length; i++) {
            entries[i] = new SkeletonEntry();
            entries[i].skeleton = resources.getResourceTyped(assetData[i].SpineSkeletonInGame, SkeletonData.class);
        }

    }

    private void loadAssetData() {
        assetData = Game.dynamicData.stickFightIndex.stickFightSpine.listData;
    }

    /**
     * skinId is ignored, and every caller gets the same stored array; getPassiveIds below works
     * the same way.
     */
    public SecureInt[] getKeys(String skinId) {
        return this.keys;
    }

    public StickFightHeroSpine.PassiveID[] getPassiveIds(String skinId) {
        return this.passiveIds;
    }

    /**
     * Returns an empty SkeletonData, not null, when no hero entry has this id.
     */
    public SkeletonData createSkeleton(String spineHeroId, TextureAtlas atlas) {
        StickFightHeroSpine stickFightHeroSpine = Game.dynamicData.stickFightIndex.stickFightHeroSpine;
        SkeletonData skeleton = new SkeletonData();
        boolean finished = false;
        int i = 0;
        // Linear search by hero id. On a match, i stays at that index for the path lookup below.
        while (i < stickFightHeroSpine.listData.length) {
            if (stickFightHeroSpine.listData[i].SpineHeroID.equals(spineHeroId)) {
                finished = true;
                break;
            }
            i++;
        }
        if (finished) {
            SkeletonJson json = new SkeletonJson(atlas);
            float scale = 0.08f;
            // The 0.08 scale is applied to every bone length and position read from the JSON.
            json.setScale(scale);
            skeleton = json.readSkeletonData(Game.sharedResources.getResolver().resolve(
                    stickFightHeroSpine.listData[i].SpineJsonPath));
        }
        return skeleton;
    }

    public TextureAtlas createAtlas(String spineHeroId) {
        StickFightHeroSpine stickFightHeroSpine = Game.dynamicData.stickFightIndex.stickFightHeroSpine;
        // When no hero matches, this empty atlas is returned instead of null.
        TextureAtlas atlas = new TextureAtlas();
        boolean finished = false;
        int i = 0;
        while (i < stickFightHeroSpine.listData.length) {
            if (stickFightHeroSpine.listData[i].SpineHeroID.equals(spineHeroId)) {
                finished = true;
                break;
            }
            i++;
        }
        if (finished) {
            atlas = new TextureAtlas(Game.sharedResources.getResolver().resolve(
                    stickFightHeroSpine.listData[i].SpineAtlasPath));
        }
        return atlas;
    }

    public SkeletonData getSkeletonData(String spineId) {

        for (int i = 0; i < assetData.length; i++) {
            if (assetData[i].SpineID.equals(spineId)) {
                return entries[i].skeleton;
            }
        }
        // An unknown id logs and falls back to the first entry's skeleton.
        MinigameTracker.log("ERROR GetSkeletonData with SpineID: " + spineId);
        return entries[0].skeleton;
    }

    /**
     * Only drops the references and does not dispose anything; afterwards getSkeletonData returns
     * null for every id.
     */
    public void clearSkeletons() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].skeleton = null;
        }
    }

}
