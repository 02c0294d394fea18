package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.scenes.basic.NavigatingScene;

/**
 * The boss party hub: one row per boss party level with its win points and a fight button that
 * asks for a hero and starts BattleBossPartyScene, plus the point rewards. Opened from the home
 * screen (replacing it) and, pushed on top, from the guild screens (DefaultScene2).
 */
public class BossPartyScene extends NavigatingScene {

    private final BossParty bossParty = Game.dynamicData.bossParty2;
    /**
     * True when the scene was pushed over another one: back then closes it instead of returning
     * to the home screen.
     */
    private final boolean pushed;

    public BossPartyScene() {
        this(false);
    }

    public BossPartyScene(boolean pushed) {
        this.pushed = pushed;
    }

    @Override
    public ResourceBag getResources() {
        return Game.resources.newBatch();
    }

    @Override
    public void create() {
        super.create();
        Table root = Game.uiController.createTable();
        root.setFillParent(true);

        Table list = Game.uiController.createTable();
        for (final BossParty.BossLevelExtra level : bossParty.levels) {
            list.add(Game.uiController.createNormalLabel(Game.dynamicData.getBossLevel(level.level).name)).expandX().left().pad(5);
            list.add(Game.uiController.createNormalLabel(TextFormat.format(level.winPoints.reveal()))).pad(5);
            Actor fight = Game.uiController.createTextButtonLarge(Game.tModel.go);
            fight.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    pickHeroAndFight(level);
                }
            });
            navigator.addFocusable(fight);
            list.add(fight).pad(5).row();
        }
        root.add(Game.uiController.createFadeScrollPane(false, list)).expand().fill().colspan(2).row();

        if (bossParty.additionalRewardByPoints.length > 0) {
            Actor rewards = Game.uiController.createTextButtonLarge(Game.tModel.rewards_info);
            rewards.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new BossPartyRewardScene(bossParty.additionalRewardByPoints[0]));
                }
            });
            navigator.addFocusable(rewards);
            root.add(rewards).pad(10);
        }
        stage.addActor(root);
    }

    /**
     * A fight costs one key (BossLevelCompletedScene refunds it when the server rejects the
     * result); the battle carries the level's win points as its key. Without a key the key shop
     * opens.
     */
    private void pickHeroAndFight(final BossParty.BossLevelExtra level) {
        if (Game.profile.bossPartyKeys.reveal() < 1) {
            Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.BossPartyKeys));
            return;
        }
        Game.sceneManager.pushResultScene(new HeroSelectScene2(), new Listener2<String>() {
            @Override
            public void accept(Object sender, String heroId) {
                if (heroId != null) {
                    Game.profile.checkHashPBossKey();
                    Game.profile.bossPartyKeys.subtract(1);
                    Game.profile.makeHashPBossKey();
                    Game.profile.spentBossPartyKeys++;
                    Game.profile.lastTimeUseBossPartyKey = System.currentTimeMillis();
                    Game.profile.lastBossPartyLevel = level.level;
                    Game.profile.lastBossPartyHeroes = new String[] {heroId};
                    Game.profileStore.save();
                    Game.sceneManager.gotoScene(new BattleBossPartyScene(level.level, Side.Left,
                            new String[] {heroId}, Game.profile.upgradeData).setKey(level.winPoints));
                }
            }
        });
    }

    @Override
    public boolean handleBack() {
        if (pushed) {
            close();
        } else {
            Game.sceneManager.gotoScene(new MainMenuScene2());
        }
        return true;
    }
}
