/*
 * Drives banner, interstitial, rewarded and rewarded-interstitial ads for one Activity and reports
 * each ad's paid revenue to Firebase Analytics and AppsFlyer. setContentView must be called first.
 * activityOnCreate then gathers consent and, once ads may be requested, starts SDK initialization
 * exactly once; that step is guarded by initStarted and afterwards preloads the three full-screen
 * formats. Each loaded ad is cached in a field, and a show method either shows the cached ad on
 * the UI thread or, when none is cached, only schedules a load and returns. Dismissing an ad
 * clears its field and loads the next one.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.platform.shared.JAdsHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobAdsHelper extends JAdsHelper {
	
	public final String interstitialAdUnitId;
    public final String rewardedAdUnitId;
    public final String rewardedInterstitialAdUnitId;
    public final String videoAdUnitId;
	public final String bannerAdUnitId;
	public final String nativeAdUnitId;
	public final String appOpenAdUnitId;
	public final Activity activity;

    public AdView bannerAdView = null;
    public InterstitialAd interstitialAd = null;
    public InterstitialAd interstitialAdBackup = null;
    public RewardedAd rewardedAd = null;
    public RewardedInterstitialAd rewardedInterstitialAd = null;
    public View secondaryBannerView = null;
    public View popupView = null;
    /**
     * When true and secondaryBannerView is set, that view is attached and positioned instead of
     * bannerAdView.
     */
    public boolean preferSecondaryBanner = false;
	/**
	 * True only from a successful rewarded load until the next load attempt starts;
	 * isAdmobVideoReady reports it.
	 */
	public boolean admobVideoReady = false;
	/**
	 * Set by the completion listener of either SDK init path and read through isSDKIniDone.
	 */
	public boolean sdkInitDone =false;
	
	// null until setFirebaseAnalytics is called
	public FirebaseAnalytics analytics = null;
	public AppsFlyerLib appsFlyerLib = null;
	
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Shared by startSdkInitTask and initMobileAdsOnThread, so whichever runs first initializes
	 * the SDK and the other returns at once; only the SdkInitTask path also preloads ads.
	 */
	public final AtomicBoolean initStarted = new AtomicBoolean(false);
	
	public ViewGroup contentView;
	public GoogleMobileAdsConsentManager consentManager;
	public BillingBridge purchaseHelper;
	public JAdsIapListener iapListener;
	public boolean menuInvalidated = false;
	/**
	 * Starts at construction time, so no interstitial can show until 20 seconds after the helper
	 * is built.
	 */
	public long lastPopupShownTime;
	
	public AdMobAdsHelper(
			Activity activity,
			String bannerAdUnitId,
			String interstitialAdUnitId,
			String rewardedAdUnitId,
			String videoAdUnitId,
			String nativeAdUnitId,
			String appOpenAdUnitId,
			BillingBridge purchaseHelper,
			JAdsIapListener iapListener,
			String rewardedInterstitialAdUnitId
	) {
		this.activity = activity;
		this.bannerAdUnitId = bannerAdUnitId;
		this.interstitialAdUnitId = interstitialAdUnitId;
		this.nativeAdUnitId = nativeAdUnitId;
		this.appOpenAdUnitId = appOpenAdUnitId;
		this.videoAdUnitId = videoAdUnitId;
		this.purchaseHelper = purchaseHelper;
		this.iapListener = iapListener;
		this.rewardedAdUnitId = rewardedAdUnitId;
		this.rewardedInterstitialAdUnitId = rewardedInterstitialAdUnitId;
		this.lastPopupShownTime = System.currentTimeMillis();
	}

	public void loadRewardedAds() {
		if (rewardedAd == null) {
			// Cleared while a request is in flight, so isAdmobVideoReady never reports an ad that
			// is still loading.
			admobVideoReady = false;
			try {
				AdRequest adRequest = new AdRequest.Builder().build();
				RewardedAd.load(
						activity,
						rewardedAdUnitId,
						adRequest,
						new RewardedAdLoadCallback() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								rewardedAd = null;
								admobVideoReady = false;
							}

							@Override
							public void onAdLoaded(RewardedAd ad) {
								rewardedAd = ad;
								admobVideoReady = true;
								// The paid listener is attached only if analytics was set before
								// this ad loaded; setting it later does not affect an ad already
								// cached.
								if (analytics != null) {
									rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
										@Override
										public void onPaidEvent(AdValue adValue) {
											// AdValue reports micros, so 1,500,000 micros becomes
											// 1.5 in the ad's currency.
											logRevenueToFirebase("ad_paid_rewarded", adValue.getCurrencyCode(), adValue.getValueMicros() * 1.0 / 1_000_000.0);
											logRevenueToAppsFlyer("ad_paid_rewarded", adValue.getCurrencyCode(), adValue.getValueMicros() * 1.0 / 1_000_000.0);
										}
									});
								}
							} 
						}
				);
			} catch (Error | RuntimeException e) {
				AppLog.errorWithThrowable("Error init video ad", e);
				rewardedAd = null;
			}
		}
	}
	
	public boolean isPrivacyOptionsRequired() {
		// consentManager is assigned in activityOnCreate, so this must not be called before then.
		return consentManager.isPrivacyOptionsRequired();
	}
	
	public void showPrivacyOptionsForm() {
		consentManager.showPrivacyOptionsForm(activity, formError -> {
		});
	}

	
	public void activityOnCreate(Bundle savedInstanceState) {
		// The banner views are attached to contentView below, so it must be set through
		// setContentView first.
		if (contentView == null) {
			throw new RuntimeException("must set content view before create admob view");
		}
		
		consentManager = GoogleMobileAdsConsentManager.getInstance(activity);
		// This callback may run after the direct check below has already started initialization;
		// initStarted turns the second start into a no-op.
		consentManager.gatherConsent(activity, error -> {
			if (error != null) {
				Log.w("TALVOVEX.ads", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
			}
			if (consentManager.canRequestAds()) {
				startSdkInitTask();
			}
			if (consentManager.isPrivacyOptionsRequired()) {
				markOptionsMenuInvalid();
			}
		});
		
		// Consent from an earlier session can already allow requests, so initialization can start
		// without waiting for the form.
		if (consentManager.canRequestAds()) {
			startSdkInitTask();
		}
		
		// Only a banner view assigned before this call is attached; views assigned later are not
		// added to contentView here.
		if (preferSecondaryBanner && secondaryBannerView != null) {
			contentView.addView(secondaryBannerView);
		} else if (bannerAdView != null) {
			contentView.addView(bannerAdView);
		}
	}



	public final void markOptionsMenuInvalid() {
		menuInvalidated = true;

	}

	/**
	 * Unlike the other loaders, this one does not check for a cached ad, so a new load replaces
	 * any interstitial already held once it arrives.
	 */
	public final void loadInterstitialAd() {
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(
					activity,
					interstitialAdUnitId,
					adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							interstitialAd = null;
						}

						@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitialAd = ad;
							if (analytics != null) {
								interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
									@Override
									public void onPaidEvent(AdValue adValue) {
										logRevenueToFirebase("ad_paid_interstitial", adValue.getCurrencyCode(), adValue.getValueMicros() * 1.0 / 1_000_000.0);
										logRevenueToAppsFlyer("ad_paid_interstitial", adValue.getCurrencyCode(), adValue.getValueMicros() * 1.0 / 1_000_000.0);
									}
								});
							}
						}
					}
			);
		} catch (Error e) {
			AppLog.errorWithThrowable("Error init popup ad", e);
			interstitialAd = null;
		} catch (RuntimeException e) {
			interstitialAd = null;
			AppLog.errorWithThrowable("Error init popup ad", e);
		}
	}

	public final void loadRewardedInterstitialAd() {
		// The request is skipped while an ad is cached; a failed load resets the field so the next
		// call retries.
		if (rewardedInterstitialAd == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedInterstitialAd.load(
					activity,
					rewardedInterstitialAdUnitId,
					adRequest,
					new RewardedInterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							rewardedInterstitialAd = null;
						}

						@Override
						public void onAdLoaded(RewardedInterstitialAd ad) {
							rewardedInterstitialAd = ad;
							if (analytics != null) {
								rewardedInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
									@Override
									public void onPaidEvent(AdValue adValue) {
										logRevenueToFirebase("ad_paid_rewardedinterstitial", adValue.getCurrencyCode(), adValue.getValueMicros() * 1.0 / 1_000_000.0);
										logRevenueToAppsFlyer("ad_paid_rewardedinterstitial", adValue.getCurrencyCode(), adValue.getValueMicros() * 1.0 / 1_000_000.0);
									}
								});
							}
						}
					}
			);
		}
	}
	
	public final void initMobileAdsOnThread() {
		// getAndSet returns the previous value, so only the first caller of either init method
		// proceeds.
		if (initStarted.getAndSet(true)) {
			return;
		}
		
		Thread thread = new Thread(() -> {
			// This path sets sdkInitDone through AdMobInitListener but preloads no ads.
			MobileAds.initialize(activity, new AdMobInitListener(this));
		});
		thread.start();
	}
	
	public void activityOnPause() {
		if (bannerAdView != null) {
			bannerAdView.pause();
		}
	}

	public void activityOnResume() {
		if (bannerAdView != null) {
			bannerAdView.resume();
		}
	}

	public void activityOnDestroy() {
		if (bannerAdView != null) {
			bannerAdView.removeAllViews();
			bannerAdView.destroy();
		}
	}

	@Override
	public void showIapAds(ExecutorTask adsCallback) {
		
	}

	@Override
	public void showVideoAds(ExecutorTask adsCallback) {
		// With no ad cached, the callback is never called; the caller only gets a load started for
		// a later attempt.
		if (rewardedAd == null) {
			loadRewardedAdsOnUIThread();
			return;
		}

		final ExecutorTask callback = adsCallback;
		activity.runOnUiThread(
				new Runnable() {

					@Override
					public void run() {
						// Checked again on the UI thread because the field may have been cleared
						// between scheduling and running.
						if (rewardedAd != null) {
							try {
								rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdShowedFullScreenContent() {

									}

									@Override
									public void onAdDismissedFullScreenContent() {
										// It must be cleared before the reload, because
										// loadRewardedAds skips the request while rewardedAd is
										// non-null.
										rewardedAd = null;
										// reload another one
										loadRewardedAds();
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										// A failed show drops the ad without reloading; the next
										// showVideoAds call starts the load.
										rewardedAd = null;
									}
								});
								OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
									@Override
									public void onUserEarnedReward(RewardItem rewardItem) {
										// Runs only when the user earns the reward, not on every
										// dismissal.
										if (callback != null) {
											callback.schedule();
										}
									}
								};
								rewardedAd.show(activity, rewardListener);
							} catch (RuntimeException e) {}
						} else {
							AppLog.debug("admob video ad not loaded to be shown");
						}

					}

				}
		);
	}

	@Override
	public void showPopupAds(ExecutorTask adsCallback) {
		if (interstitialAd == null) {
			loadInterstitialAdOnUIThread();
			return;
		}

		// Example: if the helper is built at t=0, a call at t=15 s returns here and a call at t=25
		// s goes on to show.
		if (System.currentTimeMillis() - lastPopupShownTime < 20_000) {
			// at least 20 seconds since creation or the last shown popup
			return;
		}

		final ExecutorTask callback = adsCallback;

		if (popupView != null || interstitialAd != null) {
			activity.runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							if (interstitialAd != null) {
								try {
									interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
										@Override
										public void onAdDismissedFullScreenContent() {
											interstitialAd = null;
											// reload another one
											loadInterstitialAd();
										}

										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {
											interstitialAd = null;
										}

										@Override
										public void onAdShowedFullScreenContent() {

										}
									});
									interstitialAd.show(activity);
									// Reached only when show did not throw, so a failed show does
									// not restart the 20-second gap.
									lastPopupShownTime = System.currentTimeMillis();
								} catch (RuntimeException e) {

								}
								// Called after every show attempt, whether the ad was shown or
								// not, unlike the rewarded formats, which wait for the reward.
								if (callback != null) {
									callback.schedule();
								}
							} else {
								loadInterstitialAd();
							}
						}

					}
			);
		}

	}

	
	@Override
	public void showBannerAds(
			BannerAdsRequest request
	) {
		if (secondaryBannerView != null || bannerAdView != null) {
			final BannerAdsRequest finalRequest = request;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (preferSecondaryBanner && secondaryBannerView != null) {
						secondaryBannerView.setVisibility(View.VISIBLE);
					} else if (bannerAdView != null) {
						bannerAdView.setVisibility(View.VISIBLE);
					}
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					int hor, ver;
					// The horizontal rule comes from the request's corner; any other value,
					// including the Center variants, centres horizontally.
					if (finalRequest == BannerAdsRequest.TopLeft || finalRequest == BannerAdsRequest.BottomLeft) {
						hor = RelativeLayout.ALIGN_PARENT_LEFT;
					} else if (finalRequest == BannerAdsRequest.TopRight || finalRequest == BannerAdsRequest.BottomRight) {
						hor = RelativeLayout.ALIGN_PARENT_RIGHT;
					} else {
						hor = RelativeLayout.CENTER_HORIZONTAL;
					}
					
					// Top and bottom variants pin vertically, and values outside both groups
					// centre vertically; for TopLeft the rules end up as ALIGN_PARENT_LEFT and
					// ALIGN_PARENT_TOP.
					if (finalRequest == BannerAdsRequest.TopLeft || finalRequest == BannerAdsRequest.TopCenter || finalRequest == BannerAdsRequest.TopRight) {
						ver = RelativeLayout.ALIGN_PARENT_TOP;
					} else if (finalRequest == BannerAdsRequest.BottomLeft || finalRequest == BannerAdsRequest.BottomCenter || finalRequest == BannerAdsRequest.BottomRight) {
						ver = RelativeLayout.ALIGN_PARENT_BOTTOM;
					} else {
						ver = RelativeLayout.CENTER_VERTICAL;
					}
					// These rules take effect only when the banner's parent is a RelativeLayout.
					params.addRule(hor, RelativeLayout.TRUE);
					params.addRule(ver, RelativeLayout.TRUE);
					
					if (preferSecondaryBanner && secondaryBannerView != null) {
						secondaryBannerView.setLayoutParams(params);
					} else if (bannerAdView != null) {
						bannerAdView.setLayoutParams(params);
					}
				}
			});
			
		}
	}

	public final void logRevenueToFirebase(final String topic, String currency, double usd) {
		final Bundle payload = new Bundle();
		payload.putString("currency", currency);
		// The value is in the currency passed alongside it, as converted from micros by the
		// callers.
		payload.putDouble("value", usd);
		if (analytics != null) {
			// When analytics is unset, the bundle is built but nothing is logged.
			analytics.logEvent(topic, payload);
		}
	}

	public final void logRevenueToAppsFlyer(String eventName, String currency, double usd) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", usd);
		eventValue.put("af_content_type", "ADS");
		eventValue.put("af_currency", currency);
		try {
			if (appsFlyerLib != null) {
				// Exceptions from AppsFlyer are swallowed, so revenue logging never breaks the ad
				// callback that triggered it.
				appsFlyerLib.logEvent(activity.getApplicationContext(), eventName, eventValue);
			}
		} catch (Exception e) {

		}
	}

    @Override
    public void showFBInterstitial(ExecutorTask callback) {
        
    }

	public boolean getinvalidateOptionsMenu() {
		// Set by markOptionsMenuInvalid when privacy options are required; nothing here resets it.
		return menuInvalidated;
	}

	@Override
	public void hideBannerAds() {
		// Both banners are hidden, not just the preferred one, so neither stays visible after
		// preferSecondaryBanner changes.
		if (bannerAdView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bannerAdView.setVisibility(View.GONE);
				}
			});
		}

		if (secondaryBannerView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					secondaryBannerView.setVisibility(View.GONE);
				}
			});
		}

	}

	public class SdkInitTask extends AsyncTask<String, Integer, String> {
		@Override
		public String doInBackground(String... params) {
			// Initialize the Mobile Ads SDK on a background thread.
			MobileAds.initialize(
					activity,
					new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
							sdkInitDone = true;
						}
					}
			);
			return "init admob sdk done";
		}

		@Override
		public void onPostExecute(String result) {
			// onPostExecute runs on the UI thread after doInBackground returns; these loads do not
			// wait for onInitializationComplete, so sdkInitDone may still be false when they
			// start.
			loadInterstitialAd();
			loadRewardedAds();
			loadRewardedInterstitialAd();
		}
	}

	public final void startSdkInitTask() {
		if (initStarted.getAndSet(true)) {
			return;
		}

		// An AsyncTask instance can be executed only once, so a fresh one is created for the
		// single allowed run.
		new SdkInitTask().execute();
	}

	/*=====================================| GETTERS |=====================================*/

	@Override
	public boolean isAdmobVideoReady() {
		return admobVideoReady;
	}

	public boolean isSDKIniDone() {
		return sdkInitDone;
	}

	public final String describeLoadErrorCode(int code) {
		switch (code) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				return "Internal error";
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return "Invalid request";
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return "Network Error";
			case AdRequest.ERROR_CODE_NO_FILL:
				return "No fill";
		}
		// Codes not listed above map to an empty string.
		return "";
	}

	public void setContentView(ViewGroup contentView) {
		this.contentView = contentView;
	}

	public void loadInterstitialAdOnUIThread() {
		// The check avoids posting a redundant load, since loadInterstitialAd itself does not
		// check.
		if (interstitialAd == null) {
			activity.runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							loadInterstitialAd();
						}

					}
			);
		}
	}

	public void loadRewardedAdsOnUIThread() {
		if (rewardedAd == null) {
			activity.runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							loadRewardedAds();
						}

					}
			);
		}
	}

	public void loadRewardedInterstitialAdOnUIThread() {
		if (rewardedInterstitialAd == null) {
			activity.runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							loadRewardedInterstitialAd();
						}

					}
			);
		}
	}

	public void setFirebaseAnalytics(FirebaseAnalytics analytics) {
		this.analytics = analytics;
	}

	public void setAppsFlyerLibInstance(AppsFlyerLib instance) {
		this.appsFlyerLib = instance;
	}

	@Override
	public void showRewardedInterstitialVideo(ExecutorTask adsCallback) {

		// With no ad cached, a load is posted and the callback is not run.
		if (rewardedInterstitialAd == null) {
			loadRewardedInterstitialAdOnUIThread();
			return;
		}

		final ExecutorTask callback = adsCallback;
		activity.runOnUiThread(
				new Runnable() {

					@Override
					public void run() {
						if (rewardedInterstitialAd == null) {
							return;
						}
						rewardedInterstitialAd.setFullScreenContentCallback(
								new FullScreenContentCallback() {
									@Override
									public void onAdShowedFullScreenContent() {
										// Called when ad is shown.

									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										// Called when ad fails to show.
										rewardedInterstitialAd = null;
										// Both the failure and the dismissal paths reload, whereas
										// showVideoAds reloads only after dismissal.
										loadRewardedInterstitialAd();
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										// Called when ad is dismissed.
										rewardedInterstitialAd = null;
										loadRewardedInterstitialAd();
									}
								}
						);
						rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								if (callback != null) {
									callback.schedule();
								}
							}
						});
					}

				}
		);
	}
}
