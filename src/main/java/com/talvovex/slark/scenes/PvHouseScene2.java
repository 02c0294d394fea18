/*
 * Builds and drives a popup for one house. create lays out a stats column and a hero column, then
 * loadHouseData fetches house state and history; their callbacks fill the widgets through
 * applyHouseData and showHistory once updateScene ticks updateLoop. applyHouseData passes the
 * server's defending lineup to buildHeroSlots, which wires each SlotCell to a hero selection
 * dialog whose result flows through selectHero and refreshSelection. Slot edits stay local until
 * submitHeroDetails sends them and rewrites the profile's hero-to-house map, while the claim
 * button runs its own request. getLoadProgress must run with beginLoading true before create,
 * because it creates the resource batch that create reads the house icon from.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ClaimAdPointResultHttp;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.HouseHistoryHttp;
import com.talvovex.slark.http.model.HouseHistoryHttp.HouseHistoryTrackHttp;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.http.model.PvHouseHttp.PvHeroDetailsHttp;
import com.talvovex.slark.http.model.PvHouseHttp.PvHouseDetails;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * Popup for one house: shows its rank, hourly income, claimable points, attack history and the
 * player's defending hero lineup. Callbacks bound to updateLoop run only while updateScene ticks it.
 */
public class PvHouseScene2 extends TablePopupScene {

	/**
	 * Runs the house and history request callbacks and the post-claim reset task; queued work
	 * waits until updateScene passes the frame delta on.
	 */
	private final TaskExecutor updateLoop = new TaskExecutor();
	private Table infoTable;
	private LabelledTable incomeLabel;
	private LabelledTable currentValue;
	private LabelledTable maxClaimValue;
	private Table historyTable;
	private Label rankLabel;
	private TextButton attackButton;
	private TextButton claimButton;
	/**
	 * One cell per allowed hero, counted from the house's pvMaxHero; it stays null until
	 * buildHeroSlots runs, and canAttack treats that null as nothing to reject.
	 */
	private SlotCell<Hero>[] heroSlots;
	/**
	 * Nine-patch made by createBackground and shared by both panels in create.
	 */
	private Drawable panelBackground;
	/**
	 * Hourly gain from the last house response, handed to HouseAttackScene2; it stays zero until
	 * house data arrives.
	 */
	private int gainPerHour;
	/**
	 * Set when the hero selection dialog returns a hero. A changed lineup is sent to the server
	 * before an attack starts and when handleBack is queried.
	 */
	private boolean heroesChanged = false;
	/**
	 * Lineup the server last reported or accepted for this house. On a successful submit, each of
	 * these heroes is unmapped from its house before the new lineup is mapped and kept here.
	 */
	private ArrayList<PvHeroDetailsHttp> previousHeroes = new ArrayList<>();
	/**
	 * Shows a loading label until applyHouseData swaps in the slot table.
	 */
	private Container<Actor> heroContainer;
	private AdRegion houseInfo;
	/**
	 * Created in getLoadProgress with the house icon, later extended with hero icons by selectHero
	 * and buildHeroSlots, and given to every slot as its resource manager.
	 */
	private ResourceBag loadedResources;
	/**
	 * Captured at construction; getPointsForLevel scans its place brackets.
	 */
	private AttackDefend pvRules;

	public PvHouseScene2(AdRegion houseInfo) {
		// The popup covers 80% of the viewport in each dimension.
		super(GameConfig.viewportWidth * 0.80f, GameConfig.viewportHeight * 0.80f);
		this.houseInfo = houseInfo;
		this.pvRules = Game.dynamicData.partiesVersus;
	}

	private void createBackground() {
		NinePatch patch;
		NinePatchDrawable drawable;

		// Stretches the border texture with fixed edges of 50 on the left and right and 30 on the
		// top and bottom, in libGDX NinePatch argument order.
		patch = new NinePatch(
				bagReader.get(
						Game.services.commonHeroBorder,
						TextureRegion.class), 50, 50, 30, 30);
		drawable = new NinePatchDrawable(patch);
		panelBackground = drawable;
	}

