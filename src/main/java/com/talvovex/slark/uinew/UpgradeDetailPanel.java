/*
 * Shows one hero, unit, equipment item or skill in a three-slot panel: the top holds the item's
 * slot icon, name-and-level label and description; the center holds a stats card, or a page
 * switcher that adds a how-to-get list when buyCount is positive; the bottom holds the sell,
 * upgrade and page-toggle buttons. Callers obtain a panel from create, fill it with exactly the
 * setter that matches its kind plus setAtlas, and then call show or build. build creates every
 * widget and ends by calling refreshButtons, which writes the level text and rebuilds the action
 * row. refreshButtons stores the shown upgrade cost in costCalc, and upgradeSelected later checks
 * that stored cost before applying a level.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.dynamic.DeferredAction;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment2;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;

/**
 * The topSlot, centerSlot and bottomSlot inherited here are filled by build through setTopTable,
 * setCenterActor and setBottomTable, and clearContent empties them.
 */
public class UpgradeDetailPanel extends ThreeSlotTable {

    /**
     * Chooses which item field (hero, unit, equip or skill) is live, and every switch in the panel
     * branches on it.
     */
    public static enum ItemKind2 {
        Hero, Unit, Equip, Skill
    }

    /**
     * Normal puts a 75-pixel icon to the left of the text with a 350-wide caption, while Shortcut
     * centers a 95-pixel icon and, for equipment, heroes and units, adds the equip button.
     */
    public static enum DisplayMode {
        Normal, Shortcut
    }

    /**
     * Set once in the constructor and never reassigned.
     */
    ItemKind2 kind;
    /**
     * Replaced with a fresh instance by setEquipItem, while the other kinds keep the instance made
     * in the constructor and receive upgrade data and related units in build.
     */
    private UpgradeStatsPanel card;
    private HeroDetails heroState;
    private Equipment2 equipState;
    /**
     * Taken from skill.details; its unlockedLevel is compared against heroLevel both to show the
     * requirement label and to allow the upgrade button.
     */
    private Skill2 skillRequirement;
    /**
     * Filled at the start of build only when buyCount is positive, and read only under that same
     * condition.
     */
    private ArrayList<DeferredAction> requirements;
    private Equipment equip;
    private Hero hero;
    private Skill skill;
    private UnitData unit;
    private String title;
    /**
     * upgradeable and sellable decide which buttons refreshButtons puts in the action row, while
     * equipped only switches the equip button's text.
     */
    private boolean upgradeable, sellable, equipped;
    private int heroLevel;
    /**
     * A positive count enables the how-to-get page, the page-toggle button and the purchase offer,
     * and it also multiplies the purchase price.
     */
    private int buyCount;
    private Label titleLabel;
    private Label infoLabel;
    /**
     * Assigned during build; upgradeSelected adds a particle effect to it after a successful
     * upgrade.
     */
    private ContentButtonStack itemView;
    /**
     * Remains null unless build ran with a positive buyCount, so refreshButtons checks it before
     * adding it.
     */
    private TextButton detailsButton;
    private ValueButton sellButton, upgradeButton;
    private Scene refreshListener;
    private DefaultsTable actionTable;
    private ResourceBag atlas;
    private UpgradeData upgradeData;
    private Equipment[] equippedItems;
    /**
     * costCalc holds the upgrade cost most recently shown by refreshButtons, and upgradeSelected
     * checks it with canAffordGold; sellValue holds the sell price shown on the sell button.
     */
    private SecureInt costCalc, sellValue;
    private FocusNavigator navigator;
    private TextButton equipButton;

    /**
     * Protected, so callers go through create, which also calls buildLayout; the equip button
     * starts with the equip text until setEquipped changes it.
     */
    protected UpgradeDetailPanel(ItemKind2 kind, FocusNavigator navigator) {
        this.kind = kind;
        this.card = new UpgradeStatsPanel();
        this.costCalc = new SecureInt();
        this.sellValue = new SecureInt();
        this.equipped = false;
        this.equipButton = Game.uiController.createTextButtonLarge(Game.tModel.equip);
        this.navigator = navigator;
    }

