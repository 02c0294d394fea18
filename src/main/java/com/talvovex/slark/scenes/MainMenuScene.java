/*
 * Builds and runs the main menu scene. getResources lists every asset that create later reads, so
 * they load in one batch. create loads music and the particle pool, builds the background, logo,
 * play button, minigame row, bottom row, a slide-out column of settings toggles, a language button
 * and an optional game-services panel, and wires their listeners. It then calls runStartupChecks,
 * which restores pending purchases once per process and either stops an outdated app, resets to a
 * fresh profile behind a login scene, or runs a deferred startup action. Sign-in and logout tasks
 * run on taskRunner, which only advances inside updateScene; purchase-restore tasks run on
 * MainMenuScene2.core instead.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.utils.ActorUtils;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig.Platform;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.SpecialOfferShop.SpecialOffer;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty.HeroesShop.HeroesShopItem;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty.KeysPack;
import com.talvovex.slark.dynamic.DynamicIndex.BuyerDiscount.BuyerDiscountItem;
import com.talvovex.slark.dynamic.DynamicIndex.CashShop.CashPackage;
import com.talvovex.slark.dynamic.DynamicIndex.CosmeticShop.CosmeticShopItem;
import com.talvovex.slark.dynamic.DynamicIndex.Discount.DiscountItem;
import com.talvovex.slark.dynamic.DynamicIndex.Guild.GuildBossKeysPack;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsPack;
import com.talvovex.slark.dynamic.DynamicIndex.Shop.ShopCombo;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.stickmanflash.StickFightScene;
import com.talvovex.slark.scenes.minigames.tappybird.TappyBirdLobby;
import com.talvovex.slark.scenes.minigames.tappydunk.TappyDunkLobby;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import base.BaseGameServices;
import j.PaymentPlatform.RestoreCallback;

import java.util.ArrayList;
import java.util.Map;

public class MainMenuScene extends NavigatingScene {

	/**
	 * Static, so it outlives each MainMenuScene instance. runStartupChecks sets it true before
	 * scanning, so rebuilding the menu (for example after login) does not schedule restore tasks a
	 * second time in the same process.
	 */
	public static boolean purchasesChecked;
	/**
	 * Run and cleared only in runStartupChecks' last branch, when the profile is current and
	 * logged in or the profile check mode is 0. In the other two branches it stays set for a later
	 * menu build.
	 */
	public static Runnable pendingStartupAction;
	/**
	 * Stays null when music was disabled at load time or fetching it threw; onFocusGained then
	 * plays nothing, even if music is switched on later, until the scene is built again.
	 */
	private Music backgroundMusic;
	private ParticleEffectPool particleEffectPool;
	/**
	 * Holds the logo image (menuLogo), not the full-screen background; getEnterDuration moves and
	 * fades it.
	 */
	private Image backgroundImage;
	private Table mainTable;
	/**
	 * Buttons that create also keeps in fields so listeners can read their checked state. For the
	 * sound, music and notification toggles, checked means off.
	 */
	private Button premiumButton,
			musicToggle,
			soundToggle,
			notificationToggle,
			controllerToggle,
			spareButton,
			stickmanButton,
			tetrisButton,
			tappyDunkButton,
			tappyBirdButton,
			blockBlastButton;

	private final float stepDuration = .1f;
	/**
	 * Collapse stagger: button i waits stepDelay * i seconds before moving back down.
	 */
	private final float stepDelay = 0.05f;
	/**
	 * Vertical distance in pixels between slots of the slide-out settings column; button i moves
	 * (i + 1) times this.
	 */
	private final float itemSpacing = 90f;
	/**
	 * Starts false, so the first settings click expands the column; toggleMenuButtons flips it
	 * before choosing a direction.
	 */
	private boolean menuExpanded;

	/**
	 * Read by the game-services slide runnable to choose direction and flipped as its last step,
	 * so each run reverses the previous one.
	 */
	private boolean extraButtonsVisible = false;

	/**
	 * Set only through enableOverlayMode; decides whether getLoadingOverlay supplies a
	 * LoadingScene.
	 */
	private boolean overlayMode = false;

	/**
	 * Executor for sign-in and logout tasks built in this scene. It is ticked only from updateScene
	 * and disposed with the scene, so its tasks run only while this scene updates.
	 */
	final TaskExecutor taskRunner = new TaskExecutor();

	/**
	 * Called as the last step of create, so any scene or dialog it pushes sits above a fully built
	 * menu. The purchase restore part runs once per process; the three-way branch and the trailing
	 * profile hashing and service preparation run on every build.
	 */
	private void runStartupChecks() {

		// CHECK PERVIOUS PURCHASE
		if (!purchasesChecked) {
			// Set before any task is scheduled, so a failure part way through does not make a
			// later build retry the scan.
			purchasesChecked = true;
			// Counts only lids that matched a catalog entry and got a task; pending lids with no
			// match are left in the map and not counted.
			int runableTaskCount = 0;
			if (Game.profile.getPendingPurchasedLids().size() > 0) {
				// Each pending lid and orderId pair becomes a restore task; the task removes its
				// own entry from the pending map when it executes, not while this loop iterates.
				for (Map.Entry<String, String> e : Game.profile
						.getPendingPurchasedLids().entrySet()) {
					ExecutorTask task = createRestoreTask(e.getKey(),
							e.getValue());
					if (task != null) {
						task.schedule();
						runableTaskCount++;
					}
				}
			}

			// this line to enable future late restore
			if (runableTaskCount <= 0) {
				Game.sessionApi.consumeProductsInInventory(new RestoreCallback() {

					@Override
					public ExecutorTask findConsumer(String lid, String orderId) {
						ExecutorTask task = createRestoreTask(lid, orderId);
						if (task != null) {
							if (!Game.profile.getPendingPurchasedLids()
									.containsKey(lid)) {
								Game.profile.getPendingPurchasedLids().put(
										lid, orderId);
								Game.profileStore.save();
							}
						} else {
							Game.profile.getPendingPurchasedLids().put(lid,
									orderId);
						}
						return task;
					}
				});
			}
		}

		// profile made by a newer game version
		if (Game.SessionState.newProfileForOldVersion) {
			Toast2.showMessageWithCallback(
					Game.tModel.new_profile_in_old_version_title,
					Game.tModel.new_profile_in_old_version_description,
					new Runnable() {

						@Override
						public void run() {
							Gdx.app.exit();
						}
					});
		}

		// CHECK LOGIN INFO FISRT
		else if (!LoginHelper.isLoggedIn()
				&& Game.sessionApi.getProfileCheckMode() != 0) {
			Game.SessionState.raceRewards = null;
			Game.SessionState.autoGift = null;
			Game.SessionState.autoGifts = null;
			Game.SessionState.gotEndlessVariable = false;
			if (Game.SessionState.endlessVariable != null) {
				Game.SessionState.endlessVariable.reset();
			}

			Game.SessionState.resetRound();
			GlobalDailyQuestScene.today = null;
			// Clear, then load, then re-read Game.profile from the store, so the lines below,
			// including the hash calls after this branch, work on the reloaded profile.
			Game.profileStore.clear();
			Game.profileStore.load();
			Game.profile = Game.profileStore.getData();

			// Seeds first-run data into the reloaded profile before the config is cleared of
			// profile items and saved.
			RewardUtils.initFirstData();
			Game.config.clearProfileRelevantStuff();
			Game.configStore.save();

			Game.sessionApi.cancelAllScheduledNotifications();
			Game.sessionApi.setUserIdInPreferences(0);
			Game.sessionApi.setUserNameInPreferences(null);
			Game.sceneManager.pushScene(new LoginRegisterScene(false, null));
			Toast2.showMessageSimple(Game.tModel.profile_recovery_title,
					Game.tModel.profile_recovery_description);
		}

		else {
			// Cleared only after it runs; if it throws, it stays set.
			if (pendingStartupAction != null) {
				pendingStartupAction.run();
				pendingStartupAction = null;
			}
		}

		// Runs after every branch, including after a profile reload, so the hashed name and id
		// always match the current Game.profile.
		Game.profile.hashUname();
		Game.profile.checkHashuname();
		Game.profile.hashUID();
		Game.profile.checkHashuid();

		if (Game.sessionApi.platform == Platform.iOS) {
			Game.sessionApi.requestiOSTracking();
		}

		Game.sessionApi.prepareServices();

		// Reset to 0 on every menu build.
		Game.profile.lastTimeShowXmasPromotion = 0L;

	}

	/**
	 * Music is fetched only when enabled. If that throws, music is switched off and saved, and
	 * backgroundMusic stays null, which onFocusGained checks. The particle pool is always fetched
	 * because create() obtains an effect from it.
	 */
	private void loadAudioAssets() {
		if (Game.config.enableMusic) {
			try {
				backgroundMusic = (Music) resources
						.getResource(Game.services.homeMusic);
			} catch (Exception e) {
				Game.config.enableMusic = false;
				Game.configStore.save();
			}
		}
		particleEffectPool = (ParticleEffectPool) resources
				.getResource(Game.services.firedustEffect);
	}

	/**
	 * Turns a product lid into a task that grants it, or null when no catalog knows the lid. Every
	 * lookup is done up front, then the if-else chain takes the first match in its fixed order.
	 * Example: a lid found both in the cash shop and in the discount items becomes a cash-package
	 * task. Each task grants through PurchaseGranter with the orderId, then removes the lid from
	 * the pending map and saves the profile, then shows a dialog or toast. Tasks target
	 * MainMenuScene2.core, not this scene's taskRunner.
	 */
	private ExecutorTask createRestoreTask(final String lid,
			final String orderId) {

		final CashPackage cashPackage = Game.dynamicData.cashShop.packagesById
				.get(lid);
		final ShopCombo shopCombo = Game.dynamicData.shop.findCombo(lid);

		final SpecialOffer specialOffer = Game.dynamicData.bossConfig.offersById
				.get(lid);
		final IapAdsPack iapPack = Game.dynamicData.iapAds.findPack(lid);
		final KeysPack keysPack = Game.dynamicData.bossParty2.findKeysPack(lid);
		final GuildBossKeysPack guildKeysPack = Game.dynamicData.guild
				.findKeysPack(lid);
		final CosmeticShopItem cosmeticItem = Game.dynamicData.cosmeticShop.itemsByLid
				.get(lid);
		boolean isBadge = Game.dynamicData.badges.packageLid.equals(lid);
		boolean isHeroesPackage = Game.dynamicData.shop.heroesPackage.lid
				.equals(lid);
		final DiscountItem discountItem = Game.dynamicData.discount.itemsById
				.get(lid);
		final HeroesShopItem heroesShopItem = Game.dynamicData.bossParty2.heroesShop.itemsById
				.get(lid);
		final HeroesShopItem heroPackPurchase = findHeroPackPurchase(lid);
		final BuyerDiscountItem buyerDiscountItem = Game.dynamicData.buildings
				.getItem(lid);
		boolean isFontsKey = Game.dynamicData.fonts.packageLid.equals(lid);
		final DiscountItem specialEventItem = Game.dynamicData.discount.specialEventItem;
		// With no special event item configured, isSpecialEvent stays false and that branch can
		// never match.
		boolean isSpecialEvent = false;
		if (specialEventItem != null)
			isSpecialEvent = lid.equals(specialEventItem.lid);

		// If the grant throws, the removal and save after it are skipped and the lid stays in the
		// pending map.
		if (cashPackage != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantCurrencyPack(cashPackage, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Game.sceneManager.pushScene(new RewardDialogScene(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_restored_description,
							cashPackage));
				}
			};

		} else if (shopCombo != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantShopCombo(shopCombo, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Game.sceneManager.pushScene(new RewardDialogScene(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_restored_description,
							shopCombo));
				}
			};

		} else if (specialOffer != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantSpecialOffer(specialOffer, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Game.sceneManager.pushScene(new RewardDialogScene(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_restored_description,
							specialOffer));
				}
			};

		} else if (iapPack != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantGoldGemsBundle(iapPack, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Game.sceneManager.pushScene(new RewardDialogScene(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_restored_description,
							iapPack));
					// A pack with gacha contents gets a second message on top of the reward
					// dialog.
					if (iapPack.contentsGacha != null
							&& iapPack.contentsGacha.length > 0) {
						Toast2.showMessageSimple(
								Game.tModel.purchased_restored_title,
								Game.tModel.check_gacha_opens_in_gacha_description);
					}

				}
			};

		} else if (guildKeysPack != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantGuildBossKeys(guildKeysPack, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Toast2.showMessageSimple(
							Game.tModel.purchased_restored_title,
							TextFormat.joinToString(guildKeysPack.value.reveal(),
									Game.tModel.space_guild_boss_keys));
				}
			};

		} else if (keysPack != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantBossPartyKeys(keysPack, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Toast2.showMessageSimple(
							Game.tModel.purchased_restored_title,
							TextFormat.joinToString(keysPack.value.reveal(),
									Game.tModel.space_boss_party_keys));
				}
			};

		} else if (isHeroesPackage) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					// Grants only the heroes listed in boughtHeroesInHeroesPackageFailed, then
					// empties that list. With an empty list nothing is granted, but the lid is
					// still removed and the toast still shows.
					ArrayList<String> heroesLids = Game.profile.boughtHeroesInHeroesPackageFailed;
					if (heroesLids.size() > 0) {
						PurchaseGranter.grantHeroesPackage(
								heroesLids.toArray(new String[heroesLids.size()]),
								orderId);
						heroesLids.clear();
					}

					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Toast2.showMessageSimple(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_heroes_restored_description);
				}
			};

		} else if (isSpecialEvent) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantRamadanCheckIn(orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Toast2.showMessageSimple(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_restored_description);
				}
			};

		} else if (cosmeticItem != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.grantCosmetic(cosmeticItem, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();

					// Builds a one-entry Reward from the cosmetic and its use count so
					// RewardDialogScene can display it.
					Reward reward = new Reward();
					reward.cosmeticUse.put(cosmeticItem.cosmetic,
							cosmeticItem.useCount);
					Game.sceneManager.pushScene(new RewardDialogScene(
							Game.tModel.purchased_restored_title,
							Game.tModel.purchased_restored_description, reward,
							true));
				}
			};

		} else if (isBadge) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.enableSubscriptionDefault(orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Toast2.showMessageSimple(
							Game.tModel.purchased_restored_title,
							"Subscription");
				}
			};

		} else if (isFontsKey) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					PurchaseGranter.enableHeroSubscriptionDefault(orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();
					Toast2.showMessageSimple(
							Game.tModel.purchased_restored_title,
							"Subscription");
				}
			};

		} else if (discountItem != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {
					// Only links containing "single_price_heroes" are granted; links that also
					// contain "single_price_heroes_once" use the once variant. For any other link
					// the task does nothing and the lid stays pending.
					if (discountItem.link.contains("single_price_heroes")) {
						if (discountItem.link
								.contains("single_price_heroes_once")) {
							PurchaseGranter.grantSinglePriceHeroOnce(
									discountItem, orderId, null);
						} else {
							PurchaseGranter.grantSinglePriceHero(discountItem,
									orderId, null);
						}
						Game.profile.getPendingPurchasedLids().remove(lid);
						Game.profileStore.save();
					}
				}
			};

		} else if (heroesShopItem != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {

					// grantHeroOffer takes orderId first, while grantHeroFromOffer in the
					// buyer-discount branch takes lid first.
					PurchaseGranter.grantHeroOffer(orderId, lid);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();

				}
			};

		} else if (heroPackPurchase != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {

					PurchaseGranter.grantHeroFromSearch(orderId, lid);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();

				}
			};

		} else if (buyerDiscountItem != null) {

			return new ExecutorTask(MainMenuScene2.core) {

				@Override
				protected void execute() {

					PurchaseGranter.grantHeroFromOffer(lid, orderId);
					Game.profile.getPendingPurchasedLids().remove(lid);
					Game.profileStore.save();

				}
			};

		} else {
			// Null tells callers nothing matched: runStartupChecks does not count the lid, and
			// findConsumer stores it as pending without a task.
			return null;
		}
	}

	/**
	 * Schedules the task at once when already signed in. Otherwise it hands the task to signIn as
	 * the success task, together with a failure task on taskRunner that shows the login-failed
	 * toast. Used by the achievements and leaderboard buttons and by the sign-out confirmation.
	 */
	final void runWithLoginCheck(BaseGameServices services, ExecutorTask task) {
		if (services.isSignedIn()) {
			task.schedule();
		} else {
			services.signIn(task, new ExecutorTask(taskRunner) {

				@Override
				protected void execute() {
					Toast2.showToast(Game.tModel.game_services_login_fail);
				}
			});
		}
	}

	/**
	 * Every pointer that create reads must be listed here, under the same conditions. The
	 * game-services icons are added only when game services are enabled: the Game Center set on
	 * iOS, the other set plus the sign-out icon elsewhere.
	 */
	@Override
	public ResourceBag getResources() {
		SlarkCommonResources res = Game.services;
		PointerGroup pg = new PointerGroup();

		pg.addPointers(new ResourcePointer[] { res.menuBg, res.menuLogo,
				res.playButtonUp, res.playButtonDown });

		pg.addPointer(res.homeMusic);

		pg.addPointer(res.firedustEffect);
		pg.addPointer(res.menuButtonAboutDown);
		pg.addPointer(res.menuButtonAboutUp);
		pg.addPointer(res.menuButtonFacebookDown);
		pg.addPointer(res.menuButtonFacebookUp);
		pg.addPointer(res.menuButtonLikeDown);
		pg.addPointer(res.menuButtonLikeUp);
		pg.addPointer(res.menuButtonLoginDown);
		pg.addPointer(res.menuButtonLoginUp);
		pg.addPointer(res.menuButtonLogoutDown);
		pg.addPointer(res.menuButtonLogoutUp);
		pg.addPointer(res.menuButtonMusicDown1);
		pg.addPointer(res.menuButtonMusicUp);
		pg.addPointer(res.menuButtonMusicDown);
		pg.addPointers(new ResourcePointer[] { res.menuButtonRateDown,
				res.menuButtonRateUp });
		pg.addPointers(new ResourcePointer[] { res.menuButtonYoutubeDown,
				res.menuButtonYoutubeUp });
		pg.addPointer(res.menuButtonSettingDown);
		pg.addPointer(res.menuButtonSettingUp);

		pg.addPointer(res.menuButtonSoundDown1);
		pg.addPointer(res.menuButtonSoundUp);
		pg.addPointer(res.menuButtonSoundDown);

		pg.addPointer(res.menuTvDetectOn);
		pg.addPointer(res.menuTvDetectOff);
		pg.addPointer(res.menuTvDetectDown);
		pg.addPointers(new ResourcePointer[] { res.menuButtonNotificationDown1,
				res.menuButtonNotificationUp, res.menuButtonNotificationDown });
		if (Game.sessionApi.enableGameServices) {
			pg.addPointer(res.menuBlackFlag);

			if (Game.sessionApi.platform == Platform.iOS) {
				pg.addPointers(new ResourcePointer[] { res.menuGc,
						res.menuGcAchievements, res.menuGcLeaderBoard });
			} else {
				pg.addPointers(new ResourcePointer[] { res.menuPgs,
						res.menuPgsAchievements, res.menuPgsLeaderBoard });
				pg.addPointer(res.menuPgsSignOut);
			}
		}

		pg.addPointers(new ResourcePointer[] { res.countryFlagLocale,
				res.countryFlagLocaleTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonStickmanRun,
				res.homeButtonStickmanRunTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonTappyBird,
				res.homeButtonTappyBirdTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonTappyDunk,
				res.homeButtonTappyDunkTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonGomoku,
				res.homeButtonGomokuTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonBrickGame,
				res.homeButtonBrickGameTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonBlockPuzzle,
				res.homeButtonBlockPuzzleTouch });

		pg.addPointers(new ResourcePointer[] { res.homeButtonStickFight,
				res.homeButtonStickFightTouch });

		return Game.resources.batchOf(pg);
	}

	/**
	 * Validates mainTable's layout first so positions are settled, then queues a half-second move
	 * of the logo to stage height minus 100 and a fade. Example: on a 720-high stage the logo goes
	 * to y 620. Returns 0 while both actions keep running.
	 */
	@Override
	public float getEnterDuration() {
		ActorUtils.validateRecursive(mainTable);
		backgroundImage.addAction(UiActions.moveToYInterpolated(
				this.stage.getHeight() - 100, .5f, Interpolation.pow4Out));
		backgroundImage.addAction(UiActions.fadeToInterpolated(0, .5f,
				Interpolation.pow3Out));
		return 0;

	}

	/**
	 * Ticking taskRunner here is the only thing that advances it, so sign-in, logout and panel
	 * tasks built in this scene run only while this scene updates.
	 */
	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		taskRunner.update(delta);
	}

	/**
	 * Order matters: loadAudioAssets must run before the particle effect is taken from its pool at
	 * the end, and runStartupChecks runs last so scenes it pushes land on top of the finished
	 * menu.
	 */
	@Override
	public void create() {
		super.create();
		loadAudioAssets();
		String storeName = Game.sessionApi.store.name();
		// The debug label joins store name, "_v", one of two tags chosen by isDeviceRooted, the
		// app version, and the code and dynamic-data versions. A GameConfig override, when
		// switched on, replaces each version number.
		String sandbox = Game.sessionApi.isDeviceRooted() ? "rt" : "nr";
		String ver = Game.sessionApi.getApplicationVersion();
		int cfl = GameConfig.overrideGameCodeVersion ? GameConfig.gameCodeVersionOverride : GameServerApi.GAME_CODE_VERSION;
		int cfh = GameConfig.overrideDynamicDataVersion ? GameConfig.dynamicDataVersionOverride
				: Game.config.dynamicDataVersion;
		// Can be null; the play button listener checks for that before reading player id and name.
		final BaseGameServices gameServices = Game.sessionApi.getGameServicesHelper();

		TextureRegion backgroundRegion = resources
				.getResourceTyped(Game.services.menuBg, TextureRegion.class);

		Image background = new Image(backgroundRegion);
		background.setScaling(Scaling.fillY);
		background.setFillParent(true);

		stage.addActor(background);

		String debugText = TextFormat.joinShared(
				"s",
				new Object[] { storeName, "_v", sandbox, ver, "_", Integer
						.valueOf(cfl), "_", Integer.valueOf(cfh) });

		Actor debugLabel = Game.uiController.createSmallLabel(debugText);
		debugLabel.setPosition(GameConfig.offsetX, GameConfig.offsetY);
		stage.addActor(debugLabel);

		TextureRegion logoRegion = resources.getResourceTyped(
				Game.services.menuLogo, TextureRegion.class);

		// Scaled to three quarters and made untouchable so it never takes input meant for the
		// buttons.
		backgroundImage = new Image(logoRegion);
		backgroundImage.setScaling(Scaling.fillX);
		backgroundImage.setScale(.75f);
		backgroundImage.setTouchable(Touchable.disabled);

		TextureRegion playUpRegion = resources
				.getResourceTyped(Game.services.playButtonUp,
						TextureRegion.class);
		TextureRegion playDownRegion = resources
				.getResourceTyped(Game.services.playButtonDown,
						TextureRegion.class);
		Actor playButton = Game.uiController.createButton(playUpRegion,
				playDownRegion);

		tappyBirdButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonTappyBird, TextureRegion.class)),
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonTappyBirdTouch, TextureRegion.class)), null));

		tappyDunkButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonTappyDunk, TextureRegion.class)),
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonTappyDunkTouch, TextureRegion.class)), null));

		tetrisButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonBrickGame, TextureRegion.class)),
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonBrickGameTouch, TextureRegion.class)), null));

		blockBlastButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonBlockPuzzle, TextureRegion.class)),
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonBlockPuzzleTouch, TextureRegion.class)), null));

		stickmanButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonStickFight, TextureRegion.class)),
				new TextureRegionDrawable(
						this.resources.getResourceTyped(
								Game.services.homeButtonStickFightTouch, TextureRegion.class)), null));

		// Each minigame button reports one of two session calls, depending on whether the campaign
		// level "cl001" has been won, before opening its game. Tappy Bird, Tappy Dunk and Stick
		// Fight replace this scene with gotoScene; Tetris and Block Blast push theirs on top.
		tappyBirdButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (Game.profile.getCampaignUserData("cl001").win) {
					Game.sessionApi.openfromfirstscence_flappy();
				} else {
					Game.sessionApi.openfromfirstscence_firsttime_flappy();
				}
				Game.sceneManager.gotoScene(new TappyBirdLobby().setRetry());
			}
		});

		tappyDunkButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (Game.profile.getCampaignUserData("cl001").win) {
					Game.sessionApi.openfromfirstscence_tappydunk();
				} else {
					Game.sessionApi.openfromfirstscence_firsttime_tappydunk();
				}
				Game.sceneManager.gotoScene(new TappyDunkLobby().setRetry());
			};
		});

		tetrisButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (Game.profile.getCampaignUserData("cl001").win) {
					Game.sessionApi.openfromfirstscence_tetris();
				} else {
					Game.sessionApi.openfromfirstscence_firsttime_tetris();
				}
				Game.sceneManager
						.pushScene(new com.talvovex.slark.scenes.minigames.tetris.LeaderboardScene()
								.returnToMinigames());
			};
		});

		blockBlastButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (Game.profile.getCampaignUserData("cl001").win) {
					Game.sessionApi.openfromfirstscence_blockblast();
				} else {
					Game.sessionApi.openfromfirstscence_firsttime_blockblast();
				}
				Game.sceneManager
						.pushScene(new com.talvovex.slark.scenes.minigames.blockblast.LeaderboardScene()
								.setFromMinigame());
			};
		});

		stickmanButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (Game.profile.getCampaignUserData("cl001").win) {
					Game.sessionApi.openfromfirstscence_stickfight();
				} else {
					Game.sessionApi.openfromfirstscence_firsttime_stickfight();
				}
				Game.sceneManager.gotoScene(new StickFightScene().setRankedMode());
			};
		});

		DefaultsTable bottomTable = new DefaultsTable().setDefaultSpace(20f);
		Actor likeButton = null;
		// Like and rate buttons exist only when their session flag is set and the session is not
		// restricted; YouTube needs only its flag. Each stays null otherwise, and every later use
		// checks for null.
		if (Game.sessionApi.hasLikeFb && !GameCommonUtil.isSessionRestricted()) {
			TextureRegion voteUpRegion = resources
					.getResourceTyped(Game.services.menuButtonLikeUp,
							TextureRegion.class);

			TextureRegion voteDownRegion = resources
					.getResourceTyped(Game.services.menuButtonLikeDown,
							TextureRegion.class);
			likeButton = Game.uiController.createButton(new ButtonStyle(
					new TextureRegionDrawable(voteUpRegion),
					new TextureRegionDrawable(voteDownRegion), null));
		}

		Actor rateButton = null;
		if (Game.sessionApi.hasVote && !GameCommonUtil.isSessionRestricted()) {
			TextureRegion rateUpRegion = resources
					.getResourceTyped(Game.services.menuButtonRateUp,
							TextureRegion.class);

			TextureRegion rateDownRegion = resources
					.getResourceTyped(Game.services.menuButtonRateDown,
							TextureRegion.class);

			rateButton = Game.uiController.createButton(new ButtonStyle(
					new TextureRegionDrawable(rateUpRegion),
					new TextureRegionDrawable(rateDownRegion), null));
		}

		Actor youtubeButton = null;
		if (Game.sessionApi.hasYouTube) {
			TextureRegion YoutubeUpRegion = resources
					.getResourceTyped(Game.services.menuButtonYoutubeUp,
							TextureRegion.class);

			TextureRegion YoutubeDownRegion = resources
					.getResourceTyped(Game.services.menuButtonYoutubeDown,
							TextureRegion.class);

			youtubeButton = Game.uiController.createButton(new ButtonStyle(
					new TextureRegionDrawable(YoutubeUpRegion),
					new TextureRegionDrawable(YoutubeDownRegion), null));
		}

		TextureRegion settingUpRegion = resources
				.getResourceTyped(Game.services.menuButtonSettingUp,
						TextureRegion.class);

		TextureRegion settingDownRegion = resources
				.getResourceTyped(Game.services.menuButtonSettingDown,
						TextureRegion.class);

		Actor settingButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(settingUpRegion),
				new TextureRegionDrawable(settingDownRegion), null));

		TextureRegion aboutUpRegion = resources
				.getResourceTyped(Game.services.menuButtonAboutUp,
						TextureRegion.class);

		TextureRegion aboutDownRegion = resources
				.getResourceTyped(Game.services.menuButtonAboutDown,
						TextureRegion.class);

		Actor aboutButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(aboutUpRegion),
				new TextureRegionDrawable(aboutDownRegion), null));

		// Two paths. Once the startup tutorial is done, it syncs the SI flag and the game-services
		// player into the profile and goes to MainMenuScene2. Before that, it settles premium
		// reward eligibility, records starting code versions, picks the first hero and starts the
		// first level.
		playButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {

				if (Tutorials.isStartupDone()) {
					// correctSi only ever goes from true to false here, and firstTimeSi takes the
					// moment that happens.
					if (!Game.sessionApi.isSiCorrect() && Game.profile.correctSi) {
						Game.profile.correctSi = false;
						Game.profile.firstTimeSi = System.currentTimeMillis();
					}

					if (gameServices != null) {
						String pgsUserID = gameServices.getPlayerId();
						String pgsDisplayName = gameServices.getPlayerName();

						Game.profile.PGSUserID = pgsUserID;
						Game.profile.PGSUserDisplayName = pgsDisplayName;
						// The current id and name are overwritten on every play, but the two
						// history lists get an entry only for a new id, and always together, so
						// their indexes stay paired.
						if (!Game.profile.PGSUserIDArr.contains(pgsUserID)) {
							Game.profile.PGSUserIDArr.add(pgsUserID);
							Game.profile.PGSUserDisplayNameArr
									.add(pgsDisplayName);
						}
					}
					Game.sceneManager.gotoScene(new MainMenuScene2());
				} else {
					Game.profile.canShowPremiumReward = true;
					// Only a "talvovex" source is replaced. The premium reward is then kept only if
					// the new source is "com.android.vending". Other sources keep
					// canShowPremiumReward true.
					if (Game.profile.installSource.equals("talvovex")) {
						Game.profile.installSource = Game.sessionApi
								.getInstallerPackageName();
						if (!Game.profile.installSource
								.equals("com.android.vending")) {
							Game.profile.canShowPremiumReward = false;
						}
					}
					// Each starting version is written only while it is still 0 or less. The v2
					// value also needs a profile with no user id, and v2m needs tutorialStatus to
					// have an index 1 that is 0 or less. Example: tutorialStatus [1, 0] with v2m
					// at 0 sets v2m.
					if (Game.profile.startGameCodeVersion <= 0) {
						Game.profile.startGameCodeVersion = GameServerApi.GAME_CODE_VERSION;
					}
					if (Game.profile.startGameCodeVersionv2 <= 0
							&& Game.profile.getUserId() <= 0) {
						Game.profile.startGameCodeVersionv2 = GameServerApi.GAME_CODE_VERSION;
					}

					if (Game.profile.tutorialStatus.size() > 1
							&& Game.profile.startGameCodeVersionv2m <= 0
							&& Game.profile.tutorialStatus.get(1) <= 0) {
						Game.profile.startGameCodeVersionv2m = GameServerApi.GAME_CODE_VERSION;
					}
					if (!Game.profile.skipFirstHeroSelection) {

						// A choice of 1 or 2 picks firstHero[0] or firstHero[1] and starts the
						// level at once. Any other value opens HeroSelectScene, and only that path
						// sets skipFirstHeroSelection, and only when a hero lid comes back; a null
						// result starts nothing.
						int starterChoice = Game.sessionApi.whichHeroShouldStart();
						switch (starterChoice) {
						case 1: {
							RewardUtils
									.setPrimaryHero(Game.dynamicData.constants.firstHero[0]);
							BattleUtils.startLevel("cl001");
							break;
						}
						case 2: {
							RewardUtils
									.setPrimaryHero(Game.dynamicData.constants.firstHero[1]);
							BattleUtils.startLevel("cl001");
							break;
						}
						default: {
							Game.sceneManager.pushResultScene(new HeroSelectScene(),
									new Listener2<String>() {

										@Override
										public void accept(Object aSource,
												String heroLid) {
											if (heroLid != null) {
												Game.profile.skipFirstHeroSelection = true;
												RewardUtils
														.setPrimaryHero(heroLid);
												BattleUtils.startLevel("cl001");
											}
										}
									});
							break;
						}
						}

					} else {
						BattleUtils.startLevel("cl001");
					}
				}

			}
		});

		// Navigator focus order follows the order of these addFocusable calls. Block Blast and
		// Stick Fight are left out when the session is restricted.
		navigator.addFocusable(playButton);

		if (!GameCommonUtil.isSessionRestricted()) {
			navigator.addFocusable(blockBlastButton);
		}

		navigator.addFocusable(tappyBirdButton);
		navigator.addFocusable(tappyDunkButton);
		navigator.addFocusable(tetrisButton);

		if (!GameCommonUtil.isSessionRestricted()) {
			navigator.addFocusable(stickmanButton);
		}

		if (likeButton != null) {
			likeButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					GameCommonUtil.showLikeFacebookReward();
				}
			});
			navigator.addFocusable(likeButton);
		}

		if (rateButton != null) {
			rateButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					GameCommonUtil.showVoteReward();
				}
			});
			navigator.addFocusable(rateButton);
		}

		if (youtubeButton != null) {
			youtubeButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sessionApi.gotoUrl(Game.sessionApi.youtubeLink);
				}
			});
			navigator.addFocusable(youtubeButton);
		}

		// The settings button slides the settings column in or out instead of opening a scene.
		settingButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				toggleMenuButtons();
				AnalyticsLogger.logSettingClick();
			}
		});

		navigator.addFocusable(settingButton);

		aboutButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new SupportContactScene());
			}
		});

		navigator.addFocusable(aboutButton);

		TextureRegion soundOnRegion = resources
				.getResourceTyped(Game.services.menuButtonSoundUp,
						TextureRegion.class);

		TextureRegion soundOffRegion = resources
				.getResourceTyped(Game.services.menuButtonSoundDown1,
						TextureRegion.class);

		TextureRegion soundPressedRegion = resources
				.getResourceTyped(Game.services.menuButtonSoundDown,
						TextureRegion.class);

		soundToggle = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(soundOnRegion),
				new TextureRegionDrawable(soundOffRegion),
				new TextureRegionDrawable(soundPressedRegion)));
		// Checked means off, so the flag is inverted here and inverted back in the listener.
		// Example: sound enabled leaves the toggle unchecked.
		soundToggle.setChecked(!Game.config.enableSound);

		TextureRegion musicOnRegion = resources
				.getResourceTyped(Game.services.menuButtonMusicUp,
						TextureRegion.class);

		TextureRegion musicOffRegion = resources
				.getResourceTyped(Game.services.menuButtonMusicDown1,
						TextureRegion.class);

		TextureRegion musicPressedRegion = resources
				.getResourceTyped(Game.services.menuButtonMusicDown,
						TextureRegion.class);

		musicToggle = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(musicOnRegion),
				new TextureRegionDrawable(musicOffRegion),
				new TextureRegionDrawable(musicPressedRegion)));
		musicToggle.setChecked(!Game.config.enableMusic);

		// Read once while building, so the login or logout icon is fixed for this instance; a
		// successful login rebuilds the scene with gotoScene(new MainMenuScene()), which picks the
		// new icon.
		boolean loggedIn = LoginHelper.isLoggedIn();

		TextureRegion loginUpRegion = resources
				.getResourceTyped(
						loggedIn ? Game.services.menuButtonLogoutUp
								: Game.services.menuButtonLoginUp,
						TextureRegion.class);

		TextureRegion loginDownRegion = resources
				.getResourceTyped(
						loggedIn ? Game.services.menuButtonLogoutDown
								: Game.services.menuButtonLoginDown,
						TextureRegion.class);

		premiumButton = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(loginUpRegion),
				new TextureRegionDrawable(loginDownRegion), null));

		TextureRegion detectUpRegion = resources
				.getResourceTyped(Game.services.menuTvDetectOn,
						TextureRegion.class);

		TextureRegion detectDownRegion = resources
				.getResourceTyped(Game.services.menuTvDetectDown,
						TextureRegion.class);

		TextureRegion detectOffRegion = resources
				.getResourceTyped(Game.services.menuTvDetectOff,
						TextureRegion.class);

		controllerToggle = Game.uiController.createButton(new ButtonStyle(
				new TextureRegionDrawable(detectUpRegion),
				new TextureRegionDrawable(detectDownRegion),
				new TextureRegionDrawable(detectOffRegion)));

		// Unlike the other toggles this one is not inverted: checked equals
		// forceControllerDisabled.
		controllerToggle.setChecked(Game.config.forceControllerDisabled);

		TextureRegion notificationUpRegion = resources
				.getResourceTyped(Game.services.menuButtonNotificationUp,
						TextureRegion.class);

		TextureRegion notificationDownRegion = resources
				.getResourceTyped(Game.services.menuButtonNotificationDown1,
						TextureRegion.class);

		TextureRegion notificationOffRegion = resources
				.getResourceTyped(Game.services.menuButtonNotificationDown,
						TextureRegion.class);

		this.notificationToggle = Game.uiController
				.createButton(new ButtonStyle(new TextureRegionDrawable(
						notificationUpRegion), new TextureRegionDrawable(
						notificationDownRegion), new TextureRegionDrawable(
						notificationOffRegion)));
		notificationToggle.setChecked(!Game.config.enableNotification);

		// Goes into the settings column only on iOS or when GameConfig.skipIntro is set, and
		// starts hidden.
		Actor iapRestoreButton = Game.uiController
				.createTextButtonLarge("Restore\nIAP");

		iapRestoreButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sessionApi.runIOSRestorePurchase();
			}
		});

		navigator.addFocusable(iapRestoreButton);

		// Cleared before refilling so index i matches slot i. The order decides the stacking:
		// index 0 rises one slot, the last rises highest. Example: with five buttons the fifth
		// rises 450 px.
		menuButtons.clear();

		if (!GameCommonUtil.isSessionRestricted()
				&& InputBindings.hasControllers()) {
			menuButtons.add(controllerToggle);
		}
		menuButtons.add(musicToggle);
		menuButtons.add(soundToggle);
		menuButtons.add(notificationToggle);
		menuButtons.add(premiumButton);

		if (Game.sessionApi.platform == Platform.iOS || GameConfig.skipIntro) {
			menuButtons.add(iapRestoreButton);
			iapRestoreButton.setVisible(false);
		}

		// Added straight to the stage, not to a table, so the MoveByActions from toggleMenuButtons
		// are not undone by table layout.
		for (int i = 0; i < menuButtons.size(); i++) {
			stage.addActor(menuButtons.get(i));
		}

		this.soundToggle.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {

				Game.config.enableSound = !soundToggle.isChecked();
				Game.audio.setSoundEnabled(Game.config.enableSound);
			}
		});
		navigator.addFocusable(this.soundToggle);

		this.musicToggle.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.config.enableMusic = !musicToggle.isChecked();
				Game.audio.setMusicEnabled(Game.config.enableMusic);
			}
		});
		navigator.addFocusable(this.musicToggle);

		controllerToggle.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Flips the config flag itself rather than reading the button, saves it, then
				// updates the navigator and viewport to match.
				Game.config.forceControllerDisabled = !Game.config.forceControllerDisabled;
				Game.configStore.save();

				navigator.setActive(InputBindings.isControllerEnabled());
				GameConfig.updateViewportMetrics();

			}
		});

		navigator.addFocusable(this.controllerToggle);

		premiumButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {

				// Login state is checked at click time, not from the value read during create.
				if (LoginHelper.isLoggedIn()) {
					Game.sceneManager.pushScene(new AccountScene());
				} else {
					Game.sceneManager.pushScene(new LoginRegisterScene(true,
							new Runnable() {

								@Override
								public void run() {
									// Rebuilding the menu after login refreshes the login button
									// icon and repeats the startup checks for the new account.
									Game.sceneManager.gotoScene(new MainMenuScene());
								}
							}));
					AnalyticsLogger.logLoginClick();
				}
			}
		});

		navigator.addFocusable(premiumButton);

		this.notificationToggle.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.config.enableNotification = !notificationToggle
						.isChecked();
				Game.sessionApi.setEnableAllNotification(Game.config.enableNotification);
			}
		});

		navigator.addFocusable(this.notificationToggle);

		Actor countryButton = Game.uiController
				.createTintedButton(this.resources
						.getResourceTyped(Game.services.countryFlagLocale,
								TextureRegion.class));
		// Shrinks the language button to 80 percent of its created size.
		countryButton
				.setSize(countryButton.getWidth() * 0.8f,
						countryButton.getHeight() * 0.8f);

		countryButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new LanguageSelectScene());
			};
		});

		navigator.addFocusable(countryButton);

		stage.addActor(countryButton);

		bottomTable.add(aboutButton);

		if (likeButton != null) {
			bottomTable.add(likeButton);
		}

		if (rateButton != null) {
			bottomTable.add(rateButton);
		}

		if (youtubeButton != null) {
			bottomTable.add(youtubeButton);
		}

		bottomTable.add(settingButton);

		// Layout: top-aligned and padded by the screen offsets, a 300 px spacer row, the play
		// button, the minigame row, an expanding empty cell that pushes the last row down, then
		// the bottom buttons aligned right.
		mainTable = Game.uiController.createTable().top();
		mainTable.pad(GameConfig.offsetY, GameConfig.offsetX,
				GameConfig.offsetY, GameConfig.offsetX);
		mainTable.setFillParent(true);
		mainTable.add().height(300f).row();
		mainTable.add(playButton);
		mainTable.row();

		boolean usingIos = Game.sessionApi.platform == Platform.iOS;

		DefaultsTable mgTable = new DefaultsTable().setDefaultSpace(20f);
		if (usingIos) {
			// On iOS the minigames row is filled only when the remote enable flag is 1 or the
			// account is more than 10 days old. Example: day 11 shows all five, day 10 with the
			// flag at 0 shows none.
			if (Game.SessionState.enableConfig.enable_minigamesios.intValue() == 1
					|| RewardUtils.daysSinceCreated() > 10) {
				mgTable.add(blockBlastButton).width(100).height(100);
				mgTable.add(stickmanButton).width(100).height(100);
				mgTable.add(tappyBirdButton).width(100).height(100);
				mgTable.add(tappyDunkButton).width(100).height(100);
				mgTable.add(tetrisButton).width(100).height(100);
			}
		} else {
			if (!GameCommonUtil.isSessionRestricted()) {
				mgTable.add(blockBlastButton).width(100).height(100);
			}
			if (!GameCommonUtil.isSessionRestricted()) {
				mgTable.add(stickmanButton).width(100).height(100);
			}
			mgTable.add(tappyBirdButton).width(100).height(100);
			mgTable.add(tappyDunkButton).width(100).height(100);
			mgTable.add(tetrisButton).width(100).height(100);
		}
		mainTable.add(mgTable).center();
		mainTable.row();

		mainTable.add().left().expand();
		mainTable.row().padBottom(10).padLeft(10).left();
		mainTable.add(bottomTable).right().padRight(20);
		stage.addActor(mainTable);

		Container<Image> container = new Container<Image>(backgroundImage);
		container.setFillParent(true);
		container.bottom().left();
		stage.addActor(container);

		backgroundImage.toBack();

		// Every settings button starts at the same anchor, offset by 20 plus offsetY and 30 plus
		// offsetX; toggleMenuButtons fans them upward from there.
		for (int i = 0; i < this.menuButtons.size(); i++) {
			ActorLayout.alignRightAtInStage(this.menuButtons.get(i), stage,
					20f + GameConfig.offsetY, 30f + GameConfig.offsetX);
		}

		ActorLayout.alignTopRightInStage(countryButton, stage,
				10f + GameConfig.offsetY, 20f + GameConfig.offsetX);

		// The game-services panel is a tinted flag behind a main button, with achievements,
		// leaderboard and, off iOS, sign-out buttons below it. They start hidden and sit 79 px
		// apart, at offsets 10, -69, -148 and -227.
		if (Game.sessionApi.enableGameServices) {
			TextureRegion blackFlagRegion = resources
					.getResourceTyped(Game.services.menuBlackFlag,
							TextureRegion.class);
			Image blackFlag = new Image(blackFlagRegion);
			blackFlag.setColor(0, 0, 0, 0.5f);
			blackFlag.setWidth(80);

			Button gameServicesButton = Game.uiController.createTintedButton(
					this.resources.getResourceTyped(usingIos ? 
							Game.services.menuGc : Game.services.menuPgs,											
							TextureRegion.class));
			gameServicesButton.setSize(64, 64);

			final Button gameServicesAchievementsButton = Game.uiController
					.createTintedButton(this.resources
							.getResourceTyped(
									usingIos ? Game.services.menuGcAchievements : 
										Game.services.menuPgsAchievements,
									TextureRegion.class));
			gameServicesAchievementsButton.setVisible(false);
			gameServicesAchievementsButton.setSize(64, 64);

			final Button gameServicesLeaderboardButton = Game.uiController
					.createTintedButton(this.resources
							.getResourceTyped(
									usingIos ? Game.services.menuGcLeaderBoard : 
										Game.services.menuPgsLeaderBoard,
									TextureRegion.class));
			gameServicesLeaderboardButton.setSize(64, 64);
			gameServicesLeaderboardButton.setVisible(false);

			Button gameServicesSignOutButton = null;
			if (!usingIos) {
				gameServicesSignOutButton = Game.uiController
						.createTintedButton(this.resources
								.getResourceTyped(
										Game.services.menuPgsSignOut,
										TextureRegion.class));
				gameServicesSignOutButton.setSize(64, 64);
				gameServicesSignOutButton.setVisible(false);
			}

			stage.addActor(blackFlag);
			ActorLayout.alignTopLeftInStage(blackFlag, stage,
					-280f + GameConfig.offsetY, 20f + GameConfig.offsetX);
			stage.addActor(gameServicesButton);
			ActorLayout.alignTopLeftInStage(gameServicesButton, stage,
					10f + GameConfig.offsetY, 28f + GameConfig.offsetX);
			stage.addActor(gameServicesAchievementsButton);
			ActorLayout.alignTopLeftInStage(gameServicesAchievementsButton,
					stage, -69f + GameConfig.offsetY, 28f + GameConfig.offsetX);
			stage.addActor(gameServicesLeaderboardButton);
			ActorLayout.alignTopLeftInStage(gameServicesLeaderboardButton,
					stage, -148f + GameConfig.offsetY, 28f + GameConfig.offsetX);
			if (gameServicesSignOutButton != null) {
				stage.addActor(gameServicesSignOutButton);
				ActorLayout.alignTopLeftInStage(gameServicesSignOutButton,
						stage, -227f + GameConfig.offsetY, 28f
								+ GameConfig.offsetX);
			}

			// Final copy so the anonymous Runnable and listener below can capture a possibly null
			// sign-out button.
			final Button signOutRef = gameServicesSignOutButton;

			// slides the game services buttons in or out
			Runnable br = new Runnable() {

				@Override
				public void run() {
					// Visibility changes before the move, so shown buttons appear before sliding
					// in and hidden ones vanish before sliding away.
					gameServicesAchievementsButton.setVisible(!extraButtonsVisible);
					gameServicesLeaderboardButton.setVisible(!extraButtonsVisible);
					if (signOutRef != null)
						signOutRef.setVisible(!extraButtonsVisible);
					// Slide distance is 170 for two extra buttons plus 80 when sign-out exists. It
					// is positive (up) when hiding and negative when showing. Example: hidden with
					// sign-out gives a move of -250 with pow2Out.
					float offY = 170f;
					if (signOutRef != null) offY += 80f;
					offY *= extraButtonsVisible ? 1 : -1;
					Interpolation interp = extraButtonsVisible ? 
							Interpolation.pow2In : Interpolation.pow2Out;
					blackFlag.addAction(Actions.moveBy(0, offY, .3f, interp));
					gameServicesButton.addAction(Actions.moveBy(0, offY, .3f,
							interp));
					gameServicesAchievementsButton.addAction(Actions.moveBy(0,
							offY, .3f, interp));
					gameServicesLeaderboardButton.addAction(Actions.moveBy(0,
							offY, .3f, interp));
					if (signOutRef != null)
						signOutRef.addAction(Actions.moveBy(0, offY, .3f,
								interp));
					extraButtonsVisible = !extraButtonsVisible;

				}
			};

			final BaseGameServices services = gameServices;

			final Runnable runnable = br;

			gameServicesButton.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {

					// Off desktop, a signed-out tap first signs in; on success the panel opens and
					// achievements show. The return stops the panel from toggling before sign-in
					// finishes. Desktop skips the check and always toggles.
					if (Game.sessionApi.platform != Platform.Desktop) {
						if (!services.isSignedIn()) {
							services.signIn(new ExecutorTask(taskRunner) {

								@Override
								protected void execute() {
									runnable.run();
									Game.sessionApi.getGameServicesHelper().showAchievements();
								}
							}, new ExecutorTask(taskRunner) {

								@Override
								protected void execute() {
									Toast2.showToast(Game.tModel.game_services_login_fail);
								}
							});
							return;
						}
					}
					runnable.run();
				}

			});

			navigator.addFocusable(gameServicesButton);

			gameServicesAchievementsButton
					.addListener(new ClickListener() {

						@Override
						public void clicked(InputEvent event, float x, float y) {
							runWithLoginCheck(services, new ExecutorTask(taskRunner) {

										@Override
										protected void execute() {
											Game.sessionApi.getGameServicesHelper().showAchievements();
										}
									});
						}

					});

			navigator.addFocusable(gameServicesAchievementsButton);

			gameServicesLeaderboardButton
					.addListener(new ClickListener() {

						@Override
						public void clicked(InputEvent event, float x, float y) {
							runWithLoginCheck(services, new ExecutorTask(taskRunner) {

										@Override
										protected void execute() {
											Game.sessionApi
													.getGameServicesHelper()
													.showLeaderboard(Game.sessionApi.LEADER_BOARD_1_ID);
										}
									});
						}

					});

			navigator.addFocusable(gameServicesLeaderboardButton);

			if (signOutRef != null) {
				// Given the slide runnable so the panel can slide after the confirmed sign-out
				// runs.
				signOutRef.addListener(new GameServicesLogoutListener(this,
						services, runnable));
				navigator.addFocusable(gameServicesSignOutButton);
			}
		}

		// Needs particleEffectPool from loadAudioAssets; the effect's actor is placed at the
		// stage's top-left.
		final PooledEffect e = this.particleEffectPool.obtain();
		ParticleActor p = new ParticleActor(e);

		stage.addActor(p);
		ActorLayout.alignTopLeftInStage(p, stage, 0, 0);

		navigator.focusActor(playButton);

		// Kept last so any login scene or dialog it pushes appears above the finished menu.
		runStartupChecks();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Released after the scene's own disposal; tasks built here stop being ticked from then
		// on.
		taskRunner.dispose();
	}

	/**
	 * Expanding starts every button at once: button i rises (i + 1) * 90 px over 0.1 * (i + 1) s
	 * and is made visible at once. Collapsing delays button i by 0.05 * i s, moves it down the
	 * same distance, then hides it. Example: button 2 rises 270 px in 0.3 s; on collapse it waits
	 * 0.1 s, drops 270 px in 0.3 s and hides at 0.4 s.
	 */
	protected void toggleMenuButtons() {
		this.menuExpanded = !this.menuExpanded;
		if (this.menuExpanded) {
			for (int i = 0; i < this.menuButtons.size(); i++) {
				MoveByAction mba = new MoveByAction();
				mba.setAmountY((i + 1) * this.itemSpacing);
				mba.setDuration(0.1F * i + 0.1F);

				// all buttons start moving at once when expanding
				DelayAction da = new DelayAction(0f);

				SequenceAction sa = new SequenceAction(da, mba);
				this.menuButtons.get(i).addAction(sa);
				this.menuButtons.get(i).setVisible(true);
			}

		} else {
			for (int i = 0; i < this.menuButtons.size(); i++) {
				MoveByAction mba = new MoveByAction();

				mba.setAmountY((i + 1) * -this.itemSpacing);
				mba.setDuration(0.1F * i + 0.1F);

				final int captured = i;
				// Returns true so the action ends after one frame, letting the sequence finish
				// once the button is hidden.
				Action hideAction = new Action() {
					@Override
					public boolean act(float delta) {
						MainMenuScene.this.menuButtons.get(captured).setVisible(
								false);
						return true;
					}
				};
				DelayAction da = new DelayAction(this.stepDelay * i);

				SequenceAction sa = new SequenceAction(da, mba, hideAction);
				this.menuButtons.get(i).addAction(sa);
			}
		}
	}

	/**
	 * Returns this so it can be chained on construction; it makes getLoadingOverlay supply a new
	 * LoadingScene.
	 */
	public MainMenuScene enableOverlayMode() {
		overlayMode = true;
		return this;
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		if (this.overlayMode) {
			return new LoadingScene();
		}
		return null;
	}

	/**
	 * Runs each time the scene regains focus. If music is enabled and loaded, it restarts at full
	 * volume; if playing throws, music is switched off and the setting saved. Ads reload and the
	 * screen is logged on every focus.
	 */
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showDefault();

		if (Game.config.enableMusic && this.backgroundMusic != null) {
			try {
				this.backgroundMusic.setVolume(1.0F);
				Game.audio.playMusic(this.backgroundMusic);
			} catch (Exception e) {
				Game.config.enableMusic = false;
				Game.configStore.save();
			}
		}

		AdHelper.reloadAds();
		
		AnalyticsLogger.logScreen("MENU_SCENE");
	}

	/**
	 * Back on the main menu exits the app and returns true so no other handler acts.
	 */
	@Override
	public boolean handleBack() {
		Gdx.app.exit();
		return true;
	}

	private Button reserveButton;
	/**
	 * Filled in create in settings-column order; toggleMenuButtons and the anchor loop address the
	 * buttons by index.
	 */
	private ArrayList<Actor> menuButtons = new ArrayList<Actor>();

	// looks the lid up in the buildings' hero shops but always returns null
	private HeroesShopItem findHeroPackPurchase(
			String lid) {
		for (int i = 0, n = Game.dynamicData.buildings.items.size(); i < n; i++) {
			BuyerDiscountItem buyerDiscountItem = Game.dynamicData.buildings.items
					.get(i);
			if (buyerDiscountItem.useBossPartyHeroesShop
					&& buyerDiscountItem.bossPartyHeroesShopContent.itemsById
							.get(lid) != null) {
				buyerDiscountItem.bossPartyHeroesShopContent.itemsById.get(lid);
			}
		}
		return null;
	}

}
