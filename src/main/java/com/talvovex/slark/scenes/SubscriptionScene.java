/*
 * Popup that sells one subscription, either the badges data from the default constructor or the
 * data a subclass passes in along with the hero flag. On its preload call, getLoadProgress
 * collects every claim reward's character resources into rewardAssets. Later calls only advance
 * that batch. create lists one row per item with its claim day and reward, then adds a large price
 * button. buy pushes a loading scene and starts the store purchase for packageLid at the revealed
 * price. The callback then grants the matching subscription, shows a toast and closes, or reports
 * the failure.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Subscriptions;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.RewardDisplay.DisplayMode;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import j.PaymentPlatform.PaymentCallback;

/**
 * The subscription offer: the reward of each claim day (now, then every cooldown days) and the
 * price; buying enables the subscription in the profile. The home screen, the offer links and the
 * resource bar open it; HeroSubscriptionsScene shows the hero subscription the same way.
 */
public class SubscriptionScene extends TablePopupScene {

    /**
     * Its cooldownDays and cash are secure wrappers, read with reveal() each time they are used.
     */
    private final Subscriptions subscriptions;
    /**
     * Chooses which PurchaseGranter method the payment callback calls.
     */
    private final boolean heroSubscription;
    private ResourceBag rewardAssets;

    public SubscriptionScene() {
        // The default scene uses the badges data and is not a hero subscription.
        this(Game.dynamicData.badges, false);
    }

    protected SubscriptionScene(Subscriptions subscriptions, boolean heroSubscription) {
        super(GameConfig.scaledWidth * 0.5F, GameConfig.scaledHeight * 0.8F, true);
        this.subscriptions = subscriptions;
        this.heroSubscription = heroSubscription;
    }

    @Override
    public float getLoadProgress(boolean preload) {
        if (preload) {
            PointerGroup pg = new PointerGroup();
            for (Subscriptions.SubscriptionItem item : subscriptions.items) {
                ResourceCollector.addCharacterResources(pg, item.reward);
            }
            rewardAssets = Game.sharedResources.batchOf(pg);
        }
        // On calls where preload is false, the batch must already exist from the preload call.
        rewardAssets.update();
        return rewardAssets.getProgress();
    }

    @Override
    public void create() {
        super.create();
        Table list = Game.uiController.createTable();
        // Items are shown in list order, and the row index sets the claim day.
        for (int i = 0, n = subscriptions.items.size(); i < n; i++) {
            // Day 0 is claimed at once, day i after i cooldowns.
            String day = i == 0 ? Game.tModel.now
                    : TextFormat.join(Game.tModel.day, " ", subscriptions.cooldownDays.reveal() * i);
            list.add(Game.uiController.createNormalLabel(day)).pad(5);
            RewardDisplay display = new RewardDisplay(rewardAssets, subscriptions.items.get(i).reward, navigator);
            list.add(display).expandX().fill().pad(5).row();
            // Fills the display with every reward item laid out horizontally.
            display.displayWithLabel(DisplayMode.HorizontalAll, false);
        }
        table.add(Game.uiController.createFadeScrollPane(false, list)).expand().fill().row();

        Actor buy = Game.uiController.createTextButtonLarge(
                Game.sessionApi.language.convertFromDollar(subscriptions.cash.reveal()));
        buy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                buy();
            }
        });
        navigator.addFocusable(buy);
        table.add(buy).pad(10);
    }

    private void buy() {
        final LoadingScene loading = new LoadingScene(Game.tModel.connecting);
        PaymentCallback callback = new PaymentCallback(Game.core) {
            @Override
            protected void execute() {
                loading.close();
                if (success) {
                    // A hero subscription and a standard one are enabled through separate granter
                    // methods, both given the store's productId.
                    if (heroSubscription) {
                        PurchaseGranter.enableHeroSubscriptionDefault(productId);
                    } else {
                        PurchaseGranter.enableSubscriptionDefault(productId);
                    }
                    // After success the popup closes itself, so the player sees only the toast.
                    Toast2.showToast(Game.tModel.purchase_success);
                    close();
                } else {
                    GameCommonUtil.showPurchaseFailure(error);
                }
            }
        };
        // Pushed before the purchase starts so that the callback can close a scene that is already
        // showing.
        Game.sceneManager.pushScene(loading);
        // The same revealed cash is both the price on the button and the amount sent to the store.
        Game.sessionApi.purchase(subscriptions.packageLid, subscriptions.cash.reveal(), callback);
    }
}
