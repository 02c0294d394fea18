/*
 * Runs the startup splash: a full-screen background with a stack of logo images that drop away on
 * timers, then a loading label, while loadStartupData starts the startup server requests and
 * device bookkeeping. create builds the visuals first and then calls loadStartupData. updateScene
 * ticks the loader every frame and moves to the host scene once the logo sequence has ended and
 * the loader reports nothing pending. Server results are not returned to the scene but written
 * straight into shared static state such as Game.SessionState, Game.profile and flags on other
 * scenes. Several requests are queued on Game.executor, while others, such as the token, news and
 * mobile-card calls, are started directly.
 */
package com.talvovex.slark.scenes;

import zip.ZipUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.NewsManager;
import com.talvovex.slark.common.RunConfig.PurchasingMethod;
import com.talvovex.slark.common.RunConfig.Platform;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.EnableConfigHttp;
import com.talvovex.slark.http.model.ForceLoadResponseHttp;
import com.talvovex.slark.http.model.HousesPlaceHttp;
import com.talvovex.slark.http.model.RaceUserRewardHttp;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.Map;

/**
 * Scene shown before sceneHost; its own TaskExecutor is handed to the startup callbacks whose
 * completion gates the switch made in updateScene.
 */
public class SplashScene extends StageScene {

    private static final float INTRO_HOLD_TIME = 0.6f;
    /**
     * Seconds each fade-out lasts; used for the last logo and for the background.
     */
    private static final float FADE_TIME = 0.2f;

    /**
     * Scene that gotoScene switches to when the splash ends; fixed by the constructor.
     */
    private final Scene sceneHost;

    /**
     * Executor handed to the startup callbacks; updateScene calls update on it every frame and
     * waits for getPendingCount to reach zero, and dispose releases it.
     */
    private final TaskExecutor loader = new TaskExecutor();

    /**
     * Becomes true when the logo sequence is over, either at once in create when there are no
     * frames to show or later from the last logo's completion action.
     */
    private boolean introDone;
    /**
     * Keeps enterNextScene to a single call, because updateScene keeps running on later frames
     * after its other conditions already hold.
     */
    private boolean transitioned;

    public SplashScene(Scene sceneHost) {
        this.sceneHost = sceneHost;
    }