    /**
     * Works only on the profile's own UpgradeData, and the check compares references, so a panel
     * given any other instance throws instead of changing levels.
     */
    private void upgradeSelected() {
        if (upgradeData != Game.profile.upgradeData) {
            throw new RuntimeException("Upgrade to a non save data");
        }

        // Becomes true only after a level is applied, so the particle and click sound never play
        // when the player cannot afford the upgrade.
        boolean clicked = false;
        switch (kind) {
            case Unit:
                // Checks affordability against the cost stored by the last refreshButtons; calling
                // refreshButtons right after upgradeOneLevel stores the next level's cost before
                // the next click.
                if (CostUtils.canAffordGold(costCalc.reveal())) {

                    upgradeData.upgradeOneLevel(unit.lid);
                    refreshButtons();
                    String unitId = unit.lid;
                    // Runs after the upgrade, so the logged level index is the new one.
                    AnalyticsLogger.logUnitUpgrade(unitId, upgradeData.getLevelIndexOf(unitId));

                    // The achievement counter is bumped only when game services are enabled for
                    // the session.
                    if (Game.sessionApi.enableGameServices) {
                        Game.sessionApi.getGameServicesHelper().incrementEvent(Game.sessionApi.ACH_UPGRADE_SOLDIER, 1);
                    }

                    clicked = true;
                }
                break;
            case Hero:
                if (CostUtils.canAffordGold(costCalc.reveal())) {
                    // Heroes follow the same affordability check but log no analytics and send no
                    // achievement event.
                    upgradeData.upgradeOneLevel(hero.lid);
                    refreshButtons();

                    clicked = true;
                }
                break;
            // Equipment has no case here, and build gives it no upgrade button either.
            case Skill:
                if (CostUtils.canAffordGold(costCalc.reveal())) {
                    upgradeData.upgradeOneLevel(skill.lid);
                    refreshButtons();

                    String skillName = skill.lid;
                    AnalyticsLogger.logHeroUpgradeSkill(skillName,
                            upgradeData.getLevelIndexOf(skillName));

                    if (Game.sessionApi.enableGameServices) {
                        Game.sessionApi.getGameServicesHelper().incrementEvent(Game.sessionApi.ACH_UPGRADE_HERO_SKILL, 1);
                    }

                    clicked = true;
                }
                break;
        }

        if (clicked) {
            // The particle goes into the slot view, which stays null until build has run.
            if (itemView != null) {
                itemView.addActor(new ParticleActor(Game.uiController.particlePool.obtain()));
            }
            Game.uiController.soundClick.play();
        }
    }

    /**
     * With no navigator, buttons still work but are not registered for focus navigation.
     */
    private void addToNavigator(Actor actor) {
        if (navigator != null) {
            navigator.addFocusable(actor);
        }
    }

    private void refreshLayout() {
        refreshButtons();
    }

    public static UpgradeDetailPanel create(ItemKind2 kind, FocusNavigator navigator) {
        UpgradeDetailPanel root = new UpgradeDetailPanel(kind, navigator);
        root.buildLayout();
        return root;
    }

