package com.talvovex.warcry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.scenes.MainMenuScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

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

        /** Pausing sets the render mode and pauses the surface, both through the missing thread. */
        @Implementation
        protected void setContinuousRendering(boolean isContinuous) {
        }

        @Implementation
        protected void onPauseGLSurfaceView() {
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

    /**
     * A notification tap that starts the game: the first resume hands the payload to the game
     * before its create() has run, and the start menu opens its screen once the data is loaded.
     */
    @Test
    public void payloadOfTheStartingTapWaitsForTheStartMenu() {
        Game.dynamicData = null;
        MainMenuScene.pendingStartupAction = null;
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), WarCryActivity.class)
                .putExtra("payload", "campaign_boss bl001");
        Robolectric.buildActivity(WarCryActivity.class, tap).create().start().resume();

        assertNotNull(MainMenuScene.pendingStartupAction);
    }

    /**
     * Going to the background and back leaves one lifecycle watchdog running beside onCreate's:
     * the pause watchdog's 5-second limit must not outlive the pause and end the game later.
     */
    @Test
    public void backgroundAndBackLeavesOneLifecycleWatchdog() throws InterruptedException {
        Set<Thread> before = watchdogs();
        Robolectric.buildActivity(WarCryActivity.class).create().start().resume().pause().resume();

        long until = System.currentTimeMillis() + 2000;
        Set<Thread> started = watchdogs();
        started.removeAll(before);
        while (started.size() > 2 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            started.retainAll(watchdogs());
        }
        assertEquals(2, started.size());
    }

    private static Set<Thread> watchdogs() {
        Set<Thread> result = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().contains("ANR-WatchDog") && t.isAlive())
                result.add(t);
        return result;
    }

    @Test
    public void sharedScreenshotGoesOutAsItsUri() {
        WarCryActivity activity = Robolectric.buildActivity(WarCryActivity.class).create().get();
        File shot = new File("shot.png");
        activity.runSpecific.shareImage(new FileHandle(shot));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(shot), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The attribution server answers: the start succeeds, later, on the main thread. */
    @Implements(AppsFlyerLib.class)
    public static class ShadowAppsFlyerLib {
        @Implementation
        protected void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess());
        }
    }

    @Test
    @Config(shadows = ShadowAppsFlyerLib.class, instrumentedPackages = "com.appsflyer")
    public void attributionStartWithAdsOffIsHeard() {
        WarCryActivity activity = Robolectric.buildActivity(WarCryActivity.class).create().get();
        GameConfig data = new GameConfig();
        data.enableAds = false;
        data.appFlyerKey = "key";
        AndroidRun run = new AndroidRun(new AndroidApplicationConfiguration(), data, activity, LocalNotificationService.class);
        run.activityOnCreate(null);

        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoAdIsNotReadyWithAdsOff() {
        WarCryActivity activity = Robolectric.buildActivity(WarCryActivity.class).create().get();
        GameConfig data = new GameConfig();
        data.enableAds = false;
        AndroidRun run = new AndroidRun(new AndroidApplicationConfiguration(), data, activity, LocalNotificationService.class);

        assertFalse(run.isAdmobVideoReady());
    }

    @Test
    public void onlinePlayIsAllowedExactlyOffRootedDevices() {
        AndroidRun run = Robolectric.buildActivity(WarCryActivity.class).create().get().runSpecific;

        assertEquals(!run.isDeviceRooted(), run.isAllowToPlayOnline());
    }
}
