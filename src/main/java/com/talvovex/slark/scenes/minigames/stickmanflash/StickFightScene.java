/*
 * Runs the stick-fight minigame's pre-game screen: a leaderboard panel with a current-rank tab and
 * a last-week tab, a hero carousel with buy and upgrade controls, and buttons to start a match or
 * leave. create copies profile values into SecureInt fields, loads the fonts, builds the UI, pads
 * the per-hero profile list and then fills the hero panel. Building the UI also sends both
 * leaderboard requests, and it needs loadedResources, which only getLoadProgress(true) assigns.
 * HTTP and payment callbacks are queued on taskGroup, which updateScene pumps every frame.
 * Purchases and upgrades change the SecureInt copies and write the same values back to
 * Game.profile.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.stickmanflash.board.RankingRewardPopup;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightHeroSpine;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightWeeklyReward;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.scenes.minigames.tool.SkeletonActor;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.RewardDialogScene;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.RewardUtils;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import j.PaymentPlatform.PaymentCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * stage, batch and bagReader are inherited from NavigatingScene; dispose releases the fonts, the
 * registered UI textures and the sound this scene creates.
 */
public class StickFightScene extends NavigatingScene {

	private Image buyIcon;
	/**
	 * Set only through setRankedMode; it picks the menu scene in handleBack and decides whether
	 * the match scene gets setUseAltExit.
	 */
	private boolean rankedMode = false;
	private HeroRoster heroRoster;
	private Label heroNameLabel;
	private Label hpLabel;
	private Label attackLabel;
	private Label passiveSkill1Label;
	private Label passiveSkill2Label;
	private Label passiveSkill3Label;
	private BitmapFont defaultFont;
	private Label.LabelStyle heroNameStyle;
	private Label.LabelStyle bodyStyle;
	private Label.LabelStyle dimStyle;
	private Label.LabelStyle headerStyle;
	private Label.LabelStyle buttonTextStyle;
	private Label.LabelStyle scoreStyle;

	private Label rubyLabel;
	private Table heroPanel;
	/**
	 * Position in animationNames for taps on heroActor; refreshHeroInfo resets it to 0 whenever
	 * the hero panel is recomputed.
	 */
	private int animationIndex;
	/**
	 * Ten labels each, built once by ensureLeaderboardRows and rewritten by fillBoard for
	 * whichever board is on screen.
	 */
	private Label[] rankNameLabels;
	private Label[] rankScoreLabels;
	/**
	 * Both boards are created in buildUi with loading set, and only the HTTP callbacks in
	 * requestLeaderboards change them.
	 */
	private LeaderboardData rankBoard;
	private LeaderboardData historyBoard;
	/**
	 * Guards ensureLeaderboardRows so the ten rows are added to leaderboardRows only once.
	 */
	private boolean rowsCreated;
	/**
	 * Working copy of Game.profile.sfShard1, shown as "RUBY" and spent by buyHero for ruby heroes
	 * and by upgradeHero; saveShardCount copies it back to the profile.
	 */
	private SecureInt shardCount;
	/**
	 * Copied from sfScore1 in create and read once, when buildUi builds the hi-score label.
	 */
	private SecureInt hiScore;
	// Two entries per hero: unlocked flag at index * 2, upgrade level at index * 2 + 1
	private SecureInt[] heroInfo;
	/**
	 * Taken from bagReader under Game.services.levelupFrontEffect; playPurchaseEffect obtains one
	 * effect from it for each purchase or upgrade.
	 */
	private ParticleEffectPool particlePool;
	/**
	 * Replaced in create by the viewport's own camera, so moving this camera moves the viewport's
	 * view.
	 */
	private OrthographicCamera camera;
	private Viewport viewport;
	/**
	 * Holds a single tiled layer, built in create and drawn by render under the stage.
	 */
	private ScrollingLayer[] backgroundLayers;
	private Table leaderboardTable;
	private Table leaderboardRows;
	private Label statusLabel;
	private ResourceBag loadedResources;
	/**
	 * Created in requestLeaderboards; the leaderboard and payment callbacks are bound to it and
	 * only run when updateScene calls update.
	 */
	private TaskExecutor taskGroup;
	/**
	 * Holds the buy/upgrade stack and the hero actor; playPurchaseEffect adds its particle actors
	 * here as well.
	 */
	private Table effectTable;
	private SkeletonActor heroActor;
	/**
	 * Index into the hero roster, starting from sfCurrentCharacter; nextHero and previousHero keep
	 * it in the range 0 to count - 1.
	 */
	private SecureInt selectedHero;
	private Sound successSound;
	private Button upgradeButton;
	private Image shardImage;
	/**
	 * Cell holding shardImage inside upgradeButton; refreshHeroInfo sets its size to 35 to show
	 * the icon or to 0 to hide it at max level.
	 */
	private Cell upgradeCell;
	private Label upgradeLabel;
	private Button buyButton;
	private Label buyLabel;
	/**
	 * Cell holding buyIcon inside buyButton; sized 0 for cash heroes, which have no shard icon,
	 * and 35 for ruby heroes.
	 */
	private Cell buyCell;
	private String[] animationNames = new String[] { 
			"idle", "attack_dam", "dash", "dash_attack" };
	/**
	 * Maps an IAP id to the price text shown on the buy button; filled by loadIapPrices, and
	 * refreshHeroInfo builds its own "$" text for ids missing here.
	 */
	private HashMap<String, String> iapPriceTexts = new HashMap<String, String>();
	/**
	 * Each texture created through loadUiTexture is added here so that dispose can free it.
	 */
	private ArrayList<Texture> uiTextures = new ArrayList<Texture>();
	/**
	 * Read in the field initializer, so Game.dynamicData must already be loaded when the scene is
	 * constructed; applyHistoryBoard indexes RankingRewards by row position and getLoadProgress
	 * walks all of it.
	 */
	private StickFightWeeklyReward weeklyReward = Game.dynamicData.stickFightIndex.stickFightWeeklyReward;

