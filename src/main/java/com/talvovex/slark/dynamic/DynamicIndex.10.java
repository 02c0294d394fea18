package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.ConditionText;
import com.talvovex.slark.dynamic.model.DateTimeRangeText;
import com.talvovex.slark.dynamic.model.DropText;
import com.talvovex.slark.dynamic.model.HttpConditionText;
import com.talvovex.slark.dynamic.model.HttpMessageText;
import com.talvovex.slark.dynamic.model.LevelDescriptionText;
import com.talvovex.slark.dynamic.model.LevelStructureText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.RandomRewardText;
import com.talvovex.slark.dynamic.model.RewardByPointText;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.dynamic.model.RewardGachaText;
import com.talvovex.slark.dynamic.model.RewardInTimeText;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateTimeUtils;
import com.talvovex.slark.utils.Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed, read-only view of the game's dynamic configuration, built from the parsed *Text models.
 * Most nested types copy and convert one model each.
 */
public class DynamicIndex {

  private static JsonPathResolver bossLevelCache;

  private static com.badlogic.gdx.utils.StringBuilder sharedBuilder;

  public final GameConfig gameConfig;
  public final JsonPathResolver pathResolver;
  public final StoreConfig storeConfig;
  public final ArrayList<Hero> heroes;
  public final HashMap<Integer, Holder<String>> textGroups;
  public final HashMap<String, Unit> unitsById;
  public final ArrayList<Unit> units;
  public final ArrayList<Equipment> equipments;
  public final HashMap<String, CampaignLevel> campaignLevels;
  public final ArrayList<EventLevel> eventLevels;
  public final AcademyTabs academy;
  public final HashMap<String, Cosmetic> cosmetics;
  public final PvpConfig pvpConfig;
  public final QuestConfig questConfig;
  public final TutorialConfig tutorialConfig;
  public final UpgradeConfig upgradeConfig;
  public final BattleConfig battleConfig;
  public final ExchangeConfig exchangeConfig;
  public final CastleConfig castleConfig;
  public final LoginConfig loginConfig;
  public final CollectionConfig collectionConfig;
  public final DailyConfig dailyConfig;
  public final UserConfig userConfig;

  public static class HttpMessage {

    public static interface HttpCallback {
      public void onResponse(String data);

      public void onError(String message);
    }

    public final String url;
    public final HashMap<String, String> parameters;

    public HttpMessage(HttpMessageText model) {
      this.url = (String) identity(model.url);
      this.parameters = model.parameters;
    }

  }

  public static class HttpConditionRequest extends HttpMessage {

    public static interface HttpConditionCallback {
      public void onSuccess();

      public void onFailure(String message);
    }

    public final String successResult;

    public HttpConditionRequest(HttpConditionText model) {
      super(model);
      this.successResult = (String) identity(model.success_result);
    }

  }
  
  public static class LevelStructure {

    public final int width;

    public LevelStructure(LevelStructureText model) {
      this.width = model.width;
    }

  }

  public static class DateTimeRange {

    public final long start;
    public final long end;

    public DateTimeRange(DateTimeRangeText model) {
      this.start = DateTimeUtils.parseDateTime(model.start);
      this.end = DateTimeUtils.parseDateTime(model.end);
    }
  }

  public static class AcademyTabs {
    public final AcademyTab[] tabs;

    public AcademyTabs(AcademyText model) {
      this.tabs = new AcademyTab[model.tabs.length];
      for (int i = 0, n = tabs.length; i < n; i++) {
        this.tabs[i] = new AcademyTab(model.tabs[i]);
      }
    }

    public static class AcademyTab {
      public final String name;
      public final String[] inCampaignLevels;
      public final boolean openAtFirst;
      public final String[] list;
      public int payment;
      public String[] haveOneItems;

      public AcademyTab(AcademyText.AcademyTabText model) {
        this.name = localize(model.name);
        this.inCampaignLevels = localizeAll(model.in_campaign_levels_to_see);
        this.openAtFirst = model.open_at_first;
        this.list = localizeAll(model.list);
        this.payment = model.payment;
        this.haveOneItems = localizeAll(model.have_one_items);
      }

    }
  }

  public static class BossLevel extends Level {

    public final BossLevelDetails details;

    public BossLevel(FileHandleResolver resolver, Json json, LevelText model) {
      // Boss details are read and parsed immediately through the resolver and Json. In-game
      // details are only referenced through a ResourcePointer.
      super(model, new ResourcePointer(BossLevelInGameDetails.class, model.ingame_details, false));
      this.details = new BossLevelDetails(json,
          json.fromJson(BossLevelDetailsText.class, resolver.resolve(model.details)));
    }

  }

