package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CombinationDetailsText;
import com.talvovex.slark.dynamic.model.ConquerText;
import com.talvovex.slark.dynamic.model.DailyRewardsText;
import com.talvovex.slark.dynamic.model.DateTimeRangeText;
import com.talvovex.slark.dynamic.model.HttpConditionText;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.RandomRewardText;
import com.talvovex.slark.dynamic.model.ShopText;
import com.talvovex.slark.dynamic.model.TimeRangeText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateTimeUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DynamicIndex {
    private static DynamicSource sharedSource;
    public final Config config;
    public final DynamicSource source;
    public final Campaign campaign;
    public final HashMap<String, Hero> heroesById;
    public final HashMap<Integer, Lazy<String>> lazyTexts;
    public final HashMap<String, Unit> unitsById;
    public final HashMap<String, CampaignLevel> campaignLevelsById;
    public final ArrayList<SideLevel> sideLevels;
    public final AcademyTabs academy;
    public final Shop shop;
    public final Arena arena;
    public final Tutorial tutorial;
    public final Achievements achievements;
    public final Gifts gifts;
    public final Conquer conquer;
    public final DailyRewards dailyRewards;
    public final Events events;
    public final Ranking ranking;
    public final Promotions promotions;

    public static class BossLevel extends LevelBase {
        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver pathResolver, Json jsonReader, LevelText text) {
            super(text, new ResourcePointer(RandomRewardSnapshot.class, text.ingame_details, false));
            this.details = new BossLevelDetails(jsonReader,
                    jsonReader.fromJson(BossLevelDetailsText.class,
                            pathResolver.resolve(text.details)));
        }
    }

    public static class AiHero {
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText text) {
            // Interning makes equal hero ids share one String instance.
            this.hero = text.hero.intern();
            this.aiType = text.ai_type;
            this.aiLevel = text.ai_level;
            this.spawnDeltaX = text.spawn_delta_x;
        }
    }

    public static class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;
        public final boolean dropAtMostOne;
        public final Drop[] drops;

        public BossLevelDetails(Json jsonReader,
                                BossLevelDetailsText text) {
            this.description = new LevelDescription(text.description) ;
            this.reward = new Reward(text.reward);
            this.dropAtMostOne = text.drop_at_most_one;
            // Missing drops stay null rather than becoming an empty array, so readers must check
            // for null.
            this.drops = (text.drops != null) ? new Drop[text.drops.length] : null;
            if (this.drops != null) {
                for (int i = 0, len = this.drops.length; i < len; ++i) {
                    this.drops[i] = new Drop(text.drops[i]);
                }
            }
        }
    }

    public static class RandomReward {
        public final SimpleSecureInt[] gold;
        public final SimpleSecureInt[] gems;
        public final SimpleSecureInt[] tickets;
        public final String[][] heroes;
        public final String[][] units;
        public final String[][] equipments;
        public final boolean onlyOneKind;
        public RandomReward(RandomRewardText text) {
            this.onlyOneKind = text.only_one_kind;
            this.gold = toFunds(text.gold_list);
            this.gems = toFunds(text.gems_list);
            this.tickets = toFunds(text.tickets_list);
            // These arrays are the text's own arrays, so a change made through either object is
            // seen by the other.
            this.heroes = text.heroes_list;
            this.units = text.units_list;
            this.equipments = text.equipments_list;
        }
    }

    public static class HttpConditionRequest extends HttpMessage {
        public final String successResult;

        public HttpConditionRequest(HttpConditionText text) {
            super(text);
            this.successResult = (String) identity(text.success_result);
        }

        public static interface HttpConditionCallback {
            public void onSuccess();
            public void onFailure(String errorCode);
        }

    }

    public static class DailyRewards {
        public final RewardGroup[] groups;
        public final HashMap<String, RewardGroup> groupsById;
        public DailyRewards(DailyRewardsText text) {
            this.groups = new RewardGroup[text.groups.length];
            this.groupsById = new HashMap<String, RewardGroup>();
            for (int i = 0, len = this.groups.length; i < len; ++i) {
                RewardGroup g = new RewardGroup(text.groups[i]);
                this.groups[i] = g;
                // A repeated id keeps both groups in the array, but the map keeps only the later
                // one.
                this.groupsById.put(g.id, g);
            }
        }

        public RewardGroup findGroup(String id) {
            return groupsById.get(id);
        }

        public static class RewardGroup {
            public final String id;
            public final DailyReward[] rewards;

            public RewardGroup(DailyRewardsText.RewardOneGroupText text) {
                this.id = text.lid.intern();
                this.rewards = new DailyReward[text.rewards.length];
                for (int i = 0, len = this.rewards.length; i < len; ++i) {
                    this.rewards[i] = new DailyReward(text.rewards[i]);
                }
            }
        }

        public static class DailyReward {
            public final RandomReward chest;
            public final String hero;
            public final String unit;
            public final int unitCount;
            public final String equipment;
            public final int equipmentCount;
            public final SimpleSecureInt gold;
            public final SimpleSecureInt gems;
            public final SimpleSecureInt tickets;
            public final boolean highlight;

            public DailyReward(DailyRewardsText.RewardOneText text) {
                // Each optional reward part stays null when it is absent from the text; buildKey
                // skips null parts.
                this.chest = (text.chest != null) ? new RandomReward(text.chest) : null;
                this.hero = text.hero;
                this.unit = text.unit;
                this.unitCount = text.unit_count;
                this.equipment = text.equipment;
                this.equipmentCount = text.equipment_count;
                this.gold = (text.gold != null) ? new SimpleSecureInt(text.gold) : null;
                this.gems = (text.gems != null) ? new SimpleSecureInt(text.gems) : null;
                this.tickets = (text.tickets != null) ? new SimpleSecureInt(text.tickets) : null;
                this.highlight = text.highlight;
                // The key is captured from the revealed amounts at construction, and claim()
                // rebuilds it so that the two can be compared.
                this.key = CheckHashUtils.reverse3(buildKey());
            }

            public void claim() {
                CheckHashUtils.verifyReversed(buildKey(), this.key);
            }

            /**
             * Hero, unit, equipment, gold and gems each end with a comma, and tickets come last
             * with none. For example, hero "h1", gold 100 and tickets 5 give "h1,100,5". The
             * counts, chest and highlight are not part of the key.
             */
            public String buildKey() {
                String key = "";
                if (this.hero != null) {
                    key += this.hero + ",";
                }
                if (this.unit != null) {
                    key += this.unit + ",";
                }
                if (this.equipment != null) {
                    key += this.equipment + ",";
                }
                if (this.gold != null) {
                    key += this.gold.reveal() + ",";
                }
                if (this.gems != null) {
                    key += this.gems.reveal() + ",";
                }
                if (this.tickets != null) {
                    key += this.tickets.reveal();
                }
                return key;
            }

            private String key;
        }
    }

    public static class Conquer {
        public final TimeRange[] refreshRanges;
        public final int questsEachRefresh;
        public final int maxConcurrentQuests;
        public final PriceData newQuestPrice;
        public final ConquerUpgrade[] upgradeList;
        public final HashMap<String, ConquerQuest> questsById;
        public final ConquerQuestList[] questLists;

        public Conquer(ConquerText text) {
            // allow_refresh_time_ranges and upgrades are read for their length, so each must be
            // non-null in the text.
            this.refreshRanges = new TimeRange[text.allow_refresh_time_ranges.length];
            for (int i = 0, len = this.refreshRanges.length; i < len; ++i) {
                this.refreshRanges[i] = new TimeRange(text.allow_refresh_time_ranges[i]);
            }
            this.questsEachRefresh = text.quests_each_refresh;
            this.maxConcurrentQuests = text.max_concurrent_quests;
            this.newQuestPrice = new PriceData(text.get_new_quests_price);
            this.upgradeList = new ConquerUpgrade[text.upgrades.length];
            for (int i = 0, len = this.upgradeList.length; i < len; ++i) {
                this.upgradeList[i] = new ConquerUpgrade(text.upgrades[i]);
            }
            this.questsById = new HashMap<String, ConquerQuest>();
            int numConditionalQuestLists = (text.conditional_quest_lists != null) ? text.conditional_quest_lists.length : 0;
            // Slot 0 always holds the unconditional text.quests list with factor 1.0. Conditional
            // lists follow in text order, and a null conditional_quest_lists leaves only slot 0.
            this.questLists = new ConquerQuestList[1 + numConditionalQuestLists];
            for (int i = 0, len = this.questLists.length; i < len; ++i) {
                if (i == 0) {
                    this.questLists[i] = new ConquerQuestList(text.quests);
                } else {
                    this.questLists[i] = new ConquerQuestList(text.conditional_quest_lists[i - 1]);
                }
                for (ConquerQuest q : this.questLists[i].quests) {
                    // All lists share one map. A qid repeated in a later list replaces the earlier
                    // entry, so findQuest returns the quest from the last list that holds it.
                    questsById.put(q.qid, q);
                }
            }
        }

        public ConquerQuest findQuest(String qid) {
            return questsById.get(qid);
        }

        public static class ConquerQuestList {
            public final Condition condition;
            public final float upgradeFactor;
            public final ConquerQuest[] quests;

            public ConquerQuestList(ConquerText.ConquerQuestListText text) {
                // upgrade_affected_factor is unboxed here, so a null value throws
                // NullPointerException.
                this(text.condition_to_see != null ? new Condition(text.condition_to_see) : null,
                        text.upgrade_affected_factor.floatValue(), text.quests);
            }

            public ConquerQuestList(ConquerText.ConquerQuestText[] questTexts) {
                this(null, 1.0f, questTexts);
            }

            private ConquerQuestList(Condition condition, float upgradeFactor, ConquerText.ConquerQuestText[] questTexts) {
                this.condition = condition;
                this.upgradeFactor = upgradeFactor;
                this.quests = new ConquerQuest[questTexts.length];
                for (int i = 0, len = this.quests.length; i < len; ++i) {
                    this.quests[i] = new ConquerQuest(questTexts[i]);
                }
            }
        }

        public static class ConquerQuest {
            public final String qid;
            public final String name;
            public final int borderLevel;
            public final float showRatio;
            public final float duration;
            public final Reward reward;
            public final PriceData fastCompletePrice;

            public ConquerQuest(ConquerText.ConquerQuestText questText) {
                this.qid = questText.qid.intern();
                this.name = localize(questText.name);
                this.borderLevel = questText.border_level;
                this.showRatio = questText.show_ratio;
                this.duration = questText.duration;
                this.reward = new Reward(questText.reward);
                // Quests without a fast-complete price keep null here.
                this.fastCompletePrice = (questText.fast_complete_price != null) ? new PriceData(questText.fast_complete_price) : null;
            }
        }

        public static class ConquerUpgrade {
            public final float rewardFactor;
            public final float durationFactor;
            public final int incQuestsEachRefresh;
            public final int incMaxConcurrentQuests;
            public final float fastCompletePriceFactor;
            public final Condition conditionToUse;
            public final PriceData price;
            public final SimpleSecureInt totalQuestsToFinish;

            public ConquerUpgrade(ConquerText.ConquerUpgradeText text) {
                this.rewardFactor = text.reward_factor;
                this.durationFactor = text.duration_factor;
                this.incQuestsEachRefresh = text.inc_quests_each_refresh;
                this.incMaxConcurrentQuests = text.inc_max_concurrent_quests;
                this.fastCompletePriceFactor = text.fast_complete_price_factor;
                this.conditionToUse = (text.condition_to_use != null) ? new Condition(text.condition_to_use) : null;
                this.price = (text.price != null) ? new PriceData(text.price) : null;
                this.totalQuestsToFinish = new SimpleSecureInt(text.total_quests_to_finish);
            }
        }
    }

    /**
     * A daily time range given as "HH:mm" texts; an end before the start wraps past midnight.
     */
    public static class TimeRange {
        public final String startText;
        public final String endText;
        public final long startSeconds;
        public final long endSeconds;
        public final long lengthSeconds;

        public TimeRange(TimeRangeText text) {
            this(text.start, text.end);
        }

        /**
         * The first field is hours and the second is minutes. Any later field is still parsed but
         * adds nothing. For example, "07:30" gives 27000 and "7" gives 25200. A non-numeric field
         * throws NumberFormatException.
         */
        private long parseSeconds(String text) {
            String[] groups = text.split(":");
            long seconds = 0;
            for (int i = 0, len = groups.length; i < len; ++i) {
                int numPart = Integer.parseInt(groups[i]);
                if (i == 0) { // is hour
                    seconds += TimeUnit.HOURS.toSeconds(numPart);
                } else if (i == 1) { // is minute
                    seconds += TimeUnit.MINUTES.toSeconds(numPart);
                }
            }
            return seconds;
        }

        /**
         * Both ends are inclusive. For the range 22:00–02:00 (79200 to 7200), 3600 is inside and
         * 43200 is not. When start equals end, the wrapping branch accepts every second.
         */
        public boolean contains(long seconds) {
            if (startSeconds < endSeconds) {
                return seconds >= startSeconds && seconds <= endSeconds;
            } else {
                return seconds >= startSeconds || seconds <= endSeconds;
            }
        }

        public TimeRange(String startTimeText, String endTimeText) {
            this.startText = startTimeText;
            this.endText = endTimeText;
            this.startSeconds = parseSeconds(startTimeText);
            this.endSeconds = parseSeconds(endTimeText);
            // For 22:00–02:00 the length is 7200 + (86400 − 79200) = 14400. Equal start and end
            // give a full day, 86400.
            if (this.endSeconds > this.startSeconds) {
                this.lengthSeconds = this.endSeconds - this.startSeconds;
            } else {
                this.lengthSeconds = this.endSeconds + (TimeUnit.HOURS.toSeconds(24) - this.startSeconds);
            }
        }
    }

    public static class DateTimeRange {
        public final long start;
        public final long end;

        public DateTimeRange(DateTimeRangeText text) {
            this.start = DateTimeUtils.parseDateTime(text.start);
            this.end = DateTimeUtils.parseDateTime(text.end);
        }
    }

    public static class Shop {
        public final ShopItem[] heroes;
        public final ShopItem[] units;
        public final ShopItem[] equipments;
        public final ShopCombo[] combos;
        public final HashMap<String, ShopCombo> combosById;
        public final HeroesPackage heroesPackage;
        private String key;

        public Shop(ShopText text) {
            this.heroes = convertItems(text.heroes);
            this.units = convertItems(text.units);
            this.equipments = convertItems(text.equipments);
            this.combos = new ShopCombo[text.combos.length];
            this.combosById = new HashMap<String, ShopCombo>();
            for (int i = 0, len = this.combos.length; i < len; ++i) {
                ShopCombo c = new ShopCombo(text.combos[i]);
                this.combos[i] = c;
                // A repeated lid keeps both combos in the array, but findCombo returns only the
                // later one.
                this.combosById.put(c.lid, c);
            }
            this.heroesPackage = new HeroesPackage(text.heroes_package);
            // This must run after heroes and units are set, because itemKey reads them.
            this.key = CheckHashUtils.reverse3(itemKey());
        }

        /**
         * A null text array throws NullPointerException, because its length is read.
         */
        private static ShopItem[] convertItems(ShopText.ShopItemText[] textItems) {
            final int length = textItems.length;
            ShopItem[] items = new ShopItem[length];
            for (int i = 0; i < length; ++i) {
                items[i] = new ShopItem(textItems[i]);
            }
            return items;
        }

        public void apply() {
            if (this.heroes != null && this.units != null) {
                // convertItems never returns null, so after construction both arrays are always
                // present and the key is always checked.
                CheckHashUtils.verifyReversed(itemKey(), this.key);
            }
        }

        public ShopCombo findCombo(String id) {
            return this.combosById.get(id);
        }

        /**
         * Names are joined without separators, so ["a","bc"] and ["ab","c"] give the same "abc".
         * Equipments and combos are not included.
         */
        public String itemKey() {
            String key = "";
            if (this.heroes != null) {
                for (int i = 0, len = this.heroes.length; i < len; ++i) {
                    key += this.heroes[i].item;
                }

            }
            if (this.units != null) {
                for (int i = 0, len = this.units.length; i < len; ++i) {
                    key += this.units[i].item;
                }

            }
            return key;
        }

        public static class ShopItem {
            public final String item;
            public final float discountPercent;
            public final Condition conditionToUse;

            public ShopItem(ShopText.ShopItemText text) {
                this.item = (String) identity(text.item);
                this.discountPercent = text.discount_percent;
                this.conditionToUse = (text.condition_to_use != null) ? new Condition(text.condition_to_use) : null;
            }
        }

        public static class ShopCombo {
            public final String lid;
            public final String name;
            public final String description;
            public final String[] heroes;
            public final String[] units;
            public final String[] equipments;
            public final float cash;
            public final PriceData price;
            public final Condition conditionToSee;
            public final boolean onlyBuyOnce;
            public final String[] offerAtCampaignLevels;
            public final String[] offerSays;

            public ShopCombo(ShopText.ShopComboText text) {
                this.lid = text.lid.intern();
                this.name = localize(text.name);
                this.description = localize(text.description);
                this.onlyBuyOnce = text.only_buy_once;
                this.heroes = localizeAll(text.heroes);
                this.units = localizeAll(text.units);
                this.equipments = localizeAll(text.equipments);
                this.cash = text.cash;
                this.price = new PriceData(text.price);
                this.conditionToSee = (text.condition_to_see != null) ? new Condition(text.condition_to_see) : null;
                this.offerAtCampaignLevels = localizeAll(text.offer_at_campaign_levels);
                this.offerSays = copyStrings(text.offer_says);
            }
        }

        public static class HeroesPackage {
            public final String lid;
            public final SimpleSecureFloat oldPrice;
            public final SimpleSecureFloat cheapPrice;
            public final SimpleSecureFloat normalPrice;
            public final String startTime;
            public final String endTime;
            public final SimpleSecureInt numHeroesToChoose;
            public final String[] heroesToChoose;

            public HeroesPackage(ShopText.HeroesPackageText text) {
                this.lid = text.lid.intern();
                this.oldPrice = new SimpleSecureFloat(text.old_price);
                this.cheapPrice = new SimpleSecureFloat(text.cheap_price);
                this.normalPrice = new SimpleSecureFloat(text.normal_price);
                this.numHeroesToChoose = new SimpleSecureInt(text.num_heroes_to_choose);
                this.startTime = text.start_time;
                this.endTime = text.end_time;
                // heroes_to_choose and each of its entries must be non-null, because the length is
                // read and every entry is interned.
                this.heroesToChoose = new String[text.heroes_to_choose.length];
                for (int i = 0, len = this.heroesToChoose.length; i < len; ++i) {
                    this.heroesToChoose[i] = text.heroes_to_choose[i].intern();
                }
            }
        }
    }

    public static class AcademyTabs {
        public final AcademyTab[] tabs;
        public AcademyTabs(AcademyText text) {
            this.tabs = new AcademyTab[text.tabs.length];
            for (int i = 0, len = this.tabs.length; i < len; ++i) {
                this.tabs[i] = new AcademyTab(text.tabs[i]);
            }
        }
        public static class AcademyTab {
            public final String name;
            public final String[] inCampaignLevels;
            public final boolean openAtFirst;
            public final String[] list;
            public int payment;
            public String[] haveOneItems;
            public AcademyTab(AcademyText.AcademyTabText text) {
                this.name = localize(text.name);
                this.inCampaignLevels = localizeAll(text.in_campaign_levels_to_see);
                this.openAtFirst = text.open_at_first;
                this.list = localizeAll(text.list);
                this.payment = text.payment;
                this.haveOneItems = localizeAll(text.have_one_items);
            }
        }
    }

    public static class Combination {
        public final String description;
        public final Condition conditionToUse;
        public final HttpConditionRequest httpCondition;
        public final PriceData price;
        public final CombinationComponent[] components;
        private final String[] componentValues;
        private String key;
        public final ItemKind resultKind;
        public final String result;
        public final HashMap<String, Integer> resultForceLevelMap;
        public final HashMap<String, String> moveLevelMap;
        public final float moveLevelRatio;
        public final int startLevelToUseMoveLevelRatio;

        public SecureFloat hashHolder;
        private String priceKey;
        private final String reversedResult;

        public Combination(CombinationDetailsText text) {
            // Normal logic
            this.description = localize(text.description);
            this.conditionToUse = (text.condition_to_use != null) ? new Condition(text.condition_to_use) : null;
            this.httpCondition = (text.http_condition_to_combine != null) ? new HttpConditionRequest(text.http_condition_to_combine) : null;
            this.price = (text.price != null) ? new PriceData(text.price) : null;
            this.components = new CombinationComponent[text.components.length];
            this.componentValues = new String[this.components.length];
            this.key = "";
            for (int i = 0, len = this.components.length; i < len; ++i) {
                this.components[i] = new CombinationComponent(text.components[i]);
                this.componentValues[i] = CheckHashUtils.reverse3(this.components[i].component);
                // Each part is prefixed with a comma, so two components give ",c1,c2", and the
                // constructor then appends ",result" and ",price". buildKey must keep exactly this
                // layout or every check fails.
                this.key += "," + this.componentValues[i];
            }
            this.resultKind = (ItemKind) identity(text.result_kind);
            this.result = (String) identity(text.result);
            this.resultForceLevelMap = text.result_force_level_map;
            this.moveLevelMap = text.move_level_map;
            this.moveLevelRatio = text.move_level_ratio;
            this.startLevelToUseMoveLevelRatio = text.start_level_to_use_move_level_ratio;

            // Custom logic
            this.hashHolder = new SecureFloat(0f);
            // verifyHash reverses this again and compares it with result; for example, "abc" is
            // stored as "cba".
            this.reversedResult = reverse2(this.result);
            this.key += "," + this.reversedResult;
            // buildPriceKey returns null when there is no price. It prints a missing amount as 0,
            // so an absent amount and a zero amount give the same key. For example, gems 5, no
            // gold and tickets 2 give "gem5gold0tickets2".
            this.priceKey = CheckHashUtils.reverse3(buildPriceKey());
            this.key += "," + this.priceKey;
        }


        private String buildPriceKey() {
            if (this.price == null) return null;
            return "gem" + (this.price.gems == null ? 0 : this.price.gems.reveal())
                        + "gold" + (this.price.gold == null ? 0 : this.price.gold.reveal()) + "tickets" + (this.price.tickets == null ? 0 : this.price.tickets.reveal());
        }

        private String reverse2(String str) {
            return new StringBuilder(this.result).reverse().toString();
        }

        /**
         * Exits the game when the rebuilt key or the stored combine hash no longer matches.
         */
        public void checkTampering(String author) {
            // This rebuilds the key from the same pieces, in the same order and with the same
            // separators as the constructor: each component, then the reversed result, then the
            // price key. A change to any component name, the result or a price amount since
            // construction makes it differ from this.key.
            final String key = buildKey();
            boolean isValid = key.equals(this.key);

            boolean isEasyToCrack = true;
            Integer recheckValue = Game.profile.combine_hash.get(author);
            if (recheckValue != null) {
                final int revealedValue = recheckValue.intValue();
                // With no stored hash for this author the recheck is skipped and isEasyToCrack
                // stays true; otherwise the rebuilt key and the key kept from construction must
                // both hash to the stored value.
                isEasyToCrack = (key.hashCode() == revealedValue) && (this.key.hashCode() == revealedValue);
            }
            if (!isValid || !isEasyToCrack) {
                // The flag is saved before System.exit, because nothing after exit runs and an
                // unsaved flag would be lost.
                Game.profile.triedtomodifyinventory = true; // PENALTY
                Game.profileStore.save();
                System.exit(0);
            }
        }

        public void applyComponents() {
            // Component i is checked against the value made from that same component in the
            // constructor, so the two arrays must stay index-aligned. The price is checked last.
            for (int i = 0; i < this.components.length; ++i) {
                CheckHashUtils.verifyReversed(this.components[i].component, this.componentValues[i]);
            }
            applyPrice();
        }

        public void applyPrice() {
            // A combination without a price has no price key, so there is nothing to verify.
            if (this.price != null && this.priceKey != null) {
                CheckHashUtils.verifyReversed(buildPriceKey(), this.priceKey);
            }
        }

        public void verifyHash() {
            final String w_score_calculated = new StringBuilder(this.reversedResult)
                    .reverse().toString();

            // A mismatch saves the penalty flag and then exits, in that order, for the same reason
            // as in checkTampering.
            if(!w_score_calculated.equals(this.result)){
                //This is modified value PENALTY
                Game.profile.triedtomodifyinventory = true;
                Game.profileStore.save();
                System.out.println("acmegames DynamicIndex.checkWithHashedResult ============================== ");
                System.exit(0);
            }
        }

        public String buildKey() {
            String key = "";
            for (int i = 0, len = this.components.length; i < len; ++i) {
                key += "," + CheckHashUtils.reverse3(this.components[i].component);
            }
            key += "," + reverse2(this.result);
            key += "," + CheckHashUtils.reverse3(buildPriceKey());
            return key;
        }

        /**
         * This is the hash of the key built at construction; checkTampering expects combine_hash
         * for the author to equal it.
         */
        public int hash() {
            return this.key.hashCode();
        }

        public static class CombinationComponent {
            public final ItemKind kind;
            public final String component;
            public final SecureInt amount;
            public final SecureInt requiredBorderLevel;
            public SecureInt currentAmount;

            public CombinationComponent(CombinationDetailsText.CombinationComponentText text) {
                this.kind = (ItemKind) identity(text.kind);
                this.component = text.component.intern();
                this.amount = new SecureInt(text.amount.intValue());
                this.requiredBorderLevel = new SecureInt(text.required_border_level.intValue());
                this.currentAmount = new SecureInt(0);
            }
        }

    }

}