	/**
	 * Stores last week's top ten, then grants the player's season reward if the player is in it
	 * and the week is unclaimed. For example, if the player's id matches list[2],
	 * RankingRewards[2] is granted with a "Rank: 3" dialog. The week_id is recorded and the
	 * profile saved, so a later load does not grant it again. Unlike the rank callback, nothing
	 * calls fillBoard here: history only appears when its tab is pressed.
	 */
	private void applyHistoryBoard(MinigamesLeaderboardHttp.LeaderboardUser[] list) {
		historyBoard.loaded = true;
		historyBoard.loading = false;
		historyBoard.names.clear();
		historyBoard.scores.clear();
		// Capped at ten because only ten label rows exist: 25 entries give 10 rows, 3 entries give
		// 3.
		int limit = list.length < 10 ? list.length : 10;
		for (int i = 0; i < limit; i++) {
			// Each placeholder is replaced right away, so names and scores stay the same length
			// and aligned by index.
			historyBoard.names.add("");
			historyBoard.scores.add("");
			String n = MinigameTracker.normalizeName(list[i].user_name);
			n = MinigameTracker.normalizeName(n);
			historyBoard.names.set(i, n);
			historyBoard.scores.set(i, "" + list[i].score);
		}
		// An empty list returns here, and the claim check uses only list[0].week_id, so the whole
		// list is treated as one week.
		if (list.length <= 0 || Game.profile.sfClaimedWeekRewardID.contains(list[0].week_id)) {
			return;
		}
		for (int i = 0; i < limit; i++) {
			// Rows or profiles with a non-positive id are skipped, so an unset profile id of 0
			// never matches a row whose id is 0.
			if (list[i].user_id <= 0 || Game.profile.getUserId() <= 0) {
				continue;
			}
			if (list[i].user_id != Game.profile.getUserId()) {
				continue;
			}
			// RankingRewards needs an entry for every row position that can match, up to index 9.
			Reward reward = this.weeklyReward.RankingRewards[i];
			Game.sceneManager.pushScene(new RewardDialogScene("Season Reward", TextFormat.join("Rank: ", i + 1), reward, true));
			Game.hudView.leftPanel.showDefault();
			RewardUtils.grantRewards(reward, "stickfight");
			// The claim is recorded before the save, so both the grant and the claimed week are
			// written together; break limits the grant to the first matching row.
			Game.profile.sfClaimedWeekRewardID.add(list[i].week_id);
			Game.profileStore.save();
			break;
		}
	}