	private boolean canAttack() {
		// Before the slots exist there is no lineup to reject, so the check passes.
		if (heroSlots == null) return true;
		
		boolean duplicate = false;
		// Compares every filled slot with every other one; once a duplicate is found, the outer
		// loop stops on its next pass. Example: [A, null, A] gives a match at i=0, j=2.
		for (int i = 0; i < heroSlots.length; ++i) {
			if (duplicate) break;
			
			Hero hero = heroSlots[i].getUnit();
			if (hero != null) {
				for (int j = 0; j < heroSlots.length; ++j) {
					Hero other = heroSlots[j].getUnit();
					if (i != j && other != null
							&& hero.lid.equals(other.lid)) {
						duplicate = true;
						break;
					}
				}
			}
		}
		
		// Every filled slot must hold the profile's main hero or one listed in profile.heroes;
		// empty slots are skipped, so an all-empty lineup passes both checks.
		boolean valid = true;
		for (int i = 0; i < heroSlots.length; ++i) {
			Hero hero = heroSlots[i].getUnit();
			if (hero != null) {
				boolean heroValid = false;
				if (hero.lid.equals(Game.profile.hero)) {
					heroValid = true;
				} else {
					for (int j = 0; j < Game.profile.heroes.size(); ++j) {
						if (hero.lid.equals(Game.profile.heroes.get(j))) {
							heroValid = true;
							break;
						}
					}
				}
				
				if (!heroValid) {
					valid = false;
					break;
				}
			}
		}
		
		if (valid && !duplicate) return true;
		else return false;
	}

	private void selectHero(int slot, String heroId) {
		final SlotCell heroSlot = heroSlots[slot];
		// A null id empties this slot; the dialog listener uses this when the player picks the
		// hero already in the slot.
		if (heroId == null) {
			heroSlot.setUnit(null);
		} else {
			CommonEntry hero = heroSlot.getUnit();
			boolean checkIfHeroUsed = false;
			SlotCell targetSlot = heroSlot;
			// For an empty slot the hero goes to the first empty slot in array order, which can
			// come before the clicked one. Example: slots [null, A, null], click slot 2, pick B,
			// and B lands in slot 0.
			if (hero == null) {
				checkIfHeroUsed = true;
				for (SlotCell<Hero> u : heroSlots) {
					if (u.getUnit() == null) {
						targetSlot = u;
						break;
					}
				}
			} else {
				// Re-picking the slot's own hero skips the duplicate scan, which would otherwise
				// find the hero in this very slot and refuse.
				if (hero.lid.equals(heroId)) {
					checkIfHeroUsed = false;
				} else {
					checkIfHeroUsed = true;
				}
			}
			
			boolean allowed = true;
			
			// Example: slots [A, null, B], slot 1 picks B; the scan finds B in slot 2, a toast is
			// shown and nothing changes.
			if (checkIfHeroUsed) {
				for (SlotCell<Hero> u : heroSlots) {
					if (u.getUnit() != null && u.getUnit().lid.equals(heroId)) {
						allowed = false;
						break;
					} 
				}			
			}

			if (allowed) {
				CommonEntry entry = Game.dynamicData.getHero(heroId);
				// The icon is queued into loadedResources and loading blocks until it finishes, so
				// the slot can draw the icon right after setUnit.
				Game.sharedResources.addPointerToBatch(loadedResources, entry.icon);
				loadedResources.waitUntilLoaded();
				targetSlot.setUnit(entry);
			} else {
				Toast2.showToast(Game.tModel.heroes_already_selected);
			}
			
		}
	}
	
	private void startAttack() {
		// Ids are gathered in slot order with empty slots skipped, so [A, null, B] gives ["A",
		// "B"].
		final ArrayList<String> heroIds = new ArrayList<>();
		for (int i = 0; i < heroSlots.length; ++i) {
			Hero hero = heroSlots[i].getUnit();
			if (hero != null) {
				heroIds.add(hero.lid);
			}
		}
		
		// Unsent edits are saved first and the attack scene is pushed only from the success
		// callback; the empty failure runnable leaves the popup open. If submitHeroDetails returns
		// at its eligibility or canAttack gates, neither runnable runs and no attack starts.
		if (heroesChanged) {
			submitHeroDetails(
					new Runnable() {
						@Override
						public void run() {
							heroesChanged = false;
							Game.sceneManager.pushScene(new HouseAttackScene2(houseInfo,
									heroIds.toArray(new String[heroIds.size()]), gainPerHour));							
						}
					},
					new Runnable() {
						@Override
						public void run() {
						}
					});
		} else {
			Game.sceneManager.pushScene(new HouseAttackScene2(houseInfo,
					heroIds.toArray(new String[heroIds.size()]), gainPerHour));			
		}
	}
	