  public static class BossLevelDetails {

    public final LevelDescription description;
    public final Reward reward;
    public final boolean dropAtMostOne;
    public final Drop[] drops;

    public BossLevelDetails(Json json, BossLevelDetailsText model) {
      this.description = new LevelDescription(model.description);
      this.reward = new Reward(model.reward);
      this.dropAtMostOne = model.drop_at_most_one;
      // Boss drops are optional. A missing list leaves drops null instead of empty.
      this.drops = model.drops != null ? new Drop[model.drops.length] : null;
      if (this.drops != null) {
        for (int i = 0, n = this.drops.length; i < n; i++) {
          this.drops[i] = new Drop(model.drops[i]);
        }
      }
    }

  }

  public static class LevelDescription {

    public final String title;
    public final String content;

    public LevelDescription(LevelDescriptionText model) {
      this.title = localize(model.title);
      this.content = localize(model.content);
    }

  }

  public static class CampaignLevelDetails {

    public final LevelDescription description;
    public final int dayOfWeekToOpen;
    public final Condition conditionToUnlock;
    public final SimpleSecureInt adPointEachFight;
    public final SimpleSecureInt winGold;
    public final SimpleSecureInt loseGold;
    public final RewardInTime winRewardOncePerDay;
    public final boolean dropAtMostOne;
    public final Drop[] drops;
    public final CampaignMission[] missions;
    public final String[] beginSays;
    public final PickData forcePlayerPick;
    public final HashMap<String, Integer> forcePlayerUpgrades;
    public final int attackShopSlots;
    public final int attackShopAmount;
    public final SimpleSecureInt[] attackShopRefreshGemsPrices;
    public final SimpleSecureInt attackShopAutoRefreshInterval;
    public final float attackShopPriceRatio;
    public final String[] attackShopUnits;
    public final String[] attackShopEquipments;

    public CampaignLevelDetails(Json json, CampaignLevelDetailsText model) {
      this.description = new LevelDescription(model.description);
      // Stored one lower than the configured number, so a configured 3 becomes 2. A missing value
      // throws on unboxing.
      this.dayOfWeekToOpen = model.day_of_week_to_open.intValue() - 1;
      this.conditionToUnlock = model.condition_to_unlock != null ?
          new Condition(model.condition_to_unlock) : null;
      this.adPointEachFight = new SimpleSecureInt(model.ad_point_each_fight);
      this.winGold = new SimpleSecureInt(model.win_gold);
      this.loseGold = new SimpleSecureInt(model.lose_gold);
      this.winRewardOncePerDay = model.win_reward_once_per_day != null ?
          new RewardInTime(model.win_reward_once_per_day) : null;
      this.dropAtMostOne = model.drop_at_most_one;
      // Unlike boss details, campaign details require drops and missions. A missing array throws
      // NullPointerException.
      this.drops = new Drop[model.drops.length];
      for (int i = 0, n = this.drops.length; i < n; i++) {
        this.drops[i] = new Drop(model.drops[i]);
      }
      this.missions = new CampaignMission[model.missions.length];
      for (int i = 0, n = this.missions.length; i < n; i++) {
        this.missions[i] = new CampaignMission(json, model.missions[i]);
      }
      this.beginSays = prepareTexts(model.begin_says);
      this.forcePlayerPick = model.force_player_pick;
      this.forcePlayerUpgrades = model.force_player_upgrades;
      // The attack shop settings are only read when there are shop slots
      this.attackShopSlots = this.forcePlayerPick != null ? model.attack_shop_slots.intValue() : 0;
      // The amount is never below the slot count. With 3 slots and a configured amount of 2 the
      // result is 3. With no slots it is 0 and the amount value is not read.
      this.attackShopAmount = this.attackShopSlots > 0 ?
          Math.max(this.attackShopSlots, model.attack_shop_amount.intValue()) : 0;
      // This array is read whether or not there are shop slots, so it must always be present.
      this.attackShopRefreshGemsPrices =
          new SimpleSecureInt[model.attack_shop_refresh_gems_prices.length];
      for (int i = 0, n = this.attackShopRefreshGemsPrices.length; i < n; i++) {
        this.attackShopRefreshGemsPrices[i] =
            new SimpleSecureInt(model.attack_shop_refresh_gems_prices[i]);
      }
      // With no slots the interval is null, the price ratio is 1.0, and the unit and equipment
      // lists are null.
      this.attackShopAutoRefreshInterval = this.attackShopSlots > 0 ?
          new SimpleSecureInt(model.attack_shop_auto_refresh_interval.intValue()) : null;
      this.attackShopPriceRatio = this.attackShopSlots > 0 ?
          model.attack_shop_price_ratio.floatValue() : 1.0F;
      this.attackShopUnits = this.attackShopSlots > 0 ? localizeAll(model.attack_shop_units) : null;
      this.attackShopEquipments = this.attackShopSlots > 0 ?
          localizeAll(model.attack_shop_equipments) : null;
    }

