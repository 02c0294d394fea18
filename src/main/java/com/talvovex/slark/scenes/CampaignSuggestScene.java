/*
 * Shows a popup of suggestions for one campaign level, built from that level's entry in
 * Game.dynamicData.campaignSuggest. getLoadProgress(true) gathers icon pointers for the suggested
 * items into the suggestResources batch. create() then calls one builder per suggested id; each
 * builder returns null when the profile already meets that suggestion. create() orders the results
 * by the optional manualOrder and adds the non-null ones to a scrollable row. Each button's
 * listener leaves for another scene: shop, inventory, hero select, academy, a level, or the main
 * menu with a pending dialog. getLoadProgress must be called with force true before any call with
 * force false, and before dispose, because both dereference suggestResources.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignSuggestMap.CampaignLevelSuggest;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignSuggestMap.SuggestUpgrade;
import com.talvovex.slark.dynamic.DynamicIndex.CombinationInfo;
import com.talvovex.slark.dynamic.DynamicIndex.Combination;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.LevelBase;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.scenes.basic.TablePopupScene;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup whose table holds a title and the suggestion row, plus a separate background image panel
 * added straight onto the stage.
 */
public class CampaignSuggestScene extends TablePopupScene
{
    /**
     * Background image table, faded in on enter and out on exit; it stays null until create gets
     * past its level and suggestion checks, which is why both duration methods test it.
     */
    private Table panel;
    /**
     * Batch of suggestion icons, filled in getLoadProgress(true), handed to every createSlotTable
     * call in the builders, and released in dispose.
     */
    private ResourceBag suggestResources;
    private final String levelId;
    /**
     * Can be null when the level has no entry in the suggestion map; create then shows a toast and
     * closes.
     */
    private final CampaignLevelSuggest suggestion;

    /**
     * Side of the square every suggestion actor is forced to under its caption, text buttons
     * included.
     */
    private final static float ICON_SIZE = 128f;
    /**
     * Used both as the left gap between suggestions and as the rightward shift applied to the
     * popup table in create.
     */
    private final static float SPACING = 30f;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // --------------------------------------------------------------------------------------------

    public CampaignSuggestScene()
    {
        // With no argument, the popup targets the profile's last unlocked campaign level.
        this(Game.profile.campaignLastUnlockedLevel);
    }

    public CampaignSuggestScene(String levelId)
    {
        // Popup area is 55% of viewport width by 40% of viewport height.
        super(GameConfig.viewportWidth * 0.55f, GameConfig.viewportHeight * 0.4f, false, true);
        this.levelId = levelId;
        // Looked up once at construction; create and getLoadProgress both read this cached value
        // and handle it being null.
        this.suggestion = Game.dynamicData.campaignSuggest.suggestions.get(levelId);
    }

    // --------------------------------------------------------------------------------------------
    // HELPER METHODS
    // --------------------------------------------------------------------------------------------

    private Table wrapWithCaption(Actor actor, String caption)
    {
        // Returns a two-row table with the caption label above and the actor below, sized to
        // ICON_SIZE by ICON_SIZE.
        Table bg = Game.uiController.createTable();
        Label lbl = Game.uiController.createNormalLabel(caption);
        bg.add(lbl);
        bg.row().spaceTop(5f);
        bg.add(actor).size(ICON_SIZE);
        return bg;
    }

    /**
     * Called first thing in create, so the flag is cleared even when the popup then closes because
     * the level is unknown or has no suggestion.
     */
    private void clearHighlightFlag()
    {
        Game.profile.campaignNeedHighlightSuggest = false;
    }

