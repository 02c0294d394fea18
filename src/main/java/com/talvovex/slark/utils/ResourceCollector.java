/*
 * Collects resource pointers (icons, entities, sounds, backgrounds and skill effects) for heroes,
 * units, equipment, cosmetics, levels, maps, shops and combinations into a PointerGroup the caller
 * supplies. Every method is static, returns nothing and only appends to that group. Most methods
 * turn string ids into entries through the shared Game.dynamicData index and then hand off to
 * small per-kind helpers such as addHeroResources, addUnitIcon and addEquipmentIconResources, so
 * the level, shop and pick methods are built from those. Helpers that read skill, ammo or sound
 * data first fetch details through loadDetails, getDetails or getPortableSkillDetails, while the
 * icon-only helpers read fields directly.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsBattle;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.ingame.model.PickData;

import java.util.ArrayList;

/**
 * This class is used to convert a set of game id into
 * their resources
 */

public class ResourceCollector {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ResourceCollector() {

    }

    /**
     * Adds the hero icon, the effect entity only when withEntity is true, and the icon of every
     * skill in the loaded details. For example, a hero with three skills adds five pointers with
     * withEntity true and four with it false.
     */
    public static void addHeroResources(PointerGroup pointerGroup,
            DynamicIndex.Hero hero, boolean withEntity) {
        // Details are loaded before anything is added because the skill list is only reachable
        // through them.
        DynamicIndex.HeroDetails heroDetails = hero.loadDetails();
        pointerGroup.addPointer(hero.icon);
        if (withEntity) {
            pointerGroup.addPointer(hero.effectEntity);
        }
        for (int i = 0, size = heroDetails.skills.length; i < size; i++) {
            pointerGroup.addPointer(heroDetails.skills[i].icon);
        }
    }

    /**
     * Adds the island icon, then the icons of everything in its reward and drops, by delegating to
     * addCharacterResources and addTalentResources.
     */
    public static void addIslandResources(PointerGroup pointerGroup,
            DynamicIndex.IslandEntry entry) {

        pointerGroup.addPointer(entry.icon);

        DynamicIndex.IslandEntry.IslandDetails details = entry.details;
        // details.reward and details.drops are passed on without a null check here, so both must
        // be present for an island.
        addCharacterResources(pointerGroup, details.reward);
        addTalentResources(pointerGroup, details.drops);

    }

    /**
     * Heroes in the shop and in the hero package get full hero resources with effect entity only
     * when RewardUtils.hasHero is false. Units get an icon only when RewardUtils.ownsUnit is
     * false. Equipment icons are added for every shop item.
     */
    public static void addBattleResources(PointerGroup pointerGroup,
            DynamicIndex.Shop shop) {
        DynamicIndex dynamicData = Game.dynamicData;
        // Shop heroes are ShopItem wrappers, so the hero id is read from each item field both for
        // the ownership check and for the lookup.
        for (int i = 0, size = shop.heroes.length; i < size; i++) {
            if (!RewardUtils.hasHero(shop.heroes[i].item)) {
                addHeroResources(pointerGroup,
                        dynamicData.getHero(shop.heroes[i].item), true);
            }
        }
        // Equipment uses icons only, with no ownership check and no use sound.
        for (DynamicIndex.Shop.ShopItem e : shop.equipments) {
            addEquipmentIconResources(pointerGroup,
                    dynamicData.getEquipment(e.item));
        }
        for (int i = 0, size = shop.units.length; i < size; i++) {

            if (!RewardUtils.ownsUnit(shop.units[i].item)) {
                addUnitIcon(pointerGroup, dynamicData.getUnit(shop.units[i].item));
            }
        }

        // heroesToChoose already holds plain hero ids, so each one is passed straight to hasHero
        // and getHero without an item field.
        for (int i = 0, size = shop.heroesPackage.heroesToChoose.length; i < size; i++) {
            if (!RewardUtils.hasHero(shop.heroesPackage.heroesToChoose[i])) {
                addHeroResources(pointerGroup,
                        dynamicData.getHero(shop.heroesPackage.heroesToChoose[i]),
                        true);
            }
        }

    }

