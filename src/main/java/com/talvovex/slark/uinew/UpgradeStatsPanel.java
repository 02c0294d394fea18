/*
 * Builds a two-part stat table for upgrade screens: a fixed heading row in primaryTable and a
 * scrolling list of stat rows in secondaryTable. Each public setter turns an optional UpgradeData
 * index into a level number. A private show method then does the work: it stores itself as
 * pendingRefresh, clears both tables and has a load method fill the shared value, bonus and
 * row-flag fields. It then adds rows of up to four labels: name, current value, bonus from
 * relatedUnits, and the next-level preview or MAX. refresh replays the last show call so that
 * changed options take effect, and hide drops it. showStatList instead lists one equipment's own
 * modifiers, ordered by StatOrderComparator.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.AttributeModifier;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.AttributeName;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Extends Table, so the panel itself holds the heading table above the scroll pane and can be
 * added to a layout like any other actor.
 */
public class UpgradeStatsPanel extends Table {

    /**
     * Keys whose values are ratios. showStatList draws them as percentages, and
     * StatOrderComparator puts them ahead of every other key.
     */
    private static final String[] specialStatKeys = { "skill_critical_chance" //
    , "unit_critical_chance" //
    , "skill_life_steal_ratio" //
    , "hero_reflect_damage_ratio" //
    };

    /**
     * One instance is shared by all panels, since compare reads only its arguments and the
     * constant key array.
     */
    private static final StatOrderComparator statOrderComparator = new StatOrderComparator();

    /**
     * Orders stat entries with the special keys first and, within each group, by revealed value
     * from largest to smallest. For example, unit_critical_chance at 0.1, hero_health at 200 and
     * skill_damage at 50 sort as unit_critical_chance, hero_health, skill_damage.
     */
    private static class StatOrderComparator implements Comparator<Entry<String, SecureFloat>> {

        @Override
        public int compare(Entry<String, SecureFloat> entry1,
                Entry<String, SecureFloat> entry2) {
            String key1 = entry1.getKey();
            String key2 = entry2.getKey();
            byte score1 = 0;
            byte score2 = 0;
            // Each score counts how many special keys the entry's key equals. The four listed keys
            // all differ, so a score ends as 0 or 1, and only whether it is nonzero matters.
            for (String key : specialStatKeys) {
                score1 += key1.equals(key) ? 1 : 0;
                score2 += key2.equals(key) ? 1 : 0;
            }
            // Negating Float.compare puts larger values first: values 0.3 and 0.1 compare as -1,
            // which places 0.3 ahead.
            if (score1 != 0 && score2 != 0) {
                // Both are special stat keys, then compare by value
                // Reverse
                return -Float.compare(entry1.getValue().reveal(), entry2
                        .getValue().reveal());
            } else if (score1 != 0) {
                // Special stat keys come first
                return -1;
            } else if (score2 != 0) {
                // Special stat keys come first
                return 1;
            } else {
                // Both are normal stat keys, then compare by value
                // Reverse
                return -Float.compare(entry1.getValue().reveal(), entry2
                        .getValue().reveal());
            }
        }
    }

    private BitmapFont font;
    /**
     * Green is used for bonus columns and non-negative signed values. Red is used for next-level
     * previews, MAX and negative signed values. White is used for current values.
     */
    private Label.LabelStyle positiveStyle;
    private Label.LabelStyle negativeStyle;
    private Label.LabelStyle neutralStyle;
    /**
     * Holds the column heading row and its optional separator, outside the scroll pane so it stays
     * put while secondaryTable scrolls; it is added to the panel only when showHeader is true.
     */
    private Table primaryTable;
    /**
     * Receives every stat row and serves as the scroll pane's content.
     */
    private Table secondaryTable;
    private ScrollPane scrollPane;

    /**
     * Source of level indices for the set*Upgrade methods. While it is null they use level 0,
     * which hides the next-level column.
     */
    private UpgradeData upgradeData;

    /**
     * Read from Game.tModel once, when the panel is constructed. These are the first-column names
     * of the stat rows; armorPlusText names the collide-modifier row.
     */
    private final String damageText = Game.tModel.damage;
    private final String healthText = Game.tModel.health;
    private final String armorText = Game.tModel.armor;
    private final String armorPlusText = Game.tModel.armor_plus;
    private final String speedText = Game.tModel.speed;
    private final String manaText = Game.tModel.mana;
    private final String criticalText = Game.tModel.critical;
    private final String manaCostText = Game.tModel.mana_cost;
    private final String foodCostText = Game.tModel.food_cost;
    private final String reflectText = Game.tModel.reflect;
    private final String lifeStealText = Game.tModel.life_steal;
    private final String rangeText = Game.tModel.range;
    private final String generateText = Game.tModel.generate;

    /**
     * Row flags written by the load methods from the current base and bonus values. Each show
     * method reads only the flags that its own load method writes, so flags left over from another
     * kind of entry have no effect.
     */
    private boolean showHealthRow = false;
    private boolean showDamageRow = false;
    private boolean showArmorRow = false;
    private boolean showSpeedRow = false;
    private boolean showManaRow = false;
    private boolean showCriticalRow = false;
    private boolean showManaCostRow = false;
    private boolean showFoodCostRow = false;
    private boolean showReflectRow = false;
    private boolean showLifeStealRow = false;

