package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.inert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.SpineResourceManager;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.warcry.DesktopGame;
import com.talvovex.warcry.WarCryGame;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A nation war's won attack, on a new profile over the shipped data (no window): the new rank pays
 * its first-reach place reward and the attack win reward, and shows them in the reward table.
 */
public class RankClimbSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWinFromSecondToFirstPaysPlaceOneAndTheWinReward() {
        DesktopGame.newPlayer(folder.getRoot());
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = inert(GL20.class);
        Gdx.graphics = inert(Graphics.class);
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] { Audio.class },
                (proxy, method, args) -> inert(method.getReturnType()));
        new WarCryGame(Game.sessionApi);
        Game.resources = new SpineResourceManager();
        Game.services = SlarkCommonResources.forLocale("en");
        Game.tModel = TextStrings.create("en");
        FontManager.setLanguage("en");
        Game.uiController = new UiSkinFactory();
        Game.uiController.init();
        int gold = Game.profile.gold.reveal(), gems = Game.profile.gems.reveal();

        RankClimbScene scene = new RankClimbScene(null, new BattleContext(Side.Left, null));
        Table rewardTable = Game.uiController.createTable();
        DesktopGame.set(scene, "rankLabel", Game.uiController.createLargeLabel(null));
        DesktopGame.set(scene, "rewardTable", rewardTable);
        // the server's answer: place 1 now, place 2 the best held before
        DesktopGame.call(scene, "applyNewRank", 1, 2);

        // the shipped data: place 1 first reached pays 50 gems, a won attack 50 gold
        assertEquals(gold + 50, Game.profile.gold.reveal());
        assertEquals(gems + 50, Game.profile.gems.reveal());
        assertTrue(rewardTable.hasChildren());
    }
}
