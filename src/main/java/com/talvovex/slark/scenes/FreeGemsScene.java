/*
 * Builds a popup listing ways to earn free gems, such as a timed daily claim, vote and like rows,
 * video-ad rows, cross-promotion installs and gift codes, and writes each reward into the shared
 * Game profile. create() loads drawables, puts the list built by buildRewardList into
 * listContainer, then asks the server for auto gifts and may show a popup ad. refreshList rebuilds
 * the whole list, either after an ad reward or from onFocusGained once needsRefresh is set. Server
 * calls run through tickTimer, which updateScene advances each frame. Every cell goes through a
 * chain of builders ending in createCell, which lays out the title, icon, optional badge, optional
 * amount box and button.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.RunConfig.TapjoyPointsRequest;
import com.talvovex.slark.common.RunConfig.Platform;
import com.talvovex.slark.common.RunConfig.StoreChannel;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.CrossPromotion.CrossPromotionEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.StateListener;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.AutoGiftMultipleHttp;
import com.talvovex.slark.http.model.ClaimGiftCodeResponseHttp;
import com.talvovex.slark.scenes.basic.InputDialogScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import com.talvovex.jarvis.platform.shared.JAdsHelper.BannerAdsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * A popup scene whose layout goes into the inherited table and whose images come from the
 * inherited bagReader and the cross-promotion batch in loadedResources.
 */
public class FreeGemsScene extends TablePopupScene {

	/* static state */

	private static boolean sInitialized;

	public static boolean adsEnabled;
	public static boolean showAdsFlag;

	/**
	 * Offset for the discount badge in createRewardCell: the badge shrink is 35 minus the
	 * percentage, clamped to 0..24.
	 */
	private static final float DISCOUNT_BASE = 35;

	/* fields */

	private TextureRegionDrawable tableBackground;
	/**
	 * Nine-patch behind the gem or gold amount box; its paddings are zeroed in loadDrawables.
	 */
	private NinePatchDrawable cellBackground;
	private Drawable iconDrawable;
	/**
	 * Set when a cross-promotion reward is granted, so that onFocusGained rebuilds the list once
	 * and then clears it.
	 */
	private boolean needsRefresh = false;

	/**
	 * Batch of cross-promotion icons created by getLoadProgress(true); cells built with fromBundle
	 * true read from it, and dispose releases it.
	 */
	private ResourceBag loadedResources;
	/**
	 * Executor for server callbacks and time syncs started by this scene; it only advances through
	 * updateScene.
	 */
	private final TaskExecutor tickTimer = new TaskExecutor();
	/**
	 * Holds the scrolling list so that refreshList can swap in a new list without rebuilding the
	 * rest of the table.
	 */
	private Container<Actor> listContainer;

	/**
	 * Read once when the scene is constructed; getLoadProgress and buildRewardList both go over
	 * the same entries array.
	 */
	private DynamicIndex.CrossPromotion adsRewards = Game.dynamicData.crossPromotion;

	/* constructors */