    /**
     * Base values and related-equipment bonuses for the entry being shown. The load methods
     * overwrite them on every show call and reset the bonuses to zero when there is no related
     * equipment. Without that reset, bonuses from an earlier hero, skill or unit would carry over
     * on this reused panel.
     */
    private int damageValue = 0;
    private int damageBonus = 0;
    private long healthValue = 0;
    private long healthBonus = 0;
    private int armorValue = 0;
    private int armorBonus = 0;
    private float speedValue = 0;
    private float speedBonus = 0;
    private int manaValue = 0;
    private int manaBonus = 0;
    private float criticalValue = 0;
    private float criticalBonus = 0;
    private float reflectValue = 0;
    private float reflectBonus = 0;
    private int manaCostValue = 0;
    private int manaCostBonus = 0;
    private int foodCostValue = 0;
    private int foodCostBonus = 0;
    private float lifeStealValue = 0;
    private float lifeStealBonus = 0;

    /**
     * Read only by initLayout when the scroll pane is created, so changing it later would not
     * rebuild the pane.
     */
    private boolean scrollable;
    /**
     * Optional; while it is null, registerActor does nothing.
     */
    private FocusNavigator navigator;
    /**
     * Equipment whose modifiers are summed into the bonus column. A null value removes that column
     * from both tables, except on a skill's armor-plus row, which always has a bonus cell.
     */
    private DynamicIndex.Equipment[] relatedUnits;
    /**
     * Replays the most recent show call with its original arguments. Each show method sets it
     * first, and hide clears it.
     */
    private Runnable pendingRefresh;

    /**
     * Read on every show call, so a change shows up at the next refresh.
     */
    private boolean showNextLevel;
    private boolean showSeparators;
    private boolean showHeader;
    /**
     * Set when showHeroUpgrade finds the hero at its cap, and setHeaderActor then leaves the
     * header out. After construction only showHeroUpgrade changes it, so it keeps its last value
     * while skills or units are shown.
     */
    private boolean showLocked;
    private boolean scrollTouchable;

    /**
     * A scrollable panel with a heading row and no focus navigator.
     */
    public UpgradeStatsPanel() {
        this(true);
    }

    public UpgradeStatsPanel(boolean scrollable) {
        this(scrollable, true, null);
    }

    public UpgradeStatsPanel(FocusNavigator navigator) {
        this(true, true, navigator);
    }

    /**
     * The fields are assigned before initLayout because it reads scrollable and showHeader and
     * registers the scroll pane through navigator.
     */
    public UpgradeStatsPanel(boolean scrollable, boolean showHeader,
            FocusNavigator navigator) {
        this.scrollable = scrollable;
        this.navigator = navigator;
        this.relatedUnits = null;
        this.pendingRefresh = null;
        this.showNextLevel = true;
        this.showSeparators = true;
        this.showHeader = showHeader;
        this.showLocked = false;
        this.scrollTouchable = true;

        // center | top
        this.align(Align.center | Align.top);
        // The styles take their font from Game.uiController, which must therefore be ready before
        // any panel is built.
        this.initStyles();
        this.initLayout();
    }

    /**
     * Only affects how the next set*Upgrade call resolves the level; what is already shown is not
     * redrawn.
     */
    public void setUpgradeData(UpgradeData upgradeData) {
        this.upgradeData = upgradeData;
    }

    /**
     * The level is the UpgradeData index plus one. So index 2 gives level 3: the current column
     * reads increment row 2 and the preview reads row 3. Without UpgradeData the level is 0, so
     * the current column reads row 0 and no preview is built.
     */
    public void setHeroUpgrade(Hero hero, boolean isRevealing) {
        HeroDetails details = hero.loadDetails();
        int levelId = this.upgradeData != null ? upgradeData
                .getLevelIndexOf(hero.lid) + 1 : 0;
        showHeroUpgrade(details, levelId, isRevealing);
    }

    public void setSkillUpgrade(Skill skill, boolean isRevealing) {
        Skill2 details = skill.details;
        int levelId = this.upgradeData != null ? upgradeData
                .getLevelIndexOf(skill.lid) + 1 : 0;
        showSkillUpgrade(details, levelId, isRevealing);
    }

    /**
     * A portable unit is shown as its carried skill, with the level looked up by that skill's lid
     * rather than the unit's.
     */
    public void setUnitUpgrade(UnitData unit, boolean isRevealing) {
        if (unit.portable) {
            setSkillUpgrade(unit.getPortableSkillDetails().skill, isRevealing);
        } else {
            UnitDetails details = unit.getDetails();
            int levelId = this.upgradeData != null ? upgradeData
                    .getLevelIndexOf(unit.lid) + 1 : 0;
            showUnitUpgrade(details, levelId, isRevealing);
        }
    }

    /**
     * The same pane is kept for the panel's whole life, so callers may hold on to it.
     */
    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Makes an actor reachable through the focus navigator, when one was given.
     */
    public void registerActor(Actor actor) {
        if (navigator != null) {
            navigator.addFocusable(actor);
        }
    }

