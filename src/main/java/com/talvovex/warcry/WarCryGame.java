package com.talvovex.warcry;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.talvovex.jarvis.audio.AudioPlayer;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.input.controller.ControllerManager;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.jarvis.scenes.SceneInput;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.SpineResourceManager;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.network.GameClient;
import com.talvovex.slark.scenes.DynamicDataPrepareScene;
import com.talvovex.slark.scenes.FarmScene;
import com.talvovex.slark.scenes.GachaScene;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.RewardEffectScene;
import com.talvovex.slark.scenes.SplashScene;
import com.talvovex.slark.scenes.SuperBossChooseScene;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game: created from the platform's RunConfig, it fills the globals of Game, shows the splash
 * and then the dynamic data check, and forwards the application's lifecycle to them. On Android
 * create() is called by hand before the game becomes the listener, so it sizes everything from
 * Gdx.graphics itself instead of waiting for resize().
 */
public class WarCryGame implements ApplicationListener {

    public static WarCryGame instance;

    public final RunConfig runSpecific;
    public final RunConfig.StoreChannel market;

    public WarCryGame(RunConfig runSpecific) {
        this.runSpecific = runSpecific;
        this.market = runSpecific.store;
        // Known to the platform at once: the Android start hands on a notification's payload
        // before create() has run.
        runSpecific.setGame(this);
        instance = this;
    }

    @Override
    public void create() {
        Game.sessionApi = runSpecific;

        Game.executor = Executors.newCachedThreadPool();
        Game.core = new TaskExecutor();

        Game.configStore = new LocalSavingManager<Config>(Config.class,
                Gdx.files.local("config.json"), Gdx.files.local("config.bak"));
        Game.configStore.load();
        Game.config = Game.configStore.getData();
        Game.profileStore = new LocalSavingManager<Profile>(Profile.class,
                Gdx.files.local("profile.json"), Gdx.files.local("profile.bak"));
        Game.profileStore.load();
        Game.profile = Game.profileStore.getData();

        Game.resources = new SpineResourceManager();
        String language = Game.profile.language.shortName;
        Game.tModel = TextStrings.create(language);
        Game.services = SlarkCommonResources.forLocale(language);
        FontManager.setLanguage(language);

        // Scenes draw with a SpriteBatch (the minigames cast it); Spine meshes need the polygon batch.
        Game.batch = new SpriteBatch();
        Game.polyBatch = new PolygonSpriteBatch();
        Game.skeletonRenderer = new SkeletonMeshRenderer();

        Game.audio = new AudioPlayer(Game.config.enableSound, Game.config.enableMusic);
        Game.inputController = new ControllerManager();
        Game.network = new GameClient();

        Game.uiFactory = new SceneInput.InputProcessorChain();
        Gdx.input.setInputProcessor(Game.uiFactory);
        Gdx.input.setCatchBackKey(true);

        GameConfig.updateViewportMetrics();
        Game.uiController = new UiSkinFactory();
        Game.sceneManager = new SceneManager(Game.batch, 60, Game.uiFactory,
                new SplashScene(new DynamicDataPrepareScene(false)));

        runSpecific.afterGameCreate();
    }

    @Override
    public void resize(int width, int height) {
        GameConfig.updateViewportMetrics();
        Game.sceneManager.onResize(width, height);
        if (Game.hudView != null)
            Toast2.resizeStage(Game.hudView, width, height);
    }

    @Override
    public void render() {
        Game.core.update(Gdx.graphics.getDeltaTime());
        Game.network.checkListenerCount();
        Game.sceneManager.render();
        if (Game.hudView != null)
            Game.hudView.update();
        Game.resources.dispatchCallbacks();
        if (Game.sharedResources != null)
            Game.sharedResources.dispatchCallbacks();
        Game.audio.cleanupSounds();
    }

    @Override
    public void pause() {
        Game.sceneManager.pause();
        Game.network.pause();
        Game.audio.pauseMusic();
        // libGDX pauses before it disposes and when the Android app goes to the background.
        Game.configStore.save();
        Game.profileStore.save();
    }

    @Override
    public void resume() {
        runSpecific.gameResume();
        Game.sceneManager.resume();
        Game.network.resume();
        Game.audio.resumeMusic();
    }

    @Override
    public void dispose() {
        Game.sceneManager.dispose();
        Game.network.dispose();
        if (Game.hudView != null)
            Game.hudView.dispose();
        // A game started again in this process (a new activity) makes a new hud.
        Game.hudView = null;
        Game.uiController.dispose();
        if (Game.sharedResources != null)
            Game.sharedResources.dispose();
        Game.resources.dispose();
        Game.audio.dispose();
        Game.batch.dispose();
        Game.polyBatch.dispose();
        Game.executor.shutdown();
        runSpecific.dispose();
    }

    /**
     * An ads-IAP pack was paid for and verified: grant it as a purchase from the shop would.
     */
    public void processAdsIapPurchaseSuccessed(String inGameLid, String orderId) {
        DynamicIndex.IapAds.IapAdsPack pack = Game.dynamicData.iapAds.findPack(inGameLid);
        if (pack == null)
            return;
        ArrayList<DynamicIndex.CommonEntry> entries = PurchaseGranter.grantGoldGemsBundle(pack, orderId);
        if (entries.size() > 0)
            Game.sceneManager.pushScene(new RewardEffectScene(entries));
        if (pack.contentsGacha != null && pack.contentsGacha.length > 0)
            Toast2.showMessageSimple(Game.tModel.check_gacha_opens_in_gacha_title,
                    Game.tModel.check_gacha_opens_in_gacha_description);
    }

    public void processAdsIapVerifyFailed(String inGameLid) {
        Toast2.showToast(Game.tModel.purchase_failed);
    }

    /**
     * Opens the screen of the code that scheduled a tapped local notification ("gacha_free <uid>",
     * "super_bosses", "done_farm <island lid>" or "campaign_boss <boss level lid>"); before the
     * data is loaded it waits for the start menu. The Android start calls this on its own thread,
     * so the screen is opened on the render thread.
     */
    public void processPayload(String payload) {
        final String[] parts = payload.split(" ", 2);
        if (!payload.matches("super_bosses|(gacha_free|done_farm|campaign_boss) .+"))
            return;
        Runnable open = new Runnable() {
            @Override
            public void run() {
                if (parts[0].equals("super_bosses"))
                    Game.sceneManager.gotoScene(new SuperBossChooseScene());
                else if (parts[0].equals("gacha_free"))
                    Game.sceneManager.gotoScene(new GachaScene(parts[1]));
                else if (parts[0].equals("done_farm"))
                    Game.sceneManager.pushScene(new FarmScene(Game.dynamicData.getIsland(parts[1])));
                else
                    BattleUtils.openLevelByItem(parts[1]);
            }
        };
        if (Game.dynamicData == null)
            MainMenuScene.pendingStartupAction = open;
        else
            Gdx.app.postRunnable(open);
    }
}