    /**
     * Resolves the level's background id and adds its back and front layers together in one
     * addPointers call.
     */
    public static void addPairResources(PointerGroup pointerGroup,
            DynamicIndex.OnlineLevelInGame levelInGame) {
        DynamicIndex dynamicData = Game.dynamicData;
        DynamicIndex.LevelBackground levelBackground = dynamicData
                .getBackground(levelInGame.background);
        pointerGroup.addPointers(levelBackground.back, levelBackground.front);
    }

    /**
     * Adds what a pick needs in battle. The hero, unit and equipment arrays and the cosmetic are
     * each optional, and null arrays and null slots are skipped. The hero gets circleIcon, entity
     * and skill effects, each unit gets its battle resources, each equipment only its use sound,
     * and the cosmetic gets its prototype, icon and skill entity.
     */
    public static void addPickResources(PointerGroup pointerGroup, PickData pickData) {
        if (pickData.hero != null) {
            addHeroFullResources(pointerGroup,
                    Game.dynamicData.getHero(pickData.hero));
        }
        if (pickData.units != null) {
            for (int i = 0, l = pickData.units.length; i < l; i++) {
                String se = pickData.units[i];
                if (se != null) {
                    addUnitResources(pointerGroup,
                            Game.dynamicData.getUnit(se));
                }
            }
        }
        if (pickData.equipments != null) {
            for (int i = 0, l = pickData.equipments.length; i < l; i++) {
                String se = pickData.equipments[i];
                if (se != null) {
                    addEquipmentResources(pointerGroup,
                            Game.dynamicData.getEquipment(se));
                }
            }
        }
        if (pickData.cosmetic != null) {
            // Cosmetics are looked up in the cosmeticsById map rather than through a getter like
            // the other kinds.
            DynamicIndex.Cosmetic cosmetic = Game.dynamicData.cosmeticsById.get(pickData.cosmetic);
            addProductResources(pointerGroup, cosmetic);
        }
    }

    /**
     * Adds a lighter set for a pick preview: the hero icon and skill icons without an effect
     * entity, the icons of the items GameDataUtils.getPickItems returns for the pick, and unit
     * icons.
     */
    public static void addPickPreviewResources(PointerGroup pointerGroup,
            PickData pickData) {
        if (pickData.hero != null) {
            addHeroBasicResources(pointerGroup,
                    Game.dynamicData.getHero(pickData.hero));
        }

        DynamicIndex.CommonEntry[] towerTypes = GameDataUtils
                .getPickItems(pickData);
        // addItemArrayResources skips null entries, so gaps in the returned array add nothing.
        addItemArrayResources(pointerGroup, towerTypes);

        // Unlike addPickResources, units is read without a null check, so a preview pick must
        // carry a units array; null slots inside it are still skipped.
        for (int i = 0, l = pickData.units.length; i < l; i++) {
            String se = pickData.units[i];
            if (se != null) {
                addUnitIcon(pointerGroup, Game.dynamicData.getUnit(se));
            }
        }

    }

    /**
     * Applies addPickResources to each pick in array order; the array and its elements must be
     * non-null.
     */
    public static void addAllPickResources(PointerGroup pointerGroup,
            PickData[] picks) {
        for (PickData pick : picks) {
            addPickResources(pointerGroup, pick);
        }
    }

    /**
     * Preview version of addAllPickResources, with the same requirement that the array and each
     * pick be non-null.
     */
    public static void addAllPickPreviewResources(PointerGroup pointerGroup,
            PickData[] picks) {
        for (PickData pick : picks) {
            addPickPreviewResources(pointerGroup, pick);
        }
    }

    /**
     * Adds the shooter's entity only when the portable skill has a shooter, then always adds the
     * skill's effect resources.
     */
    public static void addPanelResources(PointerGroup pointerGroup,
            DynamicIndex.PortableSkill portableSkill) {
        if (portableSkill.shooter != null) {
            pointerGroup.addPointer(portableSkill.shooter.entity);
        }
        addEffectResources(pointerGroup, portableSkill.skill);
    }

    /**
     * Shortcut that passes null for ground entries and mail equipment, so only hero, unit and
     * equipment icons are added.
     */
    public static void addNamedResources(PointerGroup pointerGroup,
            String[] heroIds, String[] units, String[] equipmentIds) {
        addAllNamedResources(pointerGroup, heroIds, units, equipmentIds, null, null);
    }

