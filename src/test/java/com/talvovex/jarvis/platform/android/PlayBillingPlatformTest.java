package com.talvovex.jarvis.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvovex.jarvis.core.TaskExecutor;

import j.PaymentPlatform;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayBillingPlatformTest {

    @Test
    public void purchaseThroughTheBillingStandInIsUnpaidAndGrantsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayBillingPlatform billing = new PlayBillingPlatform(activity, "http://127.0.0.1/verify")
                .setProductIds(Arrays.asList("store.gems_pack_1"));
        billing.connect();
        shadowOf(Looper.getMainLooper()).idle();

        TaskExecutor core = new TaskExecutor();
        final boolean[] ran = {false};
        final boolean[] granted = {false};
        PaymentPlatform.PaymentCallback callback = new PaymentPlatform.PaymentCallback(core) {
            @Override
            protected void execute() {
                ran[0] = true;
                if (success) {
                    granted[0] = true;
                }
            }
        };
        billing.purchase("store.gems_pack_1", callback);
        shadowOf(Looper.getMainLooper()).idle();
        core.drain();

        assertTrue(ran[0]);
        assertFalse(callback.success);
        assertEquals(PaymentPlatform.PaymentStep.StepPlatform, callback.error);
        assertFalse(granted[0]);
    }
}