    public static class CampaignMission {

      public final String mid;
      public final String name;
      public final String description;
      public final CampaignObjective objective;
      public final Reward reward;
      public final Condition conditionToSee;

      public CampaignMission(Json json, CampaignLevelDetailsText.CampaignMissionText model) {
        // A mission without an id ends the whole process instead of loading.
        if (model.mid == null) {
          System.out.println("studio DynamicIndex ============================== ");
          System.exit(0);
        }
        // intern() returns the canonical String, so equal ids share one instance.
        this.mid = model.mid != null ? model.mid.intern() : null;
        this.name = localize(model.name);
        this.description = localize(model.description);
        this.objective = new CampaignObjective(model.objective);
        this.reward = new Reward(model.reward);
        this.conditionToSee = model.condition_to_see != null ?
            new Condition(model.condition_to_see) : null;
      }

    }

    public static class CampaignObjective {

      public final Boolean win;
      public final String useHero;
      public final SimpleSecureInt heroRemainHpPercent;
      public final SimpleSecureInt unitsKilled;
      public final SimpleSecureInt unitsGenerated;
      public final SimpleSecureInt battleEndBeforeSeconds;
      public final SimpleSecureInt battleEndAfterSeconds;
      public final Boolean notUseConsumableEquipment;
      public final Boolean notCarryEquipment;
      public final Boolean notGenerateUnit;
      public final Boolean onlyNormalAttack;

      public CampaignObjective(CampaignLevelDetailsText.CampaignObjectiveText model) {
        this.win = model.win;
        this.useHero = model.use_hero;
        this.heroRemainHpPercent = model.hero_remain_hp_percent != null ?
            new SimpleSecureInt(model.hero_remain_hp_percent.intValue()) : null;
        this.unitsKilled = model.units_killed != null ?
            new SimpleSecureInt(model.units_killed.intValue()) : null;
        this.unitsGenerated = model.units_generated != null ?
            new SimpleSecureInt(model.units_generated.intValue()) : null;
        this.battleEndBeforeSeconds = model.battle_end_before_seconds != null ?
            new SimpleSecureInt(model.battle_end_before_seconds.intValue()) : null;
        // The "after" limit is only used when no "before" limit is given
        SimpleSecureInt endAfter = null;
        if (this.battleEndBeforeSeconds == null && model.battle_end_after_seconds != null) {
          endAfter = new SimpleSecureInt(model.battle_end_after_seconds);
        }
        this.battleEndAfterSeconds = endAfter;
        this.notUseConsumableEquipment = model.not_use_consumable_equipment;
        this.notCarryEquipment = model.not_carry_equipment;
        this.notGenerateUnit = model.not_generate_unit;
        this.onlyNormalAttack = model.only_normal_attack;
      }

    }
  }

  public static class Reward {

    public final SimpleSecureInt gold;
    public final SimpleSecureInt gems;
    public final SimpleSecureInt tickets;
    public final String[] heroes;
    public final String[] units;
    public final String[] equipments;
    public final HashMap<String, Integer> upgradeLevels;
    public final HashMap<String, SimpleSecureInt> cosmeticUse;
    
    private String signature;

    /**
     * An empty reward has zero amounts and empty maps, but null hero, unit and equipment lists.
     * The signature is still computed so save() can check it.
     */
    public Reward() {
      this.gold = new SimpleSecureInt(0);
      this.gems = new SimpleSecureInt(0);
      this.tickets = new SimpleSecureInt(0);
      this.heroes = null;
      this.units = null;
      this.equipments = null;
      this.upgradeLevels = new HashMap<String, Integer>();
      this.cosmeticUse = new HashMap<String, SimpleSecureInt>();

      this.signature = CheckHashUtils.reverse3(signatureText());
    }

