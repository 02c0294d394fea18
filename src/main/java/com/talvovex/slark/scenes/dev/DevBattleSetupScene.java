/*
 * Popup that sets up a development attack-defend battle: a defender hero, tower level and boost,
 * an attacker hero and an attack shop group, then START opens a BattleTowerScene in dev mode. Hero
 * picks return through the pick listeners and callbacks, which call updateLevelText and write the
 * static fields. The shop pick goes through MapPickListener and MapPickCallback, which set
 * selectedMap and load its resources into sceneResources. START builds a house record from these
 * values and the local profile's upgrade levels.
 */
package com.talvovex.slark.scenes.dev;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.HouseHttp;
import com.talvovex.slark.http.model.HousesToAttackHttp;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.BattleTowerScene;
import com.talvovex.slark.scenes.UnitGroup;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;

import java.util.ArrayList;

public class DevBattleSetupScene extends TablePopupScene {

    /**
     * Created empty by the first forced getLoadProgress call; MapPickCallback later adds unit
     * resources to it, and dispose releases it.
     */
    ResourceBag sceneResources;
    /**
     * Static, so both hero choices and towerLevel survive closing the popup, and create restores
     * the button labels from them.
     */
    static String selectedDefender;
    static String selectedAttacker;
    UnitGroup selectedMap;

    private static int towerLevel = 1;
    /**
     * Per instance, unlike towerLevel, so it restarts at 0 in each new popup.
     */
    private int boostAmount = 0;

    final DynamicIndex.AttackDefend battleData = Game.dynamicData.attackDefend;

    /**
     * Sized to 40% of the viewport width and 85% of its height.
     */
    public DevBattleSetupScene() {
        super(GameConfig.viewportWidth * 0.4f, GameConfig.viewportHeight * 0.85f, true);
    }

    /**
     * Builds the label as prefix, colon, hero name, then each skill's level index plus one in
     * brackets, separated by commas. Example: skills at indexes 0 and 2 give Attacker: name [ 1, 3
     * ].
     */
    final void updateLevelText(final TextButton button, final String prefix, final String lid) {
        final DynamicIndex.Hero hero = Game.dynamicData.getHero(lid);
        final DynamicIndex.Skill[] skills = hero.loadDetails().skills;

        final UpgradeData upgradeData = Game.profile.upgradeData;
        final StringBuilder sb = TextFormat.joinBuilder(prefix, ": ", hero.name, " [ ");
        final int count = skills.length;
        for (int i = 0; i < count; i++) {
            sb.append(upgradeData.getLevelIndexOf(skills[i].lid) + 1);
            if (i < count - 1) sb.append(", ");
        }
        sb.append(" ]");
        button.setText(TextFormat.join(sb.toString()));
    }

    @Override
    public float getLoadProgress(final boolean command) {
        // The forced call creates an empty bag for MapPickCallback to extend, and later calls only
        // advance it, so the first call must be forced.
        if (command) {
            final PointerGroup pointerGroup = new PointerGroup();
            this.sceneResources = Game.sharedResources.batchOf(pointerGroup);
        }
        this.sceneResources.update();
        return this.sceneResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds an empty pointer group to the parent's resources, so this scene requests nothing
        // beyond the parent's.
        final ResourceBag parentResources = super.getResources();
        final PointerGroup thisResourcePointers = new PointerGroup();
        return Game.resources.addGroupToBatch(parentResources, thisResourcePointers);
    }

