package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelText;
import com.talvovex.slark.dynamic.model.EquipmentDetailsText;
import com.talvovex.slark.dynamic.model.EquipmentKind;
import com.talvovex.slark.dynamic.model.HeroPresenterText;
import com.talvovex.slark.dynamic.model.LevelBackgroundText;
import com.talvovex.slark.dynamic.model.LevelDescriptionText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.PortableSkillDetailsText;
import com.talvovex.slark.dynamic.model.SkillDetailsText;
import com.talvovex.slark.dynamic.model.SkillShooterDetailsText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.AttributeName;
import com.talvovex.slark.ingame.model.DamageType;
import com.talvovex.slark.ingame.model.SkillType;
import com.talvovex.slark.ingame.model.SuggestSituation;
import com.talvovex.slark.ingame.model.SuggestTarget;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the loaded game data. Each nested class turns one parsed text model into ready-to-use
 * values, with defaults, clamps and secure wrappers applied.
 */
public class DynamicIndex {

    public final ConstantsData constants;
    public final JsonPathResolver levels;
    public final XmasDiscount buildings;
    public final HashMap<String, UnitData> unitsById;
    public final HashMap<Integer, Lazy<String>> bossTalks;
    public final HashMap<String, Equipment> effectsById;
    public final HashMap<String, CampaignMapPointer> campaignMapsByLevel;
    public final ArrayList<OnlineLevel> levelList;
    public final ArrayList<IslandEntry> islandList;
    public final HashMap<String, IslandEntry> campaignsByName;
    public final IapAds iapAds;
    public final DailyRewards dailyRewards;
    public final HomeButtons homeButtons;
    public EndlessCampaignConfig currentBoss;

    public static class Equipment2 {

        public String description;
        public final int borderLevel;
        public final PriceData price;
        public final boolean buyable;
        public final PriceData sellPrice;
        public final boolean sellable;
        public final String craftableWhenHeroKey;
        public final float hirePriceRatio;
        public final float buyInAdPointRatio;
        public final EquipmentKind kind;
        public final boolean consumable;
        public final ResourcePointer useSound;
        public final HashMap<String, SecureFloat> incMap;

        private String priceKey;
        private String sellPriceKey;

        private String buildSellPriceKey() {
            if (sellPrice == null) return null;
            StringBuilder sb = new StringBuilder();
            // The key has the form "gem<gems>gold<gold>tickets<tickets>", and a missing amount
            // counts as 0. For example, gems 5, no gold and tickets 2 give "gem5gold0tickets2". It
            // is null when there is no sell price.
            sb
                    .append("gem").append(sellPrice.gems == null ? 0 : sellPrice.gems.reveal())
                    .append("gold").append(sellPrice.gold == null ? 0 : sellPrice.gold.reveal())
                    .append("tickets").append(sellPrice.tickets == null ? 0 : sellPrice.tickets.reveal());
            return sb.toString();
        }

        public void persistPriceKey() {
            // The check runs only when both a price and a remembered key exist. The freshly built
            // key is passed first and the remembered key second.
            if (price != null && priceKey != null) {
                CheckHashUtils.verifyReversed(buildPriceKey(), priceKey);
            }
        }

        public String buildPriceKey() {
            if (price == null) return null;
            StringBuilder sb = new StringBuilder();
            // Same format as the sell key. For example, gems 0, gold 300 and no tickets give
            // "gem0gold300tickets0". Because a missing amount and an amount of 0 write the same
            // digit, they produce the same key.
            sb
                    .append("gem").append(price.gems == null ? 0 : price.gems.reveal())
                    .append("gold").append(price.gold == null ? 0 : price.gold.reveal())
                    .append("tickets").append(price.tickets == null ? 0 : price.tickets.reveal());
            return sb.toString();
        }