    private void loadStartupData() {
        // Only in cheat mode is the resource manager rebuilt and the dynamic index reloaded; the
        // completion task is built with loader, like the callbacks below.
        if (GameConfig.isCheatEnabled) {
            DynamicDataLoader.rebuildResourceManager();
            DynamicDataLoader.loadDynamicIndexAsync(Game.executor,
                    new ExecutorTask(loader) {
                        @Override
                        protected void execute() {
                            AppLog.debug("load dynamic index done");
                            GameCommonUtil.onCounterTick();
                        }
                    });
        }
        // Token and news requests are started here directly rather than through Game.executor.
        GameServerApi.fetchClientToken();
        NewsManager.fetchNews();

        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A default EnableConfigHttp is installed before the request, so enableConfig is
                // non-null even when the call fails, returns a non-200 code, cannot be parsed or
                // reports a nonzero errorcode; only errorcode 0 replaces it.
                Game.SessionState.enableConfig = new EnableConfigHttp();
                GameServerApi.getEnableConfig(new HttpCallback(loader) {
                    @Override
                    protected void execute() {
                        if (success && responseCode == HttpStatus.SC_OK) {
                            try {
                                EnableConfigHttp enableConfig = GameServerApi.parseJson(
                                        EnableConfigHttp.class, body);
                                if (enableConfig.errorcode == 0) {
                                    Game.SessionState.enableConfig = enableConfig;
                                }
                            } catch (Exception e) {
                                AppLog.errorWithThrowable("error while process getEnableConfig response",
                                        e);
                            }
                        }
                    }

                });
            }
        });

        // The requests below are made only for a logged-in user, and the stored user id and name
        // preferences are refreshed from the profile first.
        if (LoginHelper.isLoggedIn()) {
            Game.sessionApi.setUserIdInPreferences(Game.profile.getUserId());
            Game.sessionApi.setUserNameInPreferences(Game.profile.getUserName());

            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    GameServerApi.getRaceRewards(new HttpCallback(loader) {
                        @Override
                        protected void execute() {
                            if (success && responseCode == HttpStatus.SC_OK) {
                                AppLog.debug("get race rewards response: ", body);
                                try {
                                    RaceUserRewardHttp[] responses = GameServerApi.parseJsonGeneric(
                                            RaceUserRewardHttp[].class,
                                            RaceUserRewardHttp.class, body);
                                    // An empty array leaves whatever raceRewards already held; a
                                    // parse failure is logged and also leaves it untouched.
                                    if (responses.length > 0) {
                                        Game.SessionState.raceRewards = responses;
                                    }
                                } catch (Exception e) {
                                    AppLog.errorWithThrowable(
                                            "error while process user race rewards response", e);
                                }
                            }
                        }
                    });
                }
            });

            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    GameServerApi.forceLoadProfile(new HttpCallback(loader) {
                        @Override
                        protected void execute() {
                            if (success && responseCode == HttpStatus.SC_OK) {
                                try {
                                    ForceLoadResponseHttp responseJson = GameServerApi.parseJson(
                                            ForceLoadResponseHttp.class, body);
                                    // Action is taken only when errorcode is 0 and forceload is 1;
                                    // errorcode 0 with any other forceload value does nothing.
                                    if (responseJson.errorcode == 0 && responseJson.forceload == 1) {
                                        if (responseJson.is_force_logout == 1) {
                                            // Logout path: reloads the profile, stores user id 0
                                            // and a null user name, then shows the force-logout
                                            // title and description from the text model.
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    RewardUtils.loadProfile();
                                                    Game.sessionApi.setUserIdInPreferences(0);
                                                    Game.sessionApi.setUserNameInPreferences(null);
                                                    TextStrings txt = Game.tModel;
                                                    Toast2.showMessageSimple(txt.force_logout_title,
                                                            txt.force_logout_description);
                                                }
                                            };

                                            // Until MainMenuScene reports purchasesChecked, the
                                            // logout is stored as its pendingStartupAction instead
                                            // of running now; that field holds one runnable, so it
                                            // overwrites any earlier one.
                                            if (!MainMenuScene.purchasesChecked) {
                                                MainMenuScene.pendingStartupAction = runnable;
                                            } else {
                                                runnable.run();
                                            }
                                        } else {
                                            if (responseJson.config != null) {
                                                String configString = responseJson.config;
                                                // The config arrives zipped as a string and is
                                                // unzipped first; Game.profile is swapped for the
                                                // store's data and forceLoaded set only when
                                                // loadFromString returns true, so a payload that
                                                // fails to load keeps the current profile.
                                                configString = ZipUtils.unzipString(configString);
                                                if (Game.profileStore.loadFromString(configString)) {
                                                    Game.profile = Game.profileStore.getData();
                                                    Game.SessionState.forceLoaded = true;
                                                }
                                            }
                                        }
                                    } else {
                                        if (responseJson.errorcode != 0) {
                                            // Codes 10, 5 and 11 are only logged, 99 requests a
                                            // fresh client token, and any other nonzero code is
                                            // ignored.
                                            switch (responseJson.errorcode) {
                                            case 10:
                                                AppLog.debug("user (id: ", responseJson.user_id,
                                                        ") is not in force load");
                                                break;
                                            case 5:
                                                AppLog.debug("force load db error");
                                                break;
                                            case 11:
                                                AppLog.debug("force load can not read config file");
                                                break;
                                            case 99:
                                                GameServerApi.fetchClientToken();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.errorWithThrowable("error while process force load", e);
                                }
                            }
                        }
                    });
                }
            });

            // The four house-place requests are issued one after another from a single background
            // task, and their callbacks are given Game.core rather than loader, so they are not
            // among the loader tasks updateScene waits on.
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // get houses places
                    GameServerApi.getHousesPlace(new HttpCallback(Game.core) {
                        @Override
                        protected void execute() {
                            if (success && responseCode == HttpStatus.SC_OK) {
                                try {
                                    HousesPlaceHttp housesPlace = GameServerApi.parseJson(
                                            HousesPlaceHttp.class, body);
                                    if (housesPlace.errorcode == 0) {
                                        if (housesPlace.map != null) {
                                            for (Map.Entry<String, Integer> entry : housesPlace.map
                                                    .entrySet()) {
                                                // Keys are house ids held as strings; a non-numeric
                                                // key throws, the catch logs it, and the scan of
                                                // that response stops there.
                                                int houseId = Integer.parseInt(entry.getKey());
                                                int totalPlace = entry.getValue();
                                                int lastPlace = Game.profile
                                                        .getAdHouseUserData(houseId).lastKnownPlace;
                                                // A drop is flagged when the stored place is known
                                                // (above 0) and smaller than the server value:
                                                // stored 3 against server 5 sets the flag, while a
                                                // stored 0 is treated as unknown and skipped; the
                                                // loop breaks on the first hit because one drop is
                                                // enough to raise the flag.
                                                if (lastPlace > 0 && lastPlace < totalPlace) {
                                                    Game.SessionState.noticeAdPlaceDrop = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.errorWithThrowable("error parsing houses place", e);
                                }
                            }
                        }
                    });

                    // Same scan as above, but comparing getPvHouseUserData places and setting
                    // noticePvPlaceDrop.
                    GameServerApi.getPvHousesPlace(new HttpCallback(Game.core) {
                        @Override
                        protected void execute() {
                            if (success && responseCode == HttpStatus.SC_OK) {
                                try {
                                    HousesPlaceHttp housesPlace = GameServerApi.parseJson(
                                            HousesPlaceHttp.class, body);
                                    if (housesPlace.errorcode == 0) {
                                        if (housesPlace.map != null) {
                                            for (Map.Entry<String, Integer> entry : housesPlace.map
                                                    .entrySet()) {
                                                int houseId = Integer.parseInt(entry.getKey());
                                                int totalPlace = entry.getValue();
                                                int lastPlace = Game.profile
                                                        .getPvHouseUserData(houseId).lastKnownPlace;
                                                if (lastPlace > 0 && lastPlace < totalPlace) {
                                                    Game.SessionState.noticePvPlaceDrop = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.errorWithThrowable("error parsing houses place", e);
                                }
                            }
                        }
                    });

                    // Same scan again, using getPvHouseUserData2024 and setting
                    // noticePvPlaceDrop2024.
                    GameServerApi.getPvHousesPlace2024(new HttpCallback(Game.core) {
                        @Override
                        protected void execute() {
                            if (success && responseCode == HttpStatus.SC_OK) {
                                try {
                                    HousesPlaceHttp housesPlace = GameServerApi.parseJson(HousesPlaceHttp.class, body);
                                    if (housesPlace.errorcode == 0) {
                                        if (housesPlace.map != null) {
                                            for (Map.Entry<String, Integer> entry : housesPlace.map
                                                    .entrySet()) {
                                                int houseId = Integer.parseInt(entry.getKey());
                                                int totalPlace = entry.getValue();
                                                int lastPlace = Game.profile
                                                        .getPvHouseUserData2024(houseId).lastKnownPlace;
                                                if (lastPlace > 0 && lastPlace < totalPlace) {
                                                    Game.SessionState.noticePvPlaceDrop2024 = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.errorWithThrowable("error parsing houses place", e);
                                }
                            }
                        }
                    });

                    // Same scan for the last set, using getGaHouseUserData and setting
                    // noticeGaPlaceDrop.
                    GameServerApi.getGaHousesPlace(new HttpCallback(Game.core) {
                        @Override
                        protected void execute() {
                            if (success && responseCode == HttpStatus.SC_OK) {
                                try {
                                    HousesPlaceHttp housesPlace = GameServerApi.parseJson(
                                            HousesPlaceHttp.class, body);
                                    if (housesPlace.errorcode == 0) {
                                        if (housesPlace.map != null) {
                                            for (Map.Entry<String, Integer> entry : housesPlace.map
                                                    .entrySet()) {
                                                int houseId = Integer.parseInt(entry.getKey());
                                                int totalPlace = entry.getValue();
                                                int lastPlace = Game.profile
                                                        .getGaHouseUserData(houseId).lastKnownPlace;
                                                if (lastPlace > 0 && lastPlace < totalPlace) {
                                                    Game.SessionState.noticeGaPlaceDrop = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.errorWithThrowable("error parsing houses place", e);
                                }
                            }
                        }
                    });
                }
            });
        }

        // Made only when the purchasing method is MobileCard_CheckToServer; the request is started
        // directly rather than through Game.executor.
        if (Game.sessionApi.otherPurchasingMethod == PurchasingMethod.MobileCard_CheckToServer) {
            // check to server about using mobile card for payment
            GameServerApi.loginWithStoredSession(new HttpCallback(loader) {

                @Override
                protected void execute() {
                    if (success && responseCode == HttpStatus.SC_OK) {
                        // Only a body of "ok" after trimming, in any case, sets
                        // mobileCardVerified; for example " OK\n" gives true, while any other
                        // body, a non-200 code or a failed call gives false.
                        if (body.trim().equalsIgnoreCase("ok")) {
                            CashShopScene.mobileCardVerified = true;
                        } else {
                            CashShopScene.mobileCardVerified = false;
                        }
                    } else {
                        AppLog.info("can not check to server about using mobile card for payment, use normal payment");
                        CashShopScene.mobileCardVerified = false;
                    }
                }

            });
        }

        // Ads on the free gems scene are switched on at every splash, regardless of the state
        // above.
        FreeGemsScene.adsEnabled = true;

        // A pending screen capture is deleted from "ehw/" plus its path using GameConfig.fileType;
        // the field is cleared even when the delete fails, so deletion is tried only once.
        String screenCapturePath = Game.config.screenCaptureToDelete;
        if (screenCapturePath != null) {
            FileHandle fileToDelete = Gdx.files.getFileHandle(
                    TextFormat.joinToString("ehw/", screenCapturePath), GameConfig.fileType);
            if (!fileToDelete.delete()) {
                AppLog.warning("can not delete screen capture");
            }
            Game.config.screenCaptureToDelete = null;
        }

        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameServerApi.syncServerTime(Game.core, null);
            }
        });

        // With telemetry on, the apk checksum is fetched and logged from a background task.
        if (GameConfig.isTelemetryOn) {
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug("android apk checksum: ", Game.sessionApi.getAndroidApkChecksum());
                }
            });
        }

        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On Android each identity value is added to its profile list only if absent,
                    // so the lists keep one copy of each distinct value across launches; for
                    // example the entry is "Android|" plus app version, version code and dex hash,
                    // so a new version code adds a new entry.
                    if (Game.sessionApi.platform == Platform.Android) {
                        Game.sessionApi.classes_dex_hash_code = Game.sessionApi.getCodeHash_classes_dex();
                        Game.sessionApi.app_versionCode = Game.sessionApi.getVersionCode();
                        String src = "Android|" + Game.sessionApi.getApplicationVersion() + "|"
                                + Game.sessionApi.app_versionCode + "|" + Game.sessionApi.classes_dex_hash_code;
                        if (!Game.profile.classes_dex_hash_code.contains(src)) {
                            Game.profile.classes_dex_hash_code.add(src);
                        }
                        src = Game.sessionApi.getAndroidSignature();
                        if (!Game.profile.sig_hash.contains(src)) {
                            Game.profile.sig_hash.add(src);
                        }
                        String source2 = Game.sessionApi.getHashKey();
                        if (!Game.profile.sig_hash2.contains(source2)) {
                            Game.profile.sig_hash2.add(source2);
                        }
                        String source3 = Game.sessionApi.getInstalledPath();
                        if (!Game.profile.installedpath.contains(source3)) {
                            Game.profile.installedpath.add(source3);
                        }
                    }
                    // UUID, FID and AppsetID are fetched only while null, so the first stored
                    // value is kept on later launches.
                    if (Game.profile.UUID == null) {
                        Game.profile.UUID = Game.sessionApi.getUUID();
                    }
                    if (Game.profile.FID == null) {
                        Game.profile.FID = Game.sessionApi.getFID();
                    }
                    if (Game.profile.AppsetID == null) {
                        Game.profile.AppsetID = Game.sessionApi.getAppsetID();
                    }

                } catch (java.lang.NullPointerException e) {
                    // A NullPointerException anywhere in the block abandons the remaining steps
                    // and is printed to standard output rather than sent to AppLog.
                    System.out.println("null at getCodeHash_classes_dex: " + e.toString());
                }
            }
        });

        // Tracking permission is requested only on iOS and only when game services are enabled.
        if (Game.sessionApi.enableGameServices && Game.sessionApi.platform == Platform.iOS) {
            Game.sessionApi.requestiOSTracking();
        }

        // Controller support is force-disabled on every non-TV device and allowed on TV.
        if (!Game.sessionApi.isTv()) {
            Game.config.forceControllerDisabled = true;
        } else {
            Game.config.forceControllerDisabled = false;
        }

        GameCommonUtil.checkHackedPayments();
        GameCommonUtil.checkBigbossHack();
    }

    /**
     * The UI controller is initialised and the main UI rebuilt before the splash actors are
     * cleared and the scene changes; updateScene's transitioned flag keeps this to one call.
     */
    private void enterNextScene() {
        Game.uiController.init();
        GameCommonUtil.rebuildMainUi();
        stage.clear();
        Game.sceneManager.gotoScene(sceneHost);
    }

    /**
     * A fill-parent table with a single cell centres the loading_dot text, drawn in the plain font
     * in tan; called from create when there are no logos or from the last logo's completion
     * action.
     */
    private void showLoadingIndicator() {
        Label.LabelStyle labelStyle = new Label.LabelStyle(FontManager.getPlainFont(), UiSkinFactory.COLOR_TAN);
        final Label   label      = new Label(Game.tModel.loading_dot, labelStyle);

        Table table = Game.uiController.createTable();
        table.setFillParent(true);
        table.add(label);
        stage.addActor(table);
    }

    @Override
    public ResourceBag getResources() {
        // Background and logos are listed here so they are loaded with the scene before create()
        // reads them through bagReader.
        PointerGroup fullScreenImages = new PointerGroup();
        fullScreenImages.addPointer(Game.services.splashBackground);
        fullScreenImages.addPointers(Game.services.splashFrames);

        // Every splash frame is loaded, including index 0 when ignoreFirstSplash later skips it.
        return Game.resources.batchOf(fullScreenImages);
    }

    @Override
    public void updateScene(float deltaRenderTime) {
        super.updateScene(deltaRenderTime);
        // The loader is advanced each frame here, and its completed tasks are what updateScene counts
        // down before moving on.
        loader.update(deltaRenderTime);
        Game.uiController.isResourcesReady();

        // Moves on only when the intro is over, the loader has nothing pending and no transition
        // has happened; transitioned is set right after so later frames skip this.
        if (introDone && loader.getPendingCount() == 0 && !transitioned) {
            enterNextScene();
            transitioned = true;
        }
    }

    @Override
    public void create() {
        super.create();

        // The background is added first so the logos added after it are drawn on top.
        Image bottomLayer = new Image(bagReader.get(Game.services.splashBackground,
                TextureRegion.class));
        bottomLayer.setFillParent(true);
        stage.addActor(bottomLayer);

        int logoCount = Game.services.splashFrames.length;
        // ignoreFirstSplash skips frame 0; introDone starts true when no frames remain to show,
        // for example a single frame with ignoreFirstSplash set.
        int firstLogoIndex = Game.sessionApi.ignoreFirstSplash ? 1 : 0;
        introDone = (logoCount - firstLogoIndex) == 0;
        transitioned = false;

        // With no logos to show, the background is dropped and the loading text appears straight
        // away, so updateScene only waits on the loader.
        if (introDone) {
            bottomLayer.remove();
            showLoadingIndicator();
        } else {
            int lastLogoIndex = logoCount - 1;
            // Logos are added from the last index down to the first, so the first logo is added
            // last and drawn on top, and each removal reveals the next one underneath.
            for (int logoIndex = lastLogoIndex; logoIndex >= firstLogoIndex; --logoIndex) {
                Image logoImage = new Image(
                        bagReader.get(Game.services.splashFrames[logoIndex], TextureRegion.class));
                logoImage.setScaling(Scaling.fillX);
                logoImage.setAlign(Align.center);
                logoImage.setFillParent(true);
                stage.addActor(logoImage);

                // For other logos the removeActor runs first at their delay, so they disappear at
                // once; the last logo fades over FADE_TIME and then runs completeAction, which
                // sets introDone and shows the loading label.
                boolean isLastLogo = logoIndex == lastLogoIndex;
                Action completeAction = isLastLogo ? Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        introDone = true;
                        showLoadingIndicator();
                    }
                }) : Actions.removeActor();
                Action fadeOutAction = Actions.fadeOut(FADE_TIME);
                // The delay grows by 0.8 s per index: with three frames and none skipped, logo 0
                // goes at 0.8 s, logo 1 at 1.6 s, and logo 2 starts fading at 2.4 s, ending the
                // intro at 2.6 s; with ignoreFirstSplash the raw index is still used, so logo 1
                // stays up for 1.6 s.
                float delay = (0.8f * (1 + logoIndex));
                logoImage.addAction(Actions.sequence(Actions.delay(delay),
                        isLastLogo ? fadeOutAction : completeAction,
                        isLastLogo ? completeAction : fadeOutAction));

                // The background fades and is removed on the same schedule as the last logo, so
                // both leave together before the loading label appears.
                if (isLastLogo) {
                    bottomLayer.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.fadeOut(FADE_TIME), Actions.removeActor()));
                }
            }
        }

        // Startup requests begin only after the visuals and their timed actions are set up.
        loadStartupData();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The loader is disposed after the base scene has released its own resources.
        loader.dispose();
    }

    @Override
    public void onFocusGained() {
        // Reports the splash screen name to analytics each time the scene gains focus.
        AnalyticsLogger.logScreen("SPLASH_SCENE");
    }
}