	private boolean isEventEligible() {
		// Reads the calendar year of the profile creation time, in the default time zone that
		// Calendar.getInstance uses, and compares it with a fixed year; the attack, claim and slot
		// listeners and submitHeroDetails all check this gate.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Game.profile.getProfileCreatedTime());
		int year = cal.get(Calendar.YEAR);
		return year >= 2023;
	}

	private static Image createColorImage(float r, float g, float b, float a) {
		// Tints a blank drawable; create and showHistory size these to one pixel to serve as
		// divider lines.
		Image image = new Image(Game.uiController.createBlankDrawable());
		image.setColor(r, g, b, a);
		return image;
	}

	private void loadHouseData() {
		// The house and history requests are independent and may finish in either order; both
		// callbacks are bound to updateLoop, so they touch widgets only while the scene ticks.
		GameServerApi.getPvHouse2024(houseInfo.id, new HttpCallback(
				updateLoop) {
			@Override
			protected void execute() {
				if (success && responseCode == 200) {
					try {
						PvHouseHttp data = GameServerApi.parseJson(
								PvHouseHttp.class, body);
						// A zero error code with the banned flag closes the popup and shows the
						// ban message; otherwise the data goes to applyHouseData. A nonzero code
						// only shows a toast.
						if (data.errorcode == 0) {
							if (data.banned) {
								close();
								Toast2.showMessageSimple(Game.tModel.banned,
										Game.tModel.banned_description);
							} else {
								applyHouseData(data);
							}
						} else {
							Toast2.showToast(Game.tModel
									.unknown_return_code(data.errorcode));
						}
					} catch (Exception exp) {
						// A parse or apply failure is only logged, so the hero container can be
						// left showing its loading label.
						AppLog.errorWithThrowable("error processing house", exp);
					}
				} else {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
				}
			}
		});
		
		GameServerApi.getPvHouseHistory2024(houseInfo.id, new HttpCallback(
				updateLoop) {
			@Override
			protected void execute() {
				// Unlike the house request, a failed connection here shows no toast and leaves the
				// history table empty.
				if (success && responseCode == 200) {
					try {
						HouseHistoryHttp data = GameServerApi.parseJson(
								HouseHistoryHttp.class, body);
						if (data.errorcode == 0) {
							showHistory(data.list);
						} else {
							Toast2.showToast(Game.tModel
									.unknown_return_code(data.errorcode));
						}
					} catch (Exception exp) {
						AppLog.errorWithThrowable("error processing house history", exp);
					}
				}
			}
		});

	}

	private void refreshSelection() {
		// Stays true only when no slot keeps a hero, which disables the attack button at the end.
		boolean allNull = true;
		
		Profile profile = Game.profile;
		// Prepare profile if need
		profile.lastPvHeroes2024 = new String[heroSlots.length];

		// Went through each slot to update the data
		for (int i = 0; i < heroSlots.length; ++i) {
			SlotCell<Hero> slot = heroSlots[i];
			Hero hero = slot.getUnit();
			String heroId = null;

			// A slot keeps its hero only if RewardUtils.hasHeroMatch accepts its id; other slots
			// are emptied, their level is reset and hidden, and their array entry is null. The
			// array rebuilt here is what the slot listener passes to the selection dialog as its
			// allowed-hero list.
			if (hero != null && RewardUtils.hasHeroMatch(hero.lid, true)) {
				heroId = hero.lid;

				// Shows the upgrade level index plus one, replacing any level that buildHeroSlots
				// set from server data.
				int level = Game.profile.upgradeData.getLevelIndexOf(hero.lid) + 1;
				slot.setLevel(level);
				slot.setShowLevel(true);
				allNull = false;
			} else {
				heroId = null;
				slot.setUnit(null);
				slot.setLevel(0);
				slot.setShowLevel(false);
			}

			profile.lastPvHeroes2024[i] = heroId;
		}
		
		attackButton.setDisabled(allNull);
	}
	
	
	private void showArenaAlert() {
		Toast2.showMessageSimple(Game.tModel.arena2024_alert_title, Game.tModel.arena2024_alert_description);
	}
	