    @Override
    public void create() {
        super.create();

        final TextButton defenderButton = Game.uiController.createTextButton("Choose Defender");
        final TextButton upgradeButton = Game.uiController.createTextButton(
                TextFormat.join("Upgrade Tower (level: ",
                        towerLevel, ")")
        );
        final TextButton boostButton = Game.uiController.createTextButton("Boost Tower (percent: 0%)");
        final TextButton attackerButton = Game.uiController.createTextButton("Choose Attacker");
        final TextButton attackShopButton = Game.uiController.createTextButton("Attack Shop");
        // Starts empty; MapPickCallback fills it once a shop group is chosen.
        final UnitGrid itemGrid = new UnitGrid<>(true, navigator);
        itemGrid.setItemSize(48f);
        itemGrid.setItems(sceneResources, new ArrayList<>(), null);
        final TextButton startButton = Game.uiController.createTextButton("START");

        table.add(Game.uiController.createNormalLabel("Setup to test AD battle"));
        table.row().spaceTop(10);
        table.add(Game.uiController.createNormalLabel("Defender"));
        table.row().spaceTop(5);
        table.add(defenderButton).expand().fill();
        table.row().spaceTop(5);
        table.add(upgradeButton).expand().fill();
        table.row().spaceTop(5);
        table.add(boostButton).expand().fill();
        table.row().spaceTop(10);

        table.add(Game.uiController.createNormalLabel("Attacker"));
        table.row().spaceTop(5);
        table.add(attackerButton).expand().fill();
        table.row().spaceTop(5);
        table.add(attackShopButton).expand().fill();
        table.row().spaceTop(5);
        table.add(Game.uiController.createNormalLabel("Items"));
        table.row().spaceTop(5);
        table.add(itemGrid).expand();
        table.row().spaceTop(10);
        table.add(startButton).expand().fill().minHeight(60f);

        defenderButton.addListener(new DefenderPickListener(this, defenderButton));

        upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Levels range from 1 to the number of the tower's incLevels entries. Example:
                // with 5 entries, a click at level 5 shows MAX and a ctrl-click at level 1 shows
                // MIN.
                final int maxTowerLevel = battleData.tower.getDetails().incLevels.length;
                // holding left control lowers the level instead of raising it
                if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    if (towerLevel > 1) {
                        towerLevel--;
                        upgradeButton.setText(TextFormat.join("Upgrade Tower (level ", towerLevel, ")"));
                    } else {
                        Toast2.showToast("MIN");
                    }
                } else {
                    if (towerLevel < maxTowerLevel) {
                        towerLevel++;
                        upgradeButton.setText(TextFormat.join("Upgrade Tower (level ", towerLevel, ")"));
                    } else {
                        Toast2.showToast("MAX");
                    }
                }
            }
        });

        boostButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Each click adds the tower's base boost duration plus the incLevels bonus for the
                // level index towerLevel - 1, then shows the total as a percentage of
                // maxBoostDuration, rounded up. Example: a maximum of 100 and 25 per click show
                // 25%, 50%, 75%, 100%, then MAX.
                if (boostAmount < battleData.maxBoostDuration.reveal()) {
                    int boostPerCooldown = battleData.tower.getDetails().boostDuration.reveal();
                    boostPerCooldown = boostPerCooldown + UpgradeCalculator.getLevelIntValue(
                            battleData.tower.getDetails().incLevels, towerLevel - 1,
                            "boost_duration"
                    );
                    boostAmount += boostPerCooldown;
                    boostButton.setText(
                            TextFormat.join("Boost Tower (current: ",
                                    MathUtils.ceil(100f * boostAmount / battleData.maxBoostDuration.reveal()),
                                    "%)"
                            )
                    );
                } else {
                    Toast2.showToast("MAX");
                }
            }
        });

        attackerButton.addListener(new AttackerPickListener(this, attackerButton));

        attackShopButton.addListener(new MapPickListener(this, itemGrid));

        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // An attacker is required; the defender and the shop group are optional.
                if (selectedAttacker == null) {
                    Toast2.showToast("Missing attacker hero");
                } else {
                    // Builds the house record the battle attacks from the setup values: user id 0,
                    // name dev, and the chosen boost and tower level.
                    final HousesToAttackHttp.HouseToAttackHttp houseToAttack = new HousesToAttackHttp.HouseToAttackHttp();
                    houseToAttack.user_id = 0;
                    houseToAttack.user_name = "dev";
                    houseToAttack.boost_duration = boostAmount;
                    houseToAttack.details = new HouseHttp.HouseDetailsHttp();
                    houseToAttack.details.tower_level = towerLevel;
                    // Without a defender the hero fields stay unset; with one, the hero and skill
                    // levels come from the local profile's upgrade data as index plus one.
                    if (selectedDefender != null) {
                        houseToAttack.details.hero = selectedDefender;
                        final DynamicIndex.Hero hero = Game.dynamicData.getHero(selectedDefender);
                        final UpgradeData upgradeData = Game.profile.upgradeData;
                        houseToAttack.details.hero_level =
                                upgradeData.getLevelIndexOf(selectedDefender) + 1;
                        final DynamicIndex.Skill[] skills = hero.loadDetails().skills;
                        final Integer[] skillLevels = new Integer[skills.length];
                        final int len = skills.length;
                        for (int i = 0; i < len; i++) {
                            skillLevels[i] = upgradeData.getLevelIndexOf(skills[i].lid) + 1;
                        }
                        houseToAttack.details.hero_skills_level = skillLevels;
                    }
                    // With no shop group, the id and type arrays are empty rather than null.
                    final String[] itemIds = selectedMap != null ? selectedMap.getUnitNames() : new String[0];
                    final String[] itemTypes = selectedMap != null ? selectedMap.getEquipmentNames() : new String[0];
                    // The battle always uses the first region of the attack-defend data.
                    final BattleTowerScene newScene = new BattleTowerScene(
                            Game.dynamicData.attackDefend.regions[0], selectedAttacker,
                            itemIds, itemTypes, 0, houseToAttack
                    );
                    Game.sceneManager.gotoScene(newScene.enableDevMode());
                }
            }
        });

        // Restores the labels for hero choices kept in the static fields from an earlier popup.
        if (selectedDefender != null) {
            updateLevelText(defenderButton, "Defender", selectedDefender);
        }
        if (selectedAttacker != null) {
            updateLevelText(attackerButton, "Attacker", selectedAttacker);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the bag made in getLoadProgress, which MapPickCallback may have extended.
        this.sceneResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the HUD's left panel and the banner ads each time this popup gains focus.
        Game.hudView.leftPanel.hideElements();
        Game.sessionApi.hideBannerAds();
    }

    @Override
    public boolean handleBack() {
        // Back closes only this popup.
        close();
        return true;
    }

}
