/*
 * Lets the player pick a guild boss, type a level and fill up to five hero slots, shows the reward
 * value for that boss and level, then launches GuildBossBattleScene. getLoadProgress loads every
 * boss icon before create. create builds the level row, whose initial change event fills the boss
 * slot and reward label, then the team slots, which restore the heroes saved in the profile.
 * Starting a fight saves the team, loads the boss level's in-game details and writes the typed
 * level into its upgrades for the boss and its skills.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Guild;
import com.talvovex.slark.dynamic.DynamicIndex.Guild.GuildBoss;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.LevelBase;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class GuildBossTeamScene extends TablePopupScene {
    private ResourceBag assets;

    /**
     * The guild data from dynamic data; its bossList supplies the dropdown entries, and the
     * dropdown's selected index maps straight back into it.
     */
    private Guild heroRoster = Game.dynamicData.guild;

    // == ui ==================================================================
    private SlotCell<Hero>[] teamSlots;
    private LabelledTable powerLabel;
    private SelectBox<String> levelSelect;
    private TextField levelInput;

    // == constructors ========================================================
    public GuildBossTeamScene() {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.75f);
    }

    // == private =============================================================

    private void loadUnitAssets(String lid) {
        // Adds the hero's icon to the current bag and blocks until it loads, so a slot can draw
        // the icon right after setUnit.
        CommonEntry unit = Game.dynamicData.getHero(lid);
        Game.sharedResources.addPointerToBatch(assets, unit.icon);
        assets.waitUntilLoaded();
    }

    private void startFight() {
        GuildBoss guildBoss = heroRoster.bossList.get(levelSelect.getSelectedIndex());
        ArrayList<String> heroes = new ArrayList<String>();
        // Only filled slots count, kept in slot order; the saved array lets buildTeamSlots restore
        // the team the next time the scene opens.
        for (SlotCell<Hero> slot : teamSlots) {
            if (slot.getUnit() != null) {
                heroes.add(slot.getUnit().lid);
            }
        }
        Game.profile.testHeroGuildBoss = heroes.toArray(new String[0]);
        // Runs before the scene switch, so the boss level's details already carry the typed level
        // when the battle scene is built.
        applyLevelToHeroes();

        Game.sceneManager.gotoScene(new GuildBossBattleScene(guildBoss.level,
                Side.Left,
                Game.profile.testHeroGuildBoss,
                Game.profile.upgradeData).setKey(computeResult()));
    }

    private Table buildLevelRow() {
        Table layout = Game.uiController.createTable();
        Array<String> levelNames = new Array<>();
        SlotCell enemySlot = new SlotCell<>(null, 0);
        enemySlot.setResourceManager(assets);
        // One dropdown name per boss, taken from the hero entry that the boss lid names.
        for (int i = 0; i < heroRoster.bossList.size(); i++) {
            levelNames.add(Game.dynamicData.getHero(heroRoster.bossList.get(i).lid).name);
        }

        levelSelect = new SelectBox<>(Game.uiController.skin);
        levelSelect.setMaxListCount(5);
        levelSelect.setItems(levelNames);
        levelSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent change, Actor actor) {
                CommonEntry m = Game.dynamicData.getHero(heroRoster.bossList.get(levelSelect.getSelectedIndex()).lid);
                enemySlot.setUnit(m);
                powerLabel.setText(TextFormat.format(computeResult().reveal()));

                // Records the chosen boss id in a static field of GuildScene.
                GuildScene.pendingBossLid = m.lid;
            }
        });

        this.powerLabel = Game.uiController.createCupLabel("0");

        levelInput = Game.uiController.createTextField();
        // Only digits can be typed; each edit reported through bindTextInput recomputes the reward
        // label.
        levelInput.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        Toast2.bindTextInput(levelInput, null, new Runnable() {
            @Override
            public void run() {
                powerLabel.setText(TextFormat.format(computeResult().reveal()));
            }
        });

        layout.add(enemySlot).size(86).space(10);
        layout.add(levelSelect).space(10);
        layout.add(Game.uiController.createNormalLabel("Level: ")).space(10);
        layout.add(this.levelInput).space(10);
        layout.add(this.powerLabel);

        // Firing one change event fills the boss slot and reward label for the first entry. It
        // must come after powerLabel and levelInput exist, because the listener reads both.
        levelSelect.fire(new ChangeListener.ChangeEvent());

        return layout;
    }

    private Table buildTeamSlots() {
        Table layout = Game.uiController.createTable();
        // Five slots; saved heroes are placed by index, starting at slot 0.
        this.teamSlots = new SlotCell[5];

        for (int i = 0; i < teamSlots.length; i++) {
            SlotCell<Hero> slot = (teamSlots[i] = new SlotCell<Hero>(null, 0));
            slot.setResourceManager(assets);
            slot.addListener(new HeroSlotListener(this, slot));
            layout.add(slot).size(86).space(5);
        }

        String[] heroLids = Game.profile.testHeroGuildBoss;
        if (heroLids != null) {
            for (int i = 0; i < heroLids.length; i++) {
                setSlotHero(teamSlots[i], heroLids[i]);
            }
        }

        return layout;
    }

    private Integer getLevelValue() {
        // Empty text counts as level 1 and values below 1 are raised to 1, so "0" gives 1 and "12"
        // gives 12.
        return (levelInput.getText().equals("")) ? 1 : Math.max(1, Integer.parseInt(levelInput.getText()));
    }

    private GuildBoss getSelectedEntry() {
        return heroRoster.bossList.get(levelSelect.getSelectedIndex());
    }

    private SimpleSecureInt computeResult() {
        // The reward lookup takes a zero-based index, so level 12 asks for index 11.
        return GuildHelper.getBossRewards(getSelectedEntry().lid, getLevelValue() - 1);
    }

    final void setSlotHero(SlotCell<Hero> slot, String lid) {
        Hero unit = Game.dynamicData.getHero(lid);
        loadUnitAssets(lid);
        slot.setUnit(unit);
    }

    private void applyLevelToHeroes() {
        PointerGroup pointers = new PointerGroup();
        LevelBase level = Game.dynamicData.getBossLevel(getSelectedEntry().level);
        pointers.addPointer(level.ingameDetails);

        // Replaces the assets field with a bag that holds only the boss level's details, and loads
        // it synchronously before the cast below.
        this.assets = Game.sharedResources.batchOf(pointers);
        this.assets.waitUntilLoaded();

        CampaignLevelInGame detail = (CampaignLevelInGame) assets.getResource(level.ingameDetails);

        String heroLid = getSelectedEntry().lid;
        // The typed level is written under the boss hero's id and, in the loop below, under each
        // of that hero's skill ids.
        detail.upgrades.put(getSelectedEntry().lid, getLevelValue());

        Skill[] skills;
        skills = Game.dynamicData.getHero(heroLid).loadDetails().skills;
        for (int i = 0; i < skills.length; i++) {
            detail.upgrades.put(skills[i].lid, getLevelValue());
        }
    }

    // == abstract methods ====================================================
    @Override
    public float getLoadProgress(boolean firstTime) {
        if (firstTime) {
            PointerGroup group = new PointerGroup();
            // Each boss icon is added to one group, and the bag is rebuilt from the growing group
            // on every pass, so the bag left after the loop holds all the icons.
            for (GuildBoss entry : Game.dynamicData.guild.bossList) {
                group.addPointer(Game.dynamicData.getHero(entry.lid).icon);
                this.assets = Game.sharedResources.batchOf(group);
            }
        }

        assets.update();

        return assets.getProgress();
    }

    // == overridden methods ==================================================
    @Override
    public void create() {
        super.create();

        table.add(buildLevelRow()).expandX().fill().row();
        table.add(buildTeamSlots()).expandX().fill().row();
        TextButton fightBtn = Game.uiController.createTextButtonLarge("Fight");
        fightBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                startFight();
            }
        });
        table.add(fightBtn);
    }

}