        public Equipment2(Equipment e, FileHandleResolver resolver, Json json, EquipmentDetailsText text) {
            description = localize(text.description);
            // Border levels outside 1..8 are pulled to the nearest end. For example, 0 becomes 1
            // and 12 becomes 8.
            borderLevel = MathUtils.clamp(text.border_level, 1, 8);
            price = new PriceData(text.price);
            buyable = text.buyable;
            // Sell price is optional and is null when absent. Price is always built, so
            // buildPriceKey never returns null for an instance made by this constructor.
            sellPrice = (text.sell_price != null) ? new PriceData(text.sell_price) : null;
            sellable = text.sellable;
            // Interned, so equal hero keys share one String instance. A missing key stays null.
            craftableWhenHeroKey = text.craftable_when_have_hero_or_higher_hero != null ?
                    text.craftable_when_have_hero_or_higher_hero.intern() : null;
            hirePriceRatio = text.hire_price_additional_ratio;
            buyInAdPointRatio = text.buy_price_in_ad_point_additional_ratio;
            kind = text.kind;
            consumable = text.consumable;
            useSound = text.use_sound != null ? loadSound(text.use_sound) : null;

            incMap = buildIncMap(text.inc_map);
            // remembered price keys, checked later against the current prices
            this.priceKey = CheckHashUtils.reverse3(buildPriceKey());
            // When the data has no sell_price, sellPrice is null, so this key is null too.
            this.sellPriceKey = CheckHashUtils.reverse3(buildSellPriceKey());
        }
    }

    public static class LevelBackground {

        public final ResourcePointer back;
        public final ResourcePointer front;
        public final float backDy;
        public final float frontDy;

        public LevelBackground(LevelBackgroundText text) {
            back = loadCharacter(text.back);
            front = loadCharacter(text.front);
            backDy = text.back_dy;
            frontDy = text.front_dy;
        }
    }

