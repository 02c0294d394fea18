package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.DynamicConstantsText;
import com.talvovex.slark.dynamic.model.HomeButtonsShowHideConditionText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.PortableSkillDetailsText;
import com.talvovex.slark.dynamic.model.PriceText;
import com.talvovex.slark.dynamic.model.UnitDetailsText;
import com.talvovex.slark.dynamic.model.UnitText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicIndex {

    /**
     * Built in an instance initializer of an anonymous subclass. The loop interleaves the names as
     * b001, bg001, b002, bg002 … b005, bg005, then b006–b008 are appended, giving 13 names in that
     * order.
     */
    private final ArrayList<String> backgroundNames = new ArrayList<String>() {{
        for (int i = 1; i <= 5; i++) {
            add("b00" + i);
            add("bg00" + i);
        }
        add("b006");
        add("b007");
        add("b008");
    }};

    public final ConstantsData constants;
    public final JsonPathResolver levels;
    public final HomeButtonsIndex homeButtons;
    public final HashMap<String, LevelBackground> backgroundsById;
    public final ArrayList<CampaignLevel> campaignLevels;
    public final ArrayList<OnlineLevel> levelList;
    public final AcademyTabs academy;
    public final HashMap<String, IslandEntry> campaignsByName;
    public final SpecialOfferShop bossConfig;
    public final IapAds iapAds;
    public final CrossPromotion crossPromotion;
    public final Conquer conquer;
    public final DailyRewards dailyRewards;
    public final BuyerDiscount buyerDiscount;

    /**
     * Shared id, name and icon for entries such as units.
     */
    public static class CommonEntry {
        public final String lid;
        public final String name;
        public final ResourcePointer icon;

        /**
         * Each field is optional and stays null when missing from the text. The lid is interned so
         * that equal ids share one String instance.
         */
        public CommonEntry(CommonText text) {
            String lid = text.lid;
            this.lid = lid != null ? lid.intern() : null;

            String name = text.name;
            this.name = name != null ? localize(name) : null;

            String icon = text.icon;
            this.icon = icon != null
                ? loadCharacter(icon)
                : null;
        }
    }

    public static class PriceData {
        public final SecureInt gold;
        public final SecureInt gems;
        public final SecureInt tickets;
        public final SecureInt stella;

        /**
         * Returns a new PriceData and leaves this one unchanged. Each currency is multiplied in
         * int arithmetic, so large values wrap on overflow. Example: gold 100, gems 5, tickets 0
         * scaled by 3 gives 300, 15, 0.
         */
        public PriceData scaled(int scale) {
            return new PriceData(
                gold   .reveal() * scale,
                gems   .reveal() * scale,
                tickets.reveal() * scale,
                stella .reveal() * scale
            );
        }

        public PriceData(int gold, int gems, int tickets, int stella) {
            this.gold    = new SecureInt(gold);
            this.gems    = new SecureInt(gems);
            this.tickets = new SecureInt(tickets);
            this.stella  = new SecureInt(stella);
        }

        /**
         * Unlisted currencies default to 0.
         */
        public PriceData(int gold, int gems, int tickets) {
            this(gold, gems, tickets, 0);
        }

        public PriceData(int gold, int gems) {
            this(gold, gems, 0);
        }

        /**
         * A null text ends the process. Each amount is unboxed with intValue(), so a null amount
         * throws NullPointerException.
         */
        public PriceData(PriceText text) {
            if (text == null) {
                System.out.println("talvovex DynamicIndex.PriceData ============================== ");
                System.exit(0);
            }
            this.gold    = new SecureInt(text.gold.intValue());
            this.gems    = new SecureInt(text.gems.intValue());
            this.tickets = new SecureInt(text.tickets.intValue());
            this.stella  = new SecureInt(text.stella.intValue());
        }
    }

    public static class ConstantsData {
        public final int firstGold;
        public final int firstGems;
        public final int firstTickets;
        public final int firstUnitSlots;
        public final int firstEquipmentSlots;
        public final String[] firstHero;
        public final String[] firstUnits;
        public final String[] firstEquipments;
        public final HashMap<String, Integer> firstUpgradeMap;
        public final HashMap<String, Integer> firstCosmeticUseCountMap;
        public final int firstMatchMakingRating;
        public final SecureFloat gemsToGoldRatio;
        public final SecureFloat gemsToTicketsRatio;
        public final SecureFloat gemsToAdPointRatio;
        public final SecureFloat gemsToGuildPointRatio;
        public final SecureFloat gemsToPvPointRatio;
        public final SecureFloat gemsToGaPointRatio;
        public final SecureFloat equipmentSellRatio;
        public final SecureFloat unitSellRatio;
        public final SecureFloat heroSellRatio;
        public final PriceData[] unitSlotPrices;
        public final PriceData[] equipmentSlotPrices;
        public final String winCampaignLevelToJoinOnline;
        public final String winCampaignLevelToBetGems;
        public final float betGemsCooldownPerGem;
        public final float campaignAutoFightWinRatioWhenBalance;
        public final float campaignAutoFightMultipleHeroesFactor;
        public final float campaignAutoFightDifferentWinRatio;
        public final float campaignAutoFightMinDuration;
        public final float campaignAutoFightMaxDuration;
        public final int onlineBotsToShow;
        public final int adAttackerHeroAddSpeed;
        public final int adAttackerHeroAddAttackSpeed;
        public final int adDefenderHeroAddSpeed;
        public final int adDefenderHeroAddAttackSpeed;
        public final SecureFloat gemsCraftingReceiveGemsRatio;
        public final SecureInt   gemsCraftingDurationBase;
        public final SecureFloat gemsCraftingDurationByEquipmentsAmountFactor;
        public final SecureFloat gemsCraftingDurationByReceivedGemsFactor;
        public final SecureInt   gemsCraftingDurationMax;
        public final SecureFloat gemsCraftingReceiveGemsDurationRatio;
        public final SecureInt   gemsCraftingGoldPriceBase;
        public final SecureFloat gemsCraftingGoldPriceByReceiveGemsFactor;
        public final SecureInt   gemsCraftingMaxSlots;
        public final SecureFloat ticketsCraftingReceiveTicketsRatio;
        public final SecureInt   ticketsCraftingDurationBase;
        public final SecureFloat ticketsCraftingDurationByEquipmentsAmountFactor;
        public final SecureFloat ticketsCraftingDurationByReceivedTicketsFactor;
        public final SecureInt   ticketsCraftingDurationMax;
        public final SecureFloat ticketsCraftingReceiveTicketsDurationRatio;
        public final SecureInt   ticketsCraftingGoldPriceBase;
        public final SecureFloat ticketsCraftingGoldPriceByReceiveTicketsFactor;
        public final SecureInt   ticketsCraftingMaxSlots;
        public final float boughtGoldToCashFactor;
        public final float boughtGemsToCashFactor;
        public final boolean allowToSellHero;
        public final float pingCooldown;
        public final int bossPartyHeroAddSpeed;
        public final int bossPartyHeroAddAttackSpeed;
        public final SimpleSecureInt bossPartyKeysConvertedFromAllowedEquipment;

        /**
         * Most ratios and crafting values are unboxed via floatValue() or intValue(), so each must
         * be present in the text or construction throws. The two maps are stored as the same
         * instances the text holds.
         */
        public ConstantsData(Json json, DynamicConstantsText text) {
            this.firstGold                      = text.player_first_gold                  ;
            this.firstGems                      = text.player_first_gems                  ;
            this.firstTickets                   = text.player_first_tickets               ;
            this.firstUnitSlots                 = text.player_first_unit_slots            ;
            this.firstEquipmentSlots            = text.player_first_equipment_slots       ;
            this.firstHero                      = localizeAll((String[]) unwrap(text.player_first_hero          ));
            this.firstUnits                     = localizeAll((String[]) unwrap(text.player_first_units         ));
            this.firstEquipments                = localizeAll((String[]) unwrap(text.player_first_equipments    ));
            this.firstUpgradeMap                = text.player_first_upgrade_map           ;
            this.firstCosmeticUseCountMap       = text.player_first_cosmetic_use_count_map;
            this.firstMatchMakingRating         = text.player_first_match_making_rating   ;
            this.gemsToGoldRatio                = new SecureFloat(text.gems_to_gold_ratio.floatValue());
            this.gemsToTicketsRatio             = new SecureFloat(text.gems_to_tickets_ratio.floatValue());
            this.gemsToAdPointRatio             = new SecureFloat(text.gems_to_ad_point_ratio.floatValue());
            this.gemsToGuildPointRatio          = new SecureFloat(text.gems_to_guild_point_ratio.floatValue());
            this.gemsToPvPointRatio             = new SecureFloat(text.gems_to_pv_point_ratio.floatValue());
            this.gemsToGaPointRatio             = new SecureFloat(text.gems_to_ga_point_ratio.floatValue());
            this.equipmentSellRatio             = new SecureFloat(text.equipment_sell_ratio.floatValue());
            this.unitSellRatio                  = new SecureFloat(text.unit_sell_ratio.floatValue());
            this.heroSellRatio                  = new SecureFloat(text.hero_sell_ratio.floatValue());
            // One PriceData per text entry, in the same index order. A null entry ends the process
            // through the PriceData constructor.
            this.unitSlotPrices                 = new PriceData[text.unit_slot_prices.length];
            for (int i = 0, l = unitSlotPrices.length; i < l; i++) {
                this.unitSlotPrices[i]          = new PriceData(text.unit_slot_prices[i]);
            }
            this.equipmentSlotPrices            = new PriceData[text.equipment_slot_prices.length];
            for (int i = 0, l = equipmentSlotPrices.length; i < l; i++) {
                this.equipmentSlotPrices[i]     = new PriceData(text.equipment_slot_prices[i]);
            }
            // Optional: stays null when absent.
            this.winCampaignLevelToJoinOnline   = text.win_campaign_level_to_join_online != null
                ? text.win_campaign_level_to_join_online.intern()
                : null;
            // Required: intern() on a missing value throws NullPointerException.
            this.winCampaignLevelToBetGems      = text.win_campaign_level_to_bet_gems.intern();
            this.betGemsCooldownPerGem          = text.bet_gems_cooldown_per_gem;
            this.campaignAutoFightWinRatioWhenBalance = text.campaign_auto_fight_win_ratio_when_balance;
            this.campaignAutoFightMultipleHeroesFactor = text.campaign_auto_fight_multiple_heroes_factor;
            this.campaignAutoFightDifferentWinRatio= text.campaign_auto_fight_different_win_ratio;
            this.campaignAutoFightMinDuration    = text.campaign_auto_fight_min_duration;
            this.campaignAutoFightMaxDuration    = text.campaign_auto_fight_max_duration;
            this.onlineBotsToShow               = text.online_bots_to_show;
            this.adAttackerHeroAddSpeed         = text.ad_attacker_hero_add_speed;
            this.adAttackerHeroAddAttackSpeed   = text.ad_attacker_hero_add_attack_speed;
            this.adDefenderHeroAddSpeed         = text.ad_defender_hero_add_speed;
            this.adDefenderHeroAddAttackSpeed   = text.ad_defender_hero_add_attack_speed;
            this.gemsCraftingReceiveGemsRatio               = new SecureFloat(text.gems_crafting_receive_gems_ratio.floatValue());
            this.gemsCraftingDurationBase                   = new SecureInt(  text.gems_crafting_duration_base.intValue());
            this.gemsCraftingDurationByEquipmentsAmountFactor = new SecureFloat(text.gems_crafting_duration_by_equipments_amount_factor.floatValue());
            this.gemsCraftingDurationByReceivedGemsFactor   = new SecureFloat(text.gems_crafting_duration_by_received_gems_factor.floatValue());
            this.gemsCraftingDurationMax                    = new SecureInt(  text.gems_crafting_duration_max.intValue());
            this.gemsCraftingReceiveGemsDurationRatio       = new SecureFloat(text.gems_crafting_receive_gems_duration_ratio.floatValue());
            this.gemsCraftingGoldPriceBase                  = new SecureInt(  text.gems_crafting_gold_price_base.intValue());
            this.gemsCraftingGoldPriceByReceiveGemsFactor   = new SecureFloat(text.gems_crafting_gold_price_by_receive_gems_factor.floatValue());
            this.gemsCraftingMaxSlots                       = new SecureInt(  text.gems_crafting_max_slots.intValue());
            this.ticketsCraftingReceiveTicketsRatio               = new SecureFloat(text.tickets_crafting_receive_tickets_ratio.floatValue());
            this.ticketsCraftingDurationBase                   = new SecureInt(  text.tickets_crafting_duration_base.intValue());
            this.ticketsCraftingDurationByEquipmentsAmountFactor = new SecureFloat(text.tickets_crafting_duration_by_equipments_amount_factor.floatValue());
            this.ticketsCraftingDurationByReceivedTicketsFactor   = new SecureFloat(text.tickets_crafting_duration_by_received_tickets_factor.floatValue());
            this.ticketsCraftingDurationMax                    = new SecureInt(  text.tickets_crafting_duration_max.intValue());
            this.ticketsCraftingReceiveTicketsDurationRatio       = new SecureFloat(text.tickets_crafting_receive_tickets_duration_ratio.floatValue());
            this.ticketsCraftingGoldPriceBase                  = new SecureInt(  text.tickets_crafting_gold_price_base.intValue());
            this.ticketsCraftingGoldPriceByReceiveTicketsFactor   = new SecureFloat(text.tickets_crafting_gold_price_by_receive_tickets_factor.floatValue());
            this.ticketsCraftingMaxSlots                       = new SecureInt(  text.tickets_crafting_max_slots.intValue());
            this.boughtGoldToCashFactor                        = text.bought_gold_to_cash_factor;
            this.boughtGemsToCashFactor                        = text.bought_gems_to_cash_factor;
            this.allowToSellHero                               = text.allow_to_sell_hero;
            this.pingCooldown                                  = text.ping_cooldown;

            this.bossPartyHeroAddSpeed                         = text.boss_party_hero_add_speed;
            this.bossPartyHeroAddAttackSpeed                   = text.boss_party_hero_add_attack_speed;
            // Stored in SimpleSecureInt rather than SecureInt, unlike the crafting values above.
            this.bossPartyKeysConvertedFromAllowedEquipment    = new SimpleSecureInt(text.boss_party_keys_converted_from_allowed_equipment);
        }
    }

    public static class HomeButtonsIndex {
        public final ButtonCondition campaign;
        public final ButtonCondition bossParty;
        public final ButtonCondition weeklyDungeon;
        public final ButtonCondition superBosses;
        public final ButtonCondition battleArena;
        public final ButtonCondition attackDefend;
        public final ButtonCondition academy;
        public final ButtonCondition shop;
        public final ButtonCondition gacha;
        public final ButtonCondition conquer;
        public final ButtonCondition gemsCrafting;
        public final ButtonCondition ticketsCrafting;
        public final ButtonCondition globalDailyQuest;
        public final ButtonCondition dailyReward;
        public final ButtonCondition news;
        public final ButtonCondition guild;
        public final ButtonCondition pv;
        public final ButtonCondition auctionHouse;

        public HomeButtonsIndex(HomeButtonsShowHideConditionText json) {
            campaign        = new ButtonCondition(json.campaign_button);
            bossParty       = new ButtonCondition(json.boss_party_button);
            weeklyDungeon   = new ButtonCondition(json.weekly_dungeon_button);
            superBosses     = new ButtonCondition(json.super_bosses_button);
            battleArena     = new ButtonCondition(json.battle_arena_button);
            attackDefend    = new ButtonCondition(json.attack_defend_button);
            academy         = new ButtonCondition(json.academy_button);
            shop            = new ButtonCondition(json.shop_button);
            gacha           = new ButtonCondition(json.gacha_button);
            conquer         = new ButtonCondition(json.conquer_button);
            gemsCrafting    = new ButtonCondition(json.gems_crafting_button);
            ticketsCrafting = new ButtonCondition(json.tickets_crafting_button);
            globalDailyQuest= new ButtonCondition(json.global_daily_quest_button);
            dailyReward     = new ButtonCondition(json.daily_reward_button);
            news            = new ButtonCondition(json.news_button);
            guild           = new ButtonCondition(json.guild_button);
            pv              = new ButtonCondition(json.pv_button);
            auctionHouse    = new ButtonCondition(json.auction_house_button);
        }

        public static class ButtonCondition {
            public final String showAfterWinLevel;
            public final String hideAfterWinLevel;

            /**
             * A missing condition object or missing field leaves that level null, which means no
             * restriction from it.
             */
            public ButtonCondition(HomeButtonsShowHideConditionText.HomeButtonShowHideConditionText json) {
                this.showAfterWinLevel  = json != null && json.show_after_win_campaign_level != null
                    ? json.show_after_win_campaign_level.intern()
                    : null;
                this.hideAfterWinLevel  = json != null && json.hide_after_win_campaign_level != null
                    ? json.hide_after_win_campaign_level.intern()
                    : null;
            }

            /**
             * Reads Game.profile without a null check, so it may be called with a hide level set
             * only once a profile exists.
             */
            public boolean isHiddenByWin() {
                if (hideAfterWinLevel != null && Game.profile.getCampaignUserData(hideAfterWinLevel).win) return true;
                return false;
            }

            /**
             * With no profile this reports false, which matches isVisible treating the button as
             * shown.
             */
            public boolean isNotYetShown() {
                if (Game.profile == null) return false;
                if (showAfterWinLevel != null && !Game.profile.getCampaignUserData(showAfterWinLevel).win) return true;
                return false;
            }

            /**
             * Visible only when the show level, if set, is won and the hide level, if set, is not
             * won. For example, show "a" won and hide "b" won gives hidden. With no profile, every
             * button is visible.
             */
            public boolean isVisible() {
                if (Game.profile == null) return true;
                if (showAfterWinLevel != null && !Game.profile.getCampaignUserData(showAfterWinLevel).win) return false;
                if (hideAfterWinLevel != null && Game.profile.getCampaignUserData(hideAfterWinLevel).win) return false;
                return true;
            }

        }
    }

    public static class LevelBase {
        public final String lid;
        public final String name;
        public final ResourcePointer ingameDetails;

        /**
         * lid and name are required here; a null lid throws on intern().
         */
        public LevelBase(LevelText text, ResourcePointer ingameDetails) {
            this.lid = text.lid.intern();
            this.name = localize(text.name);
            this.ingameDetails = ingameDetails;
        }
    }

    public static class AiHero {
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        /**
         * hero is required; a null value throws on intern().
         */
        public AiHero(AiHeroText text) {
            this.hero = text.hero.intern();
            this.aiType = text.ai_type;
            this.aiLevel = text.ai_level;
            this.spawnDeltaX = text.spawn_delta_x;
        }
    }

    public static class BossLevel extends LevelBase {
        public final BossLevelDetails details;

        /**
         * Unlike UnitData, the boss details file is read and parsed right away, during
         * construction.
         */
        public BossLevel(FileHandleResolver resolver, Json json, LevelText levelText) {
            super(levelText, new ResourcePointer(CampaignLevelInGame.class, levelText.ingame_details, false));
            this.details = new BossLevelDetails(json, json.fromJson(BossLevelDetailsText.class, resolver.resolve(levelText.details)));
        }
    }

    public static class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;
        public final boolean dropAtMostOne;
        public final Drop[] drops;

        /**
         * description and reward are always built from the text, so their own constructors get
         * whatever the text holds, null included.
         */
        public BossLevelDetails(Json json, BossLevelDetailsText bossLevelDetailsText) {
            this.description = new LevelDescription(bossLevelDetailsText.description);
            this.reward = new Reward(bossLevelDetailsText.reward);
            this.dropAtMostOne = bossLevelDetailsText.drop_at_most_one;

            // A missing drops list stays null rather than becoming an empty array, so readers must
            // check for null. An empty list gives an empty array.
            this.drops = bossLevelDetailsText.drops != null ?
                new Drop[bossLevelDetailsText.drops.length] : null;

            // Add drops
            if (this.drops != null) {
                for (int i = 0, l = this.drops.length; i < l; i++) {
                    this.drops[i] = new Drop(bossLevelDetailsText.drops[i]);
                }
            }
        }
    }

    public static class AcademyTabs {
        public final AcademyTab[] tabs;

        /**
         * tabs must be present in the text. Order is kept, so tab index i matches text.tabs[i].
         */
        public AcademyTabs(AcademyText text) {
            tabs = new AcademyTab[text.tabs.length];
            for (int i = 0, l = tabs.length; i < l; i++) {
                tabs[i] = new AcademyTab(text.tabs[i]);
            }
        }

        public static class AcademyTab {
            public final String name;
            public final String[] inCampaignLevels;
            public final boolean openAtFirst;
            public final String[] list;
            /**
             * payment and haveOneItems are left non-final, so they can be changed after loading.
             */
            public       int  payment;
            public       String[]  haveOneItems;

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

    public static class UnitData extends CommonEntry implements DynamicToggle, Refreshable {

        public UnitData(FileHandleResolver resolver, Json json, UnitText text) {
            super(text);
            // The details path wins when both paths are present. The choice fixes "portable" for
            // the life of the object, and only the matching getter may be called afterwards.
            if (text.details != null) {
                this.entity = new ResourcePointer(ComponentCollectingPrototype.class, text.entity, null, false);
                this.detailsPath = text.details;
                this.portable = false;
            } else if (text.portable_skill_details != null) {
                this.entity = null;
                this.portable = true;
                this.portableSkillDetailsPath = text.portable_skill_details;
            } else {
                // With neither path present, the process ends here.
                System.out.println("talvovex DynamicIndex.UnitData ============================== ");
                System.exit(0);
                // These assignments never run after exit. They are there only because Java
                // requires every final field to be assigned on every branch.
                this.entity = null;
                this.portable = false;
            }
            // Held until the first details load, which clears them.
            this.resolver = resolver;
            this.json = json;
        }

        public final ResourcePointer entity;
        private String detailsPath;
        private String portableSkillDetailsPath;
        private UnitDetails details;
        private PortableSkill portableSkillDetails;
        public final boolean portable;

        // Kept only until the details are loaded lazily
        private FileHandleResolver resolver;
        private Json json;

        /**
         * Always false for unit entries, whatever their data says.
         */
        @Override
        public boolean isEnabled() {
            return false;
        }

        /**
         * Forces the lazy load of whichever details this entry owns. Once it has run, later
         * getters do no file work.
         */
        @Override
        public void refresh() {
            if (portable) this.getPortableSkillDetails();
            else          this.getDetails();
        }

        /**
         * Reads borderLevel from the loaded details, so the first call can trigger file reading
         * and parsing.
         */
        @Override
        public int getCount() {
            if (portable) return getPortableSkillDetails().borderLevel;
            else          return getDetails().borderLevel;
        }

        /**
         * Loads the details file on first call and caches it, then drops the resolver, json and
         * path, so every later call returns the cached object. Ends the process if this entry is
         * portable.
         */
        public UnitDetails getDetails() {
            if (portable) {
                System.out.println("talvovex DynamicIndex.details ============================== ");
                System.exit(0);
            }
            if (this.details == null) {
                this.details = new UnitDetails(json, json.fromJson(UnitDetailsText.class, resolver.resolve(detailsPath)));
                this.resolver = null;
                this.json = null;
                this.detailsPath = null;
            }
            return this.details;
        }

        /**
         * Portable counterpart of getDetails. The resolver and json are passed into PortableSkill
         * before they are cleared here, so it must take whatever it needs from them during
         * construction.
         */
        public PortableSkill getPortableSkillDetails() {
            if (!portable) {
                System.out.println("talvovex DynamicIndex.PortableSkillDetails ============================== ");
                System.exit(0);
            }
            if (this.portableSkillDetails == null) {
                this.portableSkillDetails = new PortableSkill(this, resolver, json, json.fromJson(PortableSkillDetailsText.class, resolver.resolve(portableSkillDetailsPath)));
                this.resolver = null;
                this.json = null;
                this.detailsPath = null;
            }
            return this.portableSkillDetails;
        }

    }

}
