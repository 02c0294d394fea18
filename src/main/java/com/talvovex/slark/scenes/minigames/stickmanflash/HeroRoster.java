/*
 * Builds an ordered table of playable heroes from the stick fight hero spine list. It takes only
 * entries whose SpineHeroID runs "Hero0", "Hero1" and onward with no gap. Each HeroEntry caches
 * the name, the skeleton from the ResourceBag, three passive strings and two base values turned
 * into text. Each getter maps a hero number to its entry through findHeroIndex.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightHeroSpine;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.esotericsoftware.spine.SkeletonData;

public class HeroRoster {

    private ResourceBag resources;

    private int heroCount;
    public HeroEntry[] heroes;

    public StickFightHeroSpine.AssetData[] assetData;

    public class HeroEntry {
        public String spineHeroId;
        public String name;
        public SkeletonData skeleton;
        public String passive1, passive2, passive3, base1, base0;
    }

    public HeroRoster(ResourceBag resources) {
        this.resources = resources;
        loadAssetData();
        int tempCount = 0;
        int i = 0, x = 0;

        // Count consecutive "HeroN" entries, restarting the scan after each match
        while (i < assetData.length) {
            if (assetData[i].SpineHeroID.equals("Hero" + x)) {
                tempCount += 1;
                x += 1;
                i = -1;
            }
            i += 1;
        }

        heroCount = tempCount;
        heroes = new HeroEntry[heroCount];

        i = 0;
        x = 0;

        // The same scan again fills heroes[x] from the entry named "Hero" + x, so the array index
        // equals the hero number.
        while (i < assetData.length) {
            if (assetData[i].SpineHeroID.equals("Hero" + x)) {
                HeroEntry newHero = new HeroEntry();
                heroes[x] = newHero;
                heroes[x].spineHeroId = assetData[i].SpineHeroID;
                heroes[x].name = assetData[i].Name;
                heroes[x].skeleton = resources.getResourceTyped(assetData[i].SpineSkeleton, SkeletonData.class);
                heroes[x].passive1 = assetData[i].passive1;
                heroes[x].passive2 = assetData[i].passive2;
                heroes[x].passive3 = assetData[i].passive3;
                // Both base values are revealed and stored as strings.
                heroes[x].base1 = "" + assetData[i].base[1].reveal();
                heroes[x].base0 = "" + assetData[i].base[0].reveal();

                x += 1;
                // Stops once the last counted hero is filled, instead of making one more full
                // pass.
                if (x >= heroCount) {
                    break;
                }
                i = -1;
            }
            i += 1;
        }
    }

    public void reset() {

    }

    /**
     * Linear search by id. A miss logs and falls back to index 0, so an unknown number returns the
     * first hero's data.
     */
    private int findHeroIndex(int heroNumber) {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].spineHeroId.equals("Hero" + heroNumber)) {
                MinigameTracker.log(heroNumber + " and i = " + i);
                return i;
            }
        }
        MinigameTracker.log("ERROR = 0");
        return 0;
    }

    private void loadAssetData() {
        assetData = Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData;
    }

    public String getBaseZero(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].base0;
    }

    public String getBaseOne(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].base1;
    }

    public int getHeroCount() {
        return heroCount;
    }

    public String getName(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].name;
    }

    public SkeletonData getSkeletonData(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].skeleton;
    }

    public String getPassive1(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].passive1;
    }

    public String getPassive2(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].passive2;
    }

    public String getPassive3(int heroNumber) {
        return heroes[findHeroIndex(heroNumber)].passive3;
    }

}