    public static class AiHero {

        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText text) {
            // The hero name is required. A null value throws when interned.
            hero = text.hero.intern();
            aiType = text.ai_type;
            aiLevel = text.ai_level;
            spawnDeltaX = text.spawn_delta_x;
        }
    }

    public static class LevelDescription {

        public final String title;
        public final String content;

        public LevelDescription(LevelDescriptionText text) {
            title = localize(text.title);
            content = localize(text.content);
        }
    }

    public static class BossLevel extends LevelBase {

        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver resolver, Json json, LevelText text) {
            super(text, new ResourcePointer(CampaignLevelInGame.class, text.ingame_details, false));
            // Unlike campaign levels, boss level details are read and built right away, when the
            // level is constructed.
            details = new BossLevelDetails(json, json.fromJson(BossLevelDetailsText.class, resolver.resolve(text.details)));
        }
    }

    public static class BossLevelDetails {

        public final LevelDescription description;
        public final Reward reward;
        public final boolean dropAtMostOne;
        public final Drop[] drops;

        public BossLevelDetails(Json json, BossLevelDetailsText text) {
            this.description = new LevelDescription(text.description);
            this.reward = new Reward(text.reward);
            this.dropAtMostOne = text.drop_at_most_one;
            // An absent drop list stays null, while an empty list gives an empty array. Callers
            // must handle both cases.
            this.drops = text.drops != null ? new Drop[text.drops.length] : null;
            if (drops != null) {
                for (int i = 0, n = drops.length; i < n; i++) {
                    drops[i] = new Drop(text.drops[i]);
                }
            }
        }
    }

    public static class CampaignLevel extends LevelBase implements Refreshable {

        public final boolean inMainFlow;
        public final int flowIndex;

        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;
        private CampaignLevel2 details;

        public CampaignLevel(FileHandleResolver resolver, int i, Json json, CampaignLevelText text) {
            super(text, new ResourcePointer(CampaignLevelInGame.class, text.ingame_details, false));
            this.inMainFlow = text.in_main_flow;
            // Only levels in the main flow keep their position i. Every other level gets -1, so a
            // flow index of 0 or more means the level is in the main flow.
            this.flowIndex = this.inMainFlow ? i : -1;

            this.resolver = resolver;
            this.json = json;
            this.detailsPath = text.details;
        }

        @Override
        public void refresh() {
            // Refreshing just forces the lazy details load. After the first load, it does nothing
            // more.
            getDetails();
        }

        // details are loaded on first use; the loader references are released afterwards
        public CampaignLevel2 getDetails() {
            if (details == null) {
                details = new CampaignLevel2(json, json.fromJson(CampaignLevelDetailsText.class, resolver.resolve(detailsPath)));
                // Once details are loaded, the loader references are dropped, so no second load
                // can happen. If the load above throws, details stays null and these fields are
                // kept, so the next call tries again.
                resolver = null;
                json = null;
                detailsPath = null;
            }
            return details;
        }
    }

    public static class AcademyTabs {

        public final AcademyTab[] tabs;

        public static class AcademyTab {

            public final String name;
            public final String[] inCampaignLevels;
            public final boolean openAtFirst;
            public final String[] list;
            public int payment;
            public String[] haveOneItems;

            public AcademyTab(AcademyText.AcademyTabText raw) {
                this.name = localize(raw.name);
                this.inCampaignLevels = localizeAll(raw.in_campaign_levels_to_see);
                this.openAtFirst = raw.open_at_first;
                this.list = localizeAll(raw.list);
                this.payment = raw.payment;
                this.haveOneItems = localizeAll(raw.have_one_items);
            }
        }

        public AcademyTabs(AcademyText raw) {
            // The data must contain a tabs array, even an empty one. Without it, reading the
            // length throws.
            tabs = new AcademyTab[raw.tabs.length];
            for (int i = 0, n = tabs.length; i < n; i++) {
                tabs[i] = new AcademyTab(raw.tabs[i]);
            }
        }
    }

    public static class PortableSkill {

        public final String description;
        public final int borderLevel;
        public final SimpleSecureInt foodCost;
        public final PriceData price;
        public final boolean buyable;
        public final PriceData sellPrice;
        public final boolean sellable;
        public final Skill skill;
        public final int skillLevel;
        public final float skillDelay;
        public final ShooterSkill shooter;

        public PortableSkill(UnitData u, FileHandleResolver resolver, Json json, PortableSkillDetailsText text) {
            this.description = localize(text.description);
            // Same 1..8 clamp as for equipment. For example, 9 becomes 8.
            this.borderLevel = MathUtils.clamp(text.border_level, 1, 8);
            this.price = new PriceData(text.price);
            this.buyable = text.buyable;
            this.sellPrice = (text.sell_price != null) ? new PriceData(text.sell_price) : null;
            this.sellable = text.sellable;
            // The food cost is wrapped in a SimpleSecureInt instead of being kept as a plain int.
            this.foodCost = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.food_cost);
            // The shooter is optional and is null when the data has none. Price, by contrast, is
            // always built.
            this.shooter = text.shooter != null ? new ShooterSkill(resolver, json, text.shooter) : null;

            // fill missing fields
            text.skill.lid = u.id + "_ps";
            text.skill.name = u.name;
            text.skill.icon = u.icon.getPath();
            // Skill is built only after the three fields above are written into text.skill,
            // because it reads them from there. Moving this call up would build the skill without
            // them.
            this.skill = new Skill(0, resolver, json, text.skill, text.skill_border_level);

            this.skillLevel = text.skill_level;
            this.skillDelay = text.skill_delay;
        }

        public static class ShooterSkill {

            public final ResourcePointer entity;
            public final float startX;
            public final float startY;
            public final int incZ;
            public final ShooterTransition enter;
            public final ShooterTransition exit;

            public ShooterSkill(FileHandleResolver resolver, Json json, PortableSkillDetailsText.ShooterText text) {
                this.entity = new ResourcePointer(ComponentCollectingPrototype.class, text.entity, null, false);
                this.startX = text.start_x;
                this.startY = text.start_y;
                this.incZ = text.inc_z;
                this.enter = new ShooterTransition(text.enter);
                this.exit = new ShooterTransition(text.exit);
            }
        }

        public static class ShooterTransition {

            public final String play;
            public final int cycles;
            public final float fade;
            public final float duration;
            public final ShooterFlash flash;
            public final ShooterMove move;

            public ShooterTransition(PortableSkillDetailsText.ShooterTransitionText r) {
                this.play = (String) identity(r.play);
                // Any cycle count of 1 or less, including 0 and negatives, becomes 1. For example,
                // 0 becomes 1 and 3 stays 3.
                this.cycles = r.cycles > 1 ? r.cycles : 1;
                this.fade = r.fade;
                this.duration = r.duration;
                this.flash = r.flash != null ? new ShooterFlash(r.flash) : null;
                this.move = r.move != null ? new ShooterMove(r.move) : null;
            }

            public static class ShooterMove {

                public final float amount;
                public final float jump;
                public final boolean autoFlip;

                public ShooterMove(PortableSkillDetailsText.ShooterTransitionText.ShooterTransitionMoveText r) {
                    this.amount = r.amount;
                    this.jump = r.jump;
                    this.autoFlip = r.auto_flip;
                }
            }

            public static class ShooterFlash {

                public ShooterFlash(PortableSkillDetailsText.ShooterTransitionText.ShooterTransitionFlashText r) {
                }
            }
        }
    }

    public static class SkillShooter {

        public final float startX;
        public final float startY;
        public final float lifeTime;
        public final com.talvovex.jarvis.crypto.SimpleSecureInt health;
        public final com.talvovex.jarvis.crypto.SimpleSecureInt armor;
        public final com.talvovex.jarvis.crypto.SimpleSecureFloat speed;
        public final float range;
        public final float attackDelay;
        public final boolean targetEnemy;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;


        public SkillShooter(Json json, SkillShooterDetailsText text) {
            this.startX = text.start_x;
            this.startY = text.start_y;
            this.lifeTime = text.life_time;
            // Health, armor and speed are wrapped in secure number types, while the other stats
            // stay plain.
            this.health = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.health);
            this.armor = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.armor);
            this.speed = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.speed);
            this.range = text.range;
            this.attackDelay = text.attack_delay;
            this.targetEnemy = text.target_enemy;
            this.incLevels = buildIncLevels(text.inc_levels);
        }
    }

    public static class Skill2 {

        public final String description;
        public final int unlockedLevel;
        public final SkillType skillType;
        public final float delayDefault;
        public final SimpleSecureInt manaCost;
        public final SimpleSecureFloat cooldown;
        public final SimpleSecureInt damage;
        public final DamageType damageType;
        public final float damageCycle;
        public final int damageMaxHitCount;
        public final boolean damageToHeroOnly;
        public final SimpleSecureFloat criticalChance;
        public final SimpleSecureFloat lifeStealRatio;
        public final float lifeTime;
        public final boolean fade;
        public final SimpleSecureFloat speed;
        public final CollideModifier collideModifier;
        public final String play;
        public final float playLoopTime;
        public final float startX;
        public final float startY;
        public final float incZ;
        public final HeroPresenter heroPresenter;
        /**
         * The targets are boxed Floats, so null means no target coordinate was given.
         */
        public final Float targetX;
        public final Float targetY;
        public final HeroPresenter.BackColorSubPresenter backColor;
        public final HeroPresenter.ShakeSubPresenter shake;
        public final int maxLevelForPlayer;
        public final HashMap<String, SimpleSecureFloat>[] levelIncrements;

        public final SimpleSecureInt suggestRange;
        public final SuggestTarget suggestTarget;
        public final SuggestSituation suggestSituation;

        public Skill2(Json json, SkillDetailsText text) {
            this.description = localize(text.description);
            // The stored level is one lower than the data value. For example, unlocked_hero_level
            // 3 becomes 2, and a value of 0 becomes -1.
            this.unlockedLevel = text.unlocked_hero_level - 1;
            this.skillType = text.skill_type;
            this.delayDefault = text.delay_default;
            this.manaCost = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.mana_cost);
            this.cooldown = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.cooldown);
            this.damage = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.damage);
            this.damageType = text.damage_type;
            this.damageCycle = text.damage_cycle;
            this.damageMaxHitCount = text.damage_max_hit_count;
            this.damageToHeroOnly = text.damage_to_hero_only;
            this.criticalChance = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.critical_chance);
            this.lifeStealRatio = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.life_steal_ratio);
            this.lifeTime = text.life_time;
            this.fade = text.fade;
            this.speed = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.speed);
            this.collideModifier = text.collide_modifier != null ? new CollideModifier(json, text.collide_modifier) : null;
            this.play = text.play != null ? text.play.intern() : null;
            this.playLoopTime = text.play_loop_time;
            this.startX = text.start_x;
            this.startY = text.start_y;
            this.incZ = text.inc_z;
            // The hero presenter is always built, so hero_presenter must be present in the data.
            this.heroPresenter = new HeroPresenter(text.hero_presenter);
            this.targetX = text.target_x;
            this.targetY = text.target_y;
            // These are the skill's own back-color and shake settings, read from back_color and
            // skill_shake. They are separate from the ones inside heroPresenter.
            this.backColor = text.back_color != null ? new HeroPresenter.BackColorSubPresenter(text.back_color) : null;
            this.shake = text.skill_shake != null ? new HeroPresenter.ShakeSubPresenter(text.skill_shake) : null;
            this.maxLevelForPlayer = text.max_level_for_player;
            this.levelIncrements = buildIncLevels(text.inc_levels);

            // The suggest range is wrapped in a SimpleSecureInt, even though the suggest target
            // and situation are kept as plain values.
            this.suggestRange = new SimpleSecureInt(text.suggest_range);
            this.suggestTarget = text.suggest_target;
            this.suggestSituation = text.suggest_situation;
        }

        public static class HeroPresenter {

            public final SecureFloat attackSpeed;
            public final String play;
            public final float pendingRatio;
            public final NormalPresenter normal;
            public final MoveForwardPresenter moveForward;
            public final YoyoPresenter yoyo;
            public final TeleportToNearestPresenter teleportToNearest;
            public final TeleportForwardPresenter teleportForward;
            public final MultipleShootsPresenter multipleShoots;
            public final MultipleGeneratePresenter multipleGenerate;
            public final AttributeSubPresenter[] attributes;
            public final BackColorSubPresenter backColor;
            public final ShakeSubPresenter shake;
            public final boolean useDefaultAttackSpeed;

            public HeroPresenter(HeroPresenterText text) {
                // If attack_speed is missing from the data, it defaults to 0.
                this.attackSpeed = new SecureFloat(text.attack_speed != null ? text.attack_speed : 0f);
                this.play = text.play != null ? text.play.intern() : null;
                this.pendingRatio = text.pending_ratio;
                this.normal = text.normal != null ? new NormalPresenter(text.normal) : null;
                this.moveForward = text.move_forward != null ? new MoveForwardPresenter(text.move_forward) : null;
                this.yoyo = text.yoyo != null ? new YoyoPresenter(text.yoyo) : null;
                this.teleportToNearest = text.teleport_to_nearest != null ? new TeleportToNearestPresenter(text.teleport_to_nearest) : null;
                this.teleportForward = text.teleport_forward != null ? new TeleportForwardPresenter(text.teleport_forward) : null;
                this.multipleShoots = text.multiple_shoots != null ? new MultipleShootsPresenter(text.multiple_shoots) : null;
                this.multipleGenerate = text.multiple_generate != null ? new MultipleGeneratePresenter(text.multiple_generate) : null;
                // An absent list and an empty list both end up as null, so a non-null attributes
                // array always has at least one entry.
                this.attributes = text.attributes_sub != null && text.attributes_sub.length > 0 ? new AttributeSubPresenter[text.attributes_sub.length] : null;
                if (this.attributes != null) {
                    for (int i = 0, n = this.attributes.length; i < n; i++) {
                        this.attributes[i] = new AttributeSubPresenter(text.attributes_sub[i]);
                    }
                }
                this.backColor = text.back_color_sub != null ? new BackColorSubPresenter(text.back_color_sub) : null;
                this.shake = text.shake_sub != null ? new ShakeSubPresenter(text.shake_sub) : null;
                this.useDefaultAttackSpeed = text.use_default_attack_speed;
            }

            public static class MultipleShootsPresenter {

                public final int count;
                public final float pauseTimeRatio;

                public MultipleShootsPresenter(HeroPresenterText.MultipleShootsPresenterText text) {
                    this.count = text.count;
                    this.pauseTimeRatio = text.pause_time_ratio;
                }
            }

            public static class MultipleGeneratePresenter {

                public final int amount;
                public final float generateDuration;
                public final boolean random;
                public final float randomWidth;
                public final float randomHeight;
                public final float stepX;
                public final float stepY;
                public final boolean mirrorHalf;

                public MultipleGeneratePresenter(HeroPresenterText.MultipleGeneratePresenterText text) {
                    this.amount = text.amount;
                    this.generateDuration = text.generate_duration;
                    this.random = text.random;
                    this.randomWidth = text.random_width;
                    this.randomHeight = text.random_height;
                    this.stepX = text.step_x;
                    this.stepY = text.step_y;
                    this.mirrorHalf = text.mirror_half;
                }
            }

            public static class TeleportForwardPresenter {

                public final float amount;
                public final String play;
                public final float playTimeRatio;
                public final float playPendingRatio;

                public TeleportForwardPresenter(HeroPresenterText.TeleportForwardPresenterText text) {
                    this.amount = text.amount;
                    // The play name is required here. A missing value fails with a
                    // NullPointerException when intern is called.
                    this.play = text.play.intern();
                    this.playTimeRatio = text.play_time_ratio;
                    this.playPendingRatio = text.play_pending_ratio;
                }
            }

            public static class TeleportToNearestPresenter {

                public final float space;
                public final String play;
                public final float playTimeRatio;
                public final float playPendingRatio;

                public TeleportToNearestPresenter(HeroPresenterText.TeleportToNearestPresenterText text) {
                    this.space = text.space;
                    // The play name is required, as in the teleport-forward presenter. A null
                    // value throws when interned.
                    this.play = text.play.intern();
                    this.playTimeRatio = text.play_time_ratio;
                    this.playPendingRatio = text.play_pending_ratio;
                }
            }

            public static class YoyoPresenter {

                public final float pivotX;
                public final float distance;
                public final int count;
                public final Float durationRatio;
                public final String playForward;
                public final String playBackward;
                public final boolean autoFlip;

                public YoyoPresenter(HeroPresenterText.YoyoPresenterText text) {
                    this.pivotX = text.pivot_x;
                    this.distance = text.distance;
                    this.count = text.count;
                    // The ratio is boxed, so null means it was not given in the data, which is
                    // different from 0.
                    this.durationRatio = text.duration_ratio;
                    // Unlike the other presenters, the yoyo play names are neither interned nor
                    // required, so either one may be null.
                    this.playForward = text.play_forward;
                    this.playBackward = text.play_backward;
                    this.autoFlip = text.auto_flip;
                }
            }

            public static class MoveForwardPresenter {

                public final float amount;
                public final float jump;
                public final float durationRatio;
                public final String play;
                public final boolean useSkillAfterMove;

                public MoveForwardPresenter(HeroPresenterText.MoveForwardPresenterText text) {
                    this.amount = text.amount;
                    this.jump = text.jump;
                    this.durationRatio = text.duration_ratio;
                    // The play name is required. A null play makes intern throw.
                    this.play = text.play.intern();
                    this.useSkillAfterMove = text.use_skill_after_move;
                }
            }

            public static class NormalPresenter {

                public NormalPresenter(HeroPresenterText.NormalPresenterText text) {
                }
            }

            public static class AttributeSubPresenter {

                public final AttributeName attributeName;
                public final boolean multiple;
                public final float amount;
                public final float duration;
                public final int count;

                public AttributeSubPresenter(HeroPresenterText.AttributeSubPresenterText text) {
                    this.attributeName = text.attribute_name;
                    this.multiple = text.multiple;
                    this.amount = text.amount;
                    this.duration = text.duration;
                    this.count = text.count;
                }
            }

            public static class BackColorSubPresenter {

                public final float red;
                public final float green;
                public final float blue;
                public final float duration;
                public final float transitionInRatio;
                public final float transitionOutRatio;

                public BackColorSubPresenter(HeroPresenterText.BackColorSubPresenterText text) {
                    this.red = text.r;
                    this.green = text.g;
                    this.blue = text.b;
                    this.duration = text.duration;
                    this.transitionInRatio = text.transition_in_ratio;
                    this.transitionOutRatio = text.transition_out_ratio;
                }
            }

            public static class ShakeSubPresenter {

                public final float force;
                public final float duration;

                public ShakeSubPresenter(HeroPresenterText.ShakeSubPresenterText text) {
                    this.force = text.force;
                    this.duration = text.duration;
                }
            }
        }

    }

}