    /**
     * Same as addNamedResources plus the icons of ground entries found by getEntry.
     */
    public static void addNamedResourcesWith3(PointerGroup pointerGroup,
            String[] heroIds, String[] units, String[] equipmentIds,
            String[] groundEntryIds) {
        addAllNamedResources(pointerGroup, heroIds, units, equipmentIds, groundEntryIds, null);
    }

    /**
     * Adds only icons. A null array is skipped, but each id inside a non-null array is looked up
     * and its result used directly, so every id must resolve to an entry.
     */
    public static void addAllNamedResources(PointerGroup pointerGroup,
            String[] heroIds, String[] units, String[] equipmentIds,
            String[] groundEntryIds, String[] mailEquipments) {

        DynamicIndex dynamicData = Game.dynamicData;

        if (heroIds != null) {
            for (String se : heroIds) {
                pointerGroup.addPointer(dynamicData.getHero(se).icon);
            }
        }
        if (units != null) {
            for (String se : units) {
                pointerGroup.addPointer(dynamicData.getUnit(se).icon);
            }
        }
        if (equipmentIds != null) {
            for (String se : equipmentIds) {
                pointerGroup.addPointer(dynamicData.getEquipment(se).icon);
            }
        }
        if (groundEntryIds != null) {
            for (String se : groundEntryIds) {
                pointerGroup.addPointer(dynamicData.getEntry(se).icon);
            }
        }
        // Mail equipment ids are handled the same way as equipmentIds, with one icon per id.
        if (mailEquipments != null) {
            for (String id : mailEquipments) {
                DynamicIndex.Equipment equipment = dynamicData
                        .getEquipment(id);
                pointerGroup.addPointer(equipment.icon);
            }
        }
    }

    /**
     * Each reward section that is present is turned into entries by a GameDataUtils converter and
     * only their icons are added. Heroes, units, equipment and cosmetic uses each use a different
     * converter because they are stored in different shapes.
     */
    public static void addCharacterResources(PointerGroup pointerGroup,
            DynamicIndex.Reward reward) {

        if (reward.heroes != null) {
            addItemArrayResources(pointerGroup,
                    GameDataUtils.toUnitArrayFromNames(reward.heroes));
        }
        if (reward.units != null) {
            addItemArrayResources(pointerGroup,
                    GameDataUtils.toUnitArrayFromStringArray(reward.units));
        }

        if (reward.equipments != null) {
            addItemArrayResources(pointerGroup,
                    GameDataUtils.toItemArray(reward.equipments));
        }
        if (reward.cosmeticUse != null) {
            addItemArrayResources(pointerGroup,
                    GameDataUtils.resolveRecipesFromMap(reward.cosmeticUse));
        }
    }

    /**
     * Each daily reward in the group may name a hero, a unit and an equipment, and every one that
     * is present is added. The hero gets its icon and skill icons without an effect entity; the
     * unit and equipment get icons only.
     */
    public static void addWaveResources(PointerGroup pointerGroup,
            DynamicIndex.DailyRewards.RewardGroup stage) {
        DynamicIndex dynamicData = Game.dynamicData;
        for (int i = 0, size = stage.rewards.length; i < size; i++) {
            DynamicIndex.DailyRewards.DailyReward reward = stage.rewards[i];
            if (reward.hero != null) {
                addHeroBasicResources(pointerGroup,
                        dynamicData.getHero(reward.hero));
            }
            if (reward.unit != null) {
                addUnitIcon(pointerGroup, dynamicData.getUnit(reward.unit));
            }
            if (reward.equipment != null) {
                addEquipmentIconResources(pointerGroup,
                        dynamicData.getEquipment(reward.equipment));
            }
        }
    }

    /**
     * Adds the skill entity and the shooter entity when present, then the attached modifier's
     * entity if both the collide modifier and its attached part exist. skill.details itself is
     * read without a check and must be non-null.
     */
    public static void addEffectResources(PointerGroup pointerGroup,
            DynamicIndex.Skill skill) {
        if (skill.entity != null) {
            pointerGroup.addPointer(skill.entity);
        }
        if (skill.shooterEntity != null) {
            pointerGroup.addPointer(skill.shooterEntity);
        }
        DynamicIndex.CollideModifier modifier = skill.details.collideModifier;
        if (modifier != null) {
            DynamicIndex.CollideModifier.AttachedModifier attached = modifier.attached;
            if (attached != null) {
                pointerGroup.addPointer(attached.entity);
            }
        }
    }