    /**
     * After this call, refresh does nothing until another show call stores a new pendingRefresh.
     */
    public void hide() {
        pendingRefresh = null;
        clearTables();
    }

    /**
     * Rebuilds the tables from the last shown entry. This picks up changes made since then to
     * relatedUnits, showNextLevel and showSeparators.
     */
    public void refresh() {
        if (pendingRefresh != null) {
            pendingRefresh.run();
        }
    }

    /**
     * Takes effect at the next show or refresh call; the current rows are not rebuilt.
     */
    public void setRelatedUnits(DynamicIndex.Equipment[] units) {
        relatedUnits = units;
    }

    /**
     * Scrolls back to the top before enabling or disabling touch input, so a pane that can no
     * longer be dragged is not left partway down.
     */
    public void setScrollTouchable(boolean scrollTouchable) {
        this.scrollTouchable = scrollTouchable;
        scrollPane.setScrollPercentY(0f);
        scrollPane
                .setTouchable(scrollTouchable ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Read only while the heading row is built, so call refresh afterwards to see the change.
     */
    public void setShowSeparators(boolean showSeparators) {
        this.showSeparators = showSeparators;
    }

    public void setShowNextLevel(boolean showNextLevel) {
        this.showNextLevel = showNextLevel;
    }

    /**
     * Replaces the column headings with a single centered actor. A later show call clears
     * primaryTable and rebuilds the headings, so call this after the show call it belongs to. The
     * header is left out while showLocked is set.
     */
    public void setHeaderActor(Actor header) {
        primaryTable.clearChildren();
        if (!showLocked) {
            primaryTable.add(header).center();
        }
    }

    private void initStyles() {
        this.font = Game.uiController.getFontNormal();
        this.positiveStyle = new Label.LabelStyle(font, Color.GREEN);
        this.negativeStyle = new Label.LabelStyle(font, Color.RED);
        this.neutralStyle = new Label.LabelStyle(font, UiSkinFactory.COLOR_WHITE);
    }

    /**
     * The scroll pane wraps secondaryTable, and the row call after primaryTable puts the pane on a
     * new line below it, where it expands to fill the remaining space.
     */
    private void initLayout() {
        this.primaryTable = Game.uiController.createTable();
        this.secondaryTable = Game.uiController.createTable();

        this.scrollPane = Game.uiController.createFadeScrollPane(scrollable,
                secondaryTable);
        registerActor(this.scrollPane);

        if (showHeader) {
            add(this.primaryTable).expandX().fill();
            row().spaceTop(0);
        }

        add(this.scrollPane).expand().fill();
    }

    /**
     * Removes children but keeps both tables in place, so the layout built in initLayout survives
     * every rebuild.
     */
    private void clearTables() {
        primaryTable.clearChildren();
        secondaryTable.clearChildren();
    }

    /**
     * When showSeparators is on, a dark strip four units high is added below the headings. It
     * spans the four columns used by the stat rows.
     */
    private void addPrimaryRow(Label label1, Label label2, Label label3,
            Label label4) {
        addRow(primaryTable, label1, label2, label3, label4);
        if (showSeparators) {
            Image image = new Image(Game.uiController.createDarkPatchDrawable());
            primaryTable.add(image).colspan(4).expandX().fill().height(4);
            primaryTable.row();
        }
    }

    private void addSecondaryRow(Label label1, Label label2, Label label3,
            Label label4) {
        addRow(secondaryTable, label1, label2, label3, label4);
    }

    /**
     * Lays out one row of up to four cells: the name at the left, then value and bonus with 10
     * units between them, then the preview or heading pushed right with 20 units before it. A null
     * label leaves its cell out, so later cells shift left. Only the first label goes to the
     * navigator, and only when its text is not empty, so a row with a blank first cell cannot take
     * focus.
     */
    private void addRow(Table table, Label label1, Label label2, Label label3,
            Label label4) {
        table.add(label1).left().expandX();
        // left
        label1.setAlignment(Align.left);
        if (label2 != null) {
            table.add(label2).left().spaceLeft(10).expandX();
            // left
            label2.setAlignment(Align.left);
        }
        if (label3 != null) {
            table.add(label3).left().spaceLeft(10).expandX();
        }
        if (label4 != null) {
            table.add(label4).right().spaceLeft(20).expandX();
        }
        // Starting the next row is what ends this one; its 5 units of top space separate
        // consecutive rows.
        table.row().spaceTop(5);
        boolean hasText = label1.getText().length != 0;
        if (hasText) {
            registerActor(label1);
        }
    }

    /**
     * Hero rows are health, damage, armor, speed, mana and reflect. Health, armor, speed, mana and
     * reflect take their increments from the hero's own level table. Damage takes both its base
     * and its increments from the first skill's details.
     */
    private void showHeroUpgrade(final HeroDetails hero, final int levelId,
            final boolean isRevealing) {
        // Stored before anything else so that refresh can rebuild this exact view with the same
        // details, level and revealing flag.
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                showHeroUpgrade(hero, levelId, isRevealing);
            }
        };

        HashMap<String, SimpleSecureFloat>[] upgrades = hero.incLevels;
        HashMap<String, SimpleSecureFloat>[] skillUpgrades = hero.skills[0].details.levelIncrements;

        clearTables();

        // Row of the increment tables for the current level. Level 0 also reads row 0.
        int selectedIndex = levelId > 0 ? levelId - 1 : 0;

        boolean hasRelated = relatedUnits != null;
        // Must run before any row is added, because the row flags and the value and bonus fields
        // it writes are read below.
        loadHeroStats(hero, relatedUnits, selectedIndex);

        // Show labels on primary table
        addPrimaryRow(createTextLabel(null), createTextLabel(null),
                relatedUnits != null ? createTextLabel(null) : null, showNextLevel
                        && levelId > 0 ? createTextLabel(Game.tModel.next
                        .toUpperCase()) : null);

        // Preview if any
        Label healthPreview = null;
        Label damagePreview = null;
        Label speedPreview = null;
        Label armorPreview = null;
        Label manaPreview = null;
        Label reflectPreview = null;

        // Preview cells exist only when the next-level column is on and a level is known. A number
        // is built while the next row exists in the hero's table and, when revealing with a
        // positive maxLevel, the level is below that cap. For example, level 3 with a four-row
        // table previews row 3, while with three rows it shows MAX.
        if (showNextLevel && levelId > 0) {
            if ((!isRevealing || hero.maxLevel <= 0 || levelId < hero.maxLevel)
                    && levelId < upgrades.length) {
                // Each preview is the base value plus the increment of row levelId, one past the
                // current row.
                healthPreview = createNegativeLabel(hero.health.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "health"));

                armorPreview = createNegativeLabel(hero.armor.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "armor"));

                damagePreview = createNegativeLabel(hero.skills[0].details.damage
                        .reveal()
                        + UpgradeCalculator.getLevelIntValue(skillUpgrades,
                                levelId, "damage"));

                speedPreview = createNegativeFloatLabel(hero.speed
                        .reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "speed"));

