/*
 * Static helpers that read the loaded game data in Game.dynamicData and the player state in
 * Game.profile, so both must be set before any method here that touches them is called. Arrays of
 * entries or strings are reordered to follow a saved id order, and id lists are resolved into
 * entry arrays that keep their null slots. checkUnlockConditions tests a Condition against the
 * profile, the store source id and the server time, and buildHintEntries uses it to list the
 * places where an item can be obtained. The price helpers turn per-level upgrade tables and
 * PriceData values into gold amounts through ratios held in the constants. The last methods place
 * reward labels and grids into a scene2d Group.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DeferredAction;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AiHero;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails.CampaignMission;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMapPointer;
import com.talvovex.slark.dynamic.DynamicIndex.CombinationInfo;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Condition;
import com.talvovex.slark.dynamic.DynamicIndex.ConstantsData;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Drop;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Gacha;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.IslandEntry;
import com.talvovex.slark.dynamic.DynamicIndex.PortableSkill;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.GachaCollection;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.TowerDetails;
import com.talvovex.slark.dynamic.DynamicIndex.TowerEntry;
import com.talvovex.slark.dynamic.DynamicIndex.UnitWave;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.AcademyScene;
import com.talvovex.slark.uinew.UnitGrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameDataUtils {

  private GameDataUtils() {
  }

  /**
   * Fills rr so that the entry of uu whose lid matches cc.get(i) lands at index i, then drops
   * every unmatched entry into the first null slots left. Example: uu [A,B,C], cc ["C","X"] and rr
   * of length 3 give C at 0 and nothing for X; A and B then fill slots 1 and 2, so rr is [C,A,B].
   * rr must be at least cc.size() long and should start empty past that point, since leftovers
   * only go into null slots.
   */
  public static void reorderUnitsInto(final CommonEntry[] uu, final ArrayList<String> cc, CommonEntry[] rr) {
    // Working copy. Matched entries are nulled here so each entry is placed once, and a repeated
    // id in cc finds nothing the second time unless uu holds that id twice.
    CommonEntry[] tmps = uu.clone();

    if (cc != null)
      for (int i = 0, n = cc.size(); i < n; i++) {
        // Cleared first so that an id that is null or not found leaves a gap for the leftover
        // pass.
        rr[i] = null;
        String key = cc.get(i);
        if (key != null) {
          int inx = indexOfUnitById(key, tmps);
          if (inx != -1) {
            rr[i] = tmps[inx];
            tmps[inx] = null;
          }
        }
      }

    // The leftover pass keeps uu's original order among the entries that cc did not name.
    for (int i = 0, n = tmps.length; i < n; i++) {
      CommonEntry e = tmps[i];
      if (e != null) {
        boolean added = false;
        for (int j = 0, m = rr.length; j < m; j++) {
          if (rr[j] == null) {
            rr[j] = e;
            added = true;
            break;
          }
        }
        // When rr has length max(uu.length, cc.size()) and starts empty, as in the wrappers below,
        // uu's entries never outnumber the free slots, so only a shorter or partly filled rr
        // supplied by the caller reaches this.
        if (!added) {
          throw new RuntimeException("Re-order data error");
        }
        tmps[i] = null;
      }

    }

  }

  public static Equipment[] reorderItems(Equipment[] uu,
                                         final ArrayList<String> a) {
    // Sizing to the larger of the two lengths leaves room for every index written from a and for
    // every item of uu, so reorderUnitsInto never throws here; slots beyond the item count stay
    // null.
    int max = Math.max(uu.length, a != null ? a.size() : 0);
    Equipment[] rr = new Equipment[max];
    reorderUnitsInto(uu, a, rr);
    return rr;
  }

  /**
   * Re-orders units so that their ids follow the given order
   */
  public static DynamicIndex.UnitData[] reorderUnits(DynamicIndex.UnitData[] uu, final ArrayList<String> a) {
    // Same sizing as reorderItems. The result can hold null gaps where an id in a named no unit.
    int max = Math.max(uu.length, a != null ? a.size() : 0);
    DynamicIndex.UnitData[] rr = new DynamicIndex.UnitData[max];
    reorderUnitsInto(uu, a, rr);
    return rr;
  }

  /**
   * Use strings equals to re-order another array of strings
   */
  public static String[] reorderStringsToArray(ArrayList<String> uu, ArrayList<String> a) {
    // Sized like reorderItems, so reorderStrings always finds a free slot for each string of uu.
    int max = Math.max(uu.size(), a != null ? a.size() : 0);
    String[] rr = new String[max];
    reorderStrings(uu, a, rr);
    return rr;
  }

  /**
   * Use strings equals to re-order another array of strings
   */
  public static void reorderStrings(ArrayList<String> uu, ArrayList<String> a, String[] rr) {
    // Same two passes as reorderUnitsInto, but matching by String.equals on a copy of uu. uu
    // itself is left unchanged, and a value appearing twice in uu can be matched by two equal
    // entries of a.
    ArrayList<String> strs = new ArrayList<String>(uu);
    if (a != null)
      for (int i = 0, n = a.size(); i < n; i++) {
        rr[i] = null;
        String key = a.get(i);
        if (key != null) {
          int inx = strs.indexOf(key);
          if (inx != -1) {
            String e = strs.get(inx);
            rr[i] = e;
            strs.set(inx, null);
          }
        }
      }

    // Unmatched strings fill the remaining null slots in their order in uu; the copy's slot is
    // nulled so each one is placed only once.
    for (int i = 0, n = strs.size(); i < n; i++) {
      String e = strs.get(i);
      if (e != null) {
        boolean added = false;
        for (int j = 0, m = rr.length; j < m; j++) {
          if (rr[j] == null) {
            rr[j] = e;
            added = true;
            break;
          }
        }
        if (!added) {
          throw new RuntimeException("Re-order data error");
        }
        strs.set(i, null);
      }

    }
  }

  /**
   * Returns 0 for a null key or a null list. Null elements never match because equals is called on
   * key.
   */
  public static int countOccurrences(String key, ArrayList<String> aa) {
    if (key == null || aa == null)
      return 0;

    int count = 0;
    for (int i = 0, n = aa.size(); i < n; i++) {
      if (key.equals(aa.get(i)))
        ++count;
    }
    return count;
  }

  /**
   * False when either argument is null; null elements are passed to key.equals and never match.
   */
  public static boolean containsString(String key, String[] aa) {
    if (key == null || aa == null)
      return false;
    for (int i = 0, n = aa.length; i < n; i++) {
      if (key.equals(aa[i]))
        return true;
    }
    return false;
  }

  /**
   * The comparison handles nulls, so a null key finds a null element; a null array gives false.
   */
  public static <T> boolean containsElement(T[] aa, T key) {
    if (aa == null)
      return false;
    for (int i = 0, n = aa.length; i < n; i++) {
      T t1 = aa[i];
      if (t1 == null ? key == null : t1.equals(key))
        return true;
    }
    return false;
  }

  /**
   * Throws on a null array, unlike the contains helpers above.
   */
  public static <T> int countNonNullArray(T[] uu) {
    int count = 0;
    for (T u : uu) {
      if (u != null) {
        ++count;
      }
    }
    return count;
  }

  public static <T> int countNonNull(ArrayList<T> uu) {
    int count = 0;
    for (int i = 0, n = uu.size(); i < n; i++) {
      if (uu.get(i) != null) {
        ++count;
      }
    }
    return count;
  }

  /**
   * The list holds the same element references in the same order, null elements included.
   */
  public static <T> ArrayList<T> toList(T[] uu) {
    ArrayList<T> aa = new ArrayList<T>(uu.length);
    for (T t : uu) {
      aa.add(t);
    }
    return aa;
  }

  /**
   * One result per id in the same order, holding whatever getCombination returns for each id.
   */
  public static ArrayList<CombinationInfo> getCombinationsFromList(ArrayList<String> ids) {
    DynamicIndex d = Game.dynamicData;
    ArrayList<CombinationInfo> result = new ArrayList<CombinationInfo>();
    for (int i = 0, n = ids.size(); i < n; i++) {
      result.add(d.getCombination(ids.get(i)));
    }
    return result;
  }

  public static ArrayList<CombinationInfo> getCombinations(String[] ids) {
    DynamicIndex d = Game.dynamicData;
    ArrayList<CombinationInfo> result = new ArrayList<CombinationInfo>();
    for (String id : ids) {
      result.add(d.getCombination(id));
    }
    return result;
  }

  /**
   * Builds text from up to three parts of the condition, in the fixed order campaign win, maximum
   * hero border level, minimum hero border level, and joins the parts present with ". ". No other
   * condition field is described, so a condition without these three gives an empty string.
   */
  public static String describeCondition(Condition c) {
    StringBuilder sb = new StringBuilder();
    boolean app = false;
    DynamicIndex d = Game.dynamicData;

    if (c.winCampaignLevel != null) {
      app = true;
      // displayName and name are read without a null check, so the level must be present both in
      // campaignMapsByLevel and among the campaign levels.
      CampaignMapPointer pointer = d.campaignMapsByLevel.get(c.winCampaignLevel);
      CampaignLevel level = d.getCampaignLevel(c.winCampaignLevel);
      sb.append(
          Game.tModel.win_campaign_level_tmp(
              pointer.displayName,
              level.name));
    }

    if (c.maxBorderLevelOfAllHeroes != null) {
      if (app)
        sb.append(". ");
      app = true;
      sb.append("Have none hero higher than ").append(Game.tModel.hero_border_level(c.maxBorderLevelOfAllHeroes));
    }

    if (c.minBorderLevelOfAtLeastOneHero != null) {
      if (app)
        sb.append(". ");
      app = true;
      sb.append("Have at least one ").append(Game.tModel.hero_border_level(c.minBorderLevelOfAtLeastOneHero))
          .append(" hero or higher");
    }

    return sb.toString();
  }

  /**
   * The result follows the key set's iteration order, which a HashMap does not define.
   */
  public static Cosmetic[] resolveRecipesFromMap(
      HashMap<String, SimpleSecureInt> a) {
    return resolveRecipes(a.keySet());
  }

  /**
   * Array slots follow the collection's iteration order, one lookup per id.
   */
  public static Cosmetic[] resolveRecipes(Collection<String> a) {
    Cosmetic[] rr = new Cosmetic[a.size()];

    {
      int cnt = 0;
      for (String csmId : a) {
        rr[cnt++] = Game.dynamicData.cosmeticsById.get(csmId);
      }
    }
    return rr;
  }

  /**
   * Only the Hero, Unit and Equipment kinds are looked up; any other kind yields null.
   */
  public static CommonEntry findItemByKind(ItemKind kind, String id) {
    DynamicIndex d = Game.dynamicData;
    switch (kind) {
    case Hero:
      return d.getHero(id);
    case Unit:
      return d.getUnit(id);
    case Equipment:
      return d.getEquipment(id);
    default:
      return null;
    }
  }

  /**
   * The first non-null field wins in the order hero, unit, equipment, so an entry that sets
   * several fields resolves to its hero.
   */
  public static CommonEntry findUnitOfEntry(Gacha.GachaItem e) {
    DynamicIndex d = Game.dynamicData;
    if (e.hero != null)
      return d.getHero(e.hero);
    if (e.unit != null)
      return d.getUnit(e.unit);
    if (e.equipment != null)
      return d.getEquipment(e.equipment);
    return null;
  }

  /**
   * Same priority as findUnitOfEntry, applied to a collection stack.
   */
  public static CommonEntry resolveEntryTarget(GachaCollection.GachaCollectionStack e) {
    DynamicIndex d = Game.dynamicData;
    if (e.hero != null)
      return d.getHero(e.hero);
    if (e.unit != null)
      return d.getUnit(e.unit);
    if (e.equipment != null)
      return d.getEquipment(e.equipment);
    return null;
  }

  /**
   * One formatted percent string per drop, in list order.
   */
  public static String[] getDropPercents(ArrayList<Drop> d) {
    String[] pp = new String[d.size()];
    for (int i = 0, n = pp.length; i < n; i++) {
      pp[i] = Game.tModel.drop_percent(d.get(i).percent);
    }
    return pp;
  }

  /**
   * Returns the first element whose lid equals key, or null when none matches.
   */
  public static <T extends CommonEntry> T findUnitById(String key, T[] uu) {
    int inx = indexOfUnitById(key, uu);
    return inx != -1 ? uu[inx] : null;
  }

  /**
   * Null slots are skipped, so arrays with gaps left by the reorder helpers can be searched;
   * returns -1 when the id is absent.
   */
  public static int indexOfUnitById(String key, CommonEntry[] uu) {
    for (int i = 0, len = uu.length; i < len; i++) {
      CommonEntry u = uu[i];
      if (u != null && u.lid.equals(key))
        return i;
    }
    return -1;
  }

  /**
   * Keeps one slot per key. A null key or an id with no equipment leaves a null slot and prints
   * the key to standard output.
   */
  public static Equipment[] toItemArrayChecked(ArrayList<String> aa) {
    Equipment[] arr = new Equipment[aa.size()];
    for (int i = 0, n = arr.length; i < n; i++) {
      String key = aa.get(i);
      if (key != null) {
        arr[i] = Game.dynamicData.getEquipment(key);
        if (arr[i] == null)
          System.out.println("item invalid:" + key);
      } else {
        System.out.println("item invalid:" + key);
        arr[i] = null;
      }
    }
    return arr;
  }

  /**
   * Unlike toItemArrayChecked, unknown ids give null slots without any message.
   */
  public static Equipment[] toItemArray(String[] a) {
    Equipment[] arr = new Equipment[a.length];
    for (int i = 0, n = arr.length; i < n; i++) {
      arr[i] = Game.dynamicData.getEquipment(a[i]);
    }
    return arr;
  }

  /**
   * For each drop, the check on its equipment id and key runs before that id is used for the
   * lookup; the result keeps the drop order.
   */
  public static Equipment[] toItemArrayFromDrops(ArrayList<Drop> aa) {
    Equipment[] arr = new Equipment[aa.size()];
    for (int i = 0, n = arr.length; i < n; i++) {
      Drop u = aa.get(i);
      CheckHashUtils.verifyReversed(u.equipment, u.equipmentKey);
      arr[i] = Game.dynamicData.getEquipment(u.equipment);
    }
    return arr;
  }

  /**
   * Same as toItemArrayFromDrops for an array of drops.
   */
  public static Equipment[] toItemArrayFromDropArray(Drop[] aa) {
    Equipment[] arr = new Equipment[aa.length];
    for (int i = 0, n = arr.length; i < n; i++) {
      CheckHashUtils.verifyReversed(aa[i].equipment, aa[i].equipmentKey);
      arr[i] = Game.dynamicData.getEquipment(aa[i].equipment);
    }
    return arr;
  }

  /**
   * Returns true for a null condition. Otherwise every field that is set must pass, and the method
   * returns false at the first one that fails; fields left null impose nothing. The checks run in
   * a fixed order, and the time checks can start a server time sync as a side effect.
   */
  public static boolean checkUnlockConditions(Condition condition) {
    Profile p = Game.profile;
    if (condition != null) {

      // The current store source id must be one of the listed ids, so an empty list always fails.
      if (condition.inSourcesId != null) {
        int srcId = Game.sessionApi.store.sourceId;
        boolean b = false;
        for (int i = 0, n = condition.inSourcesId.length; i < n; i++) {
          if (condition.inSourcesId[i] == srcId) {
            b = true;
            break;
          }
        }
        if (!b)
          return false;
      }

      if (condition.winCampaignLevel != null) {
        // Mission completion is checked only inside this branch, so completedMissions has no
        // effect unless winCampaignLevel is also set.
        CampaignLevelUserData levelProgress = p
            .getCampaignUserData(condition.winCampaignLevel);
        if (!levelProgress.win)
          return false;

        if (condition.completedMissions != null) {
          for (String m : condition.completedMissions) {
            if (!levelProgress.isMissionCompleted(m))
              return false;
          }
        }
      }

      // Passes only while the named level is still locked.
      if (condition.lockedCampaignLevel != null) {
        CampaignLevelUserData levelProgress = p
            .getCampaignUserData(condition.lockedCampaignLevel);
        if (levelProgress.unlocked)
          return false;
      }

      if (condition.hero != null) {
        if (!(p.hero != null && p.hero.equals(condition.hero)))
          return false;
      }

      // heroLevel counts from 1 and is compared with a 0-based level index, so heroLevel 3 needs
      // an index of at least 2 for the currently selected hero.
      if (condition.heroLevel != null) {
        if (!(p.hero != null && p.upgradeData.getLevelIndexOf(p.hero) >= condition.heroLevel - 1))
          return false;
      }

      // Every listed equipment id must be in the profile's equipments list; a duplicate in the
      // condition does not require two copies.
      if (condition.carryEquipments != null) {
        ArrayList<String> items = p.equipments;
        for (String key : condition.carryEquipments) {
          if (!items.contains(key))
            return false;
        }
      }

      if (condition.carryUnits != null) {
        ArrayList<String> items = p.units;
        for (String key : condition.carryUnits) {
          if (!items.contains(key))
            return false;
        }
      }

      if (condition.inDateTimeRange != null) {
        // Without a valid cached server time, a sync is requested and the condition counts as
        // unmet for this call.
        if (!GameServerApi.isCacheValid()) {
          GameServerApi.syncServerTime(Game.core, null);
          return false;
        }
        // start and end are inclusive bounds, compared with the server time converted to local
        // milliseconds.
        long t = DateUtils.toLocalMillis(GameServerApi.serverTime);
        if (t < condition.inDateTimeRange.start
            || t > condition.inDateTimeRange.end)
          return false;
      }

      if (condition.inTimeRange != null) {
        if (!GameServerApi.isCacheValid()) {
          GameServerApi.syncServerTime(Game.core, null);
          return false;
        }
        long t = DateUtils.toLocalMillis(GameServerApi.serverTime);
        // Only the time of day counts here: secondsOfDay reduces the local time to seconds since
        // midnight before the range test.
        if (!condition.inTimeRange.contains(DateUtils.secondsOfDay(t))) {
          return false;
        }
      }

      // This block runs only when exactly one of the two border level bounds is set, and its
      // result ends the whole check, so any check moved below it would be skipped.
      if ((condition.maxBorderLevelOfAllHeroes != null && condition.minBorderLevelOfAtLeastOneHero == null)
          || (condition.minBorderLevelOfAtLeastOneHero != null && condition.maxBorderLevelOfAllHeroes == null)) {
        DynamicIndex d = Game.dynamicData;
        ArrayList<String> heroes = p.heroes;
        // Starts true for a maximum bound, which holds until some hero exceeds it, and false for a
        // minimum bound, which needs one hero at or above it. Example: a maximum of 3 with counts
        // [2,4] fails at the second hero, and a minimum of 3 with counts [1,3] passes at the
        // second.
        boolean mustBe = condition.minBorderLevelOfAtLeastOneHero == null;
        // owned heroes plus the currently selected hero
        int count = heroes.size() + 1;
        // The extra last iteration reads p.hero instead of the list. A selected hero that is also
        // in heroes is checked twice, which changes neither result.
        for (int i = 0; i < count; i++) {
          String heroKey = (i < count - 1) ? heroes.get(i) : p.hero;
          if (heroKey == null)
            continue;

          Hero hero = d.getHero(heroKey);
          int level = hero.getCount();
          if (condition.maxBorderLevelOfAllHeroes != null) {
            if (level > condition.maxBorderLevelOfAllHeroes) {
              return false;
            }
          }
          if (condition.minBorderLevelOfAtLeastOneHero != null) {
            if (level >= condition.minBorderLevelOfAtLeastOneHero) {
              mustBe = true;
              break;
            }
          }

        }
        return mustBe;
      }
    }

    return true;
  }

  /**
   * Drops the first four characters. Strings of four characters or fewer give "".
   */
  public static String stripPrefix4(String a) {
    if (a.length() >= 4)
      return a.substring(4);
    return "";
  }

  /**
   * The key must contain '!'; otherwise indexOf returns -1 and substring throws
   * StringIndexOutOfBoundsException.
   */
  public static String getPrefixBeforeMark(String a) {
    return a.substring(0, a.indexOf('!'));
  }

  /**
   * Without '!', indexOf gives -1 and the whole key is returned.
   */
  public static String getSuffixAfterBang(String key) {
    return key.substring(key.indexOf('!') + 1);
  }

  /**
   * True when some drop has this id and its conditionToSee passes. Each drop's id check runs
   * before the comparison.
   */
  private static boolean hasDropForKey(Drop[] drops, String key) {
    for (Drop d : drops) {
      CheckHashUtils.verifyReversed(d.equipment, d.equipmentKey);
      if (d.equipment.equals(key) && checkUnlockConditions(d.conditionToSee)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the id appears in the reward's equipments, units or heroes; a null id or reward
   * gives false.
   */
  private static boolean matchesAnyLevelList(String hid,
      Reward r) {
    if (hid != null && r != null) {
      if (containsString(hid, r.equipments))
        return true;
      if (containsString(hid, r.units))
        return true;
      if (containsString(hid, r.heroes))
        return true;
    }
    return false;
  }

  /**
   * Adds at most one action per call, for the first key equal to hid, so one reward list gives a
   * single hint per mission even if it repeats the id. The action's flag is the mission's
   * not-yet-completed state, and running it opens the mission's level.
   */
  private static void addMissionHints(String hid, String[] keys, CampaignMapPointer mapPointer,
      final CampaignLevel l, CampaignMission mission, CampaignLevelUserData p,
      ArrayList<DeferredAction> result) {
    if (keys != null) {
      for (String key : keys) {
        if (key.equals(hid)) {
          String text = Game.tModel.at_campaign_level_mission_tmp(mapPointer.displayName, l.name, mission.name);
          result.add(new DeferredAction(text, !p.isMissionCompleted(mission.mid), new Runnable() {
            @Override
            public void run() {
              BattleUtils.openLevelByName(l.lid);
            }
          }));
          return;
        }
      }
    }
  }

  /**
   * Collects actions that point to the places where hid can be obtained. When campaign is true
   * these are campaign mission rewards and drops and boss level rewards and drops; when merge is
   * true they are combinations that produce hid. Only missions and drops whose conditionToSee
   * passes are listed. The result keeps the order campaign levels, boss levels, combinations, and
   * can hold several entries for one level.
   */
  public static ArrayList<DeferredAction> buildHintEntries(
      String hid, boolean campaign, boolean merge, boolean inUse) {
    final DynamicIndex d = Game.dynamicData;
    ArrayList<DeferredAction> result = new ArrayList<DeferredAction>();
    ArrayList<CampaignLevel> campaignLevels = d.campaignLevels;
    if (campaign) {
      {
        for (int i = 0, n = campaignLevels.size(); i < n; ++i) {
          final CampaignLevel l = campaignLevels.get(i);
          CampaignLevelUserData p = Game.profile.getCampaignUserData(l.lid);
          CampaignLevelDetails details = l.getDetails();
          CampaignMapPointer mapPointer = d.campaignMapsByLevel.get(l.lid);

          for (CampaignMission mission : details.missions) {
            // Each of the three reward lists is scanned on its own, so a mission whose equipment
            // and unit rewards both contain hid adds two actions.
            if (GameDataUtils.checkUnlockConditions(mission.conditionToSee)) {
              {
                Reward r = mission.reward;
                GameDataUtils
                    .addMissionHints(hid, r.equipments, mapPointer, l,
                        mission, p, result);
                GameDataUtils.addMissionHints(hid, r.units, mapPointer, l,
                    mission, p, result);
                GameDataUtils.addMissionHints(hid, r.heroes, mapPointer, l,
                    mission, p, result);
              }
            }
          }

          // Campaign drop hints always carry true as the flag, unlike mission hints.
          if (GameDataUtils.hasDropForKey(details.drops, hid)) {
            String text = Game.tModel
                .drop_at_campaign_level_tmp(mapPointer.displayName, l.name);
            result.add(new DeferredAction(text, true, new Runnable() {
              @Override
              public void run() {
                BattleUtils.openLevelByName(l.lid);
              }
            }));
          }
        }
      }

      {
        // A boss level can add two actions with the same text, one from its reward lists and one
        // from its drops. A null reward gives false in matchesAnyLevelList.
        ArrayList<BossLevel> bossLevels = d.bossLevels;
        for (int i = 0, n = bossLevels.size(); i < n; ++i) {
          final BossLevel l = bossLevels.get(i);
          BossLevelDetails details = l.details;

          if (matchesAnyLevelList(hid, details.reward)) {
            String text = Game.tModel.at_boss_place;
            result.add(new DeferredAction(text, true, new Runnable() {
              @Override
              public void run() {
                BattleUtils.openLevelByItem(l.lid);
              }
            }));
          }

          // Boss drops may be null and are then skipped.
          if (details.drops != null) {
            if (GameDataUtils.hasDropForKey(details.drops, hid)) {
              String text = Game.tModel.at_boss_place;
              result.add(new DeferredAction(text, true, new Runnable() {
                @Override
                public void run() {
                  BattleUtils.openLevelByItem(l.lid);
                }
              }));
            }
          }
        }
      }

    }

    // Compares hid with the result of each combinable item, after loading that combination's
    // details through ensureLoaded.
    if (merge) {
      ArrayList<CombinationInfo> combinableItems = CombinationUtils
          .getCombinableItems();
      for (int i = 0, n = combinableItems.size(); i < n; ++i) {
        final CombinationInfo e = combinableItems.get(i);
        if (e.ensureLoaded().result.equals(hid)) {
          String text = Game.tModel.result_of_combination_tmp(e);
          result.add(new DeferredAction(text, true, new Runnable() {
            @Override
            public void run() {
              // An academy scene already known to the scene manager is reused to search for this
              // combination; otherwise a new one opened on it is pushed.
              Scene s = Game.sceneManager.findScene(AcademyScene.class);
              if (s != null) {
                ((AcademyScene) s).searchCombination(e.lid);
              } else {
                AcademyScene us = new AcademyScene(e.lid);
                Game.sceneManager.pushScene(us);
              }
            }
          }));
        }
      }
    }
    return result;
  }

  /**
   * Two ids belong to the same family when they are equal or when their first four characters
   * match; ids shorter than four characters are compared whole.
   */
  public static boolean isSameHeroFamily(String a, String b) {
    if (a.equals(b))
      return true;
    return getPrefix4(a).equals(getPrefix4(b));
  }

  /**
   * Orders two variants of one family by the text after the first four characters. Suffixes
   * starting with "u" rank highest, other suffixes sit in the middle, and those starting with "d"
   * rank lowest. Within the "u" and plain groups the larger suffix ranks higher, while the "d"
   * group is reversed: "abcdd1" against "abcdd2" gives (-1) * -1 = 1, so d1 ranks above d2. Throws
   * for ids of different families.
   */
  public static int compareHeroVariants(String a, String b) {
    if (a.equals(b))
      return 0;
    if (!isSameHeroFamily(a, b))
      throw new RuntimeException("compare 2 heroes that are not the same");
    String suffixA = stripPrefix4(a);
    String suffixB = stripPrefix4(b);
    // "u" variants rank above plain ones, "d" variants below
    int rankA = suffixA.startsWith("u") ? 1 : (suffixA.startsWith("d") ? -1 : 0);
    int rankB = suffixB.startsWith("u") ? 1 : (suffixB.startsWith("d") ? -1 : 0);
    if (rankA != rankB)
      return rankA - rankB;
    // among "d" variants the order is reversed
    return suffixA.compareTo(suffixB) * (rankA == -1 ? -1 : 1);
  }

  /**
   * Picks whichever of the root hero from CombinationUtils and the hero with this id has the
   * larger getCount. Ties, and the case where neither count is positive, return the hero with this
   * id. Example: counts 3 and 2 return the root hero, and 2 and 2 return the direct one.
   */
  public static Hero getHighestLevelHero(String heroId) {
    Hero combined = CombinationUtils.getRootHero(heroId);
    Hero found = Game.dynamicData.getHero(heroId);
    int combinedLevel = combined != null ? combined.getCount() : 0;
    int foundLevel = found != null ? found.getCount() : 0;
    if (combinedLevel <= 0 && foundLevel <= 0)
      return Game.dynamicData.getHero(heroId);
    if (combinedLevel > foundLevel)
      return combined;
    return found;
  }

  public static Equipment[] getPickItems(PickData pickData) {
    return toItemArray(pickData.equipments);
  }

  /**
   * Key is "rangeLid::packPid", built with the same separator that getSuffixAfterSeparator and
   * parsePublisherId split on.
   */
  public static String buildRangePackKey(DynamicIndex.Gacha.GachaRange r,
      DynamicIndex.Gacha.GachaPack p) {
    return joinWithSeparator(r.lid, p.pid);
  }

  public static void noOp(String[] values) {
  }

  /**
   * Null names keep null slots, and the hero lookups follow the given order.
   */
  public static Hero[] toUnitArrayFromNames(String[] tt) {
    Hero[] npc = new Hero[tt.length];
    for (int i = 0, n = npc.length; i < n; i++) {
      String k = tt[i];
      if (k != null)
        npc[i] = Game.dynamicData.getHero(k);
      else
        npc[i] = null;
    }
    return npc;
  }

  /**
   * Every blueprint must be non-null; each slot holds the hero that its blueprint names.
   */
  public static Hero[] toUnitArrayFromBlueprints(
      AiHero[] aa) {
    DynamicIndex d = Game.dynamicData;

    Hero[] units = new Hero[aa.length];
    for (int i = 0, n = units.length; i < n; i++) {
      units[i] = d.getHero(aa[i].hero);
    }
    return units;
  }

  /**
   * Null keys keep null slots, and the result keeps the list order.
   */
  public static Hero[] toUnitArrayFromList(ArrayList<String> aa) {
    DynamicIndex d = Game.dynamicData;

    Hero[] arr = new Hero[aa.size()];
    for (int i = 0, n = arr.length; i < n; i++) {
      String key = aa.get(i);
      if (key != null)
        arr[i] = d.getHero(key);
      else
        arr[i] = null;
    }
    return arr;
  }

  /**
   * Unit version of toUnitArrayFromList, with null keys kept as null slots.
   */
  public static DynamicIndex.UnitData[] toUnitArrayFromStrings(ArrayList<String> tt) {
    DynamicIndex.UnitData[] npc = new DynamicIndex.UnitData[tt.size()];
    for (int i = 0, n = npc.length; i < n; i++) {
      String k = tt.get(i);
      if (k != null)
        npc[i] = Game.dynamicData.getUnit(k);
      else
        npc[i] = null;
    }
    return npc;
  }

  /**
   * Returns the text after the first "::", or null when the separator is missing; "12::abc" gives
   * "abc".
   */
  public static String getSuffixAfterSeparator(String a) {
    int pos = a.indexOf("::");
    if (pos != -1)
      return a.substring(pos + 2);
    return null;
  }

  /**
   * Returns the first four characters; shorter ids come back whole, which isSameHeroFamily relies
   * on.
   */
  public static String getPrefix4(String a) {
    if (a.length() >= 4)
      return a.substring(0, 4);
    return a;
  }

  /**
   * Returns -1 when the unit is portable, when the next level index would pass maxLevel - 1, or
   * when the level table has no next row. A maxLevel of 0 or less turns off only the maxLevel cap.
   * Example: maxLevel 5 and current index 4 give a next index of 5, which is above 4, so -1.
   */
  public static int getNextUpgradeGoldCostForUnit(DynamicIndex.UnitData u, UpgradeData upgradeData) {
    if (u.portable)
      return -1;
    else {
      DynamicIndex.UnitDetails d = u.getDetails();
      int currentLevel = upgradeData.getLevelIndexOf(u.lid);
      if (d.maxLevel - 1 >= 0 && currentLevel + 1 > d.maxLevel - 1)
        return -1;
      else {
        return getNextUpgradeGoldPrice(d.incLevels, currentLevel);
      }
    }
  }

  /**
   * Same capping as the unit cost, using maxLevelForPlayer and the skill's levelIncrements.
   */
  public static int getNextTierGoldCost(Skill s, UpgradeData p) {
    int currentLevel = p.getLevelIndexOf(s.lid);
    Skill2 d = s.details;
    if (d.maxLevelForPlayer - 1 >= 0
        && currentLevel + 1 > d.maxLevelForPlayer - 1)
      return -1;
    else
      return getNextUpgradeGoldPrice(d.levelIncrements, currentLevel);
  }

  /**
   * Same capping for heroes, using the hero details' maxLevel and incLevels.
   */
  public static int getNextLevelGoldCost(Hero h, UpgradeData upgradeData) {
    HeroDetails hd = h.loadDetails();
    int currentLevel = upgradeData.getLevelIndexOf(h.lid);
    if (hd.maxLevel - 1 >= 0 && currentLevel + 1 > hd.maxLevel - 1)
      return -1;
    else
      return getNextUpgradeGoldPrice(hd.incLevels, currentLevel);
  }

  /**
   * Reads upgrade_gold_price from row currentLevel + 1, which is the cost of reaching the next
   * level. Returns -1 when currentLevel is already the last row or beyond it: with 4 rows and
   * current index 3, the test 3 < 3 fails.
   */
  private static int getNextUpgradeGoldPrice(
      HashMap<String, SimpleSecureFloat>[] incLevels, int currentLevel) {
    if (currentLevel < incLevels.length - 1) {
      int goldPrice = UpgradeCalculator.getLevelIntValue(incLevels,
          currentLevel + 1, "upgrade_gold_price");
      return goldPrice;
    } else {
      return -1;
    }
  }

  /**
   * Same as the gold price, but reads upgrade_gems_price.
   */
  private static int getNextUpgradeGemsPrice(
      HashMap<String, SimpleSecureFloat>[] incLevels, int currentLevel) {
    if (currentLevel < incLevels.length - 1) {
      int gemsPrice = UpgradeCalculator.getLevelIntValue(incLevels,
          currentLevel + 1, "upgrade_gems_price");
      return gemsPrice;
    } else {
      return -1;
    }
  }

  /**
   * Reads boost_tickets_price from the current level's own row, not the next one.
   */
  public static int getBoostTicketsPrice(TowerEntry entry, int currentLevel) {
    TowerDetails td = entry.getDetails();
    return UpgradeCalculator.getLevelIntValue(td.incLevels, currentLevel,
        "boost_tickets_price");
  }

  /**
   * Reports the next level's gold and gems prices as a PriceData, with -1 (no next row) clamped to
   * 0. Returns null when the maxLevel cap is reached or both amounts are 0.
   */
  public static PriceData computeBoostRewards(TowerEntry entry, int currentLevel) {
    int goldReward = 0;
    int gemsReward = 0;
    TowerDetails d = entry.getDetails();
    if (d.maxLevel - 1 < 0 || currentLevel + 1 <= d.maxLevel - 1) {
      goldReward = Math.max(0, getNextUpgradeGoldPrice(d.incLevels, currentLevel));
      gemsReward = Math.max(0, getNextUpgradeGemsPrice(d.incLevels, currentLevel));
      if (goldReward > 0 || gemsReward > 0)
        return new PriceData(goldReward, gemsReward);
    }
    return null;
  }

  public static ArrayList<String> getTierNames(int sessionPackVersion,
      int index) {
    return Game.dynamicData.heroIdsByBorderLevel.get(sessionPackVersion).randomSubset(index);
  }

  /**
   * Non-portable units are valued at their base price plus the gold spent on every level row from
   * 0 to currentLevel inclusive. With a sellPrice, the base is paid in full and only the upgrade
   * gold is scaled by unitSellRatio; without one, base and upgrades are scaled together. Example
   * with ratio 0.5 and 300 upgrade gold: a sellPrice worth 40 gives 40 + 150 = 190, and a price
   * worth 100 gives round(400 * 0.5) = 200.
   */
  public static int computeUnitSellPrice(DynamicIndex.UnitData u,
      int currentLevel) {
    // No upgrade levels are counted for portable units: sellPrice is used as it is, otherwise the
    // price is scaled by unitSellRatio.
    if (u.portable) {
      PortableSkill sk = u.getPortableSkillDetails();
      PriceData pd = sk.sellPrice;
      if (pd != null)
        return computeExpReward(pd);
      else {
        float price = computeExpReward(sk.price);
        int sellPrice = MathUtils.round(price
            * Game.dynamicData.constants.unitSellRatio.reveal());
        return sellPrice;
      }
    } else {
      DynamicIndex.UnitDetails uu = u.getDetails();
      HashMap<String, SimpleSecureFloat>[] incLevels = uu.incLevels;
      int bonusGolds = 0;
      // Row 0 is included, so a unit at index 0 already counts the gold of its first row.
      for (int i = 0; i <= currentLevel; i++) {
        bonusGolds += UpgradeCalculator.getLevelIntValue(incLevels, i,
            "upgrade_gold_price");
      }
      PriceData pd = uu.sellPrice;
      if (pd != null) {
        int standardGoldPrice = computeExpReward(pd);
        int sellPrice = standardGoldPrice
            + MathUtils.round(bonusGolds
                * Game.dynamicData.constants.unitSellRatio.reveal());
        return sellPrice;
      } else {
        float price = computeExpReward(uu.price) + bonusGolds;
        int sellPrice = MathUtils.round(price
            * Game.dynamicData.constants.unitSellRatio.reveal());
        return sellPrice;
      }

    }
  }

  /**
   * Looks up the unit's current level index in upgradeData and passes it on.
   */
  public static int computeUnitSellPriceForData(
      DynamicIndex.UnitData unit, UpgradeData upgradeData) {
    int currentLevel = upgradeData.getLevelIndexOf(unit.lid);
    return computeUnitSellPrice(unit, currentLevel);
  }

  /**
   * persistPriceKey and saveCache run before the price fields are read. Equipment adds no upgrade
   * gold, so sellPrice is returned in full, or else price is scaled by equipmentSellRatio.
   */
  public static int getItemSellPrice(Equipment item) {
    DynamicIndex.Equipment2 u = item.getDetails();
    u.persistPriceKey();
    item.saveCache();

    PriceData pd = u.sellPrice;
    if (pd != null) {
      return computeExpReward(pd);
    } else {
      float price = computeExpReward(u.price);
      int sellPrice = MathUtils.round(price
          * Game.dynamicData.constants.equipmentSellRatio.reveal());
      return sellPrice;
    }
  }

  /**
   * Hero sell value: the base price plus gold spent on hero levels 0 to currentHeroLevel and on
   * each skill's levels 0 to its own level, with the same sellPrice and unitSellRatio rule as
   * computeUnitSellPrice. sklCurrentLevels is matched to hd.skills by index and must be at least
   * as long.
   */
  public static int computeUpgradeGoldTotal(Hero h, int currentHeroLevel, int[] sklCurrentLevels) {
    HeroDetails hd = h.loadDetails();
    HashMap<String, SimpleSecureFloat>[] incLevels = hd.incLevels;
    int bonusGolds = 0;
    for (int i = 0; i <= currentHeroLevel; i++) {
      bonusGolds += UpgradeCalculator.getLevelIntValue(incLevels, i,
          "upgrade_gold_price");
    }

    for (int j = 0, m = hd.skills.length; j < m; j++) {
      Skill skl = hd.skills[j];
      int sklLevel = sklCurrentLevels[j];
      for (int k = 0; k <= sklLevel; k++) {
        bonusGolds += UpgradeCalculator.getLevelIntValue(skl.details.levelIncrements, k,
            "upgrade_gold_price");
      }
    }

    PriceData pd = hd.sellPrice;
    if (pd != null) {
      int standardGoldPrice = computeExpReward(pd);
      int sellPrice = standardGoldPrice
          + MathUtils.round(bonusGolds
              * Game.dynamicData.constants.unitSellRatio.reveal());
      return sellPrice;
    } else {
      float price = computeExpReward(hd.price) + bonusGolds;
      int sellPrice = MathUtils.round(price
          * Game.dynamicData.constants.unitSellRatio.reveal());
      return sellPrice;
    }
  }

  /**
   * Builds sklCurrentLevels from upgradeData in hd.skills order, which computeUpgradeGoldTotal
   * relies on.
   */
  public static int computeUpgradeGoldTotalForData(Hero h, UpgradeData p) {
    HeroDetails hd = h.loadDetails();

    int[] sklCurrentLevels = new int[hd.skills.length];
    for (int i = 0, n = sklCurrentLevels.length; i < n; i++) {
      sklCurrentLevels[i] = p.getLevelIndexOf(hd.skills[i].lid);
    }

    int currentHeroLevel = p.getLevelIndexOf(h.lid);
    return computeUpgradeGoldTotal(h, currentHeroLevel, sklCurrentLevels);
  }

  /**
   * True for keys without '!', which are the keys that getPrefixBeforeMark cannot split.
   */
  public static boolean isPlainId(String itemKey) {
    return itemKey.indexOf('!') == -1;
  }

  /**
   * Returns the reward of the first entry, in array order, whose range accepts rank. A two-value
   * range accepts any rank up to its second value, because its first value is not checked; a
   * one-value range accepts ranks from its value upward. The entries therefore need ascending
   * order: ranges [1,3], [4,10], [11] give the second reward for rank 5 and the third for rank 20.
   * A range with no values never matches.
   */
  public static Reward findLevelConfig(int rank, RankReward[] rewardConfig) {
    for (int i = 0, n = rewardConfig.length; i < n; i++) {
      RankReward r = rewardConfig[i];
      if ((r.rankRange.length >= 2 && rank <= r.rankRange[1])
          || (r.rankRange.length == 1 && rank >= r.rankRange[0])) {
        return r.reward;
      }
    }
    return null;
  }

  /**
   * Shifts f by an offset built from r = rank / x. Below 1 the offset is 1 - 1/r, which is
   * negative; from 1 upward it is r - 1. The offset is scaled by a and the result is clamped to
   * [0, 1]. Example with f 0.5 and a 0.2: rank 5 and x 10 give r 0.5 and offset -1, so 0.3, while
   * rank 20 gives offset 1, so 0.7. A rank of 0 makes -1/r infinite, which clamps to 0 when a is
   * positive.
   */
  public static float computeCurveValue(int rank, int x, float f, float a) {
    float r = rank * 1F / x;
    float r1 = (r < 1) ? -1F / r + 1 : r - 1;
    return MathUtils.clamp(f + r1 * a, 0, 1);
  }

  /**
   * Put publisher id on prefix
   */
  public static String joinWithSeparator(int picker, String entryKey) {
    // Produces "picker::entryKey": 12 and "abc" give "12::abc", which parsePublisherId reads back
    // as 12.
    return TextFormat.joinToString(picker, "::", entryKey);
  }

  public static String joinWithSeparator(String picker, String entryKey) {
    return TextFormat.joinToString(picker, "::", entryKey);
  }

  /**
   * Parses the text before the first "::" as an int. Returns -1 when the separator is missing or
   * the prefix is not a number, and logs the second case.
   */
  public static int parsePublisherId(String cacheKey) {
    int sep = cacheKey.indexOf("::");
    if (sep != -1) {
      try {
        return Integer.parseInt(cacheKey.substring(0, sep));
      } catch (NumberFormatException e) {
        AppLog.errorWithThrowable("error get publisher id", e);
        return -1;
      }
    } else {
      return -1;
    }
  }

  public static String buildVersionKey(IslandEntry island) {
    // The key starts with the store's publisherId, so parsePublisherId can recover it from the
    // key.
    return joinWithSeparator(Game.sessionApi.store.publisherId, island.lid);
  }

  /**
   * Null keys keep null slots, and the result keeps the array order.
   */
  public static DynamicIndex.UnitData[] toUnitArrayFromStringArray(String[] tt) {
    DynamicIndex.UnitData[] npc = new DynamicIndex.UnitData[tt.length];
    for (int i = 0, n = npc.length; i < n; i++) {
      String k = tt[i];
      if (k != null)
        npc[i] = Game.dynamicData.getUnit(k);
      else
        npc[i] = null;
    }
    return npc;
  }

  public static DynamicIndex.UnitData[] toUnitArrayFromBlocks(UnitWave[] blocks) {
    // Each distinct id is resolved once, in the order the ids first appear across the waves.
    String[] keys = collectUniqueKeys(blocks);
    return toUnitArrayFromStringArray(keys);
  }

  /**
   * Removes duplicates with ArrayList.contains and keeps first-occurrence order. A null array
   * gives an empty result, while a null block or null units list inside it throws.
   */
  public static String[] collectUniqueKeys(UnitWave[] blocks) {
    ArrayList<String> tmps = new ArrayList<String>();
    if (blocks != null) {
      for (int i = 0, n = blocks.length; i < n; i++) {
        UnitWave block = blocks[i];
        for (String key : block.units) {
          if (!tmps.contains(key))
            tmps.add(key);
        }
      }
    }
    String[] keys = new String[tmps.size()];
    for (int i = 0, n = keys.length; i < n; i++) {
      keys[i] = tmps.get(i);
    }
    return keys;
  }

  /**
   * Converts the price to its gem equivalent with computeRawValue, then scales it by
   * gemsToGoldRatio, with a floor of 1 so even a zero price gives 1. Example: 2 gems and 100 gold
   * with a ratio of 50 give 2 + 2 = 4, then round(4 * 50) = 200.
   */
  public static int computeExpReward(PriceData d) {
    return Math.max(
        1,
        MathUtils.round(computeRawValue(d)
            * Game.dynamicData.constants.gemsToGoldRatio.reveal()));
  }

  /**
   * Same floor-of-1 conversion of the gem equivalent, scaled by gemsToGaPointRatio; the four
   * methods below differ only in the constant they use.
   */
  public static int computeGemReward(PriceData d) {
    return Math.max(
        1,
        MathUtils.round(computeRawValue(d)
            * Game.dynamicData.constants.gemsToGaPointRatio.reveal()));
  }

  public static int computeStaminaReward(PriceData d) {
    return Math.max(
        1,
        MathUtils.round(computeRawValue(d)
            * Game.dynamicData.constants.gemsToPvPointRatio.reveal()));
  }

  public static int computeGoldReward(PriceData d) {
    return Math.max(
        1,
        MathUtils.round(computeRawValue(d)
            * Game.dynamicData.constants.gemsToAdPointRatio.reveal()));
  }

  public static int computeSpeedReward(PriceData d) {
    return Math.max(
        1,
        MathUtils.round(computeRawValue(d)
            * Game.dynamicData.constants.gemsToGuildPointRatio.reveal()));
  }

  public static int computeCoinReward(PriceData d) {
    return Math.max(
        1,
        MathUtils.round(computeRawValue(d)
            * Game.dynamicData.constants.gemsToTicketsRatio.reveal()));
  }

  /**
   * Gem-equivalent value: gems count as they are, while gold and tickets are divided by their
   * ratios to gems, so both ratios must be non-zero.
   */
  public static float computeRawValue(PriceData d) {
    ConstantsData c = Game.dynamicData.constants;
    return d.gems.reveal() + d.gold.reveal() / c.gemsToGoldRatio.reveal() + d.tickets.reveal()
        / c.gemsToTicketsRatio.reveal();
  }

  /**
   * Keeps at most one hero per action value: hid is stored with action, then every other entry
   * with the same action is removed. With a null hid nothing is stored, and every entry with that
   * action is removed.
   */
  public static void setHeroAtAdRegion(String hid, int action) {
    HashMap<String, Integer> map = Game.profile.heroAtAdRegionMap;
    if (hid != null)
      map.put(hid, action);
    for (Iterator<Map.Entry<String, Integer>> it = map.entrySet()
        .iterator(); it.hasNext();) {
      Map.Entry<String, Integer> entry = it.next();
      // The Integer value is unboxed before the comparison with the int action, so values are
      // compared by number, not by reference.
      if (entry.getValue() == action
          && (hid == null || !hid.equals(entry.getKey()))) {
        it.remove();
      }
    }
  }

  /**
   * Appends repeated equipments and portable units until the list grows by the given factor
   */
  public static void expandUnitsByFactor(ArrayList<CommonEntry> items,
      float factor) {
    if (items == null)
      return;

    int size = items.size();
    int fromInx = items.size();

    // The target size is the rounded product, so a factor of 1 or less adds nothing. Ineligible
    // entries still use up a step, so the list can end shorter than the target. Example: 4 items
    // and factor 1.5 give a target of 6, and steps 4 and 5 repeat items 0 and 1 if they are
    // eligible.
    int toInx = MathUtils.round(items.size() * factor);

    // i % size stays below the original size, so only original entries are repeated, never ones
    // appended here. An empty list never enters the loop, so the modulo never divides by zero.
    for (int i = fromInx; i < toInx; i++) {
      // append from beginning if possible
      CommonEntry u = items.get(i % size);
      if (u != null) {
        if (u instanceof Equipment || (u instanceof DynamicIndex.UnitData && ((DynamicIndex.UnitData) u).portable)) {
          items.add(u);
        }
      }
    }
  }

  public static void addLevelActors(final ResourceBag cache, Group levelInfo,
      Reward r) {
    // The grid items come from RewardUtils.collectRewardsStrict on the same reward.
    addActorsToGroup(cache, levelInfo, r, RewardUtils
        .collectRewardsStrict(r));
  }

  public static void addActorsToGroup(
      final ResourceBag cache, Group levelInfo, Reward r,
      ArrayList<CommonEntry> rewards) {

    // Adds gold, gems and tickets labels in that order, each only for a positive amount, and then
    // one grid of 48-unit items when the list is not empty; a reward with nothing in it adds no
    // actors.
    if (r.gold.reveal() > 0) {
      Actor goldInfo = Game.uiController.createGoldLabel(r.gold.reveal());
      levelInfo.addActor(goldInfo);
    }
    if (r.gems.reveal() > 0) {
      Actor gemInfo = Game.uiController.createDiamondLabel(r.gems.reveal());
      levelInfo.addActor(gemInfo);
    }
    if (r.tickets.reveal() > 0) {
      Actor ticketInfo = Game.uiController.createTicketLabel(r.tickets.reveal());
      levelInfo.addActor(ticketInfo);
    }

    // add other items
    if (rewards.size() > 0) {
      UnitGrid ug = new UnitGrid(false);
      ug.setItemSize(48.0F);
      ug.setItems(cache, rewards, Toast2.createDefaultDetailListener());
      levelInfo.addActor(ug);
    }
  }


  /**
   * Reward of a rank in a rank table that comes from the server, matched as findLevelConfig
   * matches it; null when no entry covers the rank.
   */
  public static Reward rewardForRank(long rank,
      com.talvovex.slark.dynamic.model.RewardByRankText[] byRanks) {
    // Each server entry is wrapped in a RankReward so that findLevelConfig's range rules apply
    // unchanged.
    RankReward[] rankRewards = new RankReward[byRanks.length];
    for (int i = 0, n = byRanks.length; i < n; i++) {
      rankRewards[i] = new RankReward(byRanks[i]);
    }
    // The cast keeps only the low 32 bits of rank, so a rank beyond the int range wraps before
    // matching.
    return findLevelConfig((int) rank, rankRewards);
  }
}