    public Reward(RewardText model) {
      this.gold = new SimpleSecureInt(model.gold);
      this.gems = new SimpleSecureInt(model.gems);
      this.tickets = new SimpleSecureInt(model.tickets);
      this.heroes = localizeAll(model.heroes);
      this.units = localizeAll(model.units);
      this.equipments = localizeAll(model.equipments);
      if (model.upgrade_level_map != null) {
        this.upgradeLevels = new HashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : model.upgrade_level_map.entrySet()) {
          // Upgrade levels are stored one lower than configured, so a configured level 1 becomes
          // 0. A null level in the map throws on unboxing.
          this.upgradeLevels.put(entry.getKey(), entry.getValue() - 1);
        }
      } else {
        this.upgradeLevels = null;
      }
      if (model.cosmetic_use_map != null) {
        this.cosmeticUse = new HashMap<String, SimpleSecureInt>();
        for (Map.Entry<String, Integer> entry : model.cosmetic_use_map.entrySet()) {
          this.cosmeticUse.put(entry.getKey(), new SimpleSecureInt(entry.getValue()));
        }
      } else {
        this.cosmeticUse = null;
      }
      
      // The signature covers gold, gems, tickets, heroes and equipments only, so changing units,
      // upgradeLevels or cosmeticUse after construction does not affect what save() checks.
      this.signature = CheckHashUtils.reverse3(signatureText());
    }

    public Reward(RandomReward model) {
      this(model, 0);
    }

    public Reward(RandomReward model, int selectType) {
      // Kind indexes are 0 gold, 1 gems, 2 tickets, 3 heroes, 4 units and 5 equipments. A kind
      // counts as available only when its list is non-null and non-empty, which is also what keeps
      // pickRandom away from empty arrays.
      boolean[] needFields = new boolean[6];
      needFields[0] = model.gold != null && model.gold.length > 0;
      needFields[1] = model.gems != null && model.gems.length > 0;
      needFields[2] = model.tickets != null && model.tickets.length > 0;
      needFields[3] = model.heroes != null && model.heroes.length > 0;
      needFields[4] = model.units != null && model.units.length > 0;
      needFields[5] = model.equipments != null && model.equipments.length > 0;

      if (model.only_one_kind) {
        // Walk the kinds from a random start and drop the start kind
        // once an available kind was followed by a missing one
        int rnd = MathUtils.random(5);
        boolean started = false;
        for (int i = 0; i < 6; i++) {
          if (needFields[(rnd + i) % 6]) {
            started = true;
          } else if (started) {
            needFields[rnd] = false;
          }
        }
      }

      if (needFields[0]) {
        this.gold = pickRandom(model.gold, selectType);
      } else {
        this.gold = new SimpleSecureInt(0);
      }
      
      if (needFields[1]) {
        this.gems = pickRandom(model.gems, selectType);
      } else {
        this.gems = new SimpleSecureInt(0);
      }
      
      if (needFields[2]) {
        this.tickets = pickRandom(model.tickets, selectType);
      } else {
        this.tickets = new SimpleSecureInt(0);
      }

      if (needFields[3]) {
        this.heroes = pickRandom(model.heroes, selectType);
      } else {
        this.heroes = null;
      }

      if (needFields[4]) {
        this.units = pickRandom(model.units, selectType);
      } else {
        this.units = null;
      }

      if (needFields[5]) {
        this.equipments = pickRandom(model.equipments, selectType);
      } else {
        this.equipments = null;
      }
      
      // Random rewards never carry upgrade levels or cosmetic uses.
      this.upgradeLevels = null;
      this.cosmeticUse = null;
    }

    // selectType 0 picks a random entry, a negative one the first, a positive one the last
    private static <T> T pickRandom(T[] array, int selectType) {
      if (selectType == 0) {
        // MathUtils.random(int) includes its upper bound, so length - 1 reaches every index. An
        // empty array would fail here; callers only pass non-empty arrays.
        return array[MathUtils.random(array.length - 1)];
      } else if (selectType < 0) {
        return array[0];
      } else {
        return array[array.length - 1];
      }
    }
    
    public void save() {
      // Recomputes signatureText() from the current field values and passes it with the signature
      // stored at construction to CheckHashUtils.verifyReversed, so any change to the covered
      // fields after construction shows up here.
      CheckHashUtils.verifyReversed(signatureText(), signature);
    }
    