                manaPreview = createNegativeLabel(hero.mana.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "mana"));

                reflectPreview = createNegativePercentLabel(hero.reflectDamageRatio
                        .reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "reflect_damage_ratio"));
                // Cleared here and set in the else branch; setHeaderActor reads it to decide
                // whether to show the header.
                showLocked = false;
            } else {
                // At the cap, every preview cell reads MAX instead of a number.
                healthPreview = createMaxLabel();
                armorPreview = createMaxLabel();
                damagePreview = createMaxLabel();
                speedPreview = createMaxLabel();
                manaPreview = createMaxLabel();
                reflectPreview = createMaxLabel();
                showLocked = true;
            }
        }

        // Show labels on secondary table
        if (showHealthRow) {
            // The current value is the base plus the increment of the current row. The bonus cell
            // appears only when related equipment is set.
            addSecondaryRow(createTextLabel(healthText),
                    createNeutralLabel(healthValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "health")),
                    hasRelated ? createSignedLabel(healthBonus) : null,
                    healthPreview);
        }

        // The damage row also needs GameDataUtils.isPlainId to accept the first skill's lid, on
        // top of showDamageRow.
        if (GameDataUtils.isPlainId(hero.skills[0].lid)) {
            if (showDamageRow) {
                addSecondaryRow(createTextLabel(damageText),
                        createNeutralLabel(damageValue
                                + UpgradeCalculator.getLevelIntValue(
                                        skillUpgrades, selectedIndex, "damage")),
                        hasRelated ? createSignedLabel(damageBonus) : null,
                        damagePreview);
            }
        }

        if (showArmorRow) {
            addSecondaryRow(createTextLabel(armorText),
                    createNeutralLabel(armorValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "armor")),
                    hasRelated ? createSignedLabel(armorBonus) : null,
                    armorPreview);
        }

        if (showSpeedRow) {

            // Speed adds the float increment and rounds the sum up, so 3.2 shows as 4. Its bonus
            // is rounded up the same way.
            addSecondaryRow(createTextLabel(speedText),
                    createIntLabel(speedValue
                            + UpgradeCalculator.getLevelValue(upgrades,
                                    selectedIndex, "speed")),
                    hasRelated ? createSignedIntLabel(speedBonus) : null,
                    speedPreview);
        }

        if (showManaRow) {
            addSecondaryRow(createTextLabel(manaText),
                    createNeutralLabel(manaValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "mana")),
                    hasRelated ? createSignedLabel(manaBonus) : null,
                    manaPreview);
        }

        // Reflect is a ratio shown as a percentage, so 0.15 shows as 15%. Its bonus uses the green
        // percent form.
        if (showReflectRow) {
            addSecondaryRow(createTextLabel(reflectText),
                    createNeutralPercentLabel(reflectValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "reflect_damage_ratio")),
                    hasRelated ? createPositivePercentLabel(reflectBonus) : null,
                    reflectPreview);
        }

        finishRefresh();
    }

    /**
     * Skill rows are damage, critical chance, mana cost and life steal, plus an armor-plus row
     * when the skill's collide modifier changes armor.
     */
    private void showSkillUpgrade(final Skill2 skill, final int levelId,
            final boolean isRevealing) {
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                showSkillUpgrade(skill, levelId, isRevealing);
            }
        };

        HashMap<String, SimpleSecureFloat>[] upgrades = skill.levelIncrements;

        clearTables();

        int selectedIndex = levelId > 0 ? levelId - 1 : 0;

        boolean hasRelated = relatedUnits != null;
        loadSkillStats(skill, relatedUnits, selectedIndex);

        // Show labels on primary table
        addPrimaryRow(createTextLabel(null), createTextLabel(null),
                relatedUnits != null ? createTextLabel(null) : null, showNextLevel
                        && levelId > 0 ? createTextLabel(Game.tModel.next
                        .toUpperCase()) : null);

        // Preview if any
        Label damagePreview = null;
        Label manaCostPreview = null;
        Label criticalPreview = null;
        Label lifeStealPreview = null;
        Label armorCollidePreview = null;

        // Special case: the last armor change of the collide modifier
        AttributeModifier collideModifier = null;
        CollideModifier collideModifier2 = skill.collideModifier;
        // Either the modifier or its attribute array may be null. In both cases collideModifier
        // stays null, and the armor-plus row and its preview are skipped.
        if (collideModifier2 != null) {
            AttributeModifier[] cms = collideModifier2.changeAttributes;
            if (cms != null) {
                for (AttributeModifier cm : cms) {
                    if (cm.attributeName == AttributeName.Armor) {
                        collideModifier = cm;
                    }
                }
            }
        }
        // Same gate as for heroes, but checked against maxLevelForPlayer. With isRevealing set and
        // a cap of 2, level 2 shows MAX even if the table has more rows.
        if (showNextLevel && levelId > 0) {
            if ((!isRevealing || skill.maxLevelForPlayer <= 0
                    || levelId < skill.maxLevelForPlayer)
                    && levelId < upgrades.length) {
                damagePreview = createNegativeLabel(skill.damage.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "damage"));

                // Critical chance adds the float increment, so fractional ratios survive until the
                // percentage is formed.
                criticalPreview = createNegativePercentLabel(skill.criticalChance
                        .reveal()
                        + UpgradeCalculator.getLevelValue(upgrades,
                                levelId, "critical_chance"));

                manaCostPreview = createNegativeLabel(skill.manaCost.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "mana_cost"));

                lifeStealPreview = createNegativeFloatLabel(skill.lifeStealRatio
                        .reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "life_steal_ratio"));

                // The armor-plus preview exists only when an armor modifier was found, and its
                // increment key is collide_modifier_value.
                if (collideModifier != null)
                    armorCollidePreview = createNegativeFloatLabel(collideModifier.amount
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    levelId, "collide_modifier_value"));
            } else {
                damagePreview = createMaxLabel();
                criticalPreview = createMaxLabel();
                manaCostPreview = createMaxLabel();
                lifeStealPreview = createMaxLabel();
                if (collideModifier != null)
                    armorCollidePreview = createMaxLabel();
            }
        }

        // Show labels on secondary table
        if (showDamageRow) {
            // Damage, mana cost and the other skill rows each appear behind their own flag, with
            // the bonus cell present only when related equipment is set.
            addSecondaryRow(createTextLabel(damageText),
                    createNeutralLabel(damageValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "damage")),
                    hasRelated ? createSignedLabel(damageBonus) : null,
                    damagePreview);
        }

        if (showCriticalRow) {
            addSecondaryRow(createTextLabel(criticalText),
                    createNeutralPercentLabel(criticalValue
                            + UpgradeCalculator.getLevelValue(upgrades,
                                    selectedIndex, "critical_chance")),
                    hasRelated ? createPositivePercentLabel(criticalBonus)
                            : null, criticalPreview);
        }

        if (showManaCostRow) {
            addSecondaryRow(createTextLabel(manaCostText),
                    createNeutralLabel(manaCostValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "mana_cost")),
                    hasRelated ? createSignedLabel(manaCostBonus) : null,
                    manaCostPreview);
        }

        if (showLifeStealRow) {
            addSecondaryRow(createTextLabel(lifeStealText),
                    createNeutralPercentLabel(lifeStealValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "life_steal_ratio")),
                    hasRelated ? createPositivePercentLabel(lifeStealBonus)
                            : null, lifeStealPreview);
        }

        // The armor-plus row ignores the row flags and the related equipment, and its bonus cell
        // always shows zero. A modifier marked multiple reads as a percentage, so 0.2 shows as 20%
        // next to +0%. Otherwise the value is rounded up and shown next to +0.
        if (collideModifier != null) {
            float value = collideModifier.amount
                    + UpgradeCalculator.getLevelIntValue(upgrades,
                            selectedIndex, "collide_modifier_value");
            if (collideModifier.multiple) {
                addSecondaryRow(createTextLabel(armorPlusText),
                        createNeutralPercentLabel(value),
                        createPositivePercentLabel(0),
                        armorCollidePreview);
            } else {
                addSecondaryRow(createTextLabel(armorPlusText),
                        createIntLabel(value), createSignedLabel(0),
                        armorCollidePreview);
            }
        }

        finishRefresh();
    }

    /**
     * Unit rows are health, damage, armor, critical chance and food cost, each behind its flag.
     * Range and generate amount follow and are always added.
     */
    private void showUnitUpgrade(final UnitDetails unit, final int levelId,
            final boolean isRevealing) {
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                showUnitUpgrade(unit, levelId, isRevealing);
            }
        };

        HashMap<String, SimpleSecureFloat>[] upgrades = unit.incLevels;

        clearTables();

        int selectedIndex = levelId > 0 ? levelId - 1 : 0;

        boolean hasRelated = relatedUnits != null;
        loadUnitStats(unit, relatedUnits, selectedIndex);

        // Show labels on primary table
        addPrimaryRow(createTextLabel(null), createTextLabel(null),
                relatedUnits != null ? createTextLabel(null) : null, showNextLevel
                        && levelId > 0 ? createTextLabel(Game.tModel.next
                        .toUpperCase()) : null);

        // Preview if any
        Label healthPreview = null;
        Label damagePreview = null;
        Label armorPreview = null;
        Label criticalPreview = null;
        Label foodCostPreview = null;
        Label rangePreview = null;
        Label generatePreview = null;

        if (showNextLevel && levelId > 0) {
            // Same gate as for heroes, checked against the unit's maxLevel.
            if ((!isRevealing || unit.maxLevel <= 0 || levelId < unit.maxLevel)
                    && levelId < upgrades.length) {
                healthPreview = createNegativeLabel(unit.health.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "health"));

                damagePreview = createNegativeLabel(unit.damage.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "damage"));

                armorPreview = createNegativeLabel(unit.armor.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "armor"));

                criticalPreview = createNegativePercentLabel(unit.criticalChance
                        .reveal()
                        + UpgradeCalculator.getLevelValue(upgrades,
                                levelId, "critical_chance"));

                foodCostPreview = createNegativeLabel(unit.foodCost.reveal()
                        + UpgradeCalculator.getLevelIntValue(upgrades,
                                levelId, "food_cost"));

                // Range and generate previews add float increments and round up before display.
                rangePreview = createNegativeFloatLabel(unit.range
                        .reveal()
                        + UpgradeCalculator.getLevelValue(upgrades,
                                levelId, "range"));

                generatePreview = createNegativeFloatLabel(unit.generateAmount
                        .reveal()
                        + UpgradeCalculator.getLevelValue(upgrades,
                                levelId, "generate_amount"));
            } else {
                healthPreview = createMaxLabel();
                damagePreview = createMaxLabel();
                criticalPreview = createMaxLabel();
                foodCostPreview = createMaxLabel();
                armorPreview = createMaxLabel();
                rangePreview = createMaxLabel();
                generatePreview = createMaxLabel();
            }
        }

        // Show labels on secondary table
        if (showHealthRow) {
            addSecondaryRow(createTextLabel(healthText),
                    createNeutralLabel(healthValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "health")),
                    hasRelated ? createSignedLabel(healthBonus) : null,
                    healthPreview);
        }

        if (showDamageRow) {
            addSecondaryRow(createTextLabel(damageText),
                    createNeutralLabel(damageValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "damage")),
                    hasRelated ? createSignedLabel(damageBonus) : null,
                    damagePreview);
        }

        if (showArmorRow) {
            addSecondaryRow(createTextLabel(armorText),
                    createNeutralLabel(armorValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "armor")),
                    hasRelated ? createSignedLabel(armorBonus) : null,
                    armorPreview);
        }

        if (showCriticalRow) {
            addSecondaryRow(createTextLabel(criticalText),
                    createNeutralPercentLabel(criticalValue
                            + UpgradeCalculator.getLevelValue(upgrades,
                                    selectedIndex, "critical_chance")),
                    hasRelated ? createPositivePercentLabel(criticalBonus)
                            : null, criticalPreview);
        }

        if (showFoodCostRow) {
            addSecondaryRow(createTextLabel(foodCostText),
                    createNeutralLabel(foodCostValue
                            + UpgradeCalculator.getLevelIntValue(upgrades,
                                    selectedIndex, "food_cost")),
                    hasRelated ? createSignedLabel(foodCostBonus) : null,
                    foodCostPreview);
        }

        // Range is added even when it is zero. Its bonus is summed here from the unit_range
        // modifiers of the related equipment, not by a load method, and is rounded up.
        addSecondaryRow(createTextLabel(rangeText), createIntLabel(unit.range
                .reveal()
                + UpgradeCalculator.getLevelValue(upgrades, selectedIndex, "range")),
                hasRelated ? createSignedIntLabel(UpgradeCalculator
                        .sumModifierValues(relatedUnits, "unit_range")) : null,
                rangePreview);

        // Generate amount is also added unconditionally. Its bonus is summed from the
        // unit_generate_amount modifiers and rounded up.
        addSecondaryRow(createTextLabel(generateText), createNeutralLabel(unit.generateAmount
                .reveal()
                + UpgradeCalculator.getLevelIntValue(upgrades, selectedIndex,
                        "generate_amount")),
                hasRelated ? createSignedIntLabel(UpgradeCalculator
                        .sumModifierValues(relatedUnits, "unit_generate_amount")) : null,
                generatePreview);

        finishRefresh();
    }

    private void finishRefresh() {

    }

    /**
     * Fills the unit value and bonus fields and derives the row flags. A row shows when its base
     * or its bonus is nonzero, except damage, which depends on the base alone. The sums read the
     * relatedUnits field, which callers also pass as the argument, so the null check matches.
     */
    private void loadUnitStats(UnitDetails unit, Equipment[] relatedUnits,
            int selectedIndex) {
        if (relatedUnits != null) {
            healthBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "unit_health");
            armorBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "unit_armor");
            damageBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "unit_damage");
            speedBonus = UpgradeCalculator.sumModifierValues(
                    this.relatedUnits, "unit_speed");
            foodCostBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "unit_food_cost");
            criticalBonus = UpgradeCalculator.sumModifierValues(
                    this.relatedUnits, "unit_critical_chance");
        } else {
            healthBonus = 0;
            armorBonus = 0;
            damageBonus = 0;
            speedBonus = 0;
            foodCostBonus = 0;
            criticalBonus = 0;
        }

        healthValue = unit.health.reveal();
        armorValue = unit.armor.reveal();
        damageValue = unit.damage.reveal();
        speedValue = unit.speed.reveal();
        foodCostValue = unit.foodCost.reveal();
        criticalValue = unit.criticalChance.reveal();

        // For example, a unit with armor 0 and a related armor bonus of 5 still gets an armor row
        // showing 0 and +5. A unit with damage 0 gets no damage row whatever its damage bonus.
        showHealthRow = healthValue != 0 || healthBonus != 0;
        showArmorRow = armorValue != 0 || armorBonus != 0;
        showDamageRow = damageValue != 0;
        showSpeedRow = speedValue != 0 || speedBonus != 0;
        showFoodCostRow = foodCostValue != 0 || foodCostBonus != 0;
        showCriticalRow = criticalValue != 0 || criticalBonus != 0;
    }

    /**
     * Same pattern for skills, covering mana cost, critical chance, damage and life steal and
     * summing skill_ modifier keys.
     */
    private void loadSkillStats(Skill2 skill, Equipment[] relatedUnits,
            int selectedIndex) {
        if (relatedUnits != null) {
            manaCostBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "skill_mana_cost");
            criticalBonus = UpgradeCalculator.sumModifierValues(
                    this.relatedUnits, "skill_critical_chance");
            damageBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "skill_damage");
            lifeStealBonus = UpgradeCalculator.sumModifierValues(
                    this.relatedUnits, "skill_life_steal_ratio");
        } else {
            manaCostBonus = 0;
            criticalBonus = 0;
            damageBonus = 0;
            lifeStealBonus = 0;
        }

        manaCostValue = skill.manaCost.reveal();
        criticalValue = skill.criticalChance.reveal();
        damageValue = skill.damage.reveal();
        lifeStealValue = skill.lifeStealRatio.reveal();

        showDamageRow = damageValue != 0;
        showManaCostRow = manaCostValue != 0 || manaCostBonus != 0;
        showCriticalRow = criticalValue != 0 || criticalBonus != 0;
        showLifeStealRow = lifeStealValue != 0 || lifeStealBonus != 0;
    }

    /**
     * Hero version: the damage bonus sums skill_damage modifiers and the damage base comes from
     * the first skill, while the other stats use hero_ keys and the hero's own fields.
     */
    private void loadHeroStats(HeroDetails hero, Equipment[] relatedUnits,
            int selectedIndex) {
        if (relatedUnits != null) {
            healthBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "hero_health");
            armorBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "hero_armor");
            damageBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "skill_damage");
            speedBonus = UpgradeCalculator.sumModifierValues(
                    this.relatedUnits, "hero_speed");
            manaBonus = UpgradeCalculator.sumModifierIntValues(
                    this.relatedUnits, "hero_mana");
            reflectBonus = UpgradeCalculator.sumModifierValues(
                    this.relatedUnits, "hero_reflect_damage_ratio");
        } else {
            healthBonus = 0;
            armorBonus = 0;
            damageBonus = 0;
            speedBonus = 0;
            manaBonus = 0;
            reflectBonus = 0;
        }

        healthValue = hero.health.reveal();
        armorValue = hero.armor.reveal();
        damageValue = hero.skills[0].details.damage.reveal();
        speedValue = hero.speed.reveal();
        manaValue = hero.mana.reveal();
        reflectValue = hero.reflectDamageRatio.reveal();

        showHealthRow = healthValue != 0 || healthBonus != 0;
        showArmorRow = armorValue != 0 || armorBonus != 0;
        showDamageRow = damageValue != 0;
        showSpeedRow = speedValue != 0 || speedBonus != 0;
        showManaRow = manaValue != 0 || manaBonus != 0;
        showReflectRow = reflectValue != 0 || reflectBonus != 0;
    }

    /**
     * Rounds up before grouping, so 3.2 shows as 4.
     */
    private Label createNegativeFloatLabel(float value) {
        return createNegativeLabel(MathUtils.ceil(value));
    }

    /**
     * A plus sign is added for zero and above. A negative value gets its minus from appendPercent,
     * so -0.1 shows as -10%.
     */
    private Label createNegativePercentLabel(float value) {
        StringBuilder sb = TextFormat.joinShared(value >= 0 ? "+" : "");
        appendPercent(sb, value);
        return new Label(sb, negativeStyle);
    }

    private Label createMaxLabel() {
        return new Label(Game.tModel.max_UP, negativeStyle);
    }

    /**
     * Formats a whole number with grouping, in the red style shared by every preview.
     */
    private Label createNegativeLabel(long value) {
        return new Label(TextFormat.formatGrouped(value), negativeStyle);
    }

    /**
     * Rounds a float up and shows it in the neutral style, for current values built from float
     * increments.
     */
    private Label createIntLabel(float f) {
        return createNeutralLabel(MathUtils.ceil(f));
    }

    private Label createNeutralLabel(long value) {
        return new Label(TextFormat.formatGrouped(value), neutralStyle);
    }

    /**
     * Name and heading cells use the controller's normal label rather than one of the three value
     * styles.
     */
    private Label createTextLabel(CharSequence text) {
        return Game.uiController.createNormalLabel(text);
    }

    private Label createNeutralPercentLabel(float value) {
        StringBuilder sb = TextFormat.joinShared();
        appendPercent(sb, value);
        return new Label(sb, neutralStyle);
    }

    /**
     * True when the float has no fractional part and comes back unchanged from the cast to int:
     * 25.0 gives true and 12.5 gives false.
     */
    private static final boolean isWholeNumber(float f) {
        return ((int) f) == f;
    }

    /**
     * Turns a ratio into a percent string. 0.25 becomes 25%, while a fractional result such as
     * 12.5 goes through TextFormat.round2 before the percent sign is added.
     */
    private static final void appendPercent(StringBuilder sb, float f) {
        f *= 100;
        if (isWholeNumber(f)) {
            sb.append((int) f);
        } else {
            sb.append(TextFormat.round2(f));
        }
        sb.append('%');
    }

    /**
     * Rounds up first, so 2.1 shows as a signed 3.
     */
    private Label createSignedIntLabel(float value) {
        return createSignedLabel(MathUtils.ceil(value));
    }

    /**
     * Picks green with a plus prefix for zero and above, and red with a minus prefix below zero.
     * TextFormat.groupedBuilder combines the prefix with the grouped value.
     */
    private Label createSignedLabel(long value) {
        Label.LabelStyle style;
        String prefix;
        if (value >= 0) {
            style = positiveStyle;
            prefix = "+";
        } else {
            style = negativeStyle;
            prefix = "-";
        }
        String str = TextFormat.groupedBuilder(prefix, value).toString();

        return new Label(str, style);
    }

    /**
     * Green counterpart of createNegativePercentLabel, used for ratio bonuses, so 0.05 shows as
     * +5%.
     */
    private Label createPositivePercentLabel(float f) {
        String prefix = f >= 0 ? "+" : "";
        StringBuilder sb = TextFormat.joinShared(prefix);
        appendPercent(sb, f);
        return new Label(sb, positiveStyle);
    }

    /**
     * Lists the given equipment's own stat increments instead of an upgrade comparison. The
     * heading row has two blank cells and no bonus or next column, and each incMap entry becomes
     * one row. A null unit leaves only the heading row.
     */
    public void showStatList(final Equipment unit) {

        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                showStatList(unit);
            }
        };

        clearTables();

        // Show labels on primary table
        addPrimaryRow(createTextLabel(null), createTextLabel(null), null, null);

        if (unit != null) {
            HashMap<String, SecureFloat> stats = unit.getDetails().incMap;
            List<Entry<String, SecureFloat>> list =
                    new ArrayList<Entry<String, SecureFloat>>(stats.entrySet());
            // Sorting a copy of the entries gives a fixed display order, since a HashMap's
            // iteration order is unspecified.
            Collections.sort(list, statOrderComparator);

            TextStrings tModel;

            int size = list.size();
            for (int i = 0; i < size; ++i) {
                Entry<String, SecureFloat> entry = list.get(i);
                String key = entry.getKey();

                // Special keys are ratios and show as green percentages, so 0.1 shows as +10%. Any
                // other key shows its value rounded up as a signed whole number, so 2.5 shows as a
                // signed 3.
                boolean special = false;
                for (String aKey : specialStatKeys) {
                    if (key.equals(aKey)) {
                        tModel = Game.tModel;
                        // The row name is the stats_name text for the key, passed through
                        // a_colon_btmp.
                        String name = tModel.a_colon_btmp(tModel
                                .stats_name(entry.getKey()));
                        addSecondaryRow(createTextLabel(name),
                                (Label) null, createPositivePercentLabel(
                                        entry.getValue()
                                                .reveal()),
                                (Label) null);
                        special = true;
                        // Stops at the first matching key and marks the entry, so the plain form
                        // below is skipped.
                        break;
                    }
                }

                if (!special) {
                    tModel = Game.tModel;
                    String name = tModel.a_colon_btmp(tModel.stats_name(key));
                    addSecondaryRow(createTextLabel(name),
                            (Label) null,
                            createSignedIntLabel(entry.getValue()
                                    .reveal()),
                            (Label) null);
                }
            }
        }
        finishRefresh();
    }
}