    /**
     * Requires build to have run, because it writes to infoLabel, actionTable and the buttons;
     * each call clears the action row and adds buttons back in the order sell, upgrade, details.
     */
    private void refreshButtons() {
        switch (kind) {
            case Unit:
                int lv;
                // Portable units take their level from the portable skill's 1-based skillLevel, so
                // skillLevel 3 gives lv 2 and shows level 3; other units use upgradeData's 0-based
                // index, or 0 when there is no upgrade data.
                if (unit.portable) {
                    lv = unit.getPortableSkillDetails().skillLevel - 1;
                } else {
                    lv = upgradeData != null ? upgradeData.getLevelIndexOf(unit.lid) : 0;
                }
                infoLabel.setText(Game.tModel.name_with_level_btmp(unit.name, lv + 1));
                card.setShowNextLevel(upgradeable);
                card.setUnitUpgrade(unit, upgradeable);

                actionTable.clearChildren();
                // The sell button needs both the panel's sellable flag and the unit's own sellable
                // detail, read from the portable skill details for portable units.
                if (sellable
                        && (unit.portable ? unit.getPortableSkillDetails().sellable : unit
                                .getDetails().sellable)) {
                    sellValue
                            .store(GameDataUtils.computeUnitSellPriceForData(unit, upgradeData));
                    sellButton.setText(Game.tModel.sell_space);
                    sellButton.setFirstValue(sellValue.reveal());
                    sellButton.pack();
                    actionTable.add(sellButton);
                }
                if (upgradeable) {
                    // A negative result leaves the upgrade button out and resets costCalc to 0.
                    int v = GameDataUtils.getNextUpgradeGoldCostForUnit(unit, upgradeData);
                    if (v >= 0) {
                        upgradeButton.setText(Game.tModel.upgrade_space);
                        upgradeButton.setFirstValue(v);
                        actionTable.add(upgradeButton);
                        costCalc.store(v);
                    } else {
                        costCalc.store(0);
                    }
                }
                if (detailsButton != null) {
                    actionTable.add(detailsButton);
                }

                actionTable.pack();
                break;
            case Hero:
                int lvl = upgradeData != null ? upgradeData.getLevelIndexOf(hero.lid) : 0;
                infoLabel.setText(Game.tModel.name_with_level_btmp(hero.name, lvl + 1));
                card.setShowNextLevel(upgradeable);
                card.setHeroUpgrade(hero, upgradeable);

                actionTable.clearChildren();
                if (sellable) {
                    // A hero's sell value is the total upgrade gold computed for its current data.
                    sellValue.store(GameDataUtils.computeUpgradeGoldTotalForData(hero, upgradeData));
                    sellButton.setText(Game.tModel.sell_space);
                    sellButton.setFirstValue(sellValue.reveal());
                    sellButton.pack();
                    actionTable.add(sellButton);
                }
                if (upgradeable) {
                    // Same rule as units: a non-negative cost shows the button and is stored, and
                    // a negative one resets costCalc to 0.
                    int v = GameDataUtils.getNextLevelGoldCost(hero, upgradeData);
                    if (v >= 0) {
                        upgradeButton.setText(Game.tModel.upgrade_space);
                        upgradeButton.setFirstValue(v);
                        actionTable.add(upgradeButton);
                        costCalc.store(v);
                    } else {
                        costCalc.store(0);
                    }
                }
                if (detailsButton != null) {
                    actionTable.add(detailsButton);
                }
                actionTable.pack();
                break;
            case Skill:
                lvl = upgradeData != null ? upgradeData.getLevelIndexOf(skill.lid) : 0;
                infoLabel.setText(Game.tModel.name_with_level_btmp(skill.name, lvl + 1));
                card.setShowNextLevel(upgradeable);
                card.setSkillUpgrade(skill, upgradeable);

                actionTable.clearChildren();
                // The skill button needs the upgradeable flag, a hero level at or above
                // unlockedLevel, and an id that is not plain; for example, unlockedLevel 4 with
                // heroLevel 3 shows no button.
                if (upgradeable && heroLevel >= skillRequirement.unlockedLevel
                        && !GameDataUtils.isPlainId(skill.lid)) {
                    int v = GameDataUtils.getNextTierGoldCost(skill, upgradeData);
                    if (v >= 0) {
                        upgradeButton.setText(Game.tModel.upgrade_space);
                        upgradeButton.setFirstValue(v);
                        actionTable.add(upgradeButton);
                        costCalc.store(v);
                    } else {
                        // The skill branch stores the cost as returned, even when it is negative.
                        costCalc.store(v);
                    }
                }
                if (detailsButton != null) {
                    actionTable.add(detailsButton);
                }
                actionTable.pack();
                break;
            // Equipment shows its name without a level and a stat list without a next-level
            // preview, and can only be sold.
            case Equip:
                infoLabel.setText(equip.name);
                card.setShowNextLevel(false);
                card.showStatList(equip);

                actionTable.clearChildren();
                // Selling requires both the item's own sellable detail and the flag passed to
                // setEquipItem.
                if (equipState.sellable && sellable) {
                    sellValue.store(GameDataUtils.getItemSellPrice(equip));
                    sellButton.setText(Game.tModel.sell_space);
                    sellButton.setFirstValue(sellValue.reveal());
                    sellButton.pack();
                    actionTable.add(sellButton);
                }
                if (detailsButton != null) {
                    actionTable.add(detailsButton);
                }
                actionTable.pack();
                break;
        }
    }

    public UpgradeDetailPanel setAtlas(ResourceBag atlas) {
        this.atlas = atlas;
        return this;
    }

    /**
     * Only the equip button's label follows this flag; nothing else in the panel reads it.
     */
    public UpgradeDetailPanel setEquipped(boolean equipped) {
        this.equipped = equipped;
        if (equipped) {
            equipButton.setText(Game.tModel.unequip);
        } else {
            equipButton.setText(Game.tModel.equip);
        }
        return this;
    }