    public String signatureText() {
      String heroesString = CheckHashUtils.joinComma(heroes);
      String equipsString = CheckHashUtils.joinComma(equipments);
      // Missing numbers count as 0 and missing lists add nothing. For gems 5, gold 100, tickets 0
      // and no heroes or equipments the text is "gem5gold100tickets0". Hero and equipment names
      // follow with no label between them.
      return "gem" + (gems == null ? 0 : gems.reveal()) +
             "gold" + (gold == null ? 0 : gold.reveal()) +
             "tickets" + (tickets == null ? 0 : tickets.reveal()) + 
             (heroes == null ? "" : heroesString) + 
             (equipments == null ? "" : equipsString);
    }
    
    public String describe() {
      String str = "";
      if (gold.reveal() > 0) {
        str = TextFormat.join("", "gold:" , gold.reveal(), "|");
      }
      if (gems.reveal() > 0) {
        str = TextFormat.join(str, "gems:" , gems.reveal(), "|");
      }
      if (tickets.reveal() > 0) {
        str = TextFormat.join(str, "tcks:" , tickets.reveal(), "|");
      }
      
      // Only one list is shown, preferring heroes, then equipments, then units.
      if (heroes != null && heroes.length > 0) {
        str = TextFormat.join(str, "heroes:" , joinNames(heroes), "|");
      } else if (equipments != null && equipments.length > 0) {
        str = TextFormat.join(str, "equips:" , joinNames(equipments), "|");
      } else if (units != null && units.length > 0) {
        str = TextFormat.join(str, "units:" , joinNames(units), "|");
      }
      
      // Drops the trailing "|" separator left by the last appended part.
      if (str.length() > 1) {
        str = str.substring(0, str.length() - 1);
      }
      
      return str;
    }
    