    /**
     * Calls addEffectResources for each skill in array order.
     */
    public static void addEffectsResources(PointerGroup pointerGroup,
            DynamicIndex.Skill[] skills) {

        for (DynamicIndex.Skill skill : skills) {
            addEffectResources(pointerGroup, skill);
        }
    }

    /**
     * The tower entry always comes from attackDefend.tower. The entity, the circle icon and the
     * effects of that skin level's skills are all chosen by the same skinLevel.
     */
    public static void addSkinResources(PointerGroup pointerGroup, int skinLevel) {
        DynamicIndex.TowerEntry towerEntry = Game.dynamicData.attackDefend.tower;
        pointerGroup.addPointer(towerEntry.getEntity(skinLevel));
        pointerGroup.addPointer(towerEntry.getCircleIcon(skinLevel));
        addEffectsResources(pointerGroup, towerEntry.getDetails().getSkills(skinLevel));
    }

    /**
     * Adds a unit's in-battle resources but not its icon. A portable unit adds its panel skill
     * (shooter entity and skill effects); any other unit adds its entity, its generate sound if
     * set, and its ammo entity if it has ammo.
     */
    public static void addUnitResources(PointerGroup pointerGroup,
            DynamicIndex.UnitData unitData) {
        if (unitData.portable) {
            addPanelResources(pointerGroup,
                    unitData.getPortableSkillDetails());
        } else {
            DynamicIndex.UnitDetails unitDetails = unitData.getDetails();
            pointerGroup.addPointer(unitData.entity);
            if (unitDetails.generateSound != null) {
                pointerGroup.addPointer(unitDetails.generateSound);
            }
            if (unitDetails.ammo != null) {
                DynamicIndex.UnitDetails.UnitAmmo ammo = unitDetails.ammo;
                pointerGroup.addPointer(ammo.entity);
            }
        }
    }

    /**
     * Icon only; no details are loaded.
     */
    public static void addUnitIcon(PointerGroup pointerGroup,
            DynamicIndex.UnitData unitData) {
        pointerGroup.addPointer(unitData.icon);
    }

    /**
     * Adds the battle background layers, the battle music only when music is enabled in the config
     * and the battle has a music pointer, and full hero resources (circleIcon, entity, skill
     * effects) for every member of both teams.
     */
    public static void addEndlessTeamVSResources(PointerGroup pointerGroup,
            EndlessTeamVsBattle battle) {

        DynamicIndex.LevelBackground levelBackground = Game.dynamicData
                .getBackground(battle.background);
        pointerGroup.addPointers(levelBackground.back, levelBackground.front);

        // dynamicData is used only for the hero lookups below; the background above reads
        // Game.dynamicData directly.
        DynamicIndex dynamicData = Game.dynamicData;
        if (Game.config.enableMusic) {
            if (battle.music != null) {
                pointerGroup.addPointer(battle.music);
            }
        }
        for (EndlessTeamVSUserData.TeamMember temp : battle.getMyTeam()) {
            DynamicIndex.Hero hero = dynamicData.getHero(temp.Hero);
            addHeroFullResources(pointerGroup, hero);
        }
        for (EndlessTeamVSUserData.TeamMember temp : battle.getEnemyTeam()) {
            DynamicIndex.Hero hero = dynamicData.getHero(temp.Hero);
            addHeroFullResources(pointerGroup, hero);
        }
    }

    /**
     * Covers only the enemy team of a level, adding each member's hero icon and the icons of its
     * equipment list. Lookups that return null are skipped instead of failing.
     */
    public static void addEndlessLevelResources(PointerGroup pointerGroup,
            EndlessTeamVSUserData.EndlessTeamVSLevelData levelData) {

        DynamicIndex dynamicData = Game.dynamicData;
        for (EndlessTeamVSUserData.TeamMember temp : levelData.EnemyTeam) {
            DynamicIndex.CommonEntry entry = dynamicData
                    .getHero(temp.Hero);
            if (entry != null) {
                pointerGroup.addPointer(entry.icon);
            }

            for (int i = 0; i < temp.Equipments.size(); i++) {
                // The same entry variable is reused for the hero and for each equipment; both are
                // treated as CommonEntry because only their icon is read.
                entry = dynamicData.getEquipment(temp.Equipments.get(i));
                if (entry != null) {
                    pointerGroup.addPointer(entry.icon);
                }
            }

        }
    }

