package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.CosmeticDetailsText;
import com.talvovex.slark.dynamic.model.CosmeticShopText;
import com.talvovex.slark.dynamic.model.CosmeticText;
import com.talvovex.slark.dynamic.model.DiscountText;
import com.talvovex.slark.dynamic.model.GuildText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateTimeUtils;
import com.talvovex.slark.utils.ItemGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicIndex {

    public final ConstantsData constants;
    public final DynamicData data;
    public final HomeButtonsIndex homeButtons;
    public final HashMap<String, Hero> heroesByLid;
    public final ArrayList<Hero> heroes;
    public final HashMap<Integer, ItemGroup<String>> heroLidsByGroup;
    public final HashMap<String, UnitData> unitsByLid;
    public final ArrayList<UnitData> units;
    public final HashMap<Integer, ItemGroup<String>> unitLidsByGroup;
    public final HashMap<String, Equipment> equipmentsByLid;
    public final ArrayList<Equipment> equipments;
    public final HashMap<String, LevelBackground> levelBackgroundsByLid;
    public final ArrayList<CampaignLevel> campaignLevels;
    public final HashMap<String, CampaignLevel> campaignLevelsByLid;
    public final HashMap<String, BossLevel> bossLevelsByLid;
    public final ArrayList<CampaignMap> campaignMaps;
    public final ArrayList<CampaignMapPointer> campaignMapPointers;
    public final HashMap<String, CampaignMapPointer> campaignMapPointersByLid;
    public final HashMap<String, CampaignMap> campaignMapsByLid;
    public final CampaignSuggestMap campaignSuggestMap;
    public final ArrayList<OnlineLevel> onlineLevels;
    public final AcademyTabs academyTabs;
    public final HashMap<String, IslandEntry> islandsByLid;
    public final IapAds iapAds;
    public final CrossPromotion crossPromotion;
    public final DailyRewards dailyRewards;
    public final DailyQuest dailyQuest;
    public final Shop shop;
    public final CashShop cashShop;
    public final SpecialOfferShop specialOfferShop;
    public final Conquer conquer;
    public final AttackDefend attackDefend;
    public final AttackDefend attackDefendEvent;
    public final String label;

    // ///////////////////////////////////////////////////////////////
    // ////////////////// CAMPAIGN BOSS LEVEL ///////////////////////
    // ///////////////////////////////////////////////////////////////
    static public class BossLevel extends LevelBase {

        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver resolver, Json json,
                         LevelText text) {
            super(text, new ResourcePointer(CampaignLevelInGame.class,
                    text.ingame_details, false));
            // Boss details are parsed from the file named by text.details at construction, while
            // the in-game details are only referenced through a pointer.
            details = new BossLevelDetails(
                    json, json.fromJson(BossLevelDetailsText.class,
                                        resolver.resolve(text.details)));
        }

    }

    static public class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;

        public final boolean dropAtMostOne;
        public final Drop[] drops;

        public BossLevelDetails(Json json,
                                BossLevelDetailsText text) {
            description = new LevelDescription(text.description);
            reward = new Reward(text.reward);

            dropAtMostOne = text.drop_at_most_one;
            // A missing drops list stays null, and an empty one becomes an empty array, so callers
            // must tell the two apart.
            drops = text.drops != null ? new Drop[text.drops.length] : null;
            if (drops != null) {
                for (int i = 0, n = drops.length; i < n; ++i) {
                    drops[i] = new Drop(text.drops[i]);
                }
            }
        }
    }

    /**
     * Common part of campaign and boss levels. text.lid must be non-null.
     */
    static public class LevelBase {
        public final String lid, name;

        public final ResourcePointer ingameDetails;

        public LevelBase(LevelText text,
                         ResourcePointer ingameDetailsPointer) {
            // Interned so that equal lids read from different files share one String instance.
            this.lid = text.lid.intern();
            this.name = localize(text.name);

            this.ingameDetails = ingameDetailsPointer;
        }
    }

    // ///////////////////////////////////////////////////////////////
    // /////////////////////// CAMPAIGN UTILS ////////////////////////
    // ///////////////////////////////////////////////////////////////
    static public class AiHero {
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText text) {
            hero = text.hero.intern();
            aiType = text.ai_type;
            aiLevel = text.ai_level;
            spawnDeltaX = text.spawn_delta_x;
        }
    }

    static public class CampaignTalk {
        public final String who;
        public final int side;
        public final String say;

        public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText text) {
            who = text.who.intern();
            side = text.side;
            say = localize(text.say);
        }
    }

    // ///////////////////////////////////////////////////////////////
    // ///////////////////// COMMON INTERFACE ////////////////////////
    // ///////////////////////////////////////////////////////////////
    static public class CommonEntry {
        public final String lid;
        public final String name;
        public final ResourcePointer icon;

        public CommonEntry(CommonText text) {
            // Every field of a CommonText is optional; a missing value leaves the matching field
            // null instead of failing.
            lid  = (text.lid  != null) ? text.lid.intern() : null;
            name = (text.name != null) ? localize(text.name) : null;
            icon = (text.icon != null) ? loadCharacter(text.icon) : null;
        }
    }

    static public class AcademyTabs {
        public final AcademyTab[] tabs;

        public AcademyTabs(AcademyText text) {
            // text.tabs must be present; a missing tabs list throws here.
            tabs = new AcademyTab[text.tabs.length];
            for (int i = 0, n = tabs.length; i < n; ++i) {
                tabs[i] = new AcademyTab(text.tabs[i]);
            }
        }

        static public class AcademyTab {
            public final String name;
            public final String[] inCampaignLevels;
            public final boolean openAtFirst;
            public final String[] list;
            public int payment;
            public String[] haveOneItems;

            public AcademyTab(AcademyText.AcademyTabText text) {
                name = localize(text.name);
                inCampaignLevels = localizeAll(text.in_campaign_levels_to_see);
                openAtFirst = text.open_at_first;
                list = localizeAll(text.list);
                payment = text.payment;
                haveOneItems = localizeAll(text.have_one_items);
            }
        }

    }

    static public class Guild {

        public final ResourcePointer[] iconResources;

        public final GuildBossKeysPack[] keysPacks;

        public final PriceData createGuildFee;

        public final SecureInt donateHeroLevelBorder;
        public final SecureInt heroCooldownTime;

        public final GuildBossLevel[] bossLevels;
        public final HashMap<String, GuildBoss> bossesById;
        public final ArrayList<GuildBoss> bossList;

        public final SimpleSecureInt[] keysRegen;
        public final float autoRefreshInterval;

        public final GuildShop shop;

        public final SecureInt[] top10RankingRewardPoints;

        public final SecureInt guildWarWinPoint;

        public Guild(GuildText text) {
            // icons_path, keys_packs, boss_level and boss_list must all be present, since their
            // lengths are read without null checks.
            iconResources = new ResourcePointer[text.icons_path.length];
            keysPacks = new GuildBossKeysPack[text.keys_packs.length];
            for (int i = 0, n = keysPacks.length; i < n; ++i) {
                keysPacks[i] = new GuildBossKeysPack(text.keys_packs[i]);
            }
            for (int i = 0, n = text.icons_path.length; i < n; ++i) {
                iconResources[i] = loadCharacter(text.icons_path[i]);
            }
            createGuildFee = new PriceData(text.create_guild_fee);
            donateHeroLevelBorder = new SecureInt(
                    text.donate_hero_level_border);
            // Holds seconds, as read from hero_cooldown_time_in_seconds.
            heroCooldownTime = new SecureInt(
                    text.hero_cooldown_time_in_seconds);

            bossLevels = new GuildBossLevel[text.boss_level.length];
            for (int i = 0, n = text.boss_level.length; i < n; ++i) {
                bossLevels[i] = new GuildBossLevel(text.boss_level[i]);
            }

            bossesById = new HashMap<String, GuildBoss>();
            bossList = new ArrayList<GuildBoss>();
            for (int i = 0, n = text.boss_list.length; i < n; ++i) {
                GuildBoss boss = new GuildBoss(text.boss_list[i]);
                // Keyed by the text lid. A duplicate lid replaces the earlier boss in the map, but
                // both bosses stay in bossList.
                bossesById.put(text.boss_list[i].lid, boss);
                bossList.add(boss);
            }

            // Exactly two values are read, so keys_regen_each_x_hours needs at least two entries;
            // any further entries are ignored.
            keysRegen = new SimpleSecureInt[2];
            keysRegen[0] = new SimpleSecureInt(text.keys_regen_each_x_hours[0]);
            keysRegen[1] = new SimpleSecureInt(text.keys_regen_each_x_hours[1]);

            shop = new GuildShop(text.shop);

            // Kept as a plain float, unlike the other numeric guild values.
            this.autoRefreshInterval = text.auto_refresh_request_list_interval;

            // This list is optional; when it is absent, top10RankingRewardPoints stays null and is
            // not an empty array.
            if (text.top_10_guild_ranking_reward_point != null) {
                top10RankingRewardPoints = new SecureInt[text.top_10_guild_ranking_reward_point.length];
                for (int i = 0; i < top10RankingRewardPoints.length; ++i) {
                    top10RankingRewardPoints[i] = new SecureInt(text.top_10_guild_ranking_reward_point[i]);
                }
            } else {
                top10RankingRewardPoints = null;
            }

            guildWarWinPoint = new SecureInt(text.guild_war_winpoint);
        }

        /**
         * Linear scan that returns the first pack whose lid matches, or null when none does. lid
         * must be non-null, because equals is called on it.
         */
        public GuildBossKeysPack findKeysPack(String lid) {

            for (int i = 0; i < keysPacks.length; ++i) {
                if (lid.equals(keysPacks[i].lid)) {
                    return keysPacks[i];
                }
            }

            return null;
        }

        static public class GuildBossLevel {
            public final SimpleSecureInt[] winPoints;
            public final SecureInt escapeTime;
            public final SecureFloat rate;

            GuildBossLevel(GuildText.GuildBossLevelText text) {
                winPoints = new SimpleSecureInt[text.win_point.length];
                for (int i = 0; i < winPoints.length; ++i) {
                    winPoints[i] = new SimpleSecureInt(text.win_point[i]);
                }
                // Holds seconds, as read from escape_time_in_seconds.
                escapeTime  = new SecureInt(text.escape_time_in_seconds);
                rate        = new SecureFloat(text.rate);
            }
        }

        static public class GuildBoss {
            public final String lid;
            public final SecureFloat rate;
            public final String level;

            GuildBoss(GuildText.GuildBossText text) {
                lid         = text.lid;
                rate        = new SecureFloat(text.rate);
                level       = text.level;
            }
        }

        static public class GuildBossKeysPack {
            public final String lid;
            public final String name;
            public final SecureFloat cash;
            public final SecureInt  value;

            private String serializedKey;

            GuildBossKeysPack(GuildText.GuildBossKeysPackText text) {
                lid = text.lid;
                name = text.name;
                cash = new SecureFloat(text.cash);
                value = new SecureInt(text.value);

                // Save serialized key
                serializedKey = CheckHashUtils.reverse3(serialize());
            }

            public void save() {
                CheckHashUtils.verifyReversed(serialize(),
                                              serializedKey);
            }

            public String serialize() {
                // For lid "k1", cash 1.99 and value 10 this gives "k1,1.99,10". Both the snapshot
                // and the check go through this method, so they always use the same order and
                // separators.
                return lid + "," + cash.reveal() + "," + value.reveal();
            }
        }

        static public class GuildShop extends AttackDefend.AdShop {

            public final HashMap<String, CosmeticGuildShopItem> cosmeticsByLid;

            public GuildShop(GuildText.GuildShopText text) {
                super(text);

                cosmeticsByLid = new HashMap<String, CosmeticGuildShopItem>();
                // Cosmetics are optional. A repeated lid keeps only the last item.
                if (text.cosmetics != null) {
                    for (int i = 0; i < text.cosmetics.length; ++i) {
                        cosmeticsByLid.put(text.cosmetics[i].lid,
                                           new CosmeticGuildShopItem(text.cosmetics[i]));
                    }
                }
            }

        }

        static public class CosmeticGuildShopItem {
            public final String lid;
            public final SecureInt gpoint;
            public final SecureInt useCount;

            public CosmeticGuildShopItem(GuildText.CosmeticGuildShopText text) {
                lid         = text.lid;
                gpoint      = new SecureInt(text.gpoint);
                useCount    = new SecureInt(text.use_count);
            }
        }

    }

    static public class Discount {
        public final ResourcePointer title;
        public final ResourcePointer titleText;
        public final ResourcePointer titleTextVi;

        public final DiscountItem[] items;
        public final HashMap<String, DiscountItem> itemsById;

        public boolean hasItemWithoutHeroes = false;
        public final ArrayList<String> heroesList = new ArrayList<String>();

        public DiscountItem specialEventItem = null;

        public Discount(DiscountText text) {
            title = loadCharacter(text.title);
            titleText = loadCharacter(text.title_text);
            titleTextVi = loadCharacter(text.title_text_vi);
            itemsById = new HashMap<String, DiscountItem>();
            if (text.list != null) {
                items = new DiscountItem[text.list.length];
                for (int i = 0; i < text.list.length; ++i) {
                    DiscountItem item = new DiscountItem(text.list[i]);
                    items[i] = item;
                    itemsById.put(item.lid, item);
                    // Items with a non-empty country list add every entry to heroesList, so
                    // duplicates across items are kept. Any item without entries sets
                    // hasItemWithoutHeroes.
                    if (items[i].countries != null
                            && items[i].countries.size() > 0) {
                        heroesList.addAll(items[i].countries);
                    } else {
                        hasItemWithoutHeroes = true;
                    }
                    // link must be non-null. When several items match, the last one becomes
                    // specialEventItem.
                    if (item.link.contains("special_event_hero_pack")) {
                        this.specialEventItem = item;
                    }
                }
            } else {
                // With no list, items is null while itemsById stays an empty map.
                items = null;
            }
        }

        static public class DiscountItem {
            public final ArrayList<String> countries = new ArrayList<String>();
            public final String link;
            public final ResourcePointer image;
            public final String lid;
            public final String lidFirstTime;
            public final ResourcePointer title;
            public final ResourcePointer titleText;
            public final ResourcePointer heroBackground;
            public final ResourcePointer heroText;
            public final ResourcePointer rewardBackground;
            public final String message;

            public final ResourcePointer bannerTitle;
            public final ResourcePointer bannerTitleVi;
            public final int bannerTitleHAlign;
            public final int bannerTitleVAlign;
            public final int[] bannerTitlePad;

            public final SecureInt gold;
            public final SecureInt gems;
            public final SecureInt bossPartyKeys;
            public final SecureInt bossPartyQuickPass;
            public final String[] heroes;
            public final String payHero;
            public final String[] units;
            public final String[] equips;

            public final SimpleSecureFloat cash;
            public final SimpleSecureFloat cashFirstTime;

            public final long expiredDate;
            public final Boolean ignoreCheckHeroes;

            public final Integer spineSize;

            public final Boolean isHeroesPackage;
            public final SecureInt maxHeroesPerBuy;

            public DiscountItem(DiscountText.DiscountItemText text) {
                if (text.country != null) {
                    for (String heroName : text.country) {
                        countries.add(heroName);
                    }
                }
                link = text.link;
                image = loadCharacter(text.image);
                lid = text.lid;
                lidFirstTime = text.lid_first_time;
                title = text.title != null ? loadCharacter(text.title) : null;
                titleText = text.title_text != null ? loadCharacter(text.title_text) : null;
                heroBackground = text.hero_background != null ? loadCharacter(text.hero_background) : null;
                heroText = text.hero_text != null ? loadCharacter(text.hero_text) : null;
                rewardBackground = text.reward_background != null ? loadCharacter(text.reward_background) : null;

                this.heroes = text.heroes;
                this.payHero = text.pay_hero;
                // equips and units default to empty arrays, but heroes is taken as-is and may be
                // null.
                this.equips = text.equips != null ? localizeAll(text.equips) : new String[0];
                this.units = text.units != null ? localizeAll(text.units) : new String[0];

                this.gold = new SecureInt(text.gold);
                this.gems = new SecureInt(text.gems);
                this.bossPartyKeys = new SecureInt(text.boss_party_keys);
                this.bossPartyQuickPass = new SecureInt(text.boss_party_quick_pass);

                spineSize = text.spine_size;

                expiredDate = DateTimeUtils.parseDateTime(text.expired_date);

                ignoreCheckHeroes = text.ignore_check_has_heroes;

                // cash and cashFirstTime are optional and stay null when the text leaves them out.
                if (text.cash != null) {
                    cash = new SimpleSecureFloat(text.cash);
                } else {
                    cash = null;
                }

                if (text.cash_first_time != null) {
                    cashFirstTime = new SimpleSecureFloat(text.cash_first_time);
                } else {
                    cashFirstTime = null;
                }

                isHeroesPackage = text.is_heroes_package;
                maxHeroesPerBuy = new SecureInt(text.max_heroes_per_buy);

                bannerTitle = text.banner_title_en != null ? loadCharacter(text.banner_title_en) : null;
                bannerTitleVi = text.banner_title_en != null ? loadCharacter(text.banner_title_vi) : null;
                bannerTitleHAlign = text.banner_title_h_align;
                bannerTitleVAlign = text.banner_title_v_align;
                // The pad values are copied into a new array instead of holding on to the text's
                // array.
                if (text.banner_title_pad != null) {
                    bannerTitlePad = new int[text.banner_title_pad.length];
                    for (int i=0; i<text.banner_title_pad.length; ++i) {
                        bannerTitlePad[i] = text.banner_title_pad[i];
                    }
                } else {
                    bannerTitlePad = null;
                }

                message = text.message;
            }
        }
    }

    static public class CosmeticShop {

        public final CosmeticShopItem items[];
        public final HashMap<String, CosmeticShopItem> itemsByLid;
        private String serialized;

        public CosmeticShop(CosmeticShopText text) {
            // text.list must be present. Once construction ends, items is non-null, and every item
            // is also indexed by lid, where a repeated lid keeps the last item.
            this.items = new CosmeticShopItem[text.list.length];
            this.itemsByLid = new HashMap<String, CosmeticShopItem>();

            for (int i = 0; i < text.list.length; ++i) {
                this.items[i] = new CosmeticShopItem(text.list[i]);
                itemsByLid.put(this.items[i].lid, this.items[i]);
            }

            // Snapshot taken only after every item is built. save() compares a fresh serialization
            // against it.
            serialized = CheckHashUtils.reverse3(serialize());
        }

        public void save() {
            if (items == null) return;
            CheckHashUtils.verifyReversed(serialize(), serialized);
        }

        /**
         * Lids are joined with no separator, so lids "a" and "b" give "ab".
         */
        public String serialize() {
            if (items == null) return null;
            String str = "";
            for (int i = 0; i < items.length; ++i) {
                str += items[i].lid;
            }
            return str;
        }

        static public class CosmeticShopItem {
            public final String lid;
            public final String cosmetic;
            public final SimpleSecureInt useCount;
            public final SimpleSecureFloat cash;
            public final PriceData price;

            public CosmeticShopItem(CosmeticShopText.CosmeticShopItemText text) {
                this.lid        = text.lid;
                this.cosmetic   = text.cosmetic;
                this.useCount   = new SimpleSecureInt(text.use_count);
                // cash and price are each optional and stay null when absent.
                this.cash       = text.cash == null ? null : new SimpleSecureFloat(text.cash);
                this.price      = text.price == null ? null : new PriceData(text.price);
            }
        }

    }

    static public class CosmeticDetails {
        public final int     borderLevel;
        public final String  description;
        public final int     deltaZWithOwner;
        public final IncStatsByPercent increaseOwnerStats;
        public final boolean stickToOwner;
        public final CosmeticSkill skill;
        public final float xRatioOnOwnerHitbox;
        public final float yRatioOnOwnerHitbox;

        public CosmeticDetails(FileHandleResolver resolver, Json json, CosmeticDetailsText text) {
            borderLevel = text.border_level;
            description = localize(text.description);
            deltaZWithOwner = text.delta_z_with_owner;
            increaseOwnerStats = new IncStatsByPercent(text.increase_owner_stats_by_percent);
            stickToOwner = text.stick_to_owner;
            // The skill is optional; without one, skill is null.
            if (text.skill != null) {
                skill = new CosmeticSkill(resolver, json, text.skill);
            } else {
                skill = null;
            }
            this.xRatioOnOwnerHitbox = text.x_ratio_on_owner_hitbox;
            this.yRatioOnOwnerHitbox = text.y_ratio_on_owner_hitbox;
        }

        static public class IncStatsByPercent {
            public final SimpleSecureFloat health;
            public final SimpleSecureFloat damage;
            public final SimpleSecureFloat armor;
            public final SimpleSecureFloat attackSpeed;
            public final SimpleSecureFloat criticalChance;

            public IncStatsByPercent(CosmeticDetailsText.CosmeticIncStatsByPercentText text) {
                health          = new SimpleSecureFloat(text.health);
                damage          = new SimpleSecureFloat(text.damage);
                armor           = new SimpleSecureFloat(text.armor);
                attackSpeed     = new SimpleSecureFloat(text.attack_speed);
                criticalChance  = new SimpleSecureFloat(text.critical_chance);
            }
        }

        static public class CosmeticSkill extends Skill {

            public final SkillCondition useOn;

            public CosmeticSkill(FileHandleResolver resolver, Json json, CosmeticDetailsText.CosmeticSkillText text) {
                super(0, resolver, json, text, 1);
                useOn = new SkillCondition(text.use_on);
            }

        }

        static public class SkillCondition {
            public final SimpleSecureFloat eachSeconds;
            public final SimpleSecureFloat ownerHealthPercentLower;

            public SkillCondition(CosmeticDetailsText.SkillConditionText text) {
                // Each condition is optional; an absent condition is null rather than zero.
                eachSeconds = text.each_seconds != null
                        ? new SimpleSecureFloat(text.each_seconds) : null;
                ownerHealthPercentLower = text.once_owner_health_percent_lower_than != null
                        ? new SimpleSecureFloat(text.once_owner_health_percent_lower_than) : null;
            }

        }

    }

    static public class Cosmetic extends CommonEntry implements DynamicToggle {

        public final ResourcePointer prototype;
        public final ResourcePointer prototypeDetails;

        private FileHandleResolver resolver;
        private Json json;

        private String    detailsPath;
        private CosmeticDetails details;

        public Cosmetic(FileHandleResolver resolver, Json json, CosmeticText text) {
            super(text);

            // Both pointers use the entity path. They differ only in resource class and the "::"
            // suffix on the details pointer.
            prototype = new ResourcePointer(ComponentCollectingPrototype.class, text.entity,
                                            null, false);

            prototypeDetails = new ResourcePointer(EntityPrototype.class, text.entity + "::",
                                                   null, false);

            this.resolver    = resolver;
            this.json        = json;

            this.detailsPath = text.details;

            // Load  Details
            if (details == null) {
                // details is always null at this point, so the details file is read during
                // construction. That also clears resolver, json and detailsPath before the
                // constructor returns.
                getDetails();
            }
        }

        @Override
        public int getCount() {
            // The count reported through DynamicToggle is the details' borderLevel.
            return getDetails().borderLevel;
        }

        /**
         * Loads the details once and returns the cached object on every later call.
         */
        public CosmeticDetails getDetails() {
            if (details == null) {
                CosmeticDetailsText detailsText = json.fromJson(CosmeticDetailsText.class,
                                                                resolver.resolve(detailsPath));
                details = new CosmeticDetails(resolver, json, detailsText);

                // Released after the single load. Later calls never reach this branch again,
                // because details is then non-null.
                resolver = null;
                json = null;
                detailsPath = null;
            }

            return details;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

    }

}
