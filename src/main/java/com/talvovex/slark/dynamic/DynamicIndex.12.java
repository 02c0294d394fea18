package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureLong;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelText;
import com.talvovex.slark.dynamic.model.CollideModifierText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.EquipmentDetailsText;
import com.talvovex.slark.dynamic.model.EquipmentKind;
import com.talvovex.slark.dynamic.model.EquipmentText;
import com.talvovex.slark.dynamic.model.HeroDetailsText;
import com.talvovex.slark.dynamic.model.HeroText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.SkillDetailsText;
import com.talvovex.slark.dynamic.model.SkillShooterDetailsText;
import com.talvovex.slark.dynamic.model.SkillText;
import com.talvovex.slark.dynamic.model.UnitDetailsText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.AttributeName;
import com.talvovex.slark.ingame.model.DamageType;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightDynamicIndex;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;

// Game content index built from the dynamic text models.
public class DynamicIndex {
    public final GeneralIndex general;
    public final DynamicConfig config;
    public final ResourceIndex resources;
    public final HashMap<String, Hero> heroes;
    public final HashMap<Integer, Lazy<String>> textsByIndex;
    public final HashMap<String, Equipment> equipments;
    public final HashMap<String, DataEntry> dataEntries;
    public final ArrayList<ListedLevel> listedLevels;
    public final ArrayList<ListedEntry> listedEntries;
    public final HashMap<String, ListedEntry> listedEntriesById;
    public final PrimaryTable primary;
    public final SecondaryTable secondary;
    public final ExtraTable extra;
    public final AuxiliaryTable auxiliary;
    public final SupplementTable supplement;
    /**
     * The only field left non-final; it can be replaced after the index is built.
     */
    public DynamicExtension extension;
    public final StickFightDynamicIndex stickFight;

    // Atomic Data Types

    public static class CommonEntry {
        public final String lid;
        public final String name;
        public final ResourcePointer icon;

        public CommonEntry(CommonText text) {
            // Ids are interned so equal ids share one String instance. Absent fields stay null.
            this.lid  = text.lid  != null ? text.lid.intern() : null;
            this.name = text.name != null ? localize(text.name) : null;
            this.icon = text.icon != null ? loadCharacter(text.icon) : null;
        }
    }

    /**
     * Campaign level whose details file is parsed lazily on the first getDetails or refresh call.
     */
    public static class CampaignLevel extends LevelBase
        implements Refreshable
    {
        public final boolean inMainFlow;
        public final int     flowIndex;
        private CampaignLevel2 details;
        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;

        public CampaignLevel(FileHandleResolver resolver, int flowIndex, Json json, CampaignLevelText text) {
            super(text, new ResourcePointer(CampaignLevelInGame.class, text.ingame_details, false));
            this.inMainFlow    = text.in_main_flow;
            // A level outside the main flow gets -1, whatever index was passed in.
            this.flowIndex     = inMainFlow ? flowIndex : -1;
            this.resolver      = resolver;
            this.json          = json;
            this.detailsPath   = text.details;
        }

        /**
         * Loads on the first call only. Afterwards the resolver, Json and path are cleared so they
         * are not kept alive. A throw before the assignment leaves them set for a retry.
         */
        public CampaignLevel2 getDetails() {
            if (details == null) {
                details     = new CampaignLevel2(json, json.fromJson(CampaignLevelDetailsText.class, resolver.resolve(detailsPath)));
                resolver    = null;
                json        = null;
                detailsPath = null;
            }
            return details;
        }

        @Override
        public void refresh() {
            // Forces the lazy load, so the details are in memory before their first use.
            getDetails();
        }
    }

