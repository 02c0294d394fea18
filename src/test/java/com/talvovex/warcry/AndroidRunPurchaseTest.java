package com.talvovex.warcry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.CashShop.CashPackage;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.slark.utils.PurchaseGranter;

import j.PaymentPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A cash shop purchase on the Android start: the activity builds AndroidRun, whose purchase goes
 * through PlayBillingPlatform to the billing stand-in. The stand-in sells nothing, so the shop's
 * callback hears unpaid and the profile gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WarCryActivityTest.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidRunPurchaseTest {

    /** The first gem pack of the shipped cash shop. */
    static final String LID = "cp001";

    @After
    public void stopWatchdog() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().contains("ANR-WatchDog"))
                t.interrupt();
    }

    @Test
    public void cashShopPurchaseIsAnsweredUnpaidAndGrantsNothing() {
        WarCryActivity activity = Robolectric.buildActivity(WarCryActivity.class).create().get();
        // the billing client connects and asks for the products: none is offered
        shadowOf(Looper.getMainLooper()).idle();
        // the globals as WarCryGame.create() sets them, and the shipped data
        Game.sessionApi = activity.runSpecific;
        Game.core = new TaskExecutor();
        Game.profile = new Profile();
        Gdx.files = new Lwjgl3Files();
        DynamicDataLoader.rebuildResourceManager();
        DynamicDataLoader.reloadDynamicIndex();

        int gems = Game.profile.gems.reveal();
        int gold = Game.profile.gold.reveal();
        final CashPackage pack = Game.dynamicData.cashShop.packagesById.get(LID);
        final boolean[] answered = {false};
        // as CashShopScene's buy button does
        PaymentPlatform.PaymentCallback callback = new PaymentPlatform.PaymentCallback(Game.core) {
            @Override
            protected void execute() {
                answered[0] = true;
                if (success)
                    PurchaseGranter.grantCurrencyPack(pack, productId);
            }
        };
        Game.sessionApi.purchase(pack.lid, pack.cash, callback);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++)
            Game.core.update(1f);

        assertTrue(answered[0]);
        assertFalse(callback.success);
        assertEquals(PaymentPlatform.PaymentStep.StepPlatform, callback.error);
        assertEquals(gems, Game.profile.gems.reveal());
        assertEquals(gold, Game.profile.gold.reveal());
        assertTrue(Game.profile.normalPaymentOrdersId.isEmpty());
    }
}