	private void submitHeroDetails(final Runnable onSuccess, final Runnable onFailure) {
		// When either gate fails the method returns without running either runnable, so callers
		// get no callback.
		if (!isEventEligible()) return;
		if (!canAttack()) return;
		
		UpgradeData upgrade = Game.profile.upgradeData;
		PvHouseDetails details = new PvHouseDetails();
		// The array length equals the slot count and empty slots stay null, so positions sent to
		// the server match slot positions.
		PvHeroDetailsHttp[] h = details.heroes = new PvHeroDetailsHttp[heroSlots.length];
		for (int i = 0; i < heroSlots.length; ++i) {
			Hero hero = heroSlots[i].getUnit();
			if (hero != null) {
				PvHeroDetailsHttp hh = h[i] = new PvHeroDetailsHttp();
				hh.hero = hero.lid;
				// Four skill levels are taken from the first four skills in the hero's details,
				// each as its upgrade level index plus one.
				hh.skill_level = new Integer[4];
				hh.skill_level[0] = upgrade.getLevelIndexOf(hero.loadDetails().skills[0].lid) + 1;
				hh.skill_level[1] = upgrade.getLevelIndexOf(hero.loadDetails().skills[1].lid) + 1;
				hh.skill_level[2] = upgrade.getLevelIndexOf(hero.loadDetails().skills[2].lid) + 1;
				hh.skill_level[3] = upgrade.getLevelIndexOf(hero.loadDetails().skills[3].lid) + 1;
			}
		}
		
		String json = GameServerApi.toJsonString(details);
		
		AppLog.info(json);
		
		// This callback is bound to Game.core rather than updateLoop.
		GameServerApi.updatePvHouseDetails2024(houseInfo.id, json, new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				if (success && responseCode == 200) {
					try {
						ErrorableHttp data = GameServerApi.parseJson(ErrorableHttp.class,
								body);
						if (data.errorcode == 0) {
							// The order matters: old heroes are unmapped before new ones are
							// mapped, so a hero kept across the change ends up mapped again.
							// Example: previous [A, B], new [B, C] sets A and B to null, then B
							// and C to this house; in the reverse order B would end up null.
							for(int i = 0, size = previousHeroes.size(); i < size; ++i) {
								if (previousHeroes.get(i) != null) {
									Game.profile.heroAtPvRegionMap2024.put(previousHeroes.get(i).hero, null);									
								}
							}
							
							for (int i = 0; i < h.length; ++i) {
								if (h[i] != null) {
									Game.profile.heroAtPvRegionMap2024.put(h[i].hero, houseInfo.id);
								}
							}
							
							// previousHeroes is replaced by the sent array, nulls included, so the
							// next successful submit unmaps exactly this lineup.
							previousHeroes.clear();
							Collections.addAll(previousHeroes, h);
							
							// The profile is saved and pushed to the server before onSuccess runs.
							Game.profileStore.save();
							GameServerApi.updateProfile();
							onSuccess.run();
						} else {
							// A server error code calls onFailure with no toast; only a failed
							// connection shows one.
							onFailure.run();
						}
					} catch (Exception exp) {
						AppLog.errorWithThrowable("error processing house",
								exp);
						onFailure.run();
					}
				} else {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
					onFailure.run();
				}
			}
		});
	}
	
	@Override
	public float getLoadProgress(boolean beginLoading) {
		// The batch, holding only the house icon, is created on the beginLoading call and reused
		// after that, so the first call must pass true; each call advances loading and reports its
		// progress.
		if (beginLoading) {
			PointerGroup pointerGroup = new PointerGroup();
			pointerGroup.addPointer(houseInfo.icon);
			loadedResources = Game.sharedResources.batchOf(pointerGroup);
		}
		
		loadedResources.update();
		return loadedResources.getProgress();
		
	}
	
	@Override
	public ResourceBag getResources() {
		// The shared textures that create and showHistory load through bagReader are listed
		// here, on top of the parent's resources.
		ResourceBag parentBag = super.getResources();
		
		PointerGroup pointerGroup = new PointerGroup();
		pointerGroup.addPointer(Game.services.commonMissionBg);
		pointerGroup.addPointer(Game.services.commonHeroBorder);
		pointerGroup.addPointer(Game.services.commonHeroBorderFill);
		pointerGroup.addPointers(Game.services.attackDefendLvUp,
				Game.services.attackDefendLvDown);
		pointerGroup.addPointer(Game.services.commonUiSplitPattern);
		pointerGroup.addPointer(Game.services.attackDefendLeaderIcon);
		pointerGroup.addPointer(Game.services.attackDefendBoostIcon);
		pointerGroup.addPointers(Game.services.boostTowerAdEffect, Game.services.boostSound);
		
		return Game.resources.addGroupToBatch(parentBag, pointerGroup);
	}
	
	
	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		// Ticking updateLoop here, after the parent, is what lets queued request callbacks and the
		// claim reset task run.
		updateLoop.update(dt);
	}
	
	@Override
	public void create() {
		super.create();
		
		createBackground();

		Table leftTopTable = Game.uiController.createTable();
		Table leftTableProfit = Game.uiController.createTable();

		Image rankImage = null;
		// Reads the house icon from the batch that getLoadProgress loaded.
		rankImage = new Image(loadedResources.getResourceTyped(houseInfo.icon, TextureRegion.class));
		
		Label rankName = Game.uiController.createLargeLabel(houseInfo.name);
		this.rankLabel = Game.uiController.createNormalLabel(null);
		this.rankLabel.setColor(Color.GREEN);

		final TextButton infoButton = Game.uiController.createTextButton("");
		// The button's default children are removed so that it shows only the 25-pixel leader
		// icon; pressing it opens RegionTopScene2 for this house.
		infoButton.clearChildren();
		infoButton.add(new Image(bagReader.get(
				Game.services.attackDefendLeaderIcon, TextureRegion.class)))
				.size(25);
		infoButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new RegionTopScene2(houseInfo));
			}
		});
		navigator.addFocusable(infoButton);
		
		Table leftTableRank = Game.uiController.createTable();
		Table leftTableRankName = Game.uiController.createTable();

		leftTableRank.add(Game.uiController.createLargeLabel(Game.tModel.rank_colon_space))
				.left().row();
		leftTableRank.add(rankLabel).left().fill().expand().padLeft(10)
				.row();

		leftTableRank.add(infoButton).width(100).left();

		leftTableRankName.add(rankName).top().row();
		leftTableRankName.add(rankImage).size(100).row();

		leftTopTable.add(leftTableRankName).spaceRight(5).top().left();
		// A faint one-pixel vertical divider between the name and icon column and the rank column.
		leftTopTable.add(
				createColorImage(255, 255, 255, 0.1f))
				.width(1)
				.fillY().spaceRight(5);
		leftTopTable.add(leftTableRank).left().expand().fill();

		incomeLabel = Game.uiController.createCupLabel(null);
		Table incomeTable = Game.uiController.createTable();
		incomeTable.add(incomeLabel);
		incomeTable.add(Game.uiController.createNormalLabel(Game.tModel.per_hour));

		currentValue = Game.uiController.createCupLabel(0);
		// The income and max-claim labels start empty until applyHouseData fills them.
		maxClaimValue= Game.uiController.createCupLabel(null);
		
		claimButton = Game.uiController.createTextButton(Game.tModel.claim);
		// Claiming stays disabled until applyHouseData sees a positive point_current.
		claimButton.setDisabled(true);
		
		leftTableProfit.add(Game.uiController.createNormalLabel(Game.tModel.rank_income))
				.left();
		leftTableProfit.add(incomeTable).left().row();
		leftTableProfit.add(Game.uiController.createNormalLabel(Game.tModel.current_rooks))
				.left();
		leftTableProfit.add(currentValue).left().row();
		leftTableProfit.add(Game.uiController.createNormalLabel(Game.tModel.max_claim_rooks))
		.left();
		leftTableProfit.add(maxClaimValue).left().row();
		
		leftTableProfit.add(claimButton).expand()
				.minWidth(140).colspan(2).top();

		infoTable = Game.uiController.createTable();
		infoTable.add(leftTopTable).expandX().fillX().spaceBottom(10).row();		
		infoTable.add(leftTableProfit).expand().fill();

		historyTable = Game.uiController.createTable();

		AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, historyTable);
		navigator.addFocusable(scrollPane);

		Table tableStatsFull = Game.uiController.createTable();
		// The stats panel uses three columns: the info table across all three, a line-label-line
		// header row, then the scroll pane across all three.
		tableStatsFull.add(infoTable).fill().colspan(3).row();

		tableStatsFull.add(
				createColorImage(255, 255, 255, 0.4f))
				.height(1).expandX().fill().pad(5);
		tableStatsFull.add(Game.uiController.createNormalLabel(Game.tModel.history));
		tableStatsFull.add(
				createColorImage(255, 255, 255, 0.4f))
				.height(1).expandX().fill().pad(5).row();

		tableStatsFull.add(scrollPane).expand().fill().colspan(3);
		
		// right column for hero selection

		Table tableHeroes = Game.uiController.createTable();
		
		heroContainer = new Container<Actor>(Game.uiController.createNormalLabel(
				Game.tModel.loading_dot, 1)).fill();

		attackButton = Game.uiController.createTextButton(Game.tModel.attack);
		// Attack stays disabled until refreshSelection finds at least one kept hero.
		attackButton.setDisabled(true);
		attackButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!isEventEligible()) {
					showArenaAlert();
				} else {
					// A lineup rejected by canAttack is ignored here without any message.
					if (!canAttack()) return;
					startAttack();					
				}
			}
		});
		navigator.addFocusable(attackButton);
		
		tableHeroes.add(
				createColorImage(255, 255, 255, 0.4f))
				.height(1).expandX().fill().pad(5);
		tableHeroes.add(Game.uiController.createNormalLabel(Game.tModel.your_heroes));
		tableHeroes.add(
				createColorImage(255, 255, 255, 0.4f))
				.height(1).expandX().fill().pad(5).row();
		
		tableHeroes.add(heroContainer).expand().fill().colspan(3).row();
		
		tableHeroes.add(attackButton).colspan(3);

		tableStatsFull.setBackground(panelBackground);
		tableStatsFull.pad(10);
		tableHeroes.setBackground(panelBackground);
		tableHeroes.pad(10);

		// The stats panel fills vertically and the hero panel takes the remaining space.
		table.add(tableStatsFull).spaceRight(5).expandY().fill();
		table.add(tableHeroes).expand().fill();
		

		claimButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event,
					Actor actor) {
				if (!isEventEligible()) {
					showArenaAlert();
				} else {
					// The button is disabled while the request is in flight, which blocks repeated
					// claims.
					claimButton.setDisabled(true);
					GameServerApi.claimPvHousePoint2024(houseInfo.id, new HttpCallback(Game.core) {
						@Override
						protected void execute() {
							if (success && responseCode == 200) {
								try {
									ClaimAdPointResultHttp data = GameServerApi.parseJson(
											ClaimAdPointResultHttp.class, body);
									if (data.errorcode == 0) {
										AdHouseUserData user = Game.profile.getPvHouseUserData2024(houseInfo.id);
										
										// The credited gain is clipped to the stored per-claim
										// cap. Example: the server reports 500 and the cap is 300,
										// so 300 is added through CostUtils and shown in the
										// toast.
										int gain = (int) Math.min(data.point.longValue(), user.maxPvPointEachClaim.reveal());
										CostUtils.add(0, 0, 0, 0, 0, gain);
										Toast2.showToast(Game.tModel.receive_pv_point(gain));
										// The label reset runs on updateLoop. The re-enable below
										// runs for every outcome first, and on success this task
										// disables the button again when it runs.
										ExecutorTask task = new ExecutorTask(
												updateLoop) {
											@Override
											protected void execute() {
												currentValue.setText("0");
												claimButton.setDisabled(true);
											}
										};
										task.schedule();
									} else {
										Toast2.showToast(Game.tModel
												.unknown_return_code(data.errorcode));
									}
								} catch (Exception exp) {
									AppLog.errorWithThrowable("error processing claim", exp);
								}
							} else {
								Toast2.showToast(Game.tModel.can_not_connect_to_server);
							}
							
							claimButton.setDisabled(false);
						}
					});					
				}
			}
		});			
		
		navigator.addFocusable(claimButton);
		
		// The requests are sent last because their callbacks write into the labels, container and
		// buttons built above.
		loadHouseData();

	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		// Sets the left HUD panel's row states each time this popup regains focus.
		Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, true, false, 0f, false, false, false);
	}

	/**
	 * Builds the slot table from the server lineup oldHeroes, which may be null, and returns it
	 * for heroContainer. It resets heroSlots and lastPvHeroes2024, so calling it again discards
	 * the current selection.
	 */
	public Table buildHeroSlots(PvHeroDetailsHttp[] oldHeroes) {

		final ChangeListener ls = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!isEventEligible()) {
					showArenaAlert();
				} else {
					// The slot index comes from the user object set on each button in the loop
					// below.
					final int slot = (int) actor.getUserObject();
					final Hero selectedHero = heroSlots[slot].getUnit();
					final String selectedHeroId;
					if (selectedHero != null) selectedHeroId = selectedHero.lid;
					else selectedHeroId = null;

					// The dialog is limited to lastPvHeroes2024 as its allowed list and to the
					// house's lowest and highest border levels, with the slot's current hero
					// preselected.
					Game.sceneManager.pushResultScene(
							new HeroSelectScene2(true, false, false, false)
									.setIncludeAll(false)
									.setAllowedHeroes(Arrays.asList(Game.profile.lastPvHeroes2024))
									.setSelectedHero(selectedHeroId)
									.setMinStars(houseInfo.lowestHeroBorderLevel.reveal())
									.setMaxStars(houseInfo.highestHeroBorderLevel.reveal())
									.setMaxUpgrade(houseInfo.id)
									,
							new Listener2<String>() {
								@Override
								public void accept(Object source, String pickedHeroId) {
									// Picking the hero already in the slot empties the slot. A
									// null result changes nothing but still runs refreshSelection.
									if (pickedHeroId != null) {
										heroesChanged = true;
										if (pickedHeroId.equals(selectedHeroId)) {
											selectHero(slot, null);
										} else {
											selectHero(slot, pickedHeroId);
										}
									}
									refreshSelection();
								}
	
							});
				}
			}
		};

		if (oldHeroes != null) {
			// Icons of the server lineup load in one blocking batch before the slots are made, so
			// they can draw at once; ids with no hero entry are skipped here.
			PointerGroup pg = new PointerGroup();
			for (int i = 0; i < oldHeroes.length; i++) {
				if (oldHeroes[i] == null) continue;
				CommonEntry entry = Game.dynamicData.getHero(oldHeroes[i].hero);
				if (entry != null) {
					pg.addPointer(entry.icon);
				}
			}

			Game.sharedResources.addGroupToBatch(loadedResources, pg);
			loadedResources.waitUntilLoaded();
		}

		Table tableHeroSlots = Game.uiController.createTable().top();
		heroSlots = new SlotCell[houseInfo.pvMaxHero.reveal()];
		Game.profile.lastPvHeroes2024 = new String[houseInfo.pvMaxHero.reveal()];

		// More than five slots gives smaller 76-pixel cells, three per row; otherwise the cells
		// are 105 pixels, two per row.
		int heroSlotSize = houseInfo.pvMaxHero.reveal() > 5 ? 76 : 105;

		int maxRowHero = houseInfo.pvMaxHero.reveal() > 5 ? 3 : 2;
		for (int i = 0, size = heroSlots.length; i < size; i++) {
			SlotCell slot = new SlotCell<Hero>(null, 0, 12);
			heroSlots[i] = slot;
			slot.setResourceManager(loadedResources);

			if (oldHeroes != null && i < oldHeroes.length && oldHeroes[i] != null) {
				slot.setUnit(Game.dynamicData.getHero(oldHeroes[i].hero));
				boolean useUpgradeLevel = oldHeroes[i].skill_level != null && oldHeroes[i].skill_level.length > 0;
				if (useUpgradeLevel) {
					// The level starts at the first sent skill level; refreshSelection at the end
					// replaces it for each hero it keeps.
					slot.setLevel(oldHeroes[i].skill_level[0]);
				} else {
					slot.setLevel(0);
				}
			}
			
			// Starts a new row before every maxRowHero-th slot except the first.
			if (i % maxRowHero == 0 && i != 0) {
				tableHeroSlots.row();
			}
			
			Cell<?> cell = tableHeroSlots.add(slot).size(heroSlotSize).space(20);

			if (i == heroSlots.length - 1) {
				// The last slot spans the rest of its row. Example: 8 slots with 3 per row gives
				// i=7 and 7 % 3 = 1, so colspan 2; 5 slots with 2 per row gives i=4, so colspan 2.
				cell.colspan(maxRowHero - i % maxRowHero);
			}

			slot.getButton().setUserObject(i);
			slot.getButton().addListener(ls);

			navigator.addFocusable(slot.getButton());
		}

		// Checks the server lineup against hasHeroMatch and sets whether attack is enabled.
		refreshSelection();

		return tableHeroSlots;
	}
	
	public int getPointsForLevel(int level) {
		int points = 0;
		for (int i = 0; i < pvRules.maxPointGainByPlace.length; ++i) {
			Integer[] range = pvRules.maxPointGainByPlace[i].rankRange;
			// Because && binds before ||, there are three cases: a one-value range matches
			// exactly, a two-value range matches inclusively, and the last entry is open-ended
			// upward. The first match wins, and 0 is returned when none match. Example: ranges
			// [1], [2,5], [6,10] map 3 to the second entry, 50 to the last, and 0 to nothing.
			if (range.length == 1 && level == range[0] || range.length > 1 && level >= range[0] && level <= range[1]
					|| range.length > 1 && i == pvRules.maxPointGainByPlace.length - 1 && level >= range[0]) {
				points = pvRules.maxPointGainByPlace[i].point;
				break;
			}
		}
		return points;
	}
	
	public void showHistory(HouseHistoryTrackHttp[] list) {
		historyTable.clear();
		historyTable.top();
		for(HouseHistoryTrackHttp http : list) {
			
			// Type 1 entries whose place did not change are left out.
			if (http.type == 1 && http.place_offset == 0) continue;
			
			Table older = Game.uiController.createTable();
			// A negative offset picks attackDefendLvUp and green text; zero or positive picks
			// attackDefendLvDown and red. The status shows the magnitude with '.' grouping.
			Image icon = new Image(bagReader.get(
					http.place_offset < 0 ? Game.services.attackDefendLvUp : Game.services.attackDefendLvDown,
					TextureRegion.class));
			Label status = Game.uiController.createNormalLabel(TextFormat.groupedBuilder(Math.abs(http.place_offset), '.'));
			
			// Type 1 names the defender and type 2 the attacker, each passed through
			// ellipsizeShared with 8; any other type gets empty text.
			final CharSequence explain = 
					http.type == 1 ? Game.tModel.attack_space_x(TextFormat.ellipsizeShared(http.defender_user_name, 8)) :
						http.type == 2 ? Game.tModel.attacked_by_space_x(TextFormat.ellipsizeShared(http.attacker_user_name, 8)) : "";

			if (http.place_offset < 0) status.setColor(Color.GREEN);
			else status.setColor(Color.RED);
			
			// start_attacking rows get two empty cells of the same sizes, so the description
			// column stays aligned.
			if (http.start_attacking) {
				older.add().size(25);
				older.add().spaceLeft(0).spaceRight(10);				
			} else {
				older.add(icon).size(25);
				older.add(status).spaceLeft(0).spaceRight(10);				
			}
			
			
			Label desc = Game.uiController.createNormalLabel(explain);
			
			older.add(desc).expandX().fill();
			older.row();
			
			Label time = Game.uiController.createNormalLabel(DateUtils.sqlDateTimeToDayMonthTime(http.time));
			time.setFontScale(0.8f);
			older.add(time).right().colspan(3).padRight(10);
			
			historyTable.row();
			// A separator row goes above each entry, the first one included.
			historyTable.add(createColorImage(255, 255, 255, 0.1f)).pad(2).height(1).expandX().fill(0.6f, 1);
			historyTable.row();
			historyTable.add(older).expandX().fill();
			
			navigator.addFocusable(older);
		}
	}


	public void applyHouseData(PvHouseHttp data) {
		rankLabel.setText(TextFormat.formatGrouped(data.place));
		incomeLabel.setText(TextFormat.formatGrouped(data.point_gain_per_hour));
		
		AdHouseUserData user = Game.profile.getPvHouseUserData2024(houseInfo.id);
		
		// The stored cap only rises here. Example: place 3 maps to 400 with a stored cap of 300,
		// so highestClaim is 400 and 400 is stored; with a cap of 500 it stays 500.
		int bestClaim = getPointsForLevel(data.place);
		int highestClaim = Math.max(user.maxPvPointEachClaim.reveal(), bestClaim);
		
		if (user.maxPvPointEachClaim.reveal() < highestClaim) {
			user.maxPvPointEachClaim.store(highestClaim);
		}

		// The shown amount is clipped to the cap, but the claim button checks the unclipped
		// point_current.
		currentValue.setText(TextFormat.formatGrouped(Math.min(data.point_current, user.maxPvPointEachClaim.reveal())));
		gainPerHour = data.point_gain_per_hour;
		maxClaimValue.setText(TextFormat.formatGrouped(highestClaim));
		claimButton.setDisabled(data.point_current <= 0);
		
		if (data.details.heroes != null) {
			// The server lineup is appended to previousHeroes rather than replacing it.
			Collections.addAll(previousHeroes, data.details.heroes);						
		}
		
		heroContainer.setActor(buildHeroSlots(data.details.heroes));
	}
	
	@Override
	public boolean handleBack() {
		// With unsent edits, the lineup is submitted and the popup closes on either outcome.
		// super.handleBack runs no matter what the request does or whether it was sent.
		if (heroesChanged) {
			submitHeroDetails(
					new Runnable() {
						@Override
						public void run() {
							close();
						}
					},
					new Runnable() {
						@Override
						public void run() {
							close();
						}
					});			
		}
		return super.handleBack();
	}
	

}
