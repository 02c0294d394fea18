package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;

public class DynamicEntryUtils {

   // Stores the fraction of the entry's requirements that are already met
   public static void updateCompletionRatio(DynamicIndex.GachaCollection.GachaCollectionStack gacha) {
    // An owned hero scores 2 of 2. Units and equipment score up to their required amount. For
    // example, an owned hero plus 1 of 3 units gives (2+1)/(2+3) = 0.6. With no requirements the
    // result is 0f/0, which is NaN.
    int combined = 0;
    int required = 0;

    if (gacha.requireHero != null) {
      combined += RewardUtils.hasHeroMatch(gacha.requireHero, true) ? 2 : 0;
      required += 2;
    }

    if (gacha.requireUnit != null) {
      combined += Math.min(
        RewardUtils.countUnits(gacha.requireUnit),
        gacha.requireUnitAmount.reveal()
      );
      required += gacha.requireUnitAmount.reveal();
    }

    if (gacha.requireEquipment != null) {
      combined += Math.min(
        RewardUtils.countEquipments(gacha.requireEquipment),
        gacha.requireEquipmentAmount.reveal()
      );
      required += gacha.requireEquipmentAmount.reveal();
    }

    gacha.sortWeight = (combined * 1f) / required;

  }

  /**
   * Follows the upgrade chain recursively to its highest hero in the same family. Each step needs
   * a strictly higher id.
   */
  public static DynamicIndex.Hero resolveChainedEntry(String heroName) {
    for (DynamicIndex.GachaCollection.GachaCollectionStack other : Game.dynamicData.gachaCollection.all) {
      // if both are of the same family and other is an upgrade of the current one, follow the chain
      if (heroName.equals(other.requireHero)) {
        if (other.hero != null && GameDataUtils.isSameHeroFamily(heroName, other.hero)) {
          if (GameDataUtils.compareHeroVariants(heroName, other.hero) < 0) {
            // 'other' is the upgraded version of 'hero'
            return resolveChainedEntry(other.hero);
          }
        }
      }
    }

    return Game.dynamicData.getHero(heroName);
  }

  /**
   * Returns false when the hero is already owned, when an upgraded form is owned, or when the unit
   * can already be owned.
   */
  public static boolean isAvailable(DynamicIndex.GachaCollection.GachaCollectionStack entry) {
    if (entry.hero != null) {
      if (RewardUtils.hasHeroMatch(entry.hero, true)) {
        return false;
      } else if (RewardUtils.hasHeroMatch(entry.hero, false)) {
        if (GameDataUtils.compareHeroVariants(entry.hero, RewardUtils.findMatchingHero(entry.hero)) < 0) {
        // the owned hero is an upgraded version of 'entry.hero'
          return false;
        }
      }
    } else if (entry.unit != null && RewardUtils.ownsUnit(entry.unit)) {
      return false;
    }
    return true;
  }
}
