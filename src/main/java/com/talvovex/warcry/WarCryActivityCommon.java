/*
 * Hosts a libGDX game in an Android activity that first runs an empty application and only later
 * decides whether to start the real game. onCreate builds the game view from emptyApplication and
 * cfg, wraps it in a RelativeLayout, and calls setupGame. setupGame checks the signing
 * certificate, an optional redirect package and an optional set of installed packages, then exits,
 * shows a blocking dialog, or builds an AndroidRun from the subclass hooks. WarCryGame is created
 * on the render thread after the storage-permission callback fires. Lifecycle calls reach
 * runSpecific once it exists, and watchdogs plus a delayed process kill force shutdown on stalls
 * or destroy.
 */
package com.talvovex.warcry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.talvovex.jarvis.log.AppLog;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import services.PermissionService;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class WarCryActivityCommon extends AndroidApplication
{
    /**
     * Static and shared by all instances; it starts true, so the app counts as backgrounded until
     * the first onResume clears it, and onPause sets it again.
     */
    public static AtomicBoolean isActivityNotInForeground = new AtomicBoolean(true);
    private View gameView;
    private RelativeLayout layout;
    /**
     * The same object goes to initializeForView and createRunSpecific, so its settings must be
     * fixed in the constructor, before onCreate.
     */
    private AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
    /**
     * Lets the view be built before the real game exists; createGame later replaces listener on
     * the render thread.
     */
    private final ApplicationAdapter emptyApplication = new ApplicationAdapter() {};

    protected AndroidRunData runData;
    protected AndroidRun runSpecific;
    private ANRWatchDog lifecycleWatchDog;

    public WarCryActivityCommon()
    {
        cfg.useWakelock = true;
        cfg.numSamples = 2;

        // immersive mode also hides the status bar
        cfg.useImmersiveMode = true;

        // This runs inside the superclass constructor, before any subclass field initializers, so
        // an override must not depend on its own instance fields.
        runData = createRunData();

        if (getApkExpansionDownloaderService() != null)
        {
            int apkExpansionVersion = runData.apkExpansionVersion;
        }
    }

    @SuppressLint("NewApi")
    private void createGame(final WarCryGame game)
    {
        gameView.setBackground(null);
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                game.create();
                listener = game;
            }
        });
    }

    /**
     * A subclass may return null, and the constructor checks for that case.
     */
    abstract public Class<?> getApkExpansionDownloaderService();

    abstract public AndroidRunData createRunData();

    /**
     * Called once in setupGame; cfg and runData are the activity's own instances, not copies.
     */
    abstract public AndroidRun createRunSpecific(AndroidApplicationConfiguration cfg, AndroidRunData runData);

    /**
     * Returns the first signer certificate, or null when none is present or the package lookup
     * fails. API 33+ passes PackageInfoFlags, 28 to 32 passes GET_SIGNING_CERTIFICATES as an int,
     * and older versions use the deprecated GET_SIGNATURES.
     */
    private Signature getSignature()
    {
        try
        {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;

            if (Build.VERSION.SDK_INT >= 33)
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
            else if (Build.VERSION.SDK_INT >= 28)
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            else
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (Build.VERSION.SDK_INT >= 28)
            {
                // On API 28+ with a null signingInfo, control falls through to the final return
                // null.
                if (packageInfo != null && packageInfo.signingInfo != null)
                {
                    // With multiple signers the APK content signers are read; otherwise the first
                    // entry of the certificate history is read.
                    if (packageInfo.signingInfo.hasMultipleSigners())
                    {
                        Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                        return signatures.length > 0 ? signatures[0] : null;
                    }
                    else
                    {
                        Signature[] signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                        return signatures.length > 0 ? signatures[0] : null;
                    }
                }
            }
            else
                //noinspection deprecation
                return packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0 && packageInfo.signatures[0] != null ? packageInfo.signatures[0] : null;
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }

        return null;
    }

    /**
     * The checks run in a fixed order: signature, then redirect, then the installed-package test,
     * and only then the game. onCreate always passes resumed as false.
     */
    private void setupGame(boolean resumed, Bundle savedInstanceState)
    {
        boolean isWrong = false;

        // Runs only when a value is configured. For example, a correctSignature of "12345" matches
        // a certificate whose hashCode is 12345; with no certificate the compared string is
        // "none".
        if (runData.correctSignature != null)
        {
            Signature signature = getSignature();
            String hashCode = signature == null ? "none" : String.valueOf(signature.hashCode());
            boolean isCorrect = runData.correctSignature.equals(hashCode);

            isWrong = !isCorrect;

            if (isWrong)
                AppLog.info("@#@#@#@#@#@#@#@#@#@#");
            else
                AppLog.info("#@#@#@#@#@#@#@#@#@#@");
        }

        // Written even when no check ran, so runData always holds a current value.
        runData.isWrongSignature = isWrong;

        boolean redirect = false;

        // A redirect happens only when a launch intent resolves, meaning the package is installed
        // and launchable; any exception from the lookup counts as no intent.
        if (runData.redirectToOther != null)
        {
            PackageManager packageManager = getPackageManager();
            Intent intent = null;
            try
            {
                intent = packageManager.getLaunchIntentForPackage(runData.redirectToOther);
            }
            catch (Exception ignored) {}

            if (intent != null)
            {
                redirect = true;
                startActivity(intent);
            }
        }

        boolean uninstallCorrect = false;

        // Skipped when the signature is wrong or a redirect started. It counts the listed packages
        // that are installed: with two names both installed, count 2 >= 2 sets the flag; with one
        // missing, 1 < 2 leaves it false. An empty array gives 0 >= 0 and also sets it.
        if (!isWrong && !redirect && runData.uninstall1IfHave2 != null)
        {
            PackageManager packageManager = getPackageManager();
            int count = 0;
            for (String app: runData.uninstall1IfHave2)
            {
                try
                {
                    packageManager.getPackageInfo(app, 0);
                    count++;
                }
                catch (PackageManager.NameNotFoundException e) { }
            }

            if (count >= runData.uninstall1IfHave2.length)
                uninstallCorrect = true;
        }


        // A wrong signature alone does not stop startup here; it only suppresses the package test
        // and is passed on through runData.
        if (redirect)
            Gdx.app.exit();
        else if (uninstallCorrect)
        {
            // The dialog cannot be cancelled, so OK is the only way out and no game is created on
            // this path.
            new AlertDialog.Builder(this)
                    .setTitle(runData.uninstall1IfHave2Title)
                    .setMessage(runData.uninstall1IfHave2Message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Gdx.app.exit();
                        }
                    }).create().show();
        }
        else
        {
            // runSpecific is assigned before onCreate returns, so the onStart and onResume that
            // follow reach it through the normal forwarders; the start and resume calls below
            // replay them only when setupGame runs after those have already happened.
            runSpecific = createRunSpecific(cfg, runData);
            final WarCryGame game = new WarCryGame(runSpecific);

            runSpecific.setContentView(layout);
            runSpecific.activityOnCreate(savedInstanceState);
            if (resumed)
            {
                runSpecific.activityOnStart();
                runSpecific.activityOnResume();
            }

            runSpecific.requestWriteSDCardPermission(new PermissionService.LifecycleCallback()
            {
                @Override
                public void onGranted()
                {
                    createGame(game);
                }

                @Override
                public void onDenied()
                {
                    // A denied permission still starts the game when apkExpansionVersion is 0; any
                    // other value exits.
                    if (runSpecific.apkExpansionVersion == 0)
                        createGame(game);
                    else
                        exit();
                }
            });
        }
    }

    /**
     * Subclasses may return a drawable, shown behind the game view until createGame clears it.
     */
    public Drawable getSplashDrawable()
    {
        return null;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);
        // Results can arrive before setupGame has built runSpecific, or never, if setup ended on
        // an exit path.
        if (runSpecific != null)
            runSpecific.activityOnResult(request, result, data);
    }

    // The back button is ignored
    @Override
    public void onBackPressed()
    {
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Watchdog with a 20-second timeout; on a stall it calls exit, then kills the process and
        // calls System.exit(1).
        ANRWatchDog watchDog = new ANRWatchDog(20 * 1000);
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.e("ANR-Watchdog", "Detected Application Not Responding!");
                WarCryActivityCommon.this.exit();
                System.runFinalization();
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });
        try
        {
            watchDog.start();
        }
        catch (IllegalThreadStateException e)
        {
            // Ignore
        }
        try
        {
            // If the view cannot be created, the process ends immediately with status 0 and no
            // layout is built.
            gameView = initializeForView(emptyApplication, cfg);
        }
        catch (Exception ignored)
        {
            System.exit(0);
        }
        layout = new RelativeLayout(this);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        Drawable drawable = getSplashDrawable();
        if (drawable != null)
            gameView.setBackground(drawable);

        layout.addView(gameView);

        setContentView(layout, relParams);

        // Runs after setContentView, so runSpecific receives a layout that already holds gameView.
        setupGame(false, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (runSpecific != null)
            runSpecific.activityOnDestroy();
        // After forwarding destroy and calling exit, a handler kills the process 5 seconds later,
        // whatever exit left running.
        exit();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                System.runFinalization();
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        }, 5000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (runSpecific != null)
            runSpecific.activityOnKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        this.setIntent(intent);
    }

    @Override
    public void onPause()
    {
        // The pause watchdog uses a shorter 5-second timeout than those in onCreate and onResume.
        if (lifecycleWatchDog != null)
            lifecycleWatchDog.interrupt();
        ANRWatchDog watchDog = new ANRWatchDog(5 * 1000);
        lifecycleWatchDog = watchDog;
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.e("ANR-Watchdog", "Detected Application Not Responding!");
                WarCryActivityCommon.this.exit();
                System.runFinalization();
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });
        try
        {
            watchDog.start();
        }
        catch (IllegalThreadStateException e)
        {
            // Ignore
        }
        super.onPause();
        if (runSpecific != null)
            runSpecific.activityOnPause();
        // Set after pause has been forwarded, matching onResume, which clears the flag after
        // forwarding.
        isActivityNotInForeground.set(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Passes results to runSpecific, which made the storage-permission request in setupGame.
        runSpecific.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        if (lifecycleWatchDog != null)
            lifecycleWatchDog.interrupt();
        ANRWatchDog watchDog = new ANRWatchDog(20 * 1000);
        lifecycleWatchDog = watchDog;
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.e("ANR-Watchdog", "Detected Application Not Responding!");
                WarCryActivityCommon.this.exit();
                System.runFinalization();
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });
        try
        {
            watchDog.start();
        }
        catch (IllegalThreadStateException e)
        {
            // Ignore
        }
        super.onResume();
        if (runSpecific != null)
            runSpecific.activityOnResume();
        // Cleared only after runSpecific has handled resume.
        isActivityNotInForeground.set(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (runSpecific != null)
            runSpecific.activityOnSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (runSpecific != null)
            runSpecific.activityOnStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (runSpecific != null)
            runSpecific.activityOnStop();
    }
}