	/**
	 * Recomputes the buy/upgrade controls and the passive-skill styles for selectedHero from
	 * heroInfo. A locked hero (flag <= 0) shows buyButton with text that depends on buyType. An
	 * unlocked hero shows upgradeButton with the cost for its current level, and each level
	 * brightens one more passive. At level 3 or above the button reads "MAX UPGRADED" and is
	 * disabled.
	 */
	private void refreshHeroInfo() {
		animationIndex = 0;
		buyLabel.setText("");
		upgradeLabel.setText("");
		upgradeButton.setDisabled(false);
		passiveSkill1Label.setText(heroRoster.getPassive1(selectedHero.reveal()));
		passiveSkill2Label.setText(heroRoster.getPassive2(selectedHero.reveal()));
		passiveSkill3Label.setText(heroRoster.getPassive3(selectedHero.reveal()));
		// All three passives start dim; the upgrade branches below switch one more of them to
		// bodyStyle per level reached.
		passiveSkill1Label.setStyle(dimStyle);
		passiveSkill2Label.setStyle(dimStyle);
		passiveSkill3Label.setStyle(dimStyle);
		upgradeCell.size(35f);
		// The even slot is the unlock flag; any value of 0 or below counts as locked.
		if (heroInfo[(selectedHero.reveal() * 2)].reveal() <= 0) {
			buyButton.setVisible(true);
			upgradeButton.setVisible(false);
			if (Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].buyType.equals("cash")) {
				StickFightHeroSpine.AssetData nData = Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()];
				// Cash heroes are bought with money, so the shard icon cell is collapsed to zero
				// size.
				buyCell.size(0f);
				// Uses the store's localized text when loadIapPrices found one; otherwise it joins
				// "$" with the configured float, so a price of 4.99 reads "BUY WITH $4.99".
				if (iapPriceTexts.containsKey(nData.iapLid)) {
					String priceTxt = iapPriceTexts.get(nData.iapLid);
					buyLabel.setText(TextFormat.join("BUY WITH ", priceTxt));
				} else {
					buyLabel.setText(TextFormat.join("BUY WITH ", "$", Float.toString(nData.price.reveal())));
				}
			} else if (Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].buyType.equals("ruby")) {
				buyCell.size(35f);
				// The ruby price is cast to int, so 150.0 becomes "BUY WITH 150 "; the trailing
				// space separates the text from the shard icon beside it.
				buyLabel.setText("BUY WITH " + (int) Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].price.reveal() + " ");
			}
		} else {
			buyButton.setVisible(false);
			upgradeButton.setVisible(true);
			// The odd slot is the upgrade level; levels 0 to 2 show upgradeCost[level], so
			// upgradeCost needs at least three entries.
			if (heroInfo[(selectedHero.reveal() * 2 + 1)].reveal() == 0) {
				upgradeLabel.setText("UPGRADE WITH " + Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].upgradeCost[0].reveal() + " ");
			} else if (heroInfo[(selectedHero.reveal() * 2 + 1)].reveal() == 1) {
				upgradeLabel.setText("UPGRADE WITH " + Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].upgradeCost[1].reveal() + " ");
				passiveSkill1Label.setStyle(bodyStyle);
			} else if (heroInfo[(selectedHero.reveal() * 2 + 1)].reveal() == 2) {
				upgradeLabel.setText("UPGRADE WITH " + Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].upgradeCost[2].reveal() + " ");
				passiveSkill3Label.setText(heroRoster.getPassive3(selectedHero.reveal()));
				passiveSkill1Label.setStyle(bodyStyle);
				passiveSkill2Label.setStyle(bodyStyle);
			} else {
				upgradeLabel.setText("MAX UPGRADED");
				upgradeButton.setDisabled(true);
				upgradeCell.size(0f);
				passiveSkill1Label.setStyle(bodyStyle);
				passiveSkill2Label.setStyle(bodyStyle);
				passiveSkill3Label.setStyle(bodyStyle);
			}
			// Only unlocked heroes are stored as the current character, so browsing past a locked
			// hero leaves the last unlocked one selected for the start button.
			Game.profile.sfCurrentCharacter = selectedHero.reveal();
		}
	}

	/**
	 * Steps forward and wraps with modulo: with 4 heroes, index 3 becomes 4 % 4 = 0. It then
	 * builds a fresh skeleton and refreshes every label.
	 */
	private void nextHero() {
		selectedHero.add(1);
		selectedHero.store(selectedHero.reveal() % heroRoster.getHeroCount());
		heroActor.setSkeleton(createHeroSkeleton(selectedHero.reveal()));
		refreshHeroLabels();
	}

	/**
	 * Java's % keeps the sign, so stepping back from 0 gives -1 % count = -1, which the check
	 * below turns into count - 1.
	 */
	private void previousHero() {
		selectedHero.subtract(1);
		selectedHero.store(selectedHero.reveal() % heroRoster.getHeroCount());
		if (selectedHero.reveal() < 0) {
			selectedHero.store(heroRoster.getHeroCount() - 1);
		}
		heroActor.setSkeleton(createHeroSkeleton(selectedHero.reveal()));
		refreshHeroLabels();
	}

	/**
	 * Changes only the in-memory profile list; writing it to storage is left to
	 * Game.profileStore.save.
	 */
	private void saveHeroInfo(int index, int value) {
		Game.profile.sfHeroInfo.set(index, value);
	}

	/**
	 * Copies the working shard count into the profile field; like saveHeroInfo it does not save
	 * the profile store.
	 */
	private void saveShardCount() {
		Game.profile.sfShard1.store(shardCount.reveal());
	}

	/**
	 * Spends shards to raise the selected hero's level by one. The hero must be unlocked, and
	 * levels 0 to 2 take their cost from upgradeCost[level]. For example, at level 1 with cost 200
	 * and 250 shards, 50 shards remain and the level becomes 2. Shards are deducted and copied
	 * before the level changes, then the profile is saved and the panel refreshed.
	 */
	private void upgradeHero() {
		SecureInt upgradeCost = new SecureInt(0);
		if (heroInfo[(selectedHero.reveal() * 2)].reveal() == 0) {
			Toast2.showToast("HERO IS NOT UNLOCKED");
			return;
		}
		if (heroInfo[(selectedHero.reveal() * 2 + 1)].reveal() >= 0 && heroInfo[(selectedHero.reveal() * 2 + 1)].reveal() < 3) {
			upgradeCost.store(Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].upgradeCost[heroInfo[(selectedHero.reveal() * 2 + 1)].reveal()].reveal());
		}
		if (shardCount.reveal() < upgradeCost.reveal()) {
			Toast2.showToast("Not enough resource!");
			return;
		}
		shardCount.subtract(upgradeCost.reveal());
		saveShardCount();
		heroInfo[(selectedHero.reveal() * 2 + 1)].add(1);
		saveHeroInfo(selectedHero.reveal() * 2 + 1, heroInfo[(selectedHero.reveal() * 2 + 1)].reveal());
		rubyLabel.setText("RUBY: " + shardCount.reveal());
		Game.profileStore.save();
		refreshHeroInfo();
		playPurchaseEffect();
	}

	/**
	 * A new Skeleton is made on each call, so switching heroes does not carry over the previous
	 * skeleton's pose.
	 */
	private Skeleton createHeroSkeleton(int heroIndex) {
		SkeletonData data = this.heroRoster.getSkeletonData(heroIndex);
		return new Skeleton(data);
	}

	/**
	 * Asks the session API for local price strings in the same order as the IAP ids and pairs them
	 * by index. A null or blank entry falls back to "$ " plus the configured price from
	 * IapPriceMap. If the whole result is null the map stays empty, and refreshHeroInfo then
	 * builds its own text. The loop runs to the returned size, so it expects no more prices than
	 * ids.
	 */
	private void loadIapPrices() {
		iapPriceTexts.clear();
		String[] codes = Game.dynamicData.stickFightIndex.stickFightHeroSpine.IapLids.toArray(new String[0]);
		HashMap<String, SecureFloat> priceMap = Game.dynamicData.stickFightIndex.stickFightHeroSpine.IapPriceMap;
		ArrayList<String> preparedCodes = Game.sessionApi.queryLocalPrices(codes);
		if (preparedCodes == null) {
			return;
		}
		int i = 0;
		while (i < preparedCodes.size()) {
			String price = preparedCodes.get(i);
			if (price == null || price.trim().isEmpty()) {
				price = TextFormat.join("$ ", priceMap.get(codes[i]).reveal());
			}
			iapPriceTexts.put(codes[i], price);
			i++;
		}
	}

	/**
	 * The HP label shows getBaseOne and the attack label shows getBaseZero; refreshHeroInfo runs
	 * between the name and the stats.
	 */
	private void refreshHeroLabels() {
		heroNameLabel.setText(heroRoster.getName(selectedHero.reveal()).toUpperCase());
		refreshHeroInfo();
		hpLabel.setText("HP: " + heroRoster.getBaseOne(selectedHero.reveal()));
		attackLabel.setText("ATTACK: " + heroRoster.getBaseZero(selectedHero.reveal()));
	}

	/**
	 * Clears all ten rows first, so a shorter board leaves nothing behind from the tab shown
	 * before. It then reports state in order: loading shows "LOADING...", not loaded shows "LOAD
	 * FAILED", and an empty list shows "NO RECORD FOUND". A failed request sets loading false but
	 * leaves loaded false, so it ends in "LOAD FAILED". Rows are numbered from one: index 0 shows
	 * "1. " and the name.
	 */
	private void fillBoard(LeaderboardData leaderboardData) {
		int index;
		for (index = 0; index < 10; index++) {
			rankNameLabels[index].setText("");
			rankScoreLabels[index].setText("");
		}
		if (leaderboardData.loading) {
			statusLabel.setText("LOADING...");
			return;
		} else if (!leaderboardData.loaded) {
			statusLabel.setText("LOAD FAILED");
			return;
		}
		statusLabel.setText("");
		if (leaderboardData.names.size() == 0) {
			statusLabel.setText("NO RECORD FOUND");
			return;
		}
		index = 0;
		// Board lists hold at most ten entries because of the caps in the apply methods, which
		// keeps index within the ten labels.
		while (index < leaderboardData.names.size()) {
			rankNameLabels[index].setText((index + 1) + ". " + MinigameTracker.normalizeName(leaderboardData.names.get(index)));
			rankScoreLabels[index].setText(leaderboardData.scores.get(index));
			index++;
		}
	}

	/**
	 * Unlocks the selected hero by money or by shards, depending on its buyType. For cash, a
	 * PaymentCallback runs on taskGroup and, on success, sets the unlock flag, refreshes the panel
	 * and records the payment. For ruby, shards are checked and spent at once. Any other buyType
	 * only shows a toast.
	 */
	private void buyHero() {
		// Final so the anonymous payment callback can read the IAP id when it runs.
		final StickFightHeroSpine.AssetData currentHeroData = Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()];
		if (currentHeroData.buyType.equals("cash")) {
			PaymentCallback callback = new PaymentCallback(taskGroup) {
				@Override
				protected void execute() {
					if (success) {
						playPurchaseEffect();
						// selectedHero is read when the callback executes, not when buyHero was
						// called.
						heroInfo[selectedHero.reveal() * 2].store(1);
						saveHeroInfo(selectedHero.reveal() * 2, heroInfo[selectedHero.reveal() * 2].reveal());
						refreshHeroInfo();
						PurchaseGranter.recordPayment(productId, currentHeroData.iapLid);
					} else {
						Toast2.showToast("PURCHASE FAILED");
					}
				}
			};
			// When GameConfig.isRewardClaimed is set, the callback is completed at once as a
			// success with product id "dev_buy", and the session API is not called.
			if (GameConfig.isRewardClaimed) {
				callback.success = true;
				callback.productId = "dev_buy";
				callback.complete();
			} else {
				Game.sessionApi.purchase(currentHeroData.iapLid, currentHeroData.price.reveal(), callback);
			}
		} else if (Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].buyType.equals("ruby")) {
			SecureFloat rubyPrice = new SecureFloat(0f);
			// rubyPrice stays 0 unless the hero is still locked.
			if (heroInfo[(selectedHero.reveal() * 2)].reveal() == 0) {
				rubyPrice.store(Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData[selectedHero.reveal()].price.reveal());
			}
			// The comparison uses the float price, but the deduction below truncates it to int: a
			// price of 150.0 with 200 shards leaves 50.
			if (shardCount.reveal() < rubyPrice.reveal()) {
				Toast2.showToast("Not enough resource!");
				return;
			}
			playPurchaseEffect();
			shardCount.subtract((int) rubyPrice.reveal());
			saveShardCount();
			heroInfo[(selectedHero.reveal() * 2)].store(1);
			saveHeroInfo(selectedHero.reveal() * 2, heroInfo[(selectedHero.reveal() * 2)].reveal());
			rubyLabel.setText("RUBY: " + shardCount.reveal());
			refreshHeroInfo();
		} else {
			Toast2.showToast("INVALID BUY");
		}
	}

	/**
	 * Places a pooled particle effect at a fixed spot inside effectTable and plays successSound.
	 * When sound is disabled, create loads an empty wav, so play is still called.
	 */
	private void playPurchaseEffect() {
		ParticleActor effect = new ParticleActor(this.particlePool.obtain(), 16);
		effect.setPosition(170f, 50f);
		effectTable.addActor(effect);
		successSound.play();
	}

	/**
	 * Loads an internal texture and registers it in uiTextures for disposal.
	 */
	private Texture loadUiTexture(String path) {
		Texture texture = new Texture(Gdx.files.internal(path));
		uiTextures.add(texture);
		return texture;
	}

	/**
	 * Builds the leaderboard panel, the hero panel and the tab buttons, and adds them to the
	 * stage. It must run after loadFonts, because every Label uses its styles, and after create
	 * sets selectedHero, shardCount and hiScore. loadedResources must also be loaded, because
	 * HeroRoster is built from it here.
	 */
	private void buildUi() {
		rankBoard = new LeaderboardData();
		historyBoard = new LeaderboardData();
		Table baseTable = new Table();
		baseTable.setFillParent(true);
		baseTable.top().left();
		leaderboardTable = new Table();
		leaderboardTable.top().left();
		Texture boardBoard = loadUiTexture("minigames_runner/stickmanflash/ui/board.png");
		// Zero split sizes on every side make the nine-patch stretch the whole board texture as
		// one region.
		NinePatch patch = new NinePatch(boardBoard, 0, 0, 0, 0);
		NinePatchDrawable drawable = new NinePatchDrawable(patch);
		leaderboardTable.setBackground(drawable);
		leaderboardTable.pad(10f);
		Label header = new Label("LEADERBOARD", headerStyle);
		leaderboardTable.add(header).center().colspan(2).padLeft(40f);
		leaderboardTable.row();
		this.leaderboardRows = new Table();
		leaderboardTable.add(this.leaderboardRows).left().expandX().fillX().padLeft(10f).padRight(10f).padTop(20f);
		// Sent only after leaderboardRows exists, because ensureLeaderboardRows adds its labels
		// into that table.
		requestLeaderboards();
		leaderboardTable.row();
		Image rankingBar = new Image(loadUiTexture("minigames_runner/stickmanflash/ui/barrier.png"));
		leaderboardTable.add(rankingBar).size(350f, 5f).padLeft(-20f).padTop(5f);
		leaderboardTable.row();
		// The hi-score text is fixed here and never updated afterwards.
		Label hiScoreHeader = new Label("HI-SCORE: " + hiScore.reveal(), scoreStyle);
		leaderboardTable.add(hiScoreHeader).left().padLeft(33f).padTop(15f);
		leaderboardTable.row();
		rubyLabel = new Label("RUBY: " + shardCount.reveal(), scoreStyle);
		leaderboardTable.add(rubyLabel).left().padLeft(28f).padTop(0f);
		leaderboardTable.row();
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/button2.png")));
		buttonStyle.down = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/button2_pushed.png")));
		buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/button2_pushed.png")));
		Button buttonReward = Game.uiController.createButton(buttonStyle);
		Label rewardLabel = new Label("REWARD", this.buttonTextStyle);
		buttonReward.add(rewardLabel).padBottom(10f);
		buttonReward.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new RankingRewardPopup());
			}
		});
		leaderboardTable.add(buttonReward).size(137.25f, 57f).padLeft(180f).padTop(- 80f);
		statusLabel = new Label("LOADING...", headerStyle);
		// Negative padding moves the status text up over the leaderboard rows instead of giving it
		// its own space.
		leaderboardTable.add(statusLabel).padTop(-600f).padLeft(-450f).colspan(0);
		leaderboardTable.row();
		this.heroNameLabel = new Label("HERO_NAME_INVALID", heroNameStyle);
		Button.ButtonStyle heroButtonStyle = new Button.ButtonStyle();
		heroButtonStyle.up = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/next.png")));
		heroButtonStyle.down = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/next_pushed.png")));
		Button heroNextButton = Game.uiController.createButton(heroButtonStyle);
		// Both arrow buttons share heroButtonStyle; this one is flipped horizontally further down
		// and steps backwards through the roster.
		heroNextButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				previousHero();
			}
		});
		Button heroPreviousButton = Game.uiController.createButton(heroButtonStyle);
		heroPreviousButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				nextHero();
			}
		});
		this.hpLabel = new Label("HP: NULL", bodyStyle);
		this.attackLabel = new Label("ATTACK: NULL", bodyStyle);
		this.shardImage = new Image(loadUiTexture("minigames_runner/stickmanflash/shard.png"));
		this.shardImage.setScaling(Scaling.fit);
		// A new Image with the same drawable is needed because one actor can sit in only one cell,
		// and shardImage is already used by upgradeButton.
		buyIcon = new Image(this.shardImage.getDrawable());
		buyIcon.setScaling(Scaling.fit);
		this.upgradeLabel = new Label("PRICE ", this.buttonTextStyle);
		this.buyLabel = new Label("BUY ", this.buttonTextStyle);
		Button.ButtonStyle upgradeStyle = new Button.ButtonStyle();
		upgradeStyle.up = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/shop.png")));
		upgradeStyle.down = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/shop_pushed.png")));
		this.upgradeButton = Game.uiController.createButton(upgradeStyle);
		this.upgradeButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				upgradeHero();
			}
		});
		this.upgradeLabel.setAlignment(Align.bottom);
		this.upgradeButton.add(upgradeLabel).fillY().expandY().padBottom(10f).padLeft(- 16f);
		upgradeCell = this.upgradeButton.add(shardImage).fillY().expandY().padLeft(3f).bottom().padBottom(15f);
		this.upgradeButton.toBack();
		this.buyButton = Game.uiController.createButton(upgradeStyle);
		this.buyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				buyHero();
			}
		});
		this.buyLabel.setAlignment(Align.bottom);
		this.buyButton.add(buyLabel).fillY().expandY().padBottom(10f).padLeft(- 16f);
		buyCell = this.buyButton.add(buyIcon).fillY().expandY().padLeft(3f).bottom().padBottom(15f);
		this.buyButton.toBack();
		// Both buttons occupy the same stack space; refreshHeroInfo makes exactly one of them
		// visible for any hero.
		Stack heroStack = new Stack();
		heroStack.add(upgradeButton);
		heroStack.add(buyButton);
		Table passiveSkillsTable = new Table();
		passiveSkill1Label = new Label("PASSIVE_SKILL_1", bodyStyle);
		passiveSkill2Label = new Label("PASSIVE_SKILL_2", bodyStyle);
		passiveSkill3Label = new Label("PASSIVE_SKILL_3", dimStyle);
		passiveSkillsTable.add(passiveSkill1Label).left();
		passiveSkillsTable.row();
		passiveSkillsTable.add(passiveSkill2Label).left();
		passiveSkillsTable.row();
		passiveSkillsTable.add(passiveSkill3Label).left();
		// Must be created before createHeroSkeleton is called just below, since skeleton data
		// comes from the roster.
		this.heroRoster = new HeroRoster(this.loadedResources);
		heroActor = new SkeletonActor();
		heroActor.setSkeleton(createHeroSkeleton(selectedHero.reveal()));
		heroActor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Taps cycle through the four names: indexes go 0, 1, 2, 3 and then back to 0.
				animationIndex++;
				animationIndex = animationIndex % animationNames.length;
				heroActor.setAnimation(animationNames[animationIndex]);
			}
		});
		effectTable = new Table();
		effectTable.add(heroStack).size(320f).padBottom(-100f).padTop(10f);
		effectTable.row();
		effectTable.add(heroActor).size(350f).padTop(- 350f);
		heroPanel = new Table();
		heroPanel.add(heroNameLabel).colspan(3).center();
		heroPanel.row();
		heroPanel.add(heroNextButton).size(64f).padTop(100f).padRight(30f);
		// setTransform is needed for the scale to be drawn; the origin x of 32 is half the 64-unit
		// cell width, so the mirrored arrow stays in place.
		heroNextButton.setTransform(true);
		heroNextButton.setOrigin(32f, 0f);
		heroNextButton.setScaleX(-1f);
		heroPanel.add(effectTable).padLeft(-40f).padRight(-40f).padTop(10f);
		heroNextButton.toFront();
		heroPanel.add(heroPreviousButton).size(64f).padTop(100f).padLeft(30f);
		heroPanel.row();
		heroPanel.add(hpLabel).padTop(40f).left().padRight(30f);
		heroPanel.add();
		heroPanel.add(attackLabel).padTop(40f).right();
		heroPanel.row();
		heroPanel.add(passiveSkillsTable).colspan(3).center().padTop(0f).expand().fill();
		baseTable.add(leaderboardTable).top().left().size(480f, 620f).padTop(10f).padLeft(50f);
		baseTable.add(heroPanel).padLeft(80f).padRight(60f).padTop(40f).expand().fill();
		baseTable.row();
		Button.ButtonStyle tabButtonStyle = new Button.ButtonStyle();
		tabButtonStyle.up = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/button1.png")));
		tabButtonStyle.down = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/button1_pushed.png")));
		tabButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(loadUiTexture("minigames_runner/stickmanflash/ui/button1_pushed.png")));
		Button rankingButton = Game.uiController.createButton(tabButtonStyle);
		// The rank tab starts disabled, and its pushed-looking disabled style marks it as the
		// active tab, because the rank board is shown first.
		rankingButton.setDisabled(true);
		Label rankingLabel = new Label("RANK", headerStyle);
		rankingButton.add(rankingLabel).padBottom(10f);
		Button historyButton = Game.uiController.createButton(buttonStyle);
		Label historyLabel = new Label("HISTORY", headerStyle);
		historyButton.add(historyLabel).padBottom(10f);
		// Each tab disables itself, enables the other, and redraws from the stored board data
		// without sending a new request.
		rankingButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				rankingButton.setDisabled(true);
				historyButton.setDisabled(false);
				fillBoard(rankBoard);
			}
		});
		historyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				historyButton.setDisabled(true);
				rankingButton.setDisabled(false);
				fillBoard(historyBoard);
			}
		});
		leaderboardTable.add(rankingButton).left().size(183f, 76f).padTop(20f).padLeft(10f).fillY().expandY();
		leaderboardTable.add(historyButton).left().size(183f, 76f).padTop(20f).padLeft(- 240f).fillY().expandY();
		this.stage.addActor(baseTable);
	}

	/**
	 * One FreeType generator produces six font sizes, each set to linear filtering so it scales
	 * smoothly. The generator is disposed after the last font is made.
	 */
	private void loadFonts() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/MainFont.otf"));
		FreeTypeFontGenerator.FreeTypeFontParameter heroNameParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		heroNameParam.size = 55;
		heroNameParam.color = new Color(1f, 1f, 1f, 1f);
		heroNameParam.borderWidth = 2f;
		heroNameParam.borderColor = new Color(0f, 0f, 0f, 1f);
		this.defaultFont = generator.generateFont(heroNameParam);
		this.heroNameStyle = new Label.LabelStyle();
		this.heroNameStyle.font = this.defaultFont;
		this.heroNameStyle.font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		FreeTypeFontGenerator.FreeTypeFontParameter bodyParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		bodyParam.size = 30;
		bodyParam.color = new Color(1f, 1f, 1f, 1f);
		this.bodyStyle = new Label.LabelStyle();
		this.defaultFont = generator.generateFont(bodyParam);
		this.bodyStyle.font = this.defaultFont;
		this.defaultFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		FreeTypeFontGenerator.FreeTypeFontParameter dimParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		dimParam.size = 30;
		dimParam.color = new Color(0.43137255f, 0.43137255f, 0.43137255f, 1f);
		this.dimStyle = new Label.LabelStyle();
		this.defaultFont = generator.generateFont(dimParam);
		this.dimStyle.font = this.defaultFont;
		this.defaultFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		FreeTypeFontGenerator.FreeTypeFontParameter headerParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		headerParam.size = 40;
		headerParam.color = new Color(1f, 1f, 1f, 1f);
		this.headerStyle = new Label.LabelStyle();
		this.defaultFont = generator.generateFont(headerParam);
		this.headerStyle.font = this.defaultFont;
		this.defaultFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		FreeTypeFontGenerator.FreeTypeFontParameter bParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		bParam.size = 25;
		bParam.color = new Color(1f, 1f, 1f, 1f);
		this.scoreStyle = new Label.LabelStyle();
		this.defaultFont = generator.generateFont(bParam);
		this.scoreStyle.font = this.defaultFont;
		this.defaultFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		FreeTypeFontGenerator.FreeTypeFontParameter buttonTextParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		buttonTextParam.size = 35;
		buttonTextParam.color = new Color(1f, 1f, 1f, 1f);
		this.buttonTextStyle = new Label.LabelStyle();
		this.defaultFont = generator.generateFont(buttonTextParam);
		this.buttonTextStyle.font = this.defaultFont;
		this.defaultFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		generator.dispose();
	}

	/**
	 * Allocates the row label arrays, creates taskGroup, builds the rows and sends both requests.
	 * A good rank response is stored and shown at once. A parse exception or a non-200 reply
	 * clears loading and shows "LOAD FAILED". History failures only clear historyBoard.loading,
	 * and the text changes when that tab is pressed.
	 */
	private void requestLeaderboards() {
		rankScoreLabels = new Label[10];
		rankNameLabels = new Label[10];
		// taskGroup is created here, so buyHero's payment callback needs buildUi to have run
		// first.
		taskGroup = new TaskExecutor();
		ensureLeaderboardRows();
		HttpCallback requestCallback = new HttpCallback(this.taskGroup) {

			@Override
			protected void execute() {
				if (this.success && this.responseCode == HttpStatus.SC_OK) {
					AppLog.debug(this.body);
					try {
						MinigamesLeaderboardHttp response = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, this.body);
						if (response.errorcode == 0) {
							applyRankBoard(response.list);
							fillBoard(rankBoard);
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error processing region top", e);
						rankBoard.loading = false;
						statusLabel.setText("LOAD FAILED");
					}
				} else {
					rankBoard.loading = false;
					statusLabel.setText("LOAD FAILED");
				}
			}
		};
		sendLeaderboardRequest(requestCallback);
		HttpCallback requestCallbackHistory = new HttpCallback(this.taskGroup) {

			@Override
			protected void execute() {
				if (this.success && this.responseCode == HttpStatus.SC_OK) {
					AppLog.debug(this.body);
					try {
						MinigamesLeaderboardHttp response = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, this.body);
						if (response.errorcode == 0) {
							applyHistoryBoard(response.list);
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error processing region top", e);
						historyBoard.loading = false;
					}
				} else {
					historyBoard.loading = false;
				}
			}
		};
		requestHistoryBoard(requestCallbackHistory);
	}

	/**
	 * Kept apart from the rank request so each endpoint is sent through its own method.
	 */
	private void requestHistoryBoard(HttpCallback requestCallbackHistory) {
		GameServerApi.getMinigameStickfightLastWeekTop(requestCallbackHistory);
	}

	/**
	 * Adds ten name/score rows. Row i pads the name by 40 - 3i on the left and the score by 3i on
	 * the right, so row 0 gets 40 and 0 and row 9 gets 13 and 27.
	 */
	private void ensureLeaderboardRows() {
		if (this.rowsCreated) {
			return;
		}
		this.rowsCreated = true;
		int i = 0;
		while (i < 10) {
			rankNameLabels[i] = new Label("", scoreStyle);
			rankScoreLabels[i] = new Label("", scoreStyle);
			leaderboardRows.add(rankNameLabels[i]).left().expandX().fillX().padLeft(40f - (i * 3));
			leaderboardRows.add(rankScoreLabels[i]).right().expandX().padRight(i * 3);
			leaderboardRows.row();
			i++;
		}
	}

	/**
	 * Same capping and alignment as applyHistoryBoard, without the reward logic; the rank callback
	 * calls fillBoard right after it.
	 */
	private void applyRankBoard(MinigamesLeaderboardHttp.LeaderboardUser[] list) {
		rankBoard.loaded = true;
		rankBoard.loading = false;
		rankBoard.names.clear();
		rankBoard.scores.clear();
		int limit = list.length < 10 ? list.length : 10;
		int i = 0;
		while (i < limit) {
			rankBoard.names.add("");
			rankBoard.scores.add("");
			rankBoard.names.set(i, MinigameTracker.normalizeName(list[i].user_name));
			rankBoard.scores.set(i, "" + list[i].score);
			i++;
		}
	}

	/**
	 * Returns this so the call can be chained onto the constructor before the scene is shown.
	 */
	public StickFightScene setRankedMode() {
		this.rankedMode = true;
		return this;
	}

	/**
	 * Clears to white, applies the viewport and draws the background layers with the scrolling
	 * camera; the stage is drawn last, so the UI sits on top.
	 */
	@Override
	public void render() {
		super.render();

		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		viewport.apply();
		camera.update();

		batch.setProjectionMatrix(camera.combined);

		batch.begin();

		for (ScrollingLayer layer : this.backgroundLayers) {
			layer.setCamera(camera);
			layer.drawTiled((SpriteBatch) batch);
		}

		batch.end();

		stage.draw();
	}

	/**
	 * When forceUnloadIfExist is true, it gathers every hero skeleton and the character resources
	 * of every ranking reward, then requests them as one batch. Every call advances that batch and
	 * returns its progress, so the first call must pass true or loadedResources is still null.
	 */
	@Override
	public float getLoadProgress(boolean forceUnloadIfExist) {
		if (forceUnloadIfExist) {
			PointerGroup needToLoadResources = new PointerGroup();
			for (StickFightHeroSpine.AssetData data : Game.dynamicData.stickFightIndex.stickFightHeroSpine.listData) {
				needToLoadResources.addPointer(data.SpineSkeleton);
			}
			for (Reward reward : this.weeklyReward.RankingRewards) {
				ResourceCollector.addCharacterResources(needToLoadResources, reward);
			}
			this.loadedResources = Game.sharedResources.batchOf(needToLoadResources);
		}
		this.loadedResources.update();
		return this.loadedResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	/**
	 * Includes levelupFrontEffect, which create later reads through bagReader as the particle pool
	 * for purchase effects.
	 */
	@Override
	public ResourceBag getResources() {
		PointerGroup commonResources = new PointerGroup();
		commonResources.addPointers(Game.services.homeButtonStickFight, Game.services.homeButtonStickFightTouch);
		commonResources.addPointer(Game.services.commonSpecialHeaderDecoration);
		commonResources.addPointers(Game.services.levelupBackEffect, Game.services.levelupFrontEffect);
		return Game.resources.batchOf(commonResources);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// centerCamera is false, so a resize keeps the camera where the scrolling has moved it.
		viewport.update(width, height, false);

		Vector3 vec = new Vector3(650, 300, 0);
		viewport.unproject(vec);
	}
	
	/**
	 * Runs the finished HTTP and payment callbacks on this thread, then moves the camera one unit
	 * per update, which scrolls the tiled background.
	 */
	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		this.taskGroup.update(delta);
		this.camera.translate(1f, 0);

	}

	/**
	 * The steps run in order: prices first, so refreshHeroInfo can show them; then the profile
	 * copies and the camera; then the fonts and the UI; then the hero data. refreshHeroLabels must
	 * wait until heroInfo exists. The start button launches StickFightScene2 with the stored
	 * current hero, and the back button goes through handleBack.
	 */
	@Override
	public void create() {
		super.create();
		loadIapPrices();
		particlePool = bagReader.get(Game.services.levelupFrontEffect, ParticleEffectPool.class);
		shardCount = new SecureInt(Game.profile.sfShard1.reveal());
		hiScore = new SecureInt(Game.profile.sfScore1.reveal());
		selectedHero = new SecureInt(Game.profile.sfCurrentCharacter);
		camera = new OrthographicCamera();
		viewport = new ExtendViewport(600f, 489f);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// The camera built two lines earlier is replaced by the viewport's camera, which the
		// viewport keeps updated.
		camera = (OrthographicCamera) viewport.getCamera();
		camera.position.y = 0f;

		backgroundLayers = new ScrollingLayer[] {
				new ScrollingLayer(new Texture("minigames_runner/stickmanflash/4.png"), 0.1f, true, false),
		};
		backgroundLayers[0].setScale(1f, 1f);
		backgroundLayers[0].setOffset(0, 0);
		for (ScrollingLayer layer : backgroundLayers) {
			layer.setCamera(camera);
		}
		loadFonts();
		buildUi();
		// A new profile gets hero 0 unlocked at level 0 before the list is padded.
		if (Game.profile.sfHeroInfo.isEmpty()) {
			Game.profile.sfHeroInfo.add(1);
			Game.profile.sfHeroInfo.add(0);
		}
		// Pads with zeros to two slots per hero: with 4 heroes and [1, 0] stored, 6 zeros are
		// added to make 8 entries.
		if (Game.profile.sfHeroInfo.size() < heroRoster.heroes.length * 2) {
			int size = heroRoster.heroes.length * 2 - Game.profile.sfHeroInfo.size();
			int i = 0;
			while (i < size) {
				Game.profile.sfHeroInfo.add(0);
				i++;
			}
		}
		heroInfo = new SecureInt[Game.profile.sfHeroInfo.size()];
		for (int i = 0; i < Game.profile.sfHeroInfo.size(); i++) {
			heroInfo[i] = new SecureInt(Game.profile.sfHeroInfo.get(i));
		}
		// The effect sound is chosen once here, so changing the sound setting later does not
		// affect this scene.
		if (Game.audio.isSoundEnabled()) {
			successSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/stickmanflash/sound/success_hero.mp3"));
		} else {
			successSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/empty.wav"));
		}
		refreshHeroLabels();
		Button.ButtonStyle style = new Button.ButtonStyle();
		Texture buttonOneTexture = new Texture(Gdx.files.internal("minigames_runner/stickmanflash/ui/start_button.png"));
		TextureRegion buttonOneRegion = new TextureRegion(buttonOneTexture);
		style.up = new TextureRegionDrawable(buttonOneRegion);
		Texture buttonTwoTexture = new Texture(Gdx.files.internal("minigames_runner/stickmanflash/ui/start_button_touch.png"));
		TextureRegion buttonTwoRegion = new TextureRegion(buttonTwoTexture);
		style.down = new TextureRegionDrawable(buttonTwoRegion);
		Actor buttonStart = Game.uiController.createButton(style);
		Table buttonTable = new Table();
		buttonTable.bottom().right();
		buttonTable.setFillParent(true);
		stage.addActor(buttonTable);
		buttonTable.add(buttonStart).size(144.65f, 102.85f).padBottom(20f).padRight(20f);
		buttonStart.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				StickFightScene2 stickFightScene2;
				if (!rankedMode) {
					// Uses Game.profile.sfCurrentCharacter, which refreshHeroInfo updates only for
					// unlocked heroes, rather than selectedHero.
					stickFightScene2 = new StickFightScene2(heroRoster.assetData[Game.profile.sfCurrentCharacter].base, heroRoster.assetData[Game.profile.sfCurrentCharacter].passiveID);
					Game.sceneManager.gotoScene(stickFightScene2);
				} else {
					stickFightScene2 = new StickFightScene2(heroRoster.assetData[Game.profile.sfCurrentCharacter].base, heroRoster.assetData[Game.profile.sfCurrentCharacter].passiveID);
					
					Game.sceneManager.gotoScene(stickFightScene2.setUseAltExit());
				}
				Game.uiFactory.remove(stage);
			}
		});
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		Texture exitButtonTexture = new Texture(Gdx.files.internal("minigames_runner/stickmanflash/ui/back.png"));
		TextureRegion exitButtonRegion = new TextureRegion(exitButtonTexture);
		buttonStyle.up = new TextureRegionDrawable(exitButtonRegion);
		Texture exitPushedTexture = new Texture(Gdx.files.internal("minigames_runner/stickmanflash/ui/back_pushed.png"));
		TextureRegion exitPushedRegion = new TextureRegion(exitPushedTexture);
		buttonStyle.down = new TextureRegionDrawable(exitPushedRegion);
		Actor button = Game.uiController.createButton(buttonStyle);
		Table exitButtonTable = new Table();
		exitButtonTable.top().left();
		exitButtonTable.setFillParent(true);
		stage.addActor(exitButtonTable);
		exitButtonTable.add(button).padTop(20f).padLeft(20f).size(64f);
		button.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});
	}

	/**
	 * Releases the resource batch, the task executor, the background layers, the fonts, the
	 * registered textures and the sound.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.loadedResources.dispose();
		this.taskGroup.dispose();
		camera = null;
		for (ScrollingLayer layer : this.backgroundLayers) {
			layer.release();
		}
		heroNameStyle.font.dispose();
		bodyStyle.font.dispose();
		dimStyle.font.dispose();
		headerStyle.font.dispose();
		scoreStyle.font.dispose();
		defaultFont.dispose();
		for (Texture texture : uiTextures) {
			texture.dispose();
		}
		successSound.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showFlags(false, false);
	}

	/**
	 * names and scores are parallel lists of at most ten entries. loading stays true from
	 * construction until a response arrives, and loaded becomes true only after a successful
	 * parse. fillBoard reads the flags in that order.
	 */
	public class LeaderboardData {
		public ArrayList<String> names;
		public ArrayList<String> scores;
		public boolean loaded;
		public boolean loading;

		public LeaderboardData() {
			this.names = new ArrayList<String>();
			this.scores = new ArrayList<String>();
			this.loaded = false;
			this.loading = true;
		}
	}

	/**
	 * Protected, so a subclass can point the rank tab at another endpoint without changing
	 * requestLeaderboards.
	 */
	protected void sendLeaderboardRequest(HttpCallback requestCallback) {
		GameServerApi.getMinigameStickfightTop(requestCallback);
	}

	/**
	 * Ranked mode returns to MainMenuScene and the normal mode to MainMenuScene2; it always
	 * returns true to mark the back action as handled.
	 */
	@Override
	public boolean handleBack() {
		super.handleBack();
		if (this.rankedMode) {
			Game.sceneManager.gotoScene(new MainMenuScene());
		} else {
			Game.sceneManager.gotoScene(new MainMenuScene2());
		}
		return true;
	}

}