    public static class AiHero {
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText text) {
            // hero must be present, since intern is called on it without a null check.
            this.hero = text.hero.intern();
            this.aiType = text.ai_type;
            this.aiLevel = text.ai_level;
            this.spawnDeltaX = text.spawn_delta_x;
        }
    }

    public static class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;
        public final Drop[] drops;
        public final boolean dropAtMostOne;

        public BossLevelDetails(Json json, BossLevelDetailsText text) {
            this.description = new LevelDescription(text.description);
            this.reward = new Reward(text.reward);
            this.dropAtMostOne = text.drop_at_most_one;

            // Drops stay null when the text has none. An empty array in the text gives an empty
            // array here.
            this.drops = text.drops != null ? new Drop[text.drops.length] : null;
            if (drops != null) {
                for (int i = 0; i < drops.length; ++i) {
                    drops[i] = new Drop(text.drops[i]);
                }
            }
        }
    }

    public static class AcademyTabs {
        public final AcademyTab[] tabs;

        public AcademyTabs(AcademyText text) {
            // text.tabs must be non-null. Tab order follows the order in the text.
            tabs = new AcademyTab[text.tabs.length];
            for (int i = 0, n = tabs.length; i < n; ++i) {
                tabs[i] = new AcademyTab(text.tabs[i]);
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

    public static class BossLevel extends LevelBase {
        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver resolver, Json json, LevelText text) {
            super(text, new ResourcePointer(CampaignLevelInGame.class, text.ingame_details, false));
            // Unlike campaign levels, boss details are read and parsed eagerly when the level is
            // built.
            details = new BossLevelDetails(json, json.fromJson(BossLevelDetailsText.class, resolver.resolve(text.details)));
        }
    }

    public static class SkillShooter {
        public final float startX;
        public final float startY;
        public final float lifeTime;
        public final SimpleSecureInt    health;
        public final SimpleSecureInt    armor;
        public final SimpleSecureFloat  speed;
        public final float range;
        public final float attackDelay;
        public final boolean targetEnemy;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;

        /**
         * Built only when a skill names a shooter details file. Otherwise the skill's shooter is
         * null.
         */
        public SkillShooter(Json json, SkillShooterDetailsText text) {
            this.startX = text.start_x;
            this.startY = text.start_y;
            this.lifeTime = text.life_time;
            this.health = new SimpleSecureInt(text.health);
            this.armor = new SimpleSecureInt(text.armor);
            this.speed = new SimpleSecureFloat(text.speed);
            this.range = text.range;
            this.attackDelay = text.attack_delay;
            this.targetEnemy = text.target_enemy;
            this.incLevels = buildIncLevels(text.inc_levels);
        }

    }

    public static class Skill extends CommonEntry implements DynamicToggle {
        /**
         * Position of this skill in the owning hero's skill array.
         */
        public final int index;
        public final ResourcePointer entity;
        public final SkillShooter shooter;
        public final ResourcePointer shooterEntity;
        public final Skill2 details;
        /**
         * Returned by getCount. HeroDetails passes the hero's clamped border level.
         */
        private final int level;

        public Skill(int index, FileHandleResolver resolver, Json json, SkillText text, int level, Skill2 sharedDetails) {
            super(text);
            this.index = index;
            String detailsPath = text.details;
            // Skills without their own details file reuse the shared details when given
            if (detailsPath == null && sharedDetails != null) {
                this.details = sharedDetails;
            } else {
                // A non-null details path always loads its own details, even when shared details
                // are passed in.
                this.details = new Skill2(json, json.fromJson(SkillDetailsText.class, resolver.resolve(detailsPath)));
            }
            this.entity = text.entity != null ? new ResourcePointer(ComponentCollectingPrototype.class, text.entity, null, false) : null;
            this.shooter = text.shooter_details != null ? new SkillShooter(json, json.fromJson(SkillShooterDetailsText.class, resolver.resolve(text.shooter_details))) : null;
            this.shooterEntity = text.shooter_entity != null ? new ResourcePointer(ComponentCollectingPrototype.class, text.shooter_entity, false) : null;
            this.level = level;
        }

        public Skill(int index, FileHandleResolver resolver, Json json, SkillText text, int level) {
            // No shared details are passed, so the skill's own details path is always resolved.
            this(index, resolver, json, text, level, null);
        }

        @Override
        public int getCount() {
            return level;
        }

        @Override
        public boolean isEnabled() {
            // Skills always report as not enabled, whatever their level.
            return false;
        }
    }

    public static class UnitDetails {
        public final String description;
        public final String attackType;
        public final int borderLevel;
        public final PriceData price;
        public final PriceData sellPrice;
        public final boolean buyable;
        public final boolean sellable;
        public final float hirePriceRatio;
        public final float buyPriceRatio;
        public final SimpleSecureInt    foodCost;
        public final SimpleSecureFloat  cooldown;
        public final SimpleSecureInt    generateAmount;
        public final ResourcePointer    generateSound;
        public final SimpleSecureInt    health;
        public final SimpleSecureInt    armor;
        public final ArmorKind          armorKind;
        public final SimpleSecureFloat  speed;
        public final SimpleSecureInt    damage;
        public final DamageType         damageType;
        public final float              damageCycle;
        public final int                damageMaxHitCount;
        public final SimpleSecureFloat  criticalChance;
        public final float              attackDelay;
        public final float              attackSpeed;
        public final float              attackPendingRatio;
        public final SimpleSecureFloat  range;
        public final Float              rangeRandom;
        public final UnitAmmo           ammo;
        public final CollideModifier    collideModifier;
        public final int maxLevel;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;

        public UnitDetails(Json json, UnitDetailsText text) {
            this.description = localize(text.description);
            this.attackType = localize(text.attack_type);
            // Border level is clamped to 1..8, e.g. 0 becomes 1 and 12 becomes 8. border_level
            // must be present, since intValue is called on it.
            this.borderLevel = MathUtils.clamp(text.border_level.intValue(), 1, 8);
            this.price = new PriceData(text.price);
            this.buyable = text.buyable;
            // Sell price is null when the text has none. buyable and sellable are copied from the
            // text independently of the prices.
            this.sellPrice = text.sell_price != null ? new PriceData(text.sell_price) : null;
            this.sellable = text.sellable;
            this.hirePriceRatio = text.hire_price_additional_ratio;
            this.buyPriceRatio = text.buy_price_in_ad_point_additional_ratio;
            this.foodCost = new SimpleSecureInt(text.food_cost);
            this.cooldown = new SimpleSecureFloat(text.cooldown);
            this.generateAmount = new SimpleSecureInt(text.generate_amount);
            // The sound pointer is null when no generate sound is given.
            this.generateSound = text.generate_sound != null ? loadSound(text.generate_sound) : null;
            this.health = new SimpleSecureInt(text.health);
            this.armor = new SimpleSecureInt(text.armor);
            this.armorKind = text.armor_kind;
            // A unit without an armor kind is treated as fatal data
            if (this.armorKind == null) {
                System.out.println("acme DynamicIndex ============================== ");
                System.exit(0);
            }
            this.speed = new SimpleSecureFloat(text.speed);
            this.damage = new SimpleSecureInt(text.damage);
            this.damageType = text.damage_type;
            this.damageCycle = text.damage_cycle;
            this.damageMaxHitCount = text.damage_max_hit_count;
            this.criticalChance = new SimpleSecureFloat(text.critical_chance);
            this.attackDelay = text.attack_delay;
            this.attackSpeed = text.attack_speed;
            this.attackPendingRatio = text.attack_pending_ratio;
            this.range = new SimpleSecureFloat(text.range);
            this.rangeRandom = text.range_random;
            // Ammo and the collide modifier are null when absent, so users must check before use.
            this.ammo = text.ammo != null ? new UnitAmmo(text.ammo) : null;
            this.collideModifier = text.collide_modifier != null ? new CollideModifier(json, text.collide_modifier) : null;
            this.maxLevel = text.max_level_for_player;
            this.incLevels = buildIncLevels(text.inc_levels);
        }

        public static class UnitAmmo {
            public final ResourcePointer entity;
            public final float speed;
            public final float lifeTime;
            public final boolean fade;
            public final float startX;
            public final float startY;
            public final float pendingRatio;

            public UnitAmmo(UnitDetailsText.UnitAmmoDetailsText text) {
                // The ammo entity is required, since the pointer is built without a null check.
                this.entity = new ResourcePointer(ComponentCollectingPrototype.class, text.entity, false);
                this.speed = text.speed;
                this.lifeTime = text.life_time;
                this.fade = text.fade;
                this.startX = text.start_x;
                this.startY = text.start_y;
                this.pendingRatio = text.pending_ratio;
            }
        }
    }

    public static class CollideModifier {
        public final PushModifier push;
        public final ExplodeModifier explode;
        public final PullModifier pull;
        public final StunModifier stun;
        public final SilentModifier silent;
        public final AttributeModifier[] changeAttributes;
        public final ManaModifier mana;
        public final AttachedModifier attached;
        public final ScaleModifier scale;

        public CollideModifier(Json json, CollideModifierText text) {
            // Each modifier is built only when its text section exists, so absent effects are null
            // rather than zeroed.
            this.push   = text.push   != null ? new PushModifier(text.push)     : null;
            this.explode= text.explode!= null ? new ExplodeModifier(text.explode) : null;
            this.pull   = text.pull   != null ? new PullModifier(text.pull)     : null;
            this.stun   = text.stun   != null ? new StunModifier(text.stun)     : null;
            this.silent = text.silent != null ? new SilentModifier(text.silent) : null;
            // A missing list and an empty list both end up as null, so users need only a null
            // check.
            if (text.change_attributes != null && text.change_attributes.length > 0) {
                this.changeAttributes = new AttributeModifier[text.change_attributes.length];
                for (int i = 0, n = this.changeAttributes.length; i < n; ++i) {
                    this.changeAttributes[i] = new AttributeModifier(text.change_attributes[i]);
                }
            } else {
                this.changeAttributes = null;
            }

            this.mana   = text.mana   != null ? new ManaModifier(text.mana) : null;
            this.attached = text.attached != null ? new AttachedModifier(json, text.attached) : null;
            this.scale  = text.scale  != null ? new ScaleModifier(text.scale)     : null;
        }

        public static class PushModifier {
            public final float force;
            public final float duration;

            public PushModifier(CollideModifierText.PushModifierText text) {
                this.force    = text.force;
                this.duration = text.duration;
            }
        }

        public static class ExplodeModifier {
            public final int direction;
            public final float force;
            public final float xyRatio;

            public ExplodeModifier(CollideModifierText.ExplodeModifierText text) {
                this.direction = text.direction;
                this.force = text.force;
                this.xyRatio = text.xy_ratio;
            }
        }

        public static class PullModifier {
            public final float xCenter;
            public final float radius;
            public final float force;
            public final float maxDistance;

            public PullModifier(CollideModifierText.PullModifierText text) {
                this.xCenter = text.x_center;
                this.radius = text.radius;
                this.force = text.force;
                this.maxDistance = text.max_distance;
            }
        }

        public static class StunModifier {
            public final float duration;

            public StunModifier(CollideModifierText.StunModifierText text) {
                this.duration = text.duration;
            }
        }

        public static class SilentModifier {
            public final float duration;

            public SilentModifier(CollideModifierText.SilentModifierText text) {
                this.duration = text.duration;
            }
        }

        public static class ManaModifier {
            public final float amount;

            public ManaModifier(CollideModifierText.ManaModifierText text) {
                this.amount = text.amount;
            }
        }

        public static class AttachedModifier {
            public final ResourcePointer entity;
            public final float width;
            public final float height;
            public final float relativeX;
            public final float relativeY;
            public final float rotateRadius;
            public final float rotateSpeed;
            public final String play;
            public final float playTime;
            public final float duration;
            public AttachedModifier(Json json, CollideModifierText.AttachedModifierText text) {
                this.entity = new ResourcePointer(
                        ComponentCollectingPrototype.class, text.entity, null, false);
                this.width = text.width;
                this.height = text.height;
                this.relativeX = text.relative_x;
                this.relativeY = text.relative_y;
                this.rotateRadius = text.rotate_radius;
                this.rotateSpeed = text.rotate_speed;
                // play must be present, since intern is called on it without a null check.
                this.play = text.play.intern();
                this.playTime = text.play_time;
                this.duration = text.duration;
            }
        }

        public static class AttributeModifier {
            public final AttributeName attributeName;
            public final boolean multiple;
            public final float amount;
            public final float duration;
            public final int count;

            public AttributeModifier(CollideModifierText.AttributeModifierText text) {
                this.attributeName = text.attribute_name;
                this.multiple      = text.multiple;
                this.amount        = text.amount;
                this.duration      = text.duration;
                this.count         = text.count;
            }
        }

        public static class ScaleModifier {
            public final float x;
            public final float y;
            public final float duration;

            public ScaleModifier(CollideModifierText.ScaleModifierText text) {
                this.x        = text.x;
                this.y        = text.y;
                this.duration = text.duration;
            }
        }
    }

    public static class HeroDetails {
        public final String                 description;
        public final String                 attackType;
        public final SecureInt              borderLevel;
        public final PriceData              price;
        public final boolean                buyable;
        public final PriceData              sellPrice;
        public final boolean                sellable;
        public final float                  hirePriceRatio;
        public final float                  buyPriceRatio;
        public final boolean                bigBoss;
        public final boolean                useBigBossAi;
        /**
         * Health is held as a long here, while units and skill shooters use an int.
         */
        public final SimpleSecureLong       health;
        public final SimpleSecureInt        armor;
        public final SimpleSecureFloat      reflectDamageRatio;
        public final SimpleSecureFloat      speed;
        public final SimpleSecureInt        mana;
        public final SimpleSecureFloat      manaRegenSpeed;
        public final Skill[]                skills;
        public final int                    maxLevel;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;

        public HeroDetails(FileHandleResolver resolver, Json json, HeroDetailsText text) {
            this.description            = localize(text.description);
            this.attackType = localize(text.attack_type);
            // Border level is clamped to 1..8, e.g. 0 becomes 1 and 12 becomes 8. border_level
            // must be present, since intValue is called on it.
            this.borderLevel = new SecureInt(MathUtils.clamp(text.border_level.intValue(), 1, 8));
            this.price                  = new PriceData(text.price);
            this.buyable                = text.buyable;
            this.sellPrice              = text.sell_price != null ? new PriceData(text.sell_price) : null;
            this.sellable               = text.sellable;
            this.hirePriceRatio         = text.hire_price_additional_ratio;
            this.buyPriceRatio          = text.buy_price_in_ad_point_additional_ratio;
            this.bigBoss                = text.big_boss;
            this.useBigBossAi           = text.use_big_boss_ai;
            this.health                 = new SimpleSecureLong(text.health);
            this.armor                  = new SimpleSecureInt(text.armor);
            this.reflectDamageRatio     = new SimpleSecureFloat(text.reflect_damage_ratio);
            this.speed                  = new SimpleSecureFloat(text.speed);
            this.mana                   = new SimpleSecureInt(text.mana);
            this.manaRegenSpeed         = new SimpleSecureFloat(text.mana_regen_speed);
            // text.skills must be non-null. An empty array gives a hero with no skills.
            this.skills                 = new Skill[text.skills.length];
            for (int i = 0, n = skills.length; i < n; ++i) {
                // Each skill gets its array position as its index and the hero's clamped border
                // level as its level, which Skill.getCount returns.
                this.skills[i] = new Skill(i, resolver, json, text.skills[i], this.borderLevel.reveal());
            }
            this.maxLevel = text.max_level_for_player;
            this.incLevels = buildIncLevels(text.inc_levels);
        }
    }

    // Entity Data Types

    public static class Equipment extends CommonEntry
        implements DynamicToggle, Refreshable
    {
        /**
         * Null until the first getDetails call. isEnabled, getCount and refresh all trigger that
         * call.
         */
        private Equipment2 info;
        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;
        /**
         * Public, null until details load, then set from the key built at that moment.
         */
        public String cachedKey;

        /**
         * Builds the check key from lid, border level, price key, icon hash and the shortened
         * name. Returns null while details are not loaded.
         */
        private String cacheKey() {
            if (info == null) {
                return null;
            } else {
                // Only the first five characters of the name go into the key, e.g. "Dragon Sword"
                // gives "Drago". A null name adds the text "null".
                String nameStr = name == null ? "null" : name.length() > 5 ? name.substring(0, 5) : name;
                return lid + "_" + info.borderLevel + "_" + info.buildPriceKey() + "_" + icon.hashCode() + "_" + nameStr;
            }
        }

        /**
         * Calling this loads the details file if it has not been loaded yet, just as getCount
         * does.
         */
        @Override
        public boolean isEnabled() {
            return this.getDetails().kind == EquipmentKind.GachaPiece;
        }

        @Override
        public void refresh() {
            getDetails();
        }

        public Equipment(FileHandleResolver resolver, Json json, EquipmentText text) {
            super(text);
            this.resolver   = resolver;
            this.json       = json;
            this.detailsPath = text.details;
            this.cachedKey = null;
        }

        @Override
        public int getCount() {
            return this.getDetails().borderLevel;
        }

        /**
         * Does nothing until details are loaded. After that it passes the freshly built key and
         * the key stored at load time to verifyReversed.
         */
        public void saveCache() {
            if (info == null) return;
            CheckHashUtils.verifyReversed(cacheKey(), cachedKey);
        }

        public Equipment2 getDetails() {
            if (info == null) {
                // The details file is parsed once, on first access. The resolver, Json and path
                // are then cleared, so later calls can only return the cached info. If parsing
                // throws, those fields are still set and the next call tries again.
                info        = new Equipment2(this, resolver, json, json.fromJson(
                        EquipmentDetailsText.class, resolver.resolve(detailsPath)));
                // cacheKey() returns null until info is set, so the key must be taken only after
                // the assignment above. Taking it earlier would store the key of null.
                cachedKey   = CheckHashUtils.reverse3(cacheKey());
                resolver    = null;
                json        = null;
                detailsPath = null;
            }
            return info;
        }
    }

    /**
     * Hero details load lazily, except for the profile's current hero, which loads in the
     * constructor.
     */
    public static class Hero extends CommonEntry
        implements DynamicToggle, Refreshable
    {
        public final ResourcePointer icon2;
        public final ResourcePointer entity;
        public final ResourcePointer effectEntity;
        private HeroDetails details;
        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;
        private String cacheKey;

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void refresh() {
            loadDetails();
        }

        public Hero(FileHandleResolver resolver, Json json, HeroText text) {
            super(text);
            // Falls back to the plain icon, so icon2 is null only when both icons are missing.
            this.icon2              = text.icon_circle != null ? loadCharacter(text.icon_circle) : this.icon;
            this.entity             = new ResourcePointer(
                    ComponentCollectingPrototype.class, text.entity, null, false);
            this.effectEntity       = new ResourcePointer(
                    EntityPrototype.class, text.entity + "::", null, false);
            this.resolver           = resolver;
            this.json               = json;
            this.detailsPath        = text.details;
            // The profile's current hero is loaded eagerly
            if (Game.profile != null && Game.profile.hero != null &&
                    Game.profile.hero.equals(this.lid)) {
                this.loadDetails();
            }
            // Runs after the optional eager load. If details were loaded, the key covers them;
            // otherwise cacheKey() yields null and that is what gets stored.
            this.cacheKey = CheckHashUtils.reverse3(cacheKey());
        }

        /**
         * Does nothing until details are loaded. After that it passes the current key and the
         * stored one to verifyReversed.
         */
        public void saveCache() {
            if (this.details == null) return;
            CheckHashUtils.verifyReversed(cacheKey(), this.cacheKey);
        }

        public HeroDetails loadDetails() {
            if (details == null) {
                details         = new HeroDetails(resolver, json, json.fromJson(HeroDetailsText.class, resolver.resolve(detailsPath)));
                resolver        = null;
                json            = null;
                detailsPath     = null;
                // Recomputed here because the key taken in the constructor was built before
                // details existed, unless this is the profile's current hero.
                this.cacheKey   = CheckHashUtils.reverse3(cacheKey());
            }
            return details;
        }

        @Override
        public int getCount() {
            return this.loadDetails().borderLevel.reveal();
        }

        /**
         * Null until details are loaded. The key covers bigBoss, useBigBossAi, health and the icon
         * hash, so a change to any of them after loading gives a different key.
         */
        public String cacheKey() {
            if (details == null) return null;
            return lid + ":bigBoss:" + details.bigBoss + "useBigBossAi:" + details.useBigBossAi +
                    "health:" + details.health.reveal() + "icon:" + icon.hashCode();
        }
    }
}