    /**
     * Returns null when the equipment is already owned, so create skips it; otherwise a slot icon
     * captioned with the buy text.
     */
    private Actor createBuyEquipmentButton(String itemId)
    {
        Equipment equip = Game.dynamicData.getEquipment(itemId);
        if (RewardUtils.hasEquipmentOwned(itemId))
        {
            return null;
        }
        else
        {
            // The slot is built from the shared suggestResources batch, so getLoadProgress(true)
            // must already have run.
            Actor actor = Game.uiController.createSlotTable(suggestResources, equip, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    // Uses pushScene, unlike the choose and sell builders, which call gotoScene to
                    // the main menu first.
                    Game.sceneManager.pushScene(new HeroPurchaseScene(HeroPurchaseScene.ShopTab.Equipments, itemId));
                }
            });
            // Only actors that are actually returned are registered with the navigator, so focus
            // moves over shown suggestions alone.
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.buy);
        }
    }

    /**
     * Same pattern as the equipment buy button, with hasHero as the ownership test and the Heroes
     * shop tab as the target.
     */
    private Actor createBuyHeroButton(String heroId)
    {
        Hero hero = Game.dynamicData.getHero(heroId);
        if (RewardUtils.hasHero(heroId))
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, hero, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.pushScene(new HeroPurchaseScene(HeroPurchaseScene.ShopTab.Heroes, heroId));
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.buy);
        }
    }

    /**
     * Same pattern again; the hasUnitOrInArmy test is shared with the choose, sell and upgrade
     * unit builders.
     */
    private Actor createBuyUnitButton(String unitId)
    {
        UnitData unit = Game.dynamicData.getUnit(unitId);
        // Sell returns null on the opposite result of this test, so for one unit id only one of
        // buy or sell can be shown.
        if (RewardUtils.hasUnitOrInArmy(unitId))
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, unit, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.pushScene(new HeroPurchaseScene(HeroPurchaseScene.ShopTab.Units, unitId));
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.buy);
        }
    }

    /**
     * Shown only when hasEquipmentOwned is true and hasEquipment is false; every other combination
     * yields null.
     */
    private Actor createChooseEquipmentButton(final String itemId)
    {
        final Equipment item = Game.dynamicData.getEquipment(itemId);

        if (RewardUtils.hasEquipmentOwned(itemId) && !RewardUtils.hasEquipment(itemId))
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, item, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    // Replaces the scene stack with a fresh main menu, then pushes the inventory
                    // for this equipment on top after a 0.25 delay.
                    Game.sceneManager.gotoScene(new MainMenuScene2());
                    Game.sceneManager.pushSceneAfter(new InventoryScene(UpgradeDetailPanel.ItemKind2.Equip, itemId), 0.25f);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.choose);
        }
        else
        {
            return null;
        }
    }

    /**
     * Shown when a matching hero is owned (second argument true) and its id differs from the
     * profile's current hero.
     */
    private Actor createChooseHeroButton(final String hero)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        Hero h = data.getHero(hero);
        // Exact string equality is used here, while the sell hero builder compares with
        // isSameHeroFamily instead.
        if (RewardUtils.hasHeroMatch(hero, true) && !hero.equals(profile.hero))
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, h, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.gotoScene(new MainMenuScene2());
                    Game.sceneManager.pushSceneAfter(new HeroSelectScene2(hero), 0.25f);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.choose);
        }
        else
        {
            return null;
        }
    }

    private Actor createChooseUnitButton(final String unitId)
    {
        UnitData unit = Game.dynamicData.getUnit(unitId);
        // Offered when the unit passes hasUnitOrInArmy but is not in the roster; otherwise null.
        if (RewardUtils.hasUnitOrInArmy(unitId) && !RewardUtils.hasUnitInRoster(unitId))
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, unit, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.gotoScene(new MainMenuScene2());
                    Game.sceneManager.pushSceneAfter(new InventoryScene(UpgradeDetailPanel.ItemKind2.Unit, unitId), 0.25f);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.choose);
        }
        else
        {
            return null;
        }
    }

    /**
     * Null when the combination's result is already owned, with the test picked by result kind;
     * any other kind is always offered.
     */
    private Actor createCombineButton(final String combinationId)
    {
        final CombinationInfo combinationInfo = Game.dynamicData.getCombination(combinationId);
        // ensureLoaded makes sure resultKind and result are available before the switch reads
        // them.
        final Combination combination = combinationInfo.ensureLoaded();
        // Check if this suggestion is satisfied
        switch (combination.resultKind)
        {
        case Hero:
            if (RewardUtils.hasHeroMatch(combination.result, true))
            {
                return null;
            }
            break;
        case Unit:
            if (RewardUtils.hasUnitOrInArmy(combination.result))
            {
                return null;
            }
            break;
        case Equipment:
            if (RewardUtils.hasEquipmentOwned(combination.result))
            {
                return null;
            }
            break;
        default:
            break;
        }
        // The result item, not the combination, supplies the icon; its pointer was added in
        // getLoadProgress.
        CommonEntry entry = GameDataUtils.findItemByKind(combination.resultKind, combination.result);
        ContentButtonStack actor = Game.uiController.createSlotTable(suggestResources, entry, null);
        // The listener goes on the inner button of the ContentButtonStack, but the whole stack is
        // registered with the navigator.
        actor.getButton().addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Goes straight to the academy for this combination's lid, without the main menu
                // step.
                Game.sceneManager.gotoScene(new AcademyScene(combinationInfo.lid));
            }
        });
        navigator.addFocusable(actor);
        return wrapWithCaption(actor, Game.tModel.combine);
    }

    /**
     * Null when the level is unknown, not yet won, or already has all its missions completed.
     */
    private Actor createCompleteLevelButton(final String levelId)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        CampaignLevel level = data.getCampaignLevel(levelId);
        if (level == null)
        {
            return null;
        }
        // The returned user data is dereferenced without a null check.
        CampaignLevelUserData userData = profile.getCampaignUserData(levelId);
        // Check if this suggestion is satisfied
        if (!userData.win || userData.completedMissions.size() >= level.getDetails().missions.length)
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createTextButton(
                    Game.tModel.level_tmp(level.name)
            );
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    BattleUtils.openLevelByName(levelId);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.complete);
        }
    }

    /**
     * Mirror of the complete button: shown only when the level is won and the completed count
     * equals the mission count.
     */
    private Actor createFarmLevelButton(final String levelId)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        CampaignLevel level = data.getCampaignLevel(levelId);
        if (level == null)
        {
            return null;
        }
        CampaignLevelUserData userData = profile.getCampaignUserData(levelId);
        // Check if this suggestion is satisfied
        if (!userData.win || userData.completedMissions.size() != level.getDetails().missions.length)
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createTextButton(
                    Game.tModel.level_tmp(level.name)
            );
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    BattleUtils.openLevelByName(levelId);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.farm);
        }
    }

    /**
     * Never returns null; whether it appears depends only on goConquer in create.
     */
    private Actor createConquerButton()
    {
        Actor actor = Game.uiController.createTextButton(Game.tModel.conquer);
        actor.addListener(new ChangeListener()
        {

            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                Game.sceneManager.gotoScene(new MainMenuScene2());
                Game.sceneManager.pushSceneAfter(new ConquerScene(), 0.25f);
            }

        });
        navigator.addFocusable(actor);
        return wrapWithCaption(actor, Game.tModel.go);
    }

    /**
     * Never returns null; shown when goOnline is set.
     */
    private Actor createOnlineButton()
    {
        Actor actor = Game.uiController.createTextButton(Game.tModel.online);
        actor.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Reuse the open MainMenuScene2 if there is one, otherwise show a new one
                MainMenuScene2 existedScene = (MainMenuScene2) Game.sceneManager.findScene(MainMenuScene2.class);
                boolean isAlreadyShown = (existedScene != null);
                if (!isAlreadyShown)
                {
                    existedScene = new MainMenuScene2();
                }
                // The pending flag is set before either branch, so it is in place whichever way
                // the main menu comes up.
                existedScene.setPendingShopDialog(true);
                if (isAlreadyShown)
                {
                    close();
                }
                else
                {
                    Game.sceneManager.gotoScene(existedScene);
                }
            }
        });
        navigator.addFocusable(actor);
        return wrapWithCaption(actor, Game.tModel.go);
    }

    /**
     * Shown whenever the equipment is owned; it opens the same inventory view as the choose
     * equipment button.
     */
    private Actor createSellEquipmentButton(final String itemId)
    {
        Equipment item = Game.dynamicData.getEquipment(itemId);
        if (!RewardUtils.hasEquipmentOwned(itemId))
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, item, null);
            actor.addListener(new ChangeListener()
            {

                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.gotoScene(new MainMenuScene2());
                    Game.sceneManager.pushSceneAfter(new InventoryScene(UpgradeDetailPanel.ItemKind2.Equip, itemId), 0.25f);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.sell);
        }
    }

    /**
     * Null when no matching hero is owned, or when the hero is in the same family as the current
     * one, so the active hero is never offered for sale.
     */
    private Actor createSellHeroButton(final String heroId)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        Hero h = data.getHero(heroId);
        if (!RewardUtils.hasHeroMatch(heroId, true) || GameDataUtils.isSameHeroFamily(heroId, profile.hero))
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, h, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.gotoScene(new MainMenuScene2());
                    Game.sceneManager.pushSceneAfter(new HeroSelectScene2(heroId), 0.25f);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.sell);
        }
    }

    private Actor createSellUnitButton(final String unitId)
    {
        UnitData unit = Game.dynamicData.getUnit(unitId);
        // Shown whenever the unit passes hasUnitOrInArmy; otherwise null.
        if (!RewardUtils.hasUnitOrInArmy(unitId))
        {
            return null;
        }
        else
        {
            Actor actor = Game.uiController.createSlotTable(suggestResources, unit, null);
            actor.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    Game.sceneManager.gotoScene(new MainMenuScene2());
                    Game.sceneManager.pushSceneAfter(new InventoryScene(UpgradeDetailPanel.ItemKind2.Unit, unitId), 0.25f);
                }
            });
            navigator.addFocusable(actor);
            return wrapWithCaption(actor, Game.tModel.sell);
        }
    }

    /**
     * Only the profile's current hero can be suggested for an upgrade.
     */
    private Actor createUpgradeHeroButton(final SuggestUpgrade heroUpgrade)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        Hero h = data.getHero(heroUpgrade.lid);

        // profile.hero must be non-null here, since equals is called on it.
        if (!profile.hero.equals(heroUpgrade.lid))
        {
            return null;
        }
        // The stored level index is zero-based. Example: index 2 gives level 3, so toLevel 3
        // returns null and toLevel 5 shows the button.
        int currentLvl = 1 + profile.upgradeData.getLevelIndexOf(heroUpgrade.lid);
        if (currentLvl >= heroUpgrade.toLevel)
        {
            return null;
        }
        Actor actor = Game.uiController.createSlotTable(suggestResources, h, null);
        actor.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Reuse the open MainMenuScene2 if there is one, otherwise show a new one
                MainMenuScene2 existedScene = (MainMenuScene2) Game.sceneManager.findScene(MainMenuScene2.class);
                boolean isAlreadyShown = (existedScene != null);
                if (!isAlreadyShown)
                {
                    existedScene = new MainMenuScene2();
                }
                // Same reuse-or-create main menu flow as the online button, but it flags the
                // upgrade dialog.
                existedScene.setPendingUpgradeDialog(true);
                if (isAlreadyShown)
                {
                    close();
                }
                else
                {
                    Game.sceneManager.gotoScene(existedScene);
                }
            }
        });
        navigator.addFocusable(actor);
        return wrapWithCaption(actor, Game.tModel.upgrade_to_level_btmp(heroUpgrade.toLevel).toString());
    }

    /**
     * Here lid is an upgrade id whose prefix, as returned by getPrefixBeforeMark, names a hero;
     * the button appears only for the current hero.
     */
    private Actor createUpgradeHeroItemButton(final SuggestUpgrade heroUpgrade)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        // The prefix is used to find the hero, but the level lookup below still uses the full lid.
        String heroName   = GameDataUtils.getPrefixBeforeMark(heroUpgrade.lid);
        Hero h = data.getHero(heroName);

        if (!profile.hero.equals(heroName) || !heroName.equals(profile.hero))
        {
            return null;
        }
        int currentLvl = 1 + profile.upgradeData.getLevelIndexOf(heroUpgrade.lid);
        if (currentLvl >= heroUpgrade.toLevel)
        {
            return null;
        }
        // Typed as CommonEntry because only lid and what createSlotTable needs are used.
        CommonEntry skill = null;

        // Scans the hero's skills for one whose lid equals the full upgrade lid; when none
        // matches, nothing is shown.
        for (Skill s : h.loadDetails().skills)
        {
            if (s.lid.equals(heroUpgrade.lid))
            {
                skill = s;
                break;
            }
        }
        if (skill == null)
        {
            return null;
        }
        // Copied into a final local so the listener can capture it.
        final String skillId = skill.lid;
        ContentButtonStack actor = Game.uiController.createSlotTable(suggestResources, skill, null);
        actor.getButton().addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Reuse the open MainMenuScene2 if there is one, otherwise show a new one
                MainMenuScene2 existedScene = (MainMenuScene2) Game.sceneManager.findScene(MainMenuScene2.class);
                boolean isAlreadyShown = (existedScene != null);
                if (!isAlreadyShown)
                {
                    existedScene = new MainMenuScene2();
                }
                // The main menu receives the skill id through setPendingHeroName.
                existedScene.setPendingHeroName(skillId);
                if (isAlreadyShown)
                {
                    close();
                }
                else
                {
                    Game.sceneManager.gotoScene(existedScene);
                }
            }
        });
        navigator.addFocusable(actor);
        return wrapWithCaption(actor, Game.tModel.upgrade_to_level_btmp(heroUpgrade.toLevel).toString());
    }

    private Actor createUpgradeUnitButton(final SuggestUpgrade unitUpgrade)
    {
        DynamicIndex data = Game.dynamicData;
        Profile profile   = Game.profile;
        UnitData unit = data.getUnit(unitUpgrade.lid);
        // Owning the unit is required before the level test.
        if (!RewardUtils.hasUnitOrInArmy(unitUpgrade.lid))
        {
            return null;
        }
        // Same zero-based level index rule as the hero upgrade: index 0 means level 1.
        int currentLvl = 1 + profile.upgradeData.getLevelIndexOf(unitUpgrade.lid);
        if (currentLvl >= unitUpgrade.toLevel)
        {
            return null;
        }
        Actor actor = Game.uiController.createSlotTable(suggestResources, unit, null);
        actor.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                Game.sceneManager.gotoScene(new MainMenuScene2());
                // Captures the looked-up unit and uses its lid, which is the same id used for the
                // lookup.
                Game.sceneManager.pushSceneAfter(new InventoryScene(UpgradeDetailPanel.ItemKind2.Unit, unit.lid), 0.25f);
            }
        });
        navigator.addFocusable(actor);
        return wrapWithCaption(actor, Game.tModel.upgrade_to_level_btmp(unitUpgrade.toLevel).toString());
    }

    // --------------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // --------------------------------------------------------------------------------------------

    @Override
    public float getLoadProgress(boolean force)
    {
        // The first call with force true builds the batch; every call, forced or not, then
        // advances it and reports progress.
        if (force)
        {
            DynamicIndex data = Game.dynamicData;
            PointerGroup pg = new PointerGroup();

            if (suggestion != null)
            {
                if (suggestion.upgradeHeroes != null)
                {
                    for (SuggestUpgrade heroUpgrade : suggestion.upgradeHeroes)
                    {
                        // Heroes to upgrade load their basic hero resources, while units load only
                        // their icon.
                        ResourceCollector.addHeroBasicResources(pg, data.getHero(heroUpgrade.lid));
                    }
                }
                if (suggestion.upgradeUnits != null)
                {
                    for (SuggestUpgrade unitUpgrade : suggestion.upgradeUnits)
                    {
                        ResourceCollector.addUnitIcon(pg, data.getUnit(unitUpgrade.lid));
                    }
                }
                if (suggestion.combine != null)
                {
                    for (String combinationId : suggestion.combine)
                    {
                        // Each combination is loaded so its result item can be resolved; that item
                        // is assumed to exist and provide an icon.
                        Combination combination = data.getCombination(combinationId).ensureLoaded();
                        // Load item icon for resulting item
                        CommonEntry item = GameDataUtils.findItemByKind(combination.resultKind, combination.result);
                        pg.addPointer(item.icon);
                    }
                }
                if (suggestion.buyHeroes != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toUnitArrayFromNames(suggestion.buyHeroes));
                }
                if (suggestion.buyUnits != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toUnitArrayFromStringArray(suggestion.buyUnits));
                }
                if (suggestion.buyEquipments != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toItemArray(suggestion.buyEquipments));
                }
                if (suggestion.chooseHero != null)
                {
                    // chooseHero is a single id, so only its icon pointer is added.
                    pg.addPointer(data.getHero(suggestion.chooseHero).icon);
                }
                if (suggestion.chooseUnits != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toUnitArrayFromStringArray(suggestion.chooseUnits));
                }
                if (suggestion.chooseEquipments != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toItemArray(suggestion.chooseEquipments));
                }
                if (suggestion.sellHeroes != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toUnitArrayFromNames(suggestion.sellHeroes));
                }
                if (suggestion.sellUnits != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toUnitArrayFromStringArray(suggestion.sellUnits));
                }
                if (suggestion.sellEquipments != null)
                {
                    ResourceCollector.addItemArrayResources(pg, GameDataUtils.toItemArray(suggestion.sellEquipments));
                }
            }
            // Runs even when suggestion is null, so an empty batch still exists for update,
            // getProgress and dispose.
            this.suggestResources = Game.sharedResources.batchOf(pg);
        }

        // Calls with force false only step the batch made earlier.
        this.suggestResources.update();
        return this.suggestResources.getProgress();
    }

    @Override
    public ResourceBag getResources()
    {
        // Adds the background image to the parent's bag, so create can load it through bagReader.
        ResourceBag parentResources = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.suggestBackground);
        return Game.resources.addGroupToBatch(parentResources, pg);
    }

    @Override
    public float getEnterDuration()
    {
        // The parent's duration is ignored; the enter always lasts 0.2.
        super.getEnterDuration();
        if (panel != null)
        {
            // The panel starts at alpha 0 in create, so this fade is what makes it visible.
            panel.addAction(Actions.fadeIn(0.2f, Interpolation.pow3In));
        }
        return 0.2f;
    }

    @Override
    public float getExitDuration()
    {
        // The fade uses the parent's exit duration, so the panel disappears in step with the
        // popup.
        float duration = super.getExitDuration();
        if (panel != null)
        {
            panel.addAction(Actions.fadeOut(duration, Interpolation.pow3Out));
        }
        return duration;
    }

    @Override
    public void create()
    {
        super.create();
        // Shifts the popup table right by SPACING, which is 30.
        table.moveBy(SPACING, 0);

        clearHighlightFlag();

        // This is the constructor's level id; the loops below reuse the name levelId for other
        // levels.
        LevelBase levelBase = Game.dynamicData.getCampaignLevel(levelId);
        // An unknown level id gets a toast and the popup closes; nothing is added to the table.
        if (levelBase == null)
        {
            Toast2.showToast(Game.tModel.invalid_level_to_get_suggest);
            close();
            return;
        }

        // The title is built before the suggestion check, but it is only added to the table when a
        // suggestion exists.
        Label lblTitle = Game.uiController.createNormalLabel(Game.tModel.suggestions_to_win_level_btmp(levelBase.name));

        if (suggestion == null)
        {
            Toast2.showToast(Game.tModel.no_suggest_for_level);
            close();
            return;
        }

        // Create a list and fill it with all suggestions
        List<Actor> suggests = new ArrayList<Actor>();

        // Upgrade heroes
        if (suggestion.upgradeHeroes != null)
        {
            // Null results are still added, so list positions match what manualOrder refers to;
            // nulls are dropped when the table is filled.
            for (SuggestUpgrade heroUpgrade : suggestion.upgradeHeroes)
            {
                suggests.add(createUpgradeHeroButton(heroUpgrade));
            }
        }
        if (suggestion.upgradeSkills != null)
        {
            for (SuggestUpgrade heroUpgrade : suggestion.upgradeSkills)
            {
                suggests.add(createUpgradeHeroItemButton(heroUpgrade));
            }
        }
        if (suggestion.upgradeUnits != null)
        {
            for (SuggestUpgrade unitUpgrade : suggestion.upgradeUnits)
            {
                suggests.add(createUpgradeUnitButton(unitUpgrade));
            }
        }

        // Combine items
        if (suggestion.combine != null)
        {
            for (String combinationId : suggestion.combine)
            {
                suggests.add(createCombineButton(combinationId));
            }
        }

        // Complete or farm levels
        if (suggestion.completeOldLevels != null)
        {
            for (String levelId : suggestion.completeOldLevels)
            {
                suggests.add(createCompleteLevelButton(levelId));
            }
        }
        if (suggestion.farmCompletedLevels != null)
        {
            for (String levelId : suggestion.farmCompletedLevels)
            {
                suggests.add(createFarmLevelButton(levelId));
            }
        }

        // Items to buy
        if (suggestion.buyHeroes != null)
        {
            for (String hero : suggestion.buyHeroes)
            {
                suggests.add(createBuyHeroButton(hero));
            }
        }
        if (suggestion.buyUnits != null)
        {
            for (String unit : suggestion.buyUnits)
            {
                suggests.add(createBuyUnitButton(unit));
            }
        }
        if (suggestion.buyEquipments != null)
        {
            for (String item : suggestion.buyEquipments)
            {
                suggests.add(createBuyEquipmentButton(item));
            }
        }

        // Items to choose
        if (suggestion.chooseHero != null)
        {
            suggests.add(createChooseHeroButton(suggestion.chooseHero));
        }
        if (suggestion.chooseUnits != null)
        {
            for (String unit : suggestion.chooseUnits)
            {
                suggests.add(createChooseUnitButton(unit));
            }
        }
        if (suggestion.chooseEquipments != null)
        {
            for (String item : suggestion.chooseEquipments)
            {
                suggests.add(createChooseEquipmentButton(item));
            }
        }

        // Items to sell
        if (suggestion.sellHeroes != null)
        {
            for (String hero : suggestion.sellHeroes)
            {
                suggests.add(createSellHeroButton(hero));
            }
        }
        if (suggestion.sellUnits != null)
        {
            for (String unit : suggestion.sellUnits)
            {
                suggests.add(createSellUnitButton(unit));
            }
        }
        if (suggestion.sellEquipments != null)
        {
            for (String item : suggestion.sellEquipments)
            {
                suggests.add(createSellEquipmentButton(item));
            }
        }

        // Online button
        if (suggestion.goOnline)
        {
            suggests.add(createOnlineButton());
        }

        // Goto conquer scene
        if (suggestion.goConquer)
        {
            suggests.add(createConquerButton());
        }

        // Create an actor to show all possible suggestion
        Table tblSuggests = Game.uiController.createTable();
        int count;
        int[] order = null;
        // manualOrder values are 1-based positions into suggests; an empty or missing array keeps
        // the build order.
        if (suggestion.manualOrder != null && suggestion.manualOrder.length > 0)
        {
            int size = suggests.size();
            order = new int[size];
            for (int i = 0; i < size; ++i)
            {
                if (i < suggestion.manualOrder.length)
                {
                    // Each value is shifted to 0-based and clamped into the list range; positions
                    // beyond manualOrder's length get 0 and are fixed by the duplicate pass.
                    order[i] = MathUtils.clamp(suggestion.manualOrder[i] - 1, 0, size - 1);
                }
                else
                {
                    order[i] = 0;
                }
            }

            // Remove duplicated values

            boolean noDup;
            int j, nextValue;
            // Spare indexes handed to duplicates start at 0, or at 1 when the first slot already
            // holds 0.
            nextValue = (order[0] == 0) ? 1 : 0;
            // A duplicate is replaced by nextValue, and the check repeats until it clashes with no
            // earlier slot. Example: size 4 and manualOrder {3,1} start as [2,0,0,0] and end as
            // [2,0,1,3].
            for (int i = 1; i < size; ++i)
            {
                noDup = true;
                while (noDup)
                {
                    noDup = false;
                    for (j = 0; j < i; ++j)
                    {
                        if (order[i] == order[j])
                        {
                            order[i] = nextValue;
                            ++nextValue;
                            noDup = true;
                            break;
                        }
                    }
                }
            }
            // The order array always has one entry per suggestion, so count equals suggests.size()
            // in both branches.
            count = order.length;
        }
        else
        {
            count = suggests.size();
        }

        int suggestCount = 0;
        for (int i = 0; i < count; ++i)
        {
            // Null entries are satisfied suggestions; suggestCount counts only the actors actually
            // placed.
            Actor actor = suggests.get((order != null) ? order[i] : i);
            if (actor != null)
            {
                tblSuggests.add(actor).spaceLeft(SPACING);
                ++suggestCount;
            }
        }

        // When every suggestion is already met, or none were listed, a single label takes the
        // row's place.
        if (suggestCount == 0)
        {
            // If no suggestion, create a field to say so
            tblSuggests.add(Game.uiController.createNormalLabel(Game.tModel.no_suggest_right_now));
        }

        // Show on game screen
        table.top().left();
        // Title on the first row, then the suggestion row inside a fade scroll pane that takes the
        // rest of the space.
        table.add(lblTitle).expandX();
        table.row().spaceTop(5f);
        table.add(Game.uiController.createFadeScrollPane(true, tblSuggests)).expand().fill();

        // Background image behind the suggestions, faded in when the scene shows
        Image imgPanel = new Image(bagReader.load(Game.services.suggestBackground, TextureRegion.class));
        // The background image table is added to the stage itself rather than to the popup table.
        imgPanel.setScaling(Scaling.fit);
        panel = Game.uiController.createTable().bottom().left();
        // Touch is disabled so the image never takes input meant for the popup.
        panel.setTouchable(Touchable.disabled);
        // Starts fully transparent; getEnterDuration fades it in.
        panel.setColor(1f, 1f, 1f, 0f);
        // The image is 500 square. Example: stage width 1400 and viewport width 1280 give a left
        // pad of 60 − 140 = −80.
        panel.add(imgPanel).size(500).padLeft((stage.getWidth() - GameConfig.viewportWidth) / 2f - 140);
        panel.setFillParent(true);
        stage.addActor(panel);
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void dispose()
    {
        // suggestResources is owned by this scene; it would still be null here if
        // getLoadProgress(true) had never run.
        super.dispose();
        this.suggestResources.dispose();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onFocusGained()
    {
        // Each time the popup gains focus it stops music, reloads ads, and logs this screen name.
        super.onFocusGained();
        Game.audio.stopMusic();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("CAMPAIGN_SUGGEST_SCENE");
    }
}