    /**
     * Adds reward icons, then drop icons only when the drops array is present.
     */
    public static void addTowerTypeResources(PointerGroup pointerGroup,
            DynamicIndex.BossLevelDetails details) {
        addCharacterResources(pointerGroup, details.reward);
        DynamicIndex.Drop[] drops = details.drops;
        if (drops != null) {
            addItemArrayResources(pointerGroup,
                    GameDataUtils.toItemArrayFromDropArray(drops));
        }
    }

    /**
     * Adds the boss place's custom preview background when both the place and that background
     * exist, then each level hero's icon, effect entity and skill icons, then the reward and drop
     * icons from the boss details.
     */
    public static void addStageLevelResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignMap.BossPlace bossPlace,
            DynamicIndex.BossLevelDetails details,
            DynamicIndex.CampaignLevelInGame levelInGame) {
        DynamicIndex dynamicData = Game.dynamicData;
        if (bossPlace != null) {
            if (bossPlace.customPreviewBackground != null) {
                pointerGroup.addPointer(bossPlace.customPreviewBackground);
            }
        }
        for (int i = 0, size = levelInGame.heroes.length; i < size; i++) {
            addHeroResources(pointerGroup,
                    dynamicData.getHero(levelInGame.heroes[i].hero),
                    true);
        }
        addTowerTypeResources(pointerGroup, details);
    }

    /**
     * Delegates to addHeroIconResources, so only the level's hero and wave unit preview pointers
     * are added.
     */
    public static void addSimpleGameResources(PointerGroup pointerGroup,
            DynamicIndex.BossLevelDetails details,
            DynamicIndex.CampaignLevelInGame levelInGame) {
        addHeroIconResources(pointerGroup, levelInGame);
    }

    /**
     * Adds icons for the once-per-day win reward if one is set, the level drops, every mission
     * reward, and the heroes that missions require.
     */
    public static void addUnitDetailResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignLevelDetails levelDetails) {
        if (levelDetails.winRewardOncePerDay != null) {
            addCharacterResources(pointerGroup,
                    levelDetails.winRewardOncePerDay.reward);
        }
        addTalentResources(pointerGroup, levelDetails.drops);

        for (DynamicIndex.CampaignLevelDetails.CampaignMission item : levelDetails.missions) {
            addCharacterResources(pointerGroup, item.reward);
        }

        addUnitSkillResources(pointerGroup, levelDetails);
    }

    /**
     * Adds what a level needs in battle: its background layers, full resources for each hero, and
     * the battle resources of each unit that GameDataUtils finds in the waves.
     */
    public static void addHeroAndItemResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignLevelInGame levelInGame) {
        DynamicIndex dynamicData = Game.dynamicData;
        DynamicIndex.LevelBackground background = dynamicData
                .getBackground(levelInGame.background);
        pointerGroup.addPointers(background.back, background.front);
        for (int i = 0, size = levelInGame.heroes.length; i < size; i++) {
            addHeroFullResources(pointerGroup,
                    dynamicData.getHero(levelInGame.heroes[i].hero));
        }
        DynamicIndex.UnitData[] towerTypes = GameDataUtils
                .toUnitArrayFromBlocks(levelInGame.waves);
        for (DynamicIndex.UnitData towerType : towerTypes) {
            addUnitResources(pointerGroup, towerType);
        }
    }

    /**
     * Preview version of addHeroAndItemResources: each hero's icon and skill icons, and the icon
     * of each unit found in the waves.
     */
    public static void addHeroIconResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignLevelInGame levelInGame) {
        DynamicIndex dynamicData = Game.dynamicData;
        for (int i = 0, size = levelInGame.heroes.length; i < size; i++) {
            addHeroBasicResources(pointerGroup,
                    dynamicData.getHero(levelInGame.heroes[i].hero));
        }
        DynamicIndex.UnitData[] towerTypes = GameDataUtils
                .toUnitArrayFromBlocks(levelInGame.waves);
        for (DynamicIndex.UnitData towerType : towerTypes) {
            // Each wave unit is looked up again by its lid before its icon is taken, rather than
            // using the entry returned by toUnitArrayFromBlocks.
            addUnitIcon(pointerGroup, dynamicData.getUnit(towerType.lid));
        }
    }

    /**
     * Adds the sky and background, each decoration's animation, spine and effect that are present,
     * every level button sprite sheet, and for each boss place the reward icons of all its boss
     * levels plus its custom navigator pair.
     */
    public static void addLevelMapResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignMap map) {
        DynamicIndex dynamicData = Game.dynamicData;
        // sky and background are passed to addPointers with no null check.
        pointerGroup.addPointers(map.sky);
        pointerGroup.addPointers(map.background);
        if (map.decorations != null) {
            for (int i = 0, size = map.decorations.length; i < size; i++) {
                DynamicIndex.CampaignMap.MapDecoration mapDecoration = map.decorations[i];
                if (mapDecoration.animation != null) {
                    pointerGroup.addPointer(mapDecoration.animation);
                }
                if (mapDecoration.spine != null) {
                    pointerGroup.addPointer(mapDecoration.spine);
                }
                if (mapDecoration.effect != null) {
                    pointerGroup.addPointer(mapDecoration.effect);
                }
            }
        }
        // Only the values of levelButtons are used; the keys are ignored.
        for (DynamicIndex.CampaignMap.LevelButton levelButton : map.levelButtons.values()) {
            pointerGroup.addPointer(levelButton.spriteSheet);
        }
        for (int i = 0, size = map.bossPlaces.length; i < size; i++) {
            DynamicIndex.CampaignMap.BossPlace bossPlace = map.bossPlaces[i];
            for (int j = 0, size2 = bossPlace.levels.length; j < size2; j++) {
                // Each boss level id is resolved with getBossLevel, and only the reward from its
                // details is added.
                addCharacterResources(pointerGroup,
                        dynamicData.getBossLevel(bossPlace.levels[j]).details.reward);
            }
            if (bossPlace.customNavigator != null) {
                // The disabled navigator is added together with the enabled one, but only when
                // customNavigator is non-null; the disabled one is not checked on its own.
                pointerGroup.addPointers(bossPlace.customNavigator,
                        bossPlace.customNavigatorDisable);
            }
        }
    }

    /**
     * Adds the icon of each hero that a mission objective names in useHero; missions without one
     * are skipped. missions and each objective must be non-null.
     */
    public static void addUnitSkillResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignLevelDetails levelDetails) {

        DynamicIndex dynamicData = Game.dynamicData;
        for (int i = 0, size = levelDetails.missions.length; i < size; i++) {
            String se = levelDetails.missions[i].objective.useHero;
            if (se != null) {
                pointerGroup.addPointer(dynamicData.getHero(se).icon);
            }
        }
    }

    /**
     * Builds the fullest preview set for a campaign level: basic hero and unit icons, icons of the
     * starting equipment, the forced pick's preview resources when there is one, and all reward,
     * drop and mission resources.
     */
    public static void addFullResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignLevelDetails levelDetails,
            DynamicIndex.CampaignLevelInGame levelInGame) {
        addBasicResources(pointerGroup, levelDetails, levelInGame);

        addItemArrayResources(pointerGroup,
                GameDataUtils.toItemArray(levelInGame.equipments));
        if (levelDetails.forcePlayerPick != null) {
            addPickPreviewResources(pointerGroup, levelDetails.forcePlayerPick);
        }
        addUnitDetailResources(pointerGroup, levelDetails);

    }

    /**
     * Adds hero and wave unit preview icons plus the icons of mission-required heroes.
     */
    public static void addBasicResources(PointerGroup pointerGroup,
            DynamicIndex.CampaignLevelDetails levelDetails,
            DynamicIndex.CampaignLevelInGame levelInGame) {

        addHeroIconResources(pointerGroup, levelInGame);
        addUnitSkillResources(pointerGroup, levelDetails);

    }

    /**
     * Shortcut with hasEntity false, so a hero result never gets its effect entity.
     */
    public static void addSpawnResources(PointerGroup pointerGroup,
            DynamicIndex.CombinationInfo combinationInfo) {
        addSpawnResourcesWithFlag(pointerGroup, combinationInfo, false);
    }

    /**
     * Adds icons for a combination's components and its result in one loop.
     */
    public static void addSpawnResourcesWithFlag(PointerGroup pointerGroup,
            DynamicIndex.CombinationInfo combinationInfo, boolean hasEntity) {
        DynamicIndex dynamicData = Game.dynamicData;
        // ensureLoaded returns the combination whose components and result are read below.
        DynamicIndex.Combination comb = combinationInfo.ensureLoaded();
        // the extra last iteration handles the combination's result
        int size = comb.components.length + 1;
        // For example, with two components size is 3: passes 0 and 1 read components[0] and
        // components[1], and pass 2 reads resultKind and result.
        for (int i2 = 0; i2 < size; i2++) {
            ItemKind myKind;
            String myId;
            if (i2 < comb.components.length) {
                DynamicIndex.Combination.CombinationComponent component = comb.components[i2];
                myKind = component.kind;
                myId = component.component;
            } else {
                myKind = comb.resultKind;
                myId = comb.result;
            }
            switch (myKind) {
                case Hero:
                    // Only the result hero honours hasEntity; hero components always skip the
                    // effect entity.
                    if (i2 == comb.components.length) {
                        addHeroResources(pointerGroup,
                                dynamicData.getHero(myId), hasEntity);
                    } else {
                        // A hero component whose id is the literal "any" is skipped without a
                        // lookup; equals is called on myId, so hero component ids must be
                        // non-null.
                        if (!myId.equals("any"))
                            addHeroResources(pointerGroup,
                                    dynamicData.getHero(myId), false);
                    }
                    break;
                case Unit:
                    addUnitIcon(pointerGroup, dynamicData.getUnit(myId));
                    break;
                case Equipment:
                    addEquipmentIconResources(pointerGroup,
                            dynamicData.getEquipment(myId));
                    break;
                // Kinds other than hero, unit and equipment add nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Shortcut with hasEntity false for every combination in the list.
     */
    public static void addSpawnListResources(PointerGroup pointerGroup,
            ArrayList<DynamicIndex.CombinationInfo> combinations) {
        addSpawnListResourcesWithFlag(pointerGroup, combinations, false);
    }

    /**
     * Runs addSpawnResourcesWithFlag on each combination in list order with the same flag.
     */
    public static void addSpawnListResourcesWithFlag(PointerGroup pointerGroup,
            ArrayList<DynamicIndex.CombinationInfo> combinations, boolean hasEntity) {
        int size = combinations.size();
        for (int i = 0; i < size; i++) {
            addSpawnResourcesWithFlag(pointerGroup, combinations.get(i), hasEntity);
        }
    }

    /**
     * Shortcut that includes the cosmetic's skill entity.
     */
    public static void addProductResources(PointerGroup pointerGroup,
            DynamicIndex.Cosmetic product) {
        addProductResourcesWithFlag(pointerGroup, product, true);
    }

    /**
     * Always adds the prototype and the icon. When hasEntity is true it loads the details and adds
     * the skill entity only if the cosmetic has a skill.
     */
    public static void addProductResourcesWithFlag(PointerGroup pointerGroup,
            DynamicIndex.Cosmetic product, boolean hasEntity) {
        pointerGroup.addPointer(product.prototype);
        pointerGroup.addPointer(product.icon);
        if (hasEntity) {
            DynamicIndex.Skill entity = product.getDetails().skill;
            if (entity != null) {
                pointerGroup.addPointer(entity.entity);
            }
        }
    }

    /**
     * Adds the icon of each non-null entry in the list and skips null entries.
     */
    public static void addItemListResources(PointerGroup pointerGroup,
            ArrayList<DynamicIndex.CommonEntry> entries) {
        for (int i = 0, size = entries.size(); i < size; i++) {
            DynamicIndex.CommonEntry entry = entries.get(i);
            if (entry != null) {
                pointerGroup.addPointer(entry.icon);
            }
        }
    }

    /**
     * Array version of addItemListResources: icons only, null slots skipped.
     */
    public static void addItemArrayResources(PointerGroup pointerGroup,
            DynamicIndex.CommonEntry[] entries) {
        for (int i = 0, size = entries.length; i < size; i++) {
            if (entries[i] != null) {
                pointerGroup.addPointer(entries[i].icon);
            }
        }
    }

    /**
     * Drops are turned into entries by GameDataUtils, then their icons are added with null entries
     * skipped.
     */
    public static void addTalentResources(PointerGroup pointerGroup,
            DynamicIndex.Drop[] drops) {
        addItemArrayResources(pointerGroup,
                GameDataUtils.toItemArrayFromDropArray(drops));
    }

    /**
     * Adds only the equipment's use sound, when it has one; the icon comes from
     * addEquipmentIconResources.
     */
    public static void addEquipmentResources(PointerGroup pointerGroup,
            DynamicIndex.Equipment equipment) {
        DynamicIndex.Equipment2 details = equipment.getDetails();
        if (details.useSound != null) {
            pointerGroup.addPointer(details.useSound);
        }
    }

    /**
     * Icon only; no details are loaded.
     */
    public static void addEquipmentIconResources(PointerGroup pointerGroup,
            DynamicIndex.Equipment equipment) {
        pointerGroup.addPointer(equipment.icon);
    }

    /**
     * Adds circleIcon, the entity and every skill's effects. It does not add icon or the skill icons
     * that addHeroResources adds.
     */
    public static void addHeroFullResources(PointerGroup pointerGroup,
            DynamicIndex.Hero hero) {

        // Details must be loaded before the skill list is read for the effect resources.
        DynamicIndex.HeroDetails heroDetails = hero.loadDetails();
        pointerGroup.addPointer(hero.circleIcon);
        pointerGroup.addPointer(hero.entity);
        addEffectsResources(pointerGroup, heroDetails.skills);
    }

    /**
     * Hero icon and skill icons with no effect entity.
     */
    public static void addHeroBasicResources(PointerGroup pointerGroup,
            DynamicIndex.Hero hero) {
        addHeroResources(pointerGroup, hero, false);
    }

    /**
     * Adds the icons of whatever a gacha stack requires (a hero, a unit, one equipment and a list
     * of equipment, each only when set), then the icon of the entry
     * GameDataUtils.resolveEntryTarget gives for the stack.
     */
    public static void addSkillResources(PointerGroup pointerGroup,
            DynamicIndex.GachaCollection.GachaCollectionStack stack) {
        DynamicIndex dynamicData = Game.dynamicData;
        if (stack.requireHero != null)
            pointerGroup.addPointer(dynamicData.getHero(stack.requireHero).icon);
        if (stack.requireUnit != null)
            pointerGroup.addPointer(dynamicData.getUnit(stack.requireUnit).icon);
        if (stack.requireEquipment != null)
            pointerGroup.addPointer(dynamicData.getEquipment(stack.requireEquipment).icon);
        if (stack.requireEquipments != null) {
            for (int i2 = 0; i2 < stack.requireEquipments.length; i2++) {
                // Each listed equipment is handled in its own try block, so one failing id is
                // logged and the rest of the list is still processed.
                try {
                    pointerGroup.addPointer(dynamicData.getEquipment(stack.requireEquipments[i2]).icon);
                } catch (Exception e) {
                    // Only the failing id is logged; the exception itself is dropped.
                    AppLog.info(stack.requireEquipments[i2]);
                }
            }
        }
        // The target entry is always added, whatever requirements are set.
        DynamicIndex.CommonEntry entry = GameDataUtils.resolveEntryTarget(stack);
        pointerGroup.addPointer(entry.icon);
    }

    /**
     * For each equipment, adds the icon and then the use sound.
     */
    public static void addEquipmentResources(PointerGroup pointerGroup,
            DynamicIndex.Equipment[] equipments) {
        for (DynamicIndex.Equipment equipment : equipments) {
            addEquipmentIconResources(pointerGroup, equipment);
            addEquipmentResources(pointerGroup, equipment);
        }
    }

    /**
     * For each unit, adds the icon and then its in-battle resources, which addUnitResources for
     * one unit leaves out.
     */
    public static void addUnitResources(PointerGroup pointerGroup,
            DynamicIndex.UnitData[] units) {
        for (DynamicIndex.UnitData unitData : units) {
            addUnitIcon(pointerGroup, unitData);
            addUnitResources(pointerGroup, unitData);
        }
    }
}