    public void setNavigator(FocusNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Swaps in a fresh stats card with no upgrade data and no related units, so equipment stats
     * appear without upgrade context.
     */
    public UpgradeDetailPanel setEquipItem(Equipment item, boolean sellable, int bc) {
        this.equip = item;
        this.buyCount = bc;
        this.equipState = item.getDetails();
        this.card = new UpgradeStatsPanel();
        this.card.setUpgradeData(null);
        this.card.setRelatedUnits(null);
        this.sellable = sellable;
        return this;
    }

    /**
     * Loads the hero's details into heroState, which build later reads for the description and the
     * purchase offer, and then calls saveCache.
     */
    public UpgradeDetailPanel setHeroItem(Hero hero, UpgradeData uData, Equipment[] equips, boolean upgradeable,
            boolean sellable, int bc) {
        this.hero = hero;
        this.upgradeData = uData;
        this.equippedItems = equips;
        this.upgradeable = upgradeable;
        this.sellable = sellable;
        this.buyCount = bc;

        heroState = hero.loadDetails();
        hero.saveCache();
        return this;
    }

    /**
     * Skills are never sellable here, and their unlock requirement comes from skill.details.
     */
    public UpgradeDetailPanel setSkillItem(Skill skill, int heroLevel, UpgradeData uData, Equipment[] equips,
            boolean upgradeable) {
        this.skill = skill;
        this.heroLevel = heroLevel;
        this.upgradeData = uData;
        this.equippedItems = equips;
        this.upgradeable = upgradeable;
        this.sellable = false;
        this.skillRequirement = skill.details;
        return this;
    }

    public UpgradeDetailPanel setUnitItem(UnitData unit, UpgradeData uData, Equipment[] equips, boolean upgradeable,
            boolean sellable, int bc) {
        this.unit = unit;
        this.upgradeData = uData;
        this.equippedItems = equips;
        this.upgradeable = upgradeable;
        this.sellable = sellable;
        this.buyCount = bc;
        return this;
    }

    /**
     * Empties all three slots without resetting any item field.
     */
    public void clearContent() {
        this.topSlot.clearChildren();
        this.centerSlot.clearChildren();
        this.bottomSlot.clearChildren();
    }

    /**
     * The same as build in Normal mode.
     */
    public void show() {
        build(DisplayMode.Normal);
    }

    /**
     * Builds the top, center and bottom slots in that order, and only then fills the text and
     * buttons through refreshLayout, which needs the labels and action table created here.
     */
    public void build(DisplayMode displayMode) {
        if (buyCount > 0) {
            // Computed before the widgets because the how-to-get list below reads it.
            requirements = GameDataUtils.buildHintEntries(getItemId(), true, true, true);
        }

        // Create the item content view (item on the left of the item panel)
        CommonEntry ce = null;
        Actor backOverlay = null;
        Image icon = null;
        Label caption = null;
        Label requireLabel = null;
        switch (kind) {
            case Hero:
                // The shared card receives the upgrade data and equipped items only for the
                // upgradeable kinds.
                card.setUpgradeData(upgradeData);
                card.setRelatedUnits(equippedItems);
                ce = hero;
                icon = new Image(atlas.getResourceTyped(hero.icon, TextureRegion.class));
                caption = Game.uiController.createNormalLabel(heroState.description);
                break;
            case Unit:
                card.setUpgradeData(upgradeData);
                card.setRelatedUnits(equippedItems);
                ce = unit;
                icon = new Image(atlas.getResourceTyped(unit.icon, TextureRegion.class));
                caption = Game.uiController
                        .createNormalLabel(unit.portable ? unit.getPortableSkillDetails().description
                                : unit.getDetails().description);
                break;
            case Skill:
                card.setUpgradeData(upgradeData);
                card.setRelatedUnits(equippedItems);
                ce = skill;
                icon = new Image(atlas.getResourceTyped(skill.icon, TextureRegion.class));
                caption = Game.uiController.createNormalLabel(skillRequirement.description);
                // If the hero is below the skill's unlock level, the label shows unlockedLevel +
                // 1; for example, unlockedLevel 4 reads as hero level 5.
                if (heroLevel < skillRequirement.unlockedLevel) {
                    requireLabel = Game.uiController.createLabelWithWidth(
                            Game.tModel.require_hero_level_btmp(skillRequirement.unlockedLevel + 1),
                            400);
                } else {
                    requireLabel = Game.uiController.createNormalLabel(null);
                }
                break;
            case Equip:
                ce = equip;
                icon = new Image(atlas.getResourceTyped(equip.icon, TextureRegion.class));
                caption = Game.uiController.createNormalLabel(equipState.description);
                break;
        }
        // Created blank; refreshButtons at the end of build sets its name-and-level text, and it
        // is also stored in the field for later refreshes.
        Label infoLabel = Game.uiController.createLabelWithWidth(" ", 0);
        this.infoLabel = infoLabel;
        // Every case above assigns caption, so it is never null here.
        caption.setWrap(true);

        Table itemPanel = Game.uiController.createTable();
        switch (displayMode) {
            case Normal:
                itemPanel.top().left();
                if (ce != null) {
                    itemView = Game.uiController.createSlotTable(atlas, ce, null);
                    itemPanel.add(itemView).spaceRight(20).size(75).top().left();
                } else {
                    itemPanel.add(icon).spaceRight(20).size(75).top().left();
                }

                Table itemInfoPanel = Game.uiController.createTable();
                itemInfoPanel.defaults().left().top();
                itemInfoPanel.add(infoLabel);
                itemInfoPanel.row();
                itemInfoPanel.add(caption).width(350);
                if (requireLabel != null) {
                    itemInfoPanel.row();
                    itemInfoPanel.add(requireLabel);
                }
                itemPanel.add(itemInfoPanel).top().left();
                break;
            case Shortcut:
                itemPanel.right();
                itemPanel.add(infoLabel).spaceBottom(20);
                itemPanel.row();
                if (ce != null) {
                    itemView = Game.uiController.createSlotTable(atlas, ce, null);
                    itemPanel.add(itemView).center().expandX().size(95);
                } else {
                    itemPanel.add(icon).center().expandX();
                }
                itemPanel.row();
                // The equip button exists for every kind but is placed only in Shortcut mode and
                // never for skills.
                if (kind == ItemKind2.Equip || kind == ItemKind2.Hero || kind == ItemKind2.Unit) {
                    itemPanel.row();
                    itemPanel.add(equipButton);
                    addToNavigator(equipButton);
                }
                break;
        }
        // alignment flags: 8 = left, 1 = center, 2 = top
        setTopTable(itemPanel, displayMode == DisplayMode.Normal ? 8 : 1);

        // Create the entity content view
        // and setup the page switcher (switch between item details and how to get)
        WidgetGroup entityNode;
        Table entityWrapper = Game.uiController.createTable();
        entityNode = entityWrapper;
        // Portable units get no stats card; in Shortcut mode their description fills the center,
        // and in Normal mode the center wrapper stays empty.
        if (kind == ItemKind2.Unit && unit != null && unit.portable) {
            if (displayMode == DisplayMode.Shortcut) {
                entityWrapper.add(caption).expandX().fill().minWidth(250).top();
            }
        } else {
            entityWrapper.add(card).spaceTop(5)
                    .expand()
                    .fill(displayMode == DisplayMode.Shortcut, false)
                    .align((displayMode == DisplayMode.Normal ? 8 : 1) | 2);
            // Equipment with an empty incMap has no stats to list, so Shortcut mode shows its
            // description under the card.
            if (displayMode == DisplayMode.Shortcut
                    && kind == ItemKind2.Equip && equipState.incMap.size() == 0) {
                entityWrapper.row();
                entityWrapper.add(caption).expandX().fill().minWidth(250).top();
            }
        }

        PageSwitcher switcher = new PageSwitcher();

        // With something to acquire, the center becomes a two-page switcher: the details page
        // first, then the how-to-get page.
        if (buyCount > 0) {
            switcher.addPage(Game.tModel.view_details, entityNode);

            // Build how-to-get table
            Table howToGetTable = Game.uiController.createTable();
            howToGetTable.top().left();
            for (final DeferredAction deferredAction : requirements) {
                Label label = Game.uiController.createNormalLabel(TextFormat.join("- ",
                        deferredAction.name));
                // Deferred entries are shown in tan and the rest in gray; only deferred entries
                // that carry an action get a Go button.
                label.setColor(deferredAction.deferred ? UiSkinFactory.COLOR_TAN : Color.GRAY);
                label.setWrap(true);
                howToGetTable.add(label).fill().expandX();

                Actor button = null;
                if (deferredAction.deferred && deferredAction.action != null) {
                    button = Game.uiController.createTextButtonLarge(Game.tModel.go);
                    button.addListener(new ChangeListener() {

                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // The current scene is closed before the action runs, so the action
                            // starts from whatever scene is beneath.
                            Game.sceneManager.getCurrentScene().close();
                            deferredAction.action.run();
                        }
                    });
                    addToNavigator(button);
                }

                if (button != null) {
                    howToGetTable.add(button).size(70);
                }

                howToGetTable.row().spaceTop(5.0f);
            }

            // Offer a direct purchase if the item is buyable
            if (unit != null
                    && (unit.portable ? unit.getPortableSkillDetails().buyable : unit.getDetails().buyable)
                    && !RewardUtils.ownsUnit(unit.lid)) {
                // The price is scaled by buyCount, so a count of 3 quotes scaled(3) of the base
                // price.
                PriceData priceData =
                        (unit.portable ? unit.getPortableSkillDetails().price : unit.getDetails().price)
                                .scaled(buyCount);
                final PriceData finalPriceData = priceData;
                backOverlay = new ValueButton(Game.tModel.or_buy_btmp(buyCount).toString(),
                        priceData);
                backOverlay.addListener(new ChangeListener() {

                    @Override
                    public void changed(ChangeEvent ev, Actor actor) {
                        // Nothing is granted unless canAffordPrice passes for the scaled price;
                        // after a grant the refresh scene is closed and the buy is logged.
                        if (CostUtils.canAffordPrice(finalPriceData)) {
                            RewardUtils.addUnitItem(unit.lid);

                            if (refreshListener != null) {
                                refreshListener.close();
                            }
                            AnalyticsLogger.logAcademyViewItemBuy(getItemId());
                        }
                    }
                });
            } else if (equipState != null && equipState.buyable) {
                // persistPriceKey is called on the details before their price is read.
                equipState.persistPriceKey();
                PriceData priceData = equipState.price.scaled(buyCount);
                final PriceData finalPriceData = priceData;
                backOverlay = new ValueButton(Game.tModel.or_buy_btmp(buyCount).toString(),
                        priceData);
                backOverlay.addListener(new ChangeListener() {

                    @Override
                    public void changed(ChangeEvent ev, Actor actor) {
                        if (CostUtils.canAffordPrice(finalPriceData)) {
                            // One equipment item is added per unit of buyCount, each logged with
                            // the same source tag, so a count of 2 grants and logs twice.
                            for (int i = 0; i < buyCount; i++) {
                                RewardUtils.addEquipmentItem(equip.lid);
                                RewardUtils.logEquipmentSource(equip.lid, "buyingame");
                            }

                            if (refreshListener != null) {
                                refreshListener.close();
                            }

                            AnalyticsLogger.logAcademyViewItemBuy(getItemId());
                        }
                    }
                });
            } else if (heroState != null && heroState.buyable
                    && !RewardUtils.hasHero(hero.lid)) {
                PriceData priceData = heroState.price.scaled(buyCount);
                final PriceData finalPriceData = priceData;
                backOverlay = new ValueButton(Game.tModel.or_buy_btmp(buyCount).toString(),
                        priceData);
                backOverlay.addListener(new ChangeListener() {

                    @Override
                    public void changed(ChangeEvent ev, Actor actor) {
                        if (CostUtils.canAffordPrice(finalPriceData)) {
                            RewardUtils.addHeroItem(hero.lid);
                            RewardUtils.logHeroItemSource(hero.lid, "buyingame");

                            if (refreshListener != null) {
                                refreshListener.close();
                            }

                            AnalyticsLogger.logAcademyViewItemBuy(getItemId());
                        }
                    }
                });
            }

            if (backOverlay != null) {
                howToGetTable.add(backOverlay).left().spaceTop(25);
                addToNavigator(backOverlay);
            }

            // The how-to-get list scrolls inside a fade pane, and the page listener logs a view
            // each time that page is shown.
            final Actor howToGetPage = Game.uiController.createFadeScrollPane(true, howToGetTable);
            switcher.addPage(Game.tModel.how_to_get_it, howToGetPage);
            switcher.setListener(new PageSwitcher.PageListener() {

                @Override
                public void onPageShown(PageSwitcher.Page current) {
                    if (current.getActor() == howToGetPage) {
                        AnalyticsLogger.logAcademyViewItemHtget(getItemId());
                    }
                }

                @Override
                public void onPageChanged(PageSwitcher.Page before, PageSwitcher.Page after) {
                }
            });

            // Replaces the plain wrapper, so the details wrapper is reached only through the
            // switcher's first page.
            entityNode = switcher;
        }
        setCenterActor(entityNode);

        Table bottomPanel = Game.uiController.createTable();
        // The title label is added only when a title is set.
        if (title != null) {
            Label titleLabel = Game.uiController.createNormalLabel(title);
            bottomPanel.add(titleLabel);
            this.titleLabel = titleLabel;
        }

        // Add the action buttons
        DefaultsTable bottomInnerPanel = new DefaultsTable();
        this.actionTable = bottomInnerPanel;
        bottomInnerPanel.setDefaultSpace(0);
        // Sell buttons exist for units, equipment and heroes, and upgrade buttons for units,
        // skills and heroes, matching the buttons each refreshButtons branch uses.
        if (kind == ItemKind2.Unit || kind == ItemKind2.Equip || kind == ItemKind2.Hero) {
            ValueButton b = new ValueButton("", 0, 0);
            bottomInnerPanel.add(b);
            this.sellButton = b;
            addToNavigator(b);
        }
        if (kind == ItemKind2.Unit || kind == ItemKind2.Skill || kind == ItemKind2.Hero) {
            ValueButton b = new ValueButton("", 0, 0);
            b.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    upgradeSelected();
                }
            });

            bottomInnerPanel.add(b);
            this.upgradeButton = b;
            addToNavigator(b);
        }

        // The toggle button shows the name of the page it will switch to, and updates that name
        // after each switch.
        if (buyCount > 0) {
            TextButton b = Game.uiController.createTextButtonLarge(switcher.getNextName());
            b.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent ev, Actor actor) {
                    switcher.next();
                    detailsButton.setText(switcher.getNextName());
                }
            });
            bottomInnerPanel.add(b);
            this.detailsButton = b;
            addToNavigator(b);
            // Hooks the how-to-get tutorial onto the new button, using the panel's stage at this
            // moment.
            Tutorials.showHowToGet(navigator, getStage(), b);
        }

        // Add the newly created button container to the bottom panel
        if (kind == ItemKind2.Skill && GameDataUtils.isPlainId(skill.lid)) {
            Label label =
                    Game.uiController.createNormalLabel(Game.tModel.skill_upgrade_with_hero);
            bottomPanel.add(label);
        } else {
            bottomInnerPanel.pack();
            bottomPanel.add(bottomInnerPanel);
        }

        // Fill the bottom slot and refresh the buttons
        setBottomTable(bottomPanel);
        // Must come last, since it reads the action table and buttons created above.
        refreshLayout();
    }

    public TextButton getEquipButton() {
        return equipButton;
    }

    /**
     * Returns the lid of whichever item field matches the kind, so the setter for that kind must
     * have been called first.
     */
    public String getItemId() {
        switch (kind) {
            case Equip:
                return equip.lid;
            case Hero:
                return hero.lid;
            case Skill:
                return skill.lid;
            case Unit:
                return unit.lid;
        }
        return "";
    }

    public ValueButton getSellButton() {
        return sellButton;
    }

    /**
     * Recomputes the price rather than reading sellValue, and returns 0 when the panel is not
     * sellable or shows a skill.
     */
    public int getSellValue() {
        SecureInt res = new SecureInt(0);
        if (sellable) {
            switch (kind) {
                case Equip:
                    res.store(GameDataUtils.getItemSellPrice(equip));
                    break;
                case Hero:
                    res.store(GameDataUtils.computeUpgradeGoldTotalForData(hero, upgradeData));
                    break;
                case Unit:
                    res.store(GameDataUtils.computeUnitSellPriceForData(unit, upgradeData));
                    break;
            }
        }
        return res.reveal();
    }

    public ValueButton getUpgradeButton() {
        return upgradeButton;
    }

    /**
     * The scene given here is closed after any successful purchase from the how-to-get page.
     */
    public void setRefreshListener(Scene refreshListener) {
        this.refreshListener = refreshListener;
    }

}
