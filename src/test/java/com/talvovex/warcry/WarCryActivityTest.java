package com.talvovex.warcry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.talvovex.slark.common.RunConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Android start under Robolectric: onCreate and setupGame build the AndroidRun and the
 * WarCryGame. The GL surface is made without its render thread, which needs a device, so the
 * game's create() (posted to that thread) is not run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WarCryActivityTest.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class WarCryActivityTest {

    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected GLSurfaceView20 createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy strategy) {
            return new GLSurfaceView20(application.getContext(), strategy, 2);
        }

        /** No render thread to wake: the runnable that would call create() stays queued. */
        @Implementation
        protected void requestRendering() {
        }
    }

    @After
    public void stopWatchdog() {
        // the activity's ANR watchdog would end the test JVM once the test looper stops
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().contains("ANR-WatchDog"))
                t.interrupt();
    }

    @Test
    public void onCreateBuildsRunAndGame() {
        WarCryActivity activity = Robolectric.buildActivity(WarCryActivity.class).create().get();

        AndroidRun run = activity.runSpecific;
        assertEquals(RunConfig.Platform.Android, run.platform);
        assertEquals(RunConfig.StoreChannel.GooglePlay_EN, run.store);
        assertSame(run, WarCryGame.instance.runSpecific);
        assertEquals(RunConfig.StoreChannel.GooglePlay_EN, WarCryGame.instance.market);
    }
}
