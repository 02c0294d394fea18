/*
 * Decides whether to show an ad or a promo scene, and which kind, using profile timestamps and
 * flags plus session settings held in static Game fields. showAds either pushes the promo scene
 * or, after a chain of guards, switches between video and popup ads and records the view time in a
 * completion task. maybeShowAd rolls chances and then hands off to showAdWithFallback. That method
 * picks a video ad, a popup ad, a preview scene or the ad manager. canShowVideoAds counts video
 * views in a rolling window measured in server time.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.ads.AdManager;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.RunConfig.StoreChannel;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.CashShopScene;
import com.talvovex.slark.scenes.MapPreviewScene;
import com.talvovex.slark.scenes.SpecialEventWatchAdsScene;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AdHelper {
	/**
	 * Shared by every rollChance call and seeded from the clock.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public static void showCampaignPromo() {
		long now = System.currentTimeMillis();
		Profile p = Game.profile;
		// 720 minutes is 12 hours between promo shows, and only once campaign level cl002 is won
		// and hero h064 is not owned.
		if (now - p.lastTimeShowPromoInCampaign > 720 * 60 * 1000L &&
				p.getCampaignUserData("cl002").win && ! RewardUtils.hasHero("h064")) {
			p.lastTimeShowPromoInCampaign = now;
			Game.sceneManager.pushScene(new SpecialEventWatchAdsScene());
		}
	}

	public static void showAds() {
		long now = System.currentTimeMillis();
		Profile p = Game.profile;
		// Same promo test as showCampaignPromo but with a 20-minute gap; when the promo shows, no
		// ad is shown on this call.
		if (now - p.lastTimeShowPromoInCampaign > 20 * 60 * 1000L &&
				p.getCampaignUserData("cl002").win && !RewardUtils.hasHero("h064")) {
			p.lastTimeShowPromoInCampaign = now;
			Game.sceneManager.pushScene(new SpecialEventWatchAdsScene());
		} else {
			if (! Game.sessionApi.enableAds) return;

			if (!Game.sessionApi.canShowIapAds()) return;

			if (Game.profile.isPaid()) return;

			if (Game.profile.getTotalAdsView() > 20) {
			}

			// Needs at least 10 minutes since the last successful ad view.
			if (now - p.lastTimeViewAdsInCampaign < 10 * 60 * 1000) return;

			long profileCreatedTime = Game.profile.getProfileCreatedTime();
			// Profiles younger than 24 hours get no ads.
			if (now - profileCreatedTime < 24L * 60L * 60L * 1000L) return;

			Random rd = new Random(now);

			rd.nextInt(100);

			boolean useVideoAds = false;
			// The profile stores 1 when the previous ad was a video and 0 otherwise, so a video is
			// chosen only when the last ad was not a video and one is ready.
			boolean isVideoAds = Game.profile.lastTimeWasVideoAds == 1;
			if (isVideoAds) {
				// video ads is not allowed twice in a row
				useVideoAds = false;
			} else {
				if (Game.sessionApi.isAdmobVideoReady()) {
					useVideoAds = true;
				}
			}
			// Written before the ad is shown, so the switch between kinds happens whether or not
			// the ad completes.
			Game.profile.lastTimeWasVideoAds = useVideoAds ? 1 : 0;
			

			if (useVideoAds) {
				ExecutorTask task = new ExecutorTask(Game.core) {
  					@Override
					protected void execute() {
						Game.profile.viewUnityVideoAdsSuccessful();
						Game.sessionApi.logViewAdsSuccessful("unity_video");
						// now is captured from the outer call, so the stored time is when the ad
						// was chosen, not when it finished.
						Game.profile.lastTimeViewAdsInCampaign = now;
					}
				};
				Game.sessionApi.showUnityVideoAds(task);
			} else {
				ExecutorTask task = new ExecutorTask(Game.core) {
  					@Override
					protected void execute() {
						Game.profile.viewAdmobPopupAdsSuccessful();
						Game.sessionApi.logViewAdsSuccessful("admob_popup");
						Game.profile.lastTimeViewAdsInCampaign = now;
					}
				};
				Game.sessionApi.showPopupAds(task);
			}
		}
	}

	public static void maybeShowAd() {
		// Half of the calls return here; the rest pass 100, which always wins the first roll in
		// showAdWithFallback, so the ad-manager branch is never reached from this method.
		boolean shouldShowAds = rollChance(50);
		if (!shouldShowAds) {
			return;
		}

		int interAnimePercent	= 100;
		int interVideoPercent	= 50;

		showAdWithChance(interAnimePercent, interVideoPercent);
	}

	public static boolean canShowVideoAds() {
		RunConfig conf = Game.sessionApi;
		long range = conf.videoAdsRangeInMinutes;
		int limit = conf.videoAdsAllowViewsInRange;
		Profile profile = Game.profile;

		// The fetch runs asynchronously, so the read below sees a value stored by an earlier call,
		// and gives false while none has been stored.
		Game.executor.execute(new Runnable() {
			public void run() {
				Game.sessionApi.servertimenow = GameServerApi.fetchServerTime();
			}
		});
		Long _now = Game.sessionApi.servertimenow;
		if (_now != null) {
			Long now = DateUtils.toLocalMillis(_now);
			// Example: range 60 with the window starting at 10:00 and now at 11:05 gives diff 65,
			// so the window restarts at zero views and true is returned.
			long diff = TimeUnit.MILLISECONDS.toMinutes(now - profile.videoAdsRangeStartTime);
			if (diff >= range) {
				profile.videoAdsRangeStartTime = now;
				profile.videoAdsViewsInRange = 0;
				return true;
			} else {
				if (profile.videoAdsViewsInRange < limit) {
					return true;
				}
			}
		} else {
			// server time unknown, can't view ads
			return false;
		}
		return false;
	}

	public static void reloadAds() {
		Game.sessionApi.hideBannerAds();
	}

	private static boolean rollChance(int chance) {
		// nextInt(100)+1 yields 1..100, so a chance of 0 never passes, 100 always passes and 50
		// passes on 1..50.
		return random.nextInt(100) + 1 <= chance;
	}

	/**
	 * @param chanceToShowInterstitialAd must be between 0 and 100
	 * @param chanceToShowVideoAd must be between 0 and 100
	 */
	private static void showAdWithChance(int chanceToShowInterstitialAd, int chanceToShowVideoAd) {
		showAdWithFallback(chanceToShowInterstitialAd, chanceToShowVideoAd, null);
	}

	/**
	 * @param chanceToShowInterstitialAd must be between 0 and 100
	 * @param chanceToShowVideoAd must be between 0 and 100
	 */
	private static void showAdWithFallback(int chanceToShowInterstitialAd, int chanceToShowVideoAd, ExecutorTask fallbackTaskAfterAd) {
		boolean showInterstitialAd = rollChance(chanceToShowInterstitialAd);
		if (showInterstitialAd) {
			if (chanceToShowVideoAd > 0 && isAdAllowed()) {
				// have to decide to show video ads or iap ads
				if (Game.sessionApi.isAdmobVideoReady()) {
					boolean showVideoAd = rollChance(chanceToShowVideoAd);
					if (showVideoAd) {
						Game.sessionApi.showAdmobVideoAds(fallbackTaskAfterAd);
					} else {
						Game.sessionApi.showPopupAds(fallbackTaskAfterAd);
					}
				} else {
					// When no video is ready, a random entry from the dynamic data may be shown as
					// a preview scene; with no entry, a popup ad is shown.
					DynamicIndex.IapAds.IapAdsShow ads = Game.dynamicData.iapAds.randomShow();
					if (ads != null) {
						boolean showVideoAd = rollChance(chanceToShowVideoAd);
						if (showVideoAd) {
							Game.sceneManager.pushScene(new MapPreviewScene(ads));
						} else {
							Game.sessionApi.showPopupAds(fallbackTaskAfterAd);
						}
					} else {
						Game.sessionApi.showPopupAds(fallbackTaskAfterAd);
					}
				}
			} else {
				Game.sessionApi.showPopupAds(fallbackTaskAfterAd);
			}
		} else {
			// If Game.ads is null, nothing is shown and the fallback task is not run.
			AdManager mAds = Game.ads;
			if (mAds != null) {
				mAds.showWithController(Game.sceneManager, Game.inputController, fallbackTaskAfterAd);
			}
		}
	}

	private static boolean isAdAllowed() {
		Profile p = Game.profile;
		if (! Game.sessionApi.enableAds) return false;

		// Order matters: ads being disabled, a verified mobile card on this store, or a restricted
		// session all deny ads before the hacked-profile check can allow them.
		if (Game.sessionApi.store == StoreChannel.FA_AppStore) {
			if (CashShopScene.mobileCardVerified) {
				return false;
			}
		}

		if (GameCommonUtil.isSessionRestricted()) {
			return false;
		}

		if (GameCommonUtil.isHackedProfile()) {
			return true;
		}

		return ! p.isPaid();
	}

	public static void showVideoAd(ExecutorTask task) {
		// The config flag skips the ad and schedules the reward task straight away.
		if (GameConfig.skipVideoAds) {
			task.schedule();
			return;
		}
		boolean canShow 			= canShowVideoAds();
		// The network is only asked when the window check passes, and a toast shows if either step
		// fails.
		boolean canShowFromNetwork 	= canShow && Game.sessionApi.showAdmobVideoAds(task);
		if (!canShowFromNetwork) {
			Toast2.showToast(Game.tModel.video_not_ready);
		}
	}
}