	public FreeGemsScene() {
		// Sizes the popup to 85% of the viewport width and 75% of its height.
		super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.75f, true);
	}
	
	/**
	 * Shows the Admob popup ad through one of two randomly chosen calls.
	 */
	private void maybeShowAdmobPopup() {
		// No popup for restricted sessions, for paid players, or when the campaign entry "cl010"
		// is not marked as won.
		if (GameCommonUtil.isSessionRestricted()) return;
		if (Game.profile.isPaid()) return;
		if (!Game.profile.getCampaignUserData("cl010").win) return;
		// Runs only after an ad has been shown: it records the view on the profile and logs it
		// under "admob_popup".
		ExecutorTask onComplete = new ExecutorTask(Game.core) {
			@Override
			protected void execute() {
				Game.profile.viewAdmobPopupAdsSuccessful();
				Game.sessionApi.logViewAdsSuccessful("admob_popup");
			}
		};
		Random random = new Random(System.currentTimeMillis());
		// nextInt(100) returns 0..99, so values 0..49 pick showPopupAds and 50..99 pick
		// showIapAds, an even split.
		if (random.nextInt(100) < 50) {
			Game.sessionApi.showPopupAds(onComplete);
		} else {
			Game.sessionApi.showIapAds(onComplete);
		}
	}

	/**
	 * Reads from bagReader, so the pointers listed in getResources must be loaded before create
	 * calls this.
	 */
	private void loadDrawables() {
		tableBackground = new TextureRegionDrawable(
				bagReader.get(Game.services.cashShopBorder, TextureRegion.class));

		// The 10-pixel borders stretch the middle of the region; the zeroed paddings and minimum
		// sizes below let the container's own pad(5) set the spacing.
		cellBackground = new NinePatchDrawable(
				new NinePatch(bagReader.get(Game.services.commonMissionBg, TextureRegion.class), 10, 10,
						10, 10));
		cellBackground.setLeftWidth(0);
		cellBackground.setRightWidth(0);
		cellBackground.setTopHeight(0);
		cellBackground.setBottomHeight(0);
		cellBackground.setMinHeight(0);
		cellBackground.setMinWidth(0);

		iconDrawable = new TextureRegionDrawable(
				bagReader.get(Game.services.cashShopSaveOffFlag, TextureRegion.class));
	}

	/**
	 * Rate limit shared by every video-ad row: at most videoAdsAllowViewsInRange successful views
	 * in each window of videoAdsRangeInMinutes, with the window kept on the profile.
	 */
	private boolean isVideoAdAvailable() {
		RunConfig cfg = Game.sessionApi;

		long dur = cfg.videoAdsRangeInMinutes;
		int limit = cfg.videoAdsAllowViewsInRange;
		Profile profile = Game.profile;

		// The server-time fetch runs on Game.executor, and this method does not wait for it; the
		// check below uses whatever servertimenow already holds.
		Game.executor.execute(new Runnable() {
			@Override
			public void run() {
				Game.sessionApi.servertimenow = GameServerApi.fetchServerTime();
			}
		});

		Long servTimeUtc = Game.sessionApi.servertimenow;
		// Without a known server time, ads count as unavailable and the caller shows the not-ready
		// toast.
		if (servTimeUtc == null) {
			return false;
		}
		Long servTime = DateUtils.toLocalMillis(servTimeUtc);
		long minutes = TimeUnit.MILLISECONDS
				.toMinutes(servTime - profile.videoAdsRangeStartTime);
		// Example: with a 60-minute window that started at 10:00 and a server time of 11:05, 65
		// minutes have passed, so the window restarts now with zero views and the call returns
		// true.
		if (minutes >= dur) {
			profile.videoAdsRangeStartTime = servTime;
			profile.videoAdsViewsInRange = 0;
			return true;
		}
		// Inside the window, with a limit of 5, a count of 4 allows one more view and a count of 5
		// refuses; incrementVideoViews raises the count after each success.
		if (profile.videoAdsViewsInRange < limit) {
			return true;
		}
		return false;
	}

	// Auto gifts
	// ==============================================================================================
	private void claimAutoGifts() {
		// Auto gifts are fetched only for accounts with a positive user id.
		if (Game.profile.getUserId() <= 0) {
			return;
		}

		GameServerApi.getAutoGiftMultipleV2(new HttpCallback(this.tickTimer) {

			@Override
			protected void execute() {
				// Failed calls and non-200 responses are dropped without notice.
				if (success && responseCode == 200) {
					AppLog.info("get auto gift response: ", body);
					try {
						AutoGiftMultipleHttp res = GameServerApi
								.parseJson(AutoGiftMultipleHttp.class, body);
						// Gifts are granted only when errorcode is 0; any other code is ignored.
						if (res.errorcode == 0) {
							RewardHelper.claimAutoGifts(res.list);
						}
					} catch (Exception e) {
						// Parse or grant errors are logged together with the raw body and do not
						// reach the player.
						AppLog.errorWithThrowable("error while process auto gift response", e);
						System.out.println("acmegames error: error while process auto gift response: "
								+ body);
					}
				}
			}

		}, true);
	}

	// Giftcode
	// ===============================================================================================
	private void claimGiftCode(String giftCode) {
		// A cancelled input dialog can pass null, and nothing is sent in that case.
		if (giftCode == null) {
			return;
		}
		// Locale.US makes the upper-casing independent of the device locale, so the same code
		// always maps to the same key.
		final String upperCaseCode = giftCode.toUpperCase(Locale.US);

		// Codes starting with four digits are shared codes
		int len = upperCaseCode.length();
		// Example: "1234ABC" is shared, "12A4XYZ" fails at the third character, and "123" is too
		// short; the labelled break leaves the digit loop at the first non-digit.
		boolean recyclable = (len >= 4);
		compute: {
			if (recyclable) {
				for (int i = 0; i < 4; i++) {
					if (upperCaseCode.charAt(i) < '0' || upperCaseCode.charAt(i) > '9') {
						recyclable = false;
						break compute;
					}
				}
			}
		}
		// Shared codes the player has already claimed are refused locally, before any network
		// call.
		if (recyclable && Game.profile.claimedSharedGiftCode.contains(upperCaseCode)) {
			// Repeated
			TextStrings t = Game.tModel;
			String msg = recyclable ? t.gift_code_used : t.gift_code_not_exist;
			Toast2.showToast(msg);

		} else {
			// Final copy so the anonymous callback can read the result.
			final boolean fRecyclable = recyclable;
			GameServerApi.getGiftCode(upperCaseCode, new HttpCallback(Game.core) {

				@Override
				protected void execute() {
					if (success && responseCode == 200) {
						try {
							ClaimGiftCodeResponseHttp res = GameServerApi
									.parseJson(ClaimGiftCodeResponseHttp.class, body);
							if (res.errorcode == 0) {
								// Checked again when the response arrives, because another claim
								// of the same shared code may have finished while this request was
								// pending.
								if (fRecyclable
										&& Game.profile.claimedSharedGiftCode.contains(upperCaseCode)) {
									// Repeated
									Toast2.showToast(Game.tModel.gift_code_used);
									return;
								}

								// Paid-only codes need isPaid(); paid players must also pass the
								// purchase-date check when the code has a start date.
								if (res.only_for_paid_user) {
									if (!Game.profile.isPaid()) {
										// Paid users only
										Toast2.showMessageSimple(
												Game.tModel.gift_code_for_paid_user_title,
												Game.tModel.gift_code_for_paid_user_description);
										return;

									} else {
										// Last purchase must be within the gift code's date range
										if (res.startDate != null) {
											String pt = Game.profile.lastPurchasedTime;
											// Dates are compared as strings ignoring case, so both
											// ends are inclusive and the strings must sort in time
											// order; a player with no recorded purchase is treated
											// as out of range.
											if (pt == null
													|| pt.compareToIgnoreCase(res.startDate) < 0
													|| pt.compareToIgnoreCase(res.endDate) > 0) {
												// Not in range
												TextStrings t = Game.tModel;
												String s = t.gift_code_is_out_of_date_description(
														res.startDate, res.endDate);
												Toast2.showMessageSimple("Giftcode is out of date", s);
												return;
											}
										}
									}
								}

								// Claim main reward
								CostUtils.add(res.gold, res.gem, res.ticket);
								Game.profile.receivedGemsGift += res.gem;

								// Claim additional reward
								ArrayList<CommonEntry> additionalBattleItems;
								if (res.additional_reward != null) {
									// The extra reward is granted under the tag "giftcodefreegem";
									// any battle items it yields are shown in a RewardEffectScene
									// before the summary dialog.
									Reward rw = new Reward(res.additional_reward);
									additionalBattleItems = RewardUtils.grantRewards(rw, "giftcodefreegem");
									Game.profile.receivedGemsGift += rw.gems.reveal();
									if (additionalBattleItems.size() > 0) {
										Game.sceneManager.pushScene(new RewardEffectScene(additionalBattleItems));
									}
									// The record stores main plus extra gems; for example, 50 main
									// gems and 20 extra gems are recorded as 70.
									RewardUtils.recordGiftcode(upperCaseCode,
											res.gem + rw.gems.reveal(), additionalBattleItems);

								} else {
									// Without an extra reward the code is still recorded, with an
									// empty item list.
									additionalBattleItems = new ArrayList<CommonEntry>();
									RewardUtils.recordGiftcode(upperCaseCode, res.gem,
											additionalBattleItems);
								}

								// Update state
								if (fRecyclable) {
									// Only shared codes are remembered locally; other codes are
									// left to the server to refuse.
									Game.profile.claimedSharedGiftCode.add(upperCaseCode);
								}

								// The profile is saved before the dialog opens, so the granted
								// reward and the claimed code are both stored.
								Game.profileStore.save();

								// Show reward dialog
								RewardText totalReward = res.additional_reward != null ? res.additional_reward
										: new RewardText();
								totalReward.gold += res.gold;
								totalReward.gems += res.gem;
								totalReward.tickets += res.ticket;
								Game.sceneManager.pushScene(
										new RewardDialogScene(Game.tModel.gift_code_claimed,
												Game.tModel.you_have_claimed_giftcode_contains,
												new Reward(totalReward), false));

							} else {
								// Code 16 means the code was not found; code 99 reports the client
								// token and fetches a new one, so a later attempt can use it.
								switch (res.errorcode) {
								case 16:
									Toast2.showToast(Game.tModel.gift_code_not_exist);
									break;
								case 99:
									Toast2.showToast(Game.tModel.invalid_token(Game.config.clientToken));
									GameServerApi.fetchClientToken();
									break;
								default:
									Toast2.showToast(Game.tModel.unknown_return_code(res.errorcode));
								}
							}
						} catch (Exception e) {
							// Any exception from parsing or granting ends in a generic error
							// toast, and no rollback is done.
							AppLog.errorWithThrowable("error process gift code response", e);
							Toast2.showToast(Game.tModel.error_while_process_gift_code_response);
						}

					} else {
						// Any failed call or non-200 status is reported as needing an internet
						// connection.
						Toast2.showToast(Game.tModel.require_internet_to_claim_gift_code);
					}
				}

			});

		}
	}

	// Video ads
	// ==============================================================================================

	private Actor createAdColonyRow() {
		// Gems are added only in onComplete; the click itself first passes the rate limit and then
		// asks showUnityVideoAds to show a video.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				ExecutorTask onComplete = new ExecutorTask(Game.core) {
					@Override
					protected void execute() {
						CostUtils.add(0, Game.sessionApi.gemsEachWatchAdColony.reveal());
						Game.profile.receivedGemsAds += Game.sessionApi.gemsEachWatchAdColony.reveal();
						Game.profile.viewOtherAdsNetworkSuccessful();
						Game.sessionApi.logViewAdsSuccessful("adcolony_video");
						FreeGemsScene.this.incrementVideoViews();
					}
				};
				// The || short-circuits, so no show call is made when the rate limit refuses; a
				// false return from the show call also gives the not-ready toast.
				if (!isVideoAdAvailable() || !Game.sessionApi.showUnityVideoAds(onComplete)) {
					Toast2.showToast(Game.tModel.video_not_ready);
				}
				// The click is logged whether or not a video was shown.
				AnalyticsLogger.logVideoAdsClick();
			}
		};
		// Passing the amount as savedGem with gem 0 makes createRewardCell show that amount in the
		// diamond label.
		return createSimpleCell(Game.tModel.video, Game.services.cashShopAdVideo, 0,
				Game.sessionApi.gemsEachWatchAdColony.reveal(), Game.tModel.watch, action, false);
	}

	/**
	 * Same flow as the row above, but it shows through showUnityInterstitial and logs
	 * "unity_video".
	 */
	private Actor createUnityRow() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				ExecutorTask onComplete = new ExecutorTask(Game.core) {
					@Override
					protected void execute() {
						CostUtils.add(0, Game.sessionApi.gemsEachWatchAdColony.reveal());
						Game.profile.receivedGemsAds += Game.sessionApi.gemsEachWatchAdColony.reveal();
						Game.profile.viewUnityVideoAdsSuccessful();
						Game.sessionApi.logViewAdsSuccessful("unity_video");
						FreeGemsScene.this.incrementVideoViews();
					}
				};
				if (!isVideoAdAvailable() || !Game.sessionApi.showUnityInterstitial(onComplete)) {
					Toast2.showToast(Game.tModel.video_not_ready);
				}
				AnalyticsLogger.logVideoAdsClick();
			}
		};
		return createSimpleCell(Game.tModel.video, Game.services.cashShopAdVideo, 0,
				Game.sessionApi.gemsEachWatchAdColony.reveal(), Game.tModel.watch, action, false);
	}

	private Actor createAdmobRow() {

		// Rolls a per-session reward if none is set yet: 10 + nextInt(91) gives a value from 10 to
		// 100.
		if (Game.SessionState.gemsEachVideoView.reveal() <= 0) {
			Random rand = new Random();
			Game.SessionState.gemsEachVideoView.store(10 + rand.nextInt(91));
		}

		Runnable action = new Runnable() {
			@Override
			public void run() {
				ExecutorTask onComplete = new ExecutorTask(Game.core) {
					@Override
					protected void execute() {
						CostUtils.add(0, Game.SessionState.gemsEachVideoView.reveal());
						Game.profile.receivedGemsAds += Game.SessionState.gemsEachVideoView.reveal();
						Game.profile.viewAdmobVideoAdsSuccessful();
						Game.sessionApi.logViewAdsSuccessful("admob_video");
						FreeGemsScene.this.incrementVideoViews();

						Random rand = new Random();
						// After each reward a new amount is rolled, and refreshList rebuilds the
						// cells so the row shows the amount the next video will pay.
						Game.SessionState.gemsEachVideoView.store(10 + rand.nextInt(91));
						refreshList();
					}
				};
				if (!isVideoAdAvailable() || !Game.sessionApi.showAdmobVideoAds(onComplete)) {
					Toast2.showToast(Game.tModel.video_not_ready);
				}
				AnalyticsLogger.logVideoAdsClick();
			}
		};

		return createSimpleCell(Game.tModel.video, Game.services.cashShopAdVideo, 0,
				Game.SessionState.gemsEachVideoView.reveal(), Game.tModel.watch, action, false);
	}

	// Rewards
	// ==============================================================================================

	private Table createRewardCell(String title, ResourcePointer pointer, int gem, int savedGem, int gold,
			Integer saveFactor, String buttonText, Runnable action, boolean fromBundle) {

		Container<Actor> container = null;
		if (gem > 0 || savedGem > 0) {
			container = new Container<Actor>().pad(5);
			container.setBackground(cellBackground);
			if (gem > savedGem) {
				container.setActor(Game.uiController.createDiamondLabel(gem));
			} else {
				container.setActor(Game.uiController.createDiamondLabel(savedGem));
			}

		} else if (gold > 0) {
			container = new Container<Actor>().pad(5);
			container.setBackground(cellBackground);
			container.setActor(Game.uiController.createGoldLabel(gold));
		}

		// Save % off flag
		Stack offFlag = null;
		// The discount badge appears only for a positive saveFactor; null skips it.
		if (saveFactor != null && saveFactor > 0) {
			final float baseHeight = 64;
			// Example: saveFactor 20 gives 35 - 20 = 15, saveFactor 10 gives 25 clamped to 24, and
			// saveFactor 40 gives -5 clamped to 0.
			float height = MathUtils.clamp(DISCOUNT_BASE - saveFactor, 0, baseHeight * .375f) * 1f;
			Actor saveOffLabel = Game.uiController.createNormalLabel(TextFormat.joinShared("+", saveFactor, "%"));
			// Discounts of 50% or more use red text; smaller ones use pale yellow.
			if (saveFactor >= 50) saveOffLabel.setColor(UiSkinFactory.COLOR_RED);
			else saveOffLabel.setColor(UiSkinFactory.COLOR_PALE_YELLOW);
			offFlag = new Stack();
			// The flag image is 64 minus the shrink tall, so saveFactor 20 gives 49 pixels, and
			// the label sits at padTop -12 - 7.5 = -19.5.
			offFlag.add(new Container<Image>(new Image(iconDrawable)).top().padTop(-25f).width(80f)
					.height(baseHeight - height));
			offFlag.add(new Container<Actor>(saveOffLabel).top().padTop(-12 - height / 2f));
		}

		return createButtonCell(title, pointer, offFlag, container, buttonText, action, fromBundle);
	}

	/**
	 * Fixes gold at 0, so only gem amounts can show.
	 */
	private Table createRewardCellNoBadge(String title, ResourcePointer pointer, int gem, int savedGem,
			Integer saveFactor, String buttonText, Runnable action, boolean fromBundle) {
		return createRewardCell(title, pointer, gem, savedGem, 0, saveFactor, buttonText, action,
				fromBundle);
	}

	/**
	 * Passes a null saveFactor, so no discount badge is drawn.
	 */
	private Table createSimpleCell(String title, ResourcePointer pointer, int gem, int savedGem,
			String buttonText, Runnable action, boolean fromBundle) {
		return createRewardCellNoBadge(title, pointer, gem, savedGem, null, buttonText, action,
				fromBundle);
	}

	/**
	 * fromBundle picks where the icon comes from: the cross-promotion batch in loadedResources, or
	 * the scene resources through bagReader.
	 */
	private Table createCell(String title, ResourcePointer pathPointer, Actor badge, Actor content,
			Actor button, boolean fromBundle) {
		Label lbTitle = Game.uiController.createNormalLabel(title);
		Actor iconContainer;
		Image icon = null;
		if (fromBundle) {
			icon = new Image(loadedResources.getResourceTyped(pathPointer, TextureRegion.class));
			iconContainer = icon;

		} else {
			try {
				icon = new Image(bagReader.get(pathPointer, TextureRegion.class));
				iconContainer = icon;
			} catch (NullPointerException ex) {
				iconContainer = null;
				System.out.println("acmegames FreeGem.createCol ============================== " + ex.toString());
				System.exit(0);
			}
		}
		// Scaling.none keeps the icon at its own size, anchored to the bottom centre of its 130 by
		// 150 slot.
		icon.setAlign(Align.center | Align.bottom);
		icon.setScaling(Scaling.none);

		// A badge is stacked over the icon so that it draws on top.
		if (badge != null) {
			Stack icons = new Stack();
			icons.add(iconContainer);
			icons.add(badge);
			iconContainer = icons;
		}

		// Create UI
		Table c = Game.uiController.createTable().top();
		c.setBackground(tableBackground);
		c.add(lbTitle).padTop(23);
		c.row();
		c.add(iconContainer).spaceTop(30).bottom().height(150).width(130);
		c.row().spaceTop(45);
		if (content != null) {
			c.add(content).expandX().fill(.85f, 0).height(50);
			c.row().spaceTop(5);
			c.add(button).expand().fill(.85f, 1).padBottom(5);
		} else {
			c.add(button).expand().fill(.85f, .8f).padBottom(5);
		}
		return c;
	}

	/**
	 * The button runs the action on ChangeEvent; a null action leaves the button with no effect.
	 */
	private Table createButtonCell(String title, ResourcePointer path, Actor saveOff, Actor center,
			String text, final Runnable action, boolean fromBundle) {
		final TextButton btn = Game.uiController.createTextButton(text);
		btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (action != null) action.run();
			}
		});
		// Registers the button with the scene navigator so that focus movement can reach it.
		navigator.addFocusable(btn);
		return createCell(title, path, saveOff, center, btn, fromBundle);
	}

	private Table createButtonCellNoIcon(String title, ResourcePointer path, Actor center,
			String text, final Runnable action, boolean fromBundle) {
		return createButtonCell(title, path, null, center, text, action, fromBundle);
	}

	/**
	 * Returns null when the current platform has no store link, and buildRewardList skips null
	 * rows.
	 */
	private Actor createCrossPromoRow(final CrossPromotionEntry entry) {
		final Runnable action = new Runnable() {
			@Override
			public void run() {
				// Gems are granted once per promotion id, and the store link opens on every click.
				// needsRefresh makes onFocusGained rebuild the list, so the cell drops its gem amount
				// when the player returns.
				if (!Game.profile.crossPromoIdClaimed.contains(entry.lid)) {
					needsRefresh = true;
					CostUtils.add(0, entry.gemsReward.reveal());
					Game.profile.crossPromoIdClaimed.add(entry.lid);
					Game.profileStore.save();
				}
				// iOS opens iosUrl; every other platform opens androidUrl.
				if (Game.sessionApi.platform == Platform.iOS) {
					Game.sessionApi.gotoUrl(entry.iosUrl);
				} else {
					Game.sessionApi.gotoUrl(entry.androidUrl);
				}
			}
		};

		// Not supported platform
		if (Game.sessionApi.platform == Platform.iOS && entry.iosUrl == null) return null;
		if (Game.sessionApi.platform == Platform.Android && entry.androidUrl == null) return null;

		// A claimed promotion gets a cell with no amount box; an unclaimed one shows gemsReward
		// through the savedGem slot.
		if (Game.profile.crossPromoIdClaimed.contains(entry.lid)) {
			return createButtonCellNoIcon(entry.name, entry.icon, null, Game.tModel.install, action,
					true);
		} else {
			return createSimpleCell(entry.name, entry.icon, 0, entry.gemsReward.reveal(),
					Game.tModel.install, action, true);
		}
	}

	/**
	 * Daily claims step through everydayGemsEachClaim by the profile's claim index for the day,
	 * with everydayGemsWaitDuration seconds required between claims; the array must have at least
	 * one element.
	 */
	private Actor createEverydayGemsRow() {
		final SimpleSecureInt[] claimRewards = Game.sessionApi.everydayGemsEachClaim;
		final int claimInterval = Game.sessionApi.everydayGemsWaitDuration;

		// Create gem amount label
		int numberOfAmount = claimRewards[0].reveal();
		final LabelledTable numberImage = Game.uiController.createDiamondLabel(numberOfAmount);

		Container<Actor> container = new Container<Actor>().pad(5);
		container.setBackground(cellBackground);
		container.setActor(numberImage);

		// Create claim button
		final TimerLabel lbTimer = new TimerLabel(Game.tModel.in_space);
		lbTimer.setAlignment(Align.center);
		lbTimer.setFixedSize(true);
		final TextButton btnClaim = Game.uiController.createTextButton(null);

		// The timer and the button share one slot; hiding the button shows the countdown behind
		// it.
		final Stack viewCenter = new Stack();
		viewCenter.add(lbTimer);
		viewCenter.add(btnClaim);

		// Redraws the row from a server time, and is used both by syncs and right after a claim.
		final TimeListener timeListener = new TimeListener() {

			@Override
			public void onTick(long servUtcMillis) {
				Profile next = Game.profile;
				Long servTime = DateUtils.toLocalMillis(servUtcMillis);

				// Reset state on a new day
				if (!DateUtils.isSameDay(servTime, next.everydayGemsLastClaimTime)) {
					next.everydayGemsTodayClaimIndex.store(0);
					next.everydayGemsLastClaimTime = 0;
					next.everydayGemsClaimed.store(0);
				}

				if (next.everydayGemsTodayClaimIndex.reveal() < claimRewards.length) {
					long deltaSecond = TimeUnit.MILLISECONDS.toSeconds(servTime
							- next.everydayGemsLastClaimTime);

					// Example: with an interval of 3600 and a last claim 1200 seconds ago, the
					// button is hidden and the timer counts down the remaining 2400 seconds.
					if (deltaSecond < claimInterval) {
						// Count down time remained
						btnClaim.setVisible(false);
						lbTimer.reset(claimInterval - deltaSecond);

					} else {
						// Ready to claim
						btnClaim.setVisible(true);
						btnClaim.setDisabled(false);
						btnClaim.setText(Game.tModel.claim);
					}

					// Update number of gems will be get
					int nextIndex = Math.max(0, next.everydayGemsTodayClaimIndex.reveal());
					numberImage.setText(TextFormat.joinShared(claimRewards[nextIndex].reveal()));

				} else {
					// Over claim, wait tomorrow
					btnClaim.setText(Game.tModel.tomorrow);

					// Update number of gems will be get
					numberImage.setText(TextFormat.joinShared(claimRewards[0].reveal()));
				}
			}

			@Override
			public void onFinish() {
				btnClaim.setVisible(true);
				btnClaim.setDisabled(true);
			}
		};
		// When the countdown ends the button is enabled without a new sync; the claim itself still
		// fetches fresh server time.
		lbTimer.setFinishListener(new Runnable() {
			@Override
			public void run() {
				btnClaim.setText(Game.tModel.claim);
				btnClaim.setVisible(true);
				btnClaim.setDisabled(false);
			}
		});

		btnClaim.addListener(new ChangeListener() {

			@Override
			public void changed(final ChangeEvent event, Actor actor) {
				// Disabled right away so that repeated taps cannot start a second claim while the
				// sync is pending.
				btnClaim.setDisabled(true);

				// The claim waits for a fresh server time, so the stored last claim time comes
				// from the server and not from the device clock.
				GameServerApi.syncServerTime(tickTimer, new TimeListener() {

					@Override
					public void onTick(long servUtcMillis) {
						Profile profile = Game.profile;
						Long servTime = DateUtils.toLocalMillis(servUtcMillis);
						int nextIndex = Math.max(0, profile.everydayGemsTodayClaimIndex.reveal());

						// The index is checked again, because the displayed state can be stale by
						// the time the server answers.
						if (nextIndex < claimRewards.length) {
							// Claim gems
							int gem = claimRewards[nextIndex].reveal();
							CostUtils.add(0, gem);

							// Update everyday gems statistic
							profile.everydayGemsTodayClaimIndex.add(1);
							profile.everydayGemsLastClaimTime = servTime;
							profile.everydayGemsClaimed.add(gem);
							profile.receivedGemsEveryday += gem;
							AnalyticsLogger.logEverydayGemsClaim(gem);

						} else {
							AppLog.warning("Over claim");
						}

						// Redraws with the same time, so the delta is 0 and the timer shows the
						// full interval, or "tomorrow" if that was the last claim.
						timeListener.onTick(servUtcMillis);
					}

					@Override
					public void onFinish() {
						// On failure the player is told, and a plain display sync is started so
						// the row recovers without claiming.
						Toast2.showToast(Game.tModel.can_not_connect_to_server);
						GameServerApi.syncServerTime(tickTimer, timeListener);
					}

				});
			}

		});
		navigator.addFocusable(btnClaim);

		// Init state
		btnClaim.setText(Game.tModel.please_wait_dot);
		btnClaim.setDisabled(true);

		// Wait for first update
		GameServerApi.syncServerTime(tickTimer, timeListener);

		// Uses the first gem-pack frame as the icon.
		return createCell(Game.tModel.everyday_gems, Game.services.cashShopGemsPackFrames[0], null,
				container, viewCenter, false);
	}

	// Rows
	// ==============================================================================================

	private Actor buildRewardList() {
		List<Actor> rows = new ArrayList<Actor>();
		Actor row;

		// Everyday gems
		if (Game.sessionApi.everydayGemsEachClaim != null) {
			row = createEverydayGemsRow();
			if (row != null) rows.add(row);
		}

		if (Game.sessionApi.hasVote && !GameCommonUtil.isSessionRestricted()
				&& !Game.profile.voted) {
			row = createVoteRow();
			if (row != null) rows.add(row);
		}

		if (Game.sessionApi.hasLikeFb && !GameCommonUtil.isSessionRestricted()
				&& !Game.profile.likedFacebook) {
			row = createLikeFacebookRow();
			if (row != null) rows.add(row);
		}

		if (Game.sessionApi.hasAdColony && !GameCommonUtil.isSessionRestricted()
				&& Game.sessionApi.store != StoreChannel.BazaarCafe) {
			row = createAdColonyRow();
			if (row != null) rows.add(row);
		}

		// Admob video ads
		if (Game.sessionApi.hasUnity && !GameCommonUtil.isSessionRestricted()
				&& Game.sessionApi.store != StoreChannel.BazaarCafe) {
			row = createAdmobRow();
			if (row != null) rows.add(row);
		}
 
		if (Game.sessionApi.hasTapjoy && !GameCommonUtil.isSessionRestricted()
				&& Game.sessionApi.store != StoreChannel.BazaarCafe) {
			row = createTapjoyRow();
			if (row != null) rows.add(row);
		}

		// Add cross promotion row
		if (Game.sessionApi.store != StoreChannel.BazaarCafe) {
			// One row per cross-promotion entry; entries with no link for this platform return
			// null and are skipped.
			for (int i = 0; i < adsRewards.entries.length; i++) {
				row = createCrossPromoRow(adsRewards.entries[i]);
				if (row != null) rows.add(row);
			}
		}

		// Giftcode
		if (Game.sessionApi.hasGiftCode && Game.profile.getUserId() > 0) {
			row = createGiftCodeRow();
			if (row != null) rows.add(row);
		}
		
		// Share facebook
		if (Game.sessionApi.hasShareFb && !GameCommonUtil.isSessionRestricted()
				&& !Game.profile.sharedFacebook) {
			row = createShareFacebookRow();
			if (row != null) rows.add(row);
		}

		// Build UI
		Table grid = Game.uiController.createTable().left().pad(0, 10, 0, 10);
		for (int i = 0, n = rows.size(); i < n; i++) {
			row = rows.get(i);
			grid.add(row).top().expandY().spaceLeft(10);
		}
		return Game.uiController.createFadeScrollPane(true, grid);
	}

	// Giftcode
	// =============================================================================================

	private Actor createGiftCodeRow() {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				Game.sceneManager.pushResultScene(
						new InputDialogScene(Game.tModel.gift_code, Game.tModel.enter_gift_code,
								Game.tModel.claim, true),
						new Listener2<String>() {
							@Override
							public void accept(Object source, final String enteredCode) {

								final StateListener stateListener = new StateListener() {
									@Override
									public void onStateChanged(boolean mustUpdate,
											boolean scoreFileFound) {
										// A required update blocks the claim; otherwise onStart
										// runs the claim.
										if (mustUpdate) {
											Toast2.showToast(
													Game.tModel.need_update_game_application_to_continue);
										} else {
											onStart();
										}
									}

									@Override
									public void onStart() {
										// The user id is checked again, since the account may
										// change while the dialog is open.
										if (Game.profile.getUserId() > 0) {
											claimGiftCode(enteredCode);

										} else {
											TextStrings t = Game.tModel;
											Toast2.showMessageSimple(t.giftcode_alert_title,
													t.require_account_msg);
										}
									}

									@Override
									public void onProgress(int responseCode) {
										// With autoSaveEnabled the failure shows a dialog that
										// includes the response code; otherwise a short toast is
										// shown.
										if (GameConfig.autoSaveEnabled) {
											Toast2.showMessageSimple(
													Game.tModel.can_not_connect_to_server,
													Game.tModel.cant_connect_to_server
															+ " ResponseCode: " + responseCode);
										} else {
											Toast2.showToast(Game.tModel.can_not_connect_to_server);
										}
									}
								};

								GameServerApi.checkGameVersion("claim_giftcode", tickTimer,
										stateListener);
							}
						});
			}
		};

		return createButtonCellNoIcon(Game.tModel.gift_code, Game.services.cashShopGiftCode, null,
				Game.tModel.enter, action, false);
	}

	// Free gem rewards
	// ==============================================================================================

	private Actor createLikeFacebookRow() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				GameCommonUtil.showLikeFacebookReward();
			}
		};

		// Shows no gem amount once liked, although buildRewardList already leaves out this row for
		// players who have liked.
		int gem = Game.profile.likedFacebook ? 0 : Game.sessionApi.gemsLikeFacebook.reveal();
		return createSimpleCell(Game.tModel.facebook, Game.services.cashShopLike, 0, gem,
				Game.tModel.like, action, false);
	}

	private Actor createShareFacebookRow() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
			}
		};

		// Shows no gem amount once shared.
		int gem = Game.profile.sharedFacebook ? 0 : Game.sessionApi.gemsShareFacebook.reveal();
		return createSimpleCell(Game.tModel.facebook, Game.services.cashShopFb, 0, gem,
				Game.tModel.share, action, false);
	}
 
	/**
	 * Opens the offer wall, whose task shows a failure toast, and starts a points request to
	 * collect any earned reward.
	 */
	private Actor createOfferWallRow() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				Game.sessionApi.showTapjoyOfferWall(new ExecutorTask(Game.core) {
					@Override
					protected void execute() {
						Toast2.showToast(Game.tModel.fail_to_show_tapjoy_offer_wall);
					}
				});
				FreeGemsScene.this.requestTapjoyReward();
			}
		};
		return createButtonCellNoIcon(Game.tModel.offer_wall, Game.services.cashShopTapjoy, null,
				Game.tModel.check, action, false);
	}

	private Actor createTapjoyRow() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// showTapjoyVideoAds answers at once, so the view is counted when the ad starts;
				// gems arrive later through requestTapjoyReward.
				boolean ready = (isVideoAdAvailable() && Game.sessionApi.showTapjoyVideoAds());
				if (ready) {
					Game.profile.viewOtherAdsNetworkSuccessful();
					Game.sessionApi.logViewAdsSuccessful("tapjoy_video");
					FreeGemsScene.this.incrementVideoViews();
					FreeGemsScene.this.requestTapjoyReward();

				} else {
					Toast2.showToast(Game.tModel.video_not_ready);
				}
				AnalyticsLogger.logVideoAdsClick();
			}
		};
		return createButtonCellNoIcon(Game.tModel.video, Game.services.cashShopAdVideo, null,
				Game.tModel.watch, action, false);
	}

	private Actor createVoteRow() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				GameCommonUtil.showVoteReward();
			}
		};

		// Shows no gems if the player has already voted or if the vote reward is not set to gems.
		int gem = (Game.profile.voted || !Game.sessionApi.isVoteRewardGems) ? 0
				: Game.sessionApi.gemsVote.reveal();
		return createSimpleCell(Game.tModel.talvovex, Game.services.cashShopVote, 0, gem,
				Game.tModel.vote, action, false);
	}

	/**
	 * Replaces the whole list, so every row is rebuilt from the current profile and session state.
	 */
	private void refreshList() {
		listContainer.setActor(buildRewardList());
	}

	// Tapjoy
	// ==============================================================================================

	private void requestTapjoyReward() {

		// Asks for the points balance through spendTapjoyPoints; only a positive amount adds gems,
		// updates statistics and shows a toast.
		final ExecutorTask requestReward = new ExecutorTask(Game.core, 3) {
			@Override
			protected void execute() {
				TapjoyPointsRequest callback = new TapjoyPointsRequest(Game.core) {
					@Override
					protected void execute() {
						if (amount > 0) {
							CostUtils.add(0, amount);
							Game.profile.receivedGemsAds += amount;
							Game.profile.viewOtherAdsNetworkSuccessful();
							Toast2.showFormattedToast(Game.tModel.receive_gems_from_tapjoy_btmp(amount));
						}
					}
				};

				Game.sessionApi.spendTapjoyPoints(callback);
			}
		};
		requestReward.schedule();
	}

	// Helpers
	// ==============================================================================================

	private void incrementVideoViews() {
		Game.profile.videoAdsViewsInRange += 1;
	}

	// Life cycle
	// ==============================================================================================

	@Override
	public float getLoadProgress(boolean paid) {
		if (paid) {
			PointerGroup pg = new PointerGroup();
			for (int i = 0; i < adsRewards.entries.length; i++) {
				pg.addPointer(adsRewards.entries[i].icon);
			}
			loadedResources = Game.sharedResources.batchOf(pg);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag res = super.getResources();
		PointerGroup own = new PointerGroup();

		own.addPointers(Game.services.cashShopGemsPackFrames);
		own.addPointers(new ResourcePointer[] { Game.services.cashShopTitle, Game.services.cashShopBorder,
				Game.services.commonMissionBg });
		own.addPointers(new ResourcePointer[] { Game.services.cashShopGiftCode, Game.services.cashShopFb,
				Game.services.cashShopLike, Game.services.cashShopVote, Game.services.cashShopAdVideo,
				Game.services.cashShopTapjoy, Game.services.cashShopSaveOffFlag });

		// Cross promotion icons pre-loaded in getLoadProgress method when
		// reload resources

		res = Game.resources.addGroupToBatch(res, own);
		return res;
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		this.tickTimer.update(delta);
	}

	@Override
	public void create() {
		super.create();

		// Moves the popup table 25 pixels down.
		table.moveBy(0, -25);

		// Must run before buildRewardList, since the cells use the drawables it creates.
		loadDrawables();
		this.table.add(Game.uiController.createNormalLabel(Game.tModel.free_gems));

		this.table.row().spaceTop(15);
		this.listContainer = new Container<Actor>(buildRewardList()).fill();
		this.table.add(this.listContainer);

		// Both of these run after the list exists, so an auto-gift grant or a popup ad happens
		// with the popup already built.
		claimAutoGifts();

		maybeShowAdmobPopup();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the cross-promotion batch from getLoadProgress along with the parent's
		// resources.
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.setRowState(false, true, null);

		// Rebuilds once after a cross-promotion reward, so that cell loses its gem amount when the
		// player comes back from the store link.
		if (this.needsRefresh) {
			refreshList();
			this.needsRefresh = false;
		}

		Game.sessionApi.showBannerAds(BannerAdsRequest.BottomRight);

		AnalyticsLogger.logScreen("FREE_GEMS_SCENE");
	}

}