    /**
     * The list must be non-empty, or the substring end becomes -1 and throws. describe() only
     * calls this after checking the length.
     */
    private String joinNames(String[] list) {
      String str = "";
      for (int i = 0, n = list.length; i < n; i++) {
        str = TextFormat.join(str, list[i], ",");
      }
      return str.substring(0, str.length() - 1);
    }
    
  }

  public static class GachaReward {
    public final String range;
    public final String pack;
    public final SimpleSecureInt opens;

    public GachaReward(RewardGachaText model) {
      this.range = model.range.intern();
      this.pack = model.pack.intern();
      this.opens = new SimpleSecureInt(model.opens);
    }
  }

  public static class RewardInTime {
    public final boolean[] openDaysOfWeek;
    public final Reward reward;

    public RewardInTime(RewardInTimeText model) {
      this.openDaysOfWeek = model.open_days_of_week;
      // The open days must be either absent or exactly seven entries, one per day. Any other
      // length ends the process.
      if (openDaysOfWeek != null && openDaysOfWeek.length != 7) {
        System.out.println("studio DynamicIndex ============================== ");
        System.exit(0);
      }
      reward = new Reward(model.reward);
    }
  }

  public static class RankReward {
    public final int[] rankRange;
    public final Reward reward;

    public RankReward(RewardByRankText model) {
      this.rankRange = (int[]) identity(model.rank_range);
      this.reward = new Reward(model.reward);
    }

  }

  public static class RewardByPoint {
    public final SimpleSecureInt abovePoints;
    public final Reward reward;

    public RewardByPoint(RewardByPointText model) {
      this.abovePoints = new SimpleSecureInt(model.above_points);
      this.reward = new Reward(model.reward);
    }

  }

  public static class Condition {
    public final String winCampaignLevel;
    public final String[] completedMissions;
    public final String lockedCampaignLevel;
    public final Integer heroLevel;
    public final String hero;
    public final String[] carryEquipments;
    public final String[] carryUnits;
    public final DateTimeRange inDateTimeRange;
    public final TimeRange inTimeRange;
    public final int[] inSourcesId;
    public final Integer maxBorderLevelOfAllHeroes;
    public final Integer minBorderLevelOfAtLeastOneHero;

    public Condition(ConditionText model) {
      this.inSourcesId = model.in_sources_id;
      this.winCampaignLevel = model.win_campaign_level;
      // Completed missions are only kept alongside a winCampaignLevel. Without one they are
      // ignored and left null.
      this.completedMissions = this.winCampaignLevel != null ?
          localizeAll(model.completed_missions) : null;
      this.lockedCampaignLevel = model.locked_campaign_level;
      this.heroLevel = model.hero_level;
      this.hero = model.hero != null ? model.hero.intern() : null;
      this.carryEquipments = localizeAll(model.carry_equipments);
      this.carryUnits = localizeAll(model.carry_units);
      this.inDateTimeRange = model.in_date_time_range != null ?
          new DateTimeRange(model.in_date_time_range) : null;
      this.inTimeRange = model.in_time_range != null ?
          new TimeRange(model.in_time_range) : null;
      this.maxBorderLevelOfAllHeroes = model.max_border_level_of_all_heroes;
      this.minBorderLevelOfAtLeastOneHero = model.min_border_level_of_at_least_one_hero;
      
      // A condition may set at most one of the two border-level limits. Giving both ends the
      // process.
      if (this.maxBorderLevelOfAllHeroes != null && this.minBorderLevelOfAtLeastOneHero != null) {
        System.out.println("studio DynamicIndex ============================== ");
        System.exit(0);
      }
    }

  }

  public static class CampaignStory {

    public final HashMap<String, ResourcePointer> characters;
    public final CampaignTalk[] start;
    public final CampaignTalk[][] heroesTalk;
    public final CampaignTalk[] win;
    public final CampaignTalk[] lose;

    public CampaignStory(CampaignLevelInGameDetailsText.CampaignStoryText model) {
      this.characters = new HashMap<String, ResourcePointer>();
      // The characters map is required and throws when absent. The start, heroes_talk, win and
      // lose lists are optional and stay null when missing.
      for (Map.Entry<String, String> entry : model.characters.entrySet()) {
        this.characters
            .put(entry.getKey(), loadCharacter(entry.getValue()));
      }
      this.start = model.start != null ? new CampaignTalk[model.start.length] : null;
      if (this.start != null) {
        for (int i = 0, n = this.start.length; i < n; i++) {
          this.start[i] = new CampaignTalk(model.start[i]);
        }
      }
      
      // Each inner heroes_talk array must be non-null, because its length is read without a check.
      this.heroesTalk = model.heroes_talk != null ? new CampaignTalk[model.heroes_talk.length][] : null;
      if (this.heroesTalk != null) {
        for (int i = 0, n = this.heroesTalk.length; i < n; i++) {
          this.heroesTalk[i] = new CampaignTalk[model.heroes_talk[i].length];
          for (int k = 0, m = this.heroesTalk[i].length; k < m; k++) {
            this.heroesTalk[i][k] = new CampaignTalk(model.heroes_talk[i][k]);
          }
        }
      }

      this.win = model.win != null ? new CampaignTalk[model.win.length] : null;
      if (this.win != null) {
        for (int i = 0, n = this.win.length; i < n; i++) {
          this.win[i] = new CampaignTalk(model.win[i]);
        }
      }

      this.lose = model.lose != null ? new CampaignTalk[model.lose.length] : null;
      if (this.lose != null) {
        for (int i = 0, n = this.lose.length; i < n; i++) {
          this.lose[i] = new CampaignTalk(model.lose[i]);
        }
      }

    }

  }

  public static class CampaignTalk {

    public final String who;
    
    public final int side;
    public final String say;

    public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText model) {
      this.who = model.who.intern();
      this.side = model.side;
      this.say = localize(model.say);
    }

  }


  public static class Drop {
    public final String equipment;
    public final float percent;
    
    public final int firstDropMaxMissCount;
    
    public final Condition conditionToSee;
    public final String equipmentKey;

    public Drop(DropText model) {
      this.equipment = model.equipment.intern();
      this.percent = model.percent;
      this.firstDropMaxMissCount = model.first_drop_max_miss_count;
      this.conditionToSee = model.condition_to_see != null ?
          new Condition(model.condition_to_see) : null;
      
      // The key is derived with the same reverse3 transform used for reward signatures.
      this.equipmentKey = CheckHashUtils.reverse3(equipment);
    }

  }

  public static class RandomReward {

    public final boolean onlyOneKind;

    public final SimpleSecureInt[] gold;
    public final SimpleSecureInt[] gems;
    public final SimpleSecureInt[] tickets;
    public final String[][] heroes;
    public final String[][] units;
    public final String[][] equipments;

    public RandomReward(RandomRewardText model) {
      this.onlyOneKind = model.only_one_kind;
      this.gold = toFunds(model.gold_list);
      this.gems = toFunds(model.gems_list);
      this.tickets = toFunds(model.tickets_list);
      this.heroes = model.heroes_list;
      this.units = model.units_list;
      this.equipments = model.equipments_list;
    }

  }

}
