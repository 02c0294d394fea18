/*
 * Checks two balance changes on a new profile built in a temporary folder: a server gift with
 * negative amounts applied through AutoGiftScene's applyGift, and a non-hero guardian bought
 * through ShopScene's purchase listener. Each test reads its balances just before acting and
 * asserts the differences, so the starting amounts do not matter. Private members are reached by
 * name through DesktopGame's call, get and set helpers.
 */
package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.inert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talvovex.jarvis.scenes.SceneInput.InputProcessorChain;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.NationWar.NwGuardian;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.warcry.DesktopGame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The balances that the server's gifts and the nation-war shop change, on a new profile over the
 * shipped data (no window): a punishment takes its amounts, a guardian bought takes its coins.
 */
public class GiftAndNwShopTest {

    /**
     * Each test gets its own empty directory for the new profile, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before each test, so neither test sees balances or guardians left by the other.
        DesktopGame.newPlayer(folder.getRoot());
    }

    @Test
    public void aPunishmentTakesItsAmounts() {
        // Baselines for the relative assertions: starting at 120 gold and 5 gems, the gift should
        // leave 70 and 3.
        int gold = Game.profile.gold.reveal(), gems = Game.profile.gems.reveal();
        AutoGiftHttp punishment = new AutoGiftHttp();
        punishment.auto_gift_id = 2;
        punishment.gold = -50;
        punishment.gems = -2;
        punishment.message = "punish";

        // The same gift is both in the scene's array and passed directly to applyGift.
        DesktopGame.call(new AutoGiftScene(new AutoGiftHttp[] { punishment }), "applyGift", punishment, null, null);

        assertEquals(gold - 50, Game.profile.gold.reveal());
        assertEquals(gems - 2, Game.profile.gems.reveal());
        // The gift's id 2 is recorded as received.
        assertTrue(Game.profile.receivedAutoGift.contains(2));
    }

    @Test
    public void aGuardianBoughtInTheNwShopTakesItsCoins() {
        // the reward scene is queued on a scene manager with no GL device
        GdxNativesLoader.load();
        // The reward scene queued by the purchase reads Gdx.gl and Gdx.graphics, so both are set
        // before the shop is built.
        Gdx.gl = Gdx.gl20 = inert(GL20.class);
        Gdx.graphics = inert(Graphics.class);
        Game.sceneManager = new SceneManager(inert(Batch.class), 60, new InputProcessorChain(), null);
        NwGuardian guardian = null;
        // Keeps the last non-hero guardian in the list; if every guardian is a hero, guardian
        // stays null and the next line throws.
        for (NwGuardian g : Game.dynamicData.nationWar.guardians)
            if (!g.isHero)
                guardian = g;
        // Grants the price plus 3, so a purchase that takes exactly the price leaves 3: a price of
        // 20 gives 23, then 3.
        CostUtils.addNwCoin(guardian.point.reveal() + 3);

        ShopScene shop = new ShopScene();
        DesktopGame.set(shop, "itemViews", new ShopScene.ShopItemView[0]);
        ((ShopScene.PurchaseListener) DesktopGame.get(shop, "purchaseListener")).onPurchase(guardian);

        assertTrue(Game.profile.nwData.hasGuardian(guardian.lid));
        assertEquals(3, Game.profile.nwCoin.reveal());
    }
}
