/*
 * Runs the nation-war city setup popup. A side panel shows the server rank, hourly income and
 * claimable points, with a claim button and a 3 vs 3 or 5 vs 5 defense toggle. A main panel has
 * city tabs, the city name with a rename button, an optional guardian slot and three hero rows of
 * five equipment slots each. getLoadProgress(true) must run before create(), because create()
 * hands loadedResources to every slot. create() also starts fetchInfo, whose reply fills the
 * labels. Selecting a city or gaining focus calls showCity, which redraws the slots from the
 * shared Game.profile.nwData. Every edit sets isDirty, and close() uploads the data only while
 * that flag is set.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.common.model.NwUserData.NwCity;
import com.talvovex.slark.common.model.NwUserData.NwHero;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.NationWar;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.NwClaimPointHttp;
import com.talvovex.slark.http.model.NwGetInfoHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.StringResponseHttp;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Arrays;

public class CityTeamScene extends TablePopupScene {
	//=========================================================
	// SHARED
	//=========================================================
	private static final int GUARDIAN_CELL_WIDTH = 150;
	
	//=========================================================
	// INSTANCE
	//=========================================================
	/** Contain WHOLE combination data */
	private NationWar cityData = Game.dynamicData.nationWar;
	
	/** NW data of current user */
	NwUserData userData = Game.profile.nwData;
	
	/**
	 * Index of the shown city, used in parallel with NwUserData.cityIds, cityData.cities,
	 * allowGuardianCities and the buttons in cityButtonGroup; showCity overwrites it.
	 */
	private int cityIndex = 0;

	/**
	 * Three hero slots created in buildTeamPanel; list position equals team position.
	 */
	private ArrayList<SlotCell<Hero>> teamSlots;
	/**
	 * Parallel to teamSlots: entry i holds the five equipment slots of hero row i.
	 */
	private ArrayList<ArrayList<SlotCell<Equipment>>> equipmentSlots;
	private SlotCell<Hero> guardianSlot;

	/**
	 * Batch created empty in getLoadProgress(true), handed to every slot as its resource manager,
	 * and grown by refreshResources for each shown city.
	 */
	private ResourceBag loadedResources;
	/**
	 * Built in create() before either panel, because buildSidePanel and the right panel both read
	 * it.
	 */
	private Drawable background;
	
	private Label cityNameLabel = Game.uiController.createNormalLabel("");
	private Button renameButton = Game.uiController.createTextButton(Game.tModel.nw_change_name);
	/**
	 * Holds one button per city in cityIds order, so button i belongs to city i.
	 */
	private ButtonGroup<Button> cityButtonGroup = new ButtonGroup<Button>();
	
	private Label rankLabel = Game.uiController.createEmptyLabel();
	/**
	 * Shows the current points capped at the place limit; see refreshLabels.
	 */
	private LabelledTable currentRooksLabel = Game.uiController.createCupLabel(0);
	private LabelledTable incomeLabel       = Game.uiController.createCupLabel(0);
	private LabelledTable maxRooksLabel     = Game.uiController.createCupLabel(0);
	
	/**
	 * Hidden, and its cell collapsed to width 0, for cities that do not allow a guardian.
	 */
	private Table guardianTable;
	private Cell<Table> guardianCell;
	private TextButton guardianButton;
	private Button upgradeButton;
	
	/**
	 * Last successful info reply; null before the first reply and after a reply with a nonzero
	 * error code.
	 */
	private NwGetInfoHttp cityInfo;
	
	//=========================================================
	// CONSTRUCTOR
	//=========================================================
	public CityTeamScene() {
		// Opens on the first city.
		this(0);
	}
	
	public CityTeamScene(int cityIndex) {
		// Popup covers 95% of the scaled width and 85% of the viewport height.
		super(GameConfig.scaledWidth * 0.95f, GameConfig.viewportHeight * 0.85f );
		
		this.cityIndex = cityIndex;
	}

	//=========================================================
	// METHOD
	//=========================================================
	private void bindGuardianButton(final Button button) {
		// Opens the selector over userData.guardians with the current guardian preselected.
		// Choosing the same hero again clears it; choosing another copies its skill levels from
		// upgrade data.
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent ev, Actor actor) {
	            Game.sceneManager.pushResultScene(new HeroSelectScene2(false, false, false, false).
	                    setHeroList(userData.guardians).
	            		setAllowedHeroes(userData.getSelectedGuardians()).
	                    setSelectedHero(currentCity().guardian != null ? currentCity().guardian.hero_id : null).
	                    setAllowSell(false).
	                    setShowUpgradeBar(false).
	                    setIncludeCurrent(false),
	                new Listener2<String>() {
						@Override
						public void accept(Object source, String ret) {
							// A null or empty result means nothing was picked: no change and no
							// dirty flag.
							if (ret != null && !ret.isEmpty()) {
								NwCity currentCity = currentCity();
								
								// The guardian record is created on first use, so later lines can
								// write to it.
								if (currentCity.guardian == null) {
									currentCity.guardian = new NwHero();
								}
								
								// Picking the hero that is already guardian toggles it off: the
								// lid is cleared and every skill level reset to 0.
								if (ret.equals(currentCity.guardian.hero_id)) {
									// unselect
									currentCity.guardian.setHeroLid(null);
									Arrays.fill(currentCity.guardian.skills_level, 0);
								} else {
									Hero hero = Game.dynamicData.getHero(ret);
									// An unknown id changes nothing, yet the data is still marked
									// dirty below.
									if (hero!=null) {
										// update guardian skill level accordingly
										currentCity.guardian.setHeroLid(hero.lid);
										Skill[] skills = hero.loadDetails().skills;
										for (int i = 0; i < currentCity.guardian.skills_level.length; i++) {
											// Slots past the hero's skill count get 0; e.g. four
											// level slots and a hero with three skills leaves
											// index 3 at 0.
											currentCity.guardian.skills_level[i] = (i < skills.length) ? Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[i].lid) : 0;
										}
									}
								}
								userData.isDirty = true;
							}
						}
	            	});
			}
		});
	}

	/**
	 * Equipment slot at row heroIdx, column equipmentIdx. It only opens EquipmentScene when that
	 * row has a hero, and the data is marked dirty as the scene opens, before any change.
	 */
	private void bindHeroSlot(final SlotCell<Equipment> slot, final int heroIdx, final int equipmentIdx) {
		slot.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent ev, Actor actor) {
				NwCity city = userData.GetCity(NwUserData.cityIds[cityIndex]);
				// Example: with one hero in the team, row 1 gives 1 >= 1, so the toast is shown
				// instead of the equipment scene.
				if (heroIdx >= city.team.size()) {
					Toast2.showToast(Game.tModel.nw_plz_add_hero);
				} else {
					Game.sceneManager.pushScene(new EquipmentScene(equipmentIdx, cityIndex, heroIdx));
					userData.isDirty = true;
				}
			}
		});
		// Registered with the navigator so the slot can be focused.
		navigator.addFocusable(slot);
	}
	
	/**
	 * The slot index travels through HeroPickListener and HeroPickCallback into assignHero.
	 */
	private void bindTeamSlot(final SlotCell<Hero> slot, final int index) {
		slot.addListener(new HeroPickListener(this, slot, index));
		navigator.addFocusable(slot);
	}

	/**
	 * Needs background set and the leaderboard icon loaded into bagReader through getResources, so
	 * it must run inside create().
	 */
	private Table buildSidePanel() {
		Table result = Game.uiController.createTable();
		result.setBackground(background);
		result.pad(10);
		// -- 0 --
		TextButton showLeaderboardBtn = Game.uiController.createTextButton("");
		// Removes the button's empty text so it shows only the leaderboard image.
		showLeaderboardBtn.clearChildren();
		showLeaderboardBtn.add(new Image(new TextureRegionDrawable(bagReader.get(Game.services.menuPgsLeaderBoard, TextureRegion.class)), Scaling.fit));
		showLeaderboardBtn.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new LeaderboardScene());
			}
		});
		navigator.addFocusable(showLeaderboardBtn);

		// -- 1 --
		Table rankTable = Game.uiController.createTable();
		rankTable.add(showLeaderboardBtn).size(60, 50);
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.rank));
		rankTable.add(rankLabel).left().row();
		// -- 2 --
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.rank_income)).space(5).left().expand().colspan(2);
		Table incomeTable = Game.uiController.createTable();
		incomeTable.add(incomeLabel);
		incomeTable.add(Game.uiController.createNormalLabel("/h"));
		rankTable.add(incomeTable).space(5).left().row();
		// -- 3 --
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.current_rooks)).space(5).left().expand().colspan(2);
		rankTable.add(currentRooksLabel).space(5).left().row();
		// -- 4 --
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.max_claim_rooks)).space(5).left().expand().colspan(2);
		rankTable.add(maxRooksLabel).space(5).left().row();
		// -- 5 --
		TextButton claimBtn = Game.uiController.createTextButton(Game.tModel.claim);
		
		// Claims points from the server, caps them at the place limit, adds them as nation-war
		// coins locally, then refetches info so the labels show the new totals.
		claimBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameServerApi.claimNwPoint(new StringResponseHttp(Game.core) {
					
					@Override
					protected void onSuccess(String body) {
						
						try {
							NwClaimPointHttp rr = GameServerApi.parseJson(NwClaimPointHttp.class, body);
							if (rr.errorcode == 0) {
								AppLog.info("point", rr.point);
								// Without an info reply there is no known place, so no cap
								// applies. Example: place limit 500 and rr.point 800 adds 500.
								int limit = cityInfo != null ? pointLimit(cityInfo.place) : Integer.MAX_VALUE;
								int point = (int) Math.min(limit, rr.point);
								CostUtils.addNwCoin(point);
								fetchInfo();
							} else {
								Toast2.showFormattedToast("error ", rr.errorcode);
							}
						} catch (Exception ex) {
							Toast2.showToast("Error parsing result!");
						}
					}
					@Override
					protected void onError() {
						Toast2.showToast(Game.tModel.error_processing_server);
					}
				});
			}
		});
		navigator.addFocusable(claimBtn);
		rankTable.add(claimBtn).colspan(3).row();
		result.add(rankTable).space(5).expandX().fillX().row();

		// -- x --
		result.add(new Image(Game.uiController.getDrawableTabK())).height(1).expandX().fillX().pad(20).row();
		
		// -- x --
		
		final Button defend3Btn = Game.uiController.createButtonMain();
		final Button defend5Btn = Game.uiController.createButtonMain();
		navigator.addFocusable(defend3Btn);
		navigator.addFocusable(defend5Btn);
		// The group keeps the two defense buttons mutually exclusive.
		ButtonGroup<Button> buttonGroup = new ButtonGroup<Button>();
		buttonGroup.add(defend3Btn);
		buttonGroup.add(defend5Btn);
		Table defendModeTable = Game.uiController.createTable();
		defendModeTable.add(Game.uiController.createNormalLabel(Game.tModel.nw_defense)).colspan(2).row();
		defendModeTable.add(defend3Btn);
		defendModeTable.add(Game.uiController.createNormalLabel("3 vs 3")).row();
		defendModeTable.add(defend5Btn);
		defendModeTable.add(Game.uiController.createNormalLabel("5 vs 5")).row();
		result.add(defendModeTable).colspan(2).row();

		// Set before the listeners are attached, so this initial state neither fires them nor
		// marks the data dirty. Mode 0 is 3 vs 3 and mode 1 is 5 vs 5.
		defend3Btn.setChecked(userData.defenseMode == 0);
		defend5Btn.setChecked(userData.defenseMode == 1);
		
		defend3Btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				userData.defenseMode = 0;
				userData.isDirty = true;
			}
		});
		defend5Btn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				userData.defenseMode = 1;
				userData.isDirty = true;
			}
		});
		
		result.top();
		return result;
	}

	/**
	 * A pick toggles the hero. If the hero is already in the team, in any slot, it is removed and
	 * its equipment goes back to the inventory. Otherwise it fills the first record with no hero
	 * id, or a new record while the team has fewer than three. If the team is full, it replaces
	 * the record at teamSlotIndex. Assumes the hero has at least four skills.
	 */
	final void assignHero(String hero_lid, final int teamSlotIndex) {
		NwCity city = currentCity();
		
		Hero hero = Game.dynamicData.getHero(hero_lid);
		// An unknown id returns without redrawing, although HeroPickCallback has already set the
		// dirty flag.
		if (hero == null) {
			return;
		}
		
		for (int i = 0; i< city.team.size(); i++) {
			NwHero nwHero = city.team.get(i);
			nwHero.checkHashHero();
			if (nwHero.hero_id != null && nwHero.hero_id.equals(hero_lid)) {
				// Equipment is returned to the inventory before the record is dropped, so the
				// items are not lost with it.
				Game.profile.inventory.addAll(nwHero.getEquipment());
				// Removing a record shifts later heroes up one slot; showCity then redraws them in
				// their new rows.
				city.team.remove(i);
				showCity(this.cityIndex);
				return;
			}
		}
		
		// fill an empty slot if there is one
		for (int i = 0; i< city.team.size(); i++) {
			NwHero nwHero = city.team.get(i);
			if (nwHero.hero_id == null) {
				nwHero.setHeroLid(hero_lid);
				nwHero.skills_level[0] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[0].lid);
				nwHero.skills_level[1] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[1].lid);
				nwHero.skills_level[2] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[2].lid);
				nwHero.skills_level[3] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[3].lid);
				showCity(this.cityIndex);
				return;
			}
		}
		
		// now we can check if we can add a brand new hero
		if (city.team.size() < 3) {
			NwHero nwHero = new NwHero(
					hero.lid,
					new Integer[] {
							Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[0].lid),
							Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[1].lid),
							Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[2].lid),
							Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[3].lid),
						},
					new String[] {});
			city.team.add(nwHero);
		} else {
			// replace existing hero
			NwHero nwHero = city.team.get(teamSlotIndex);
			city.team.get(teamSlotIndex).setHeroLid(hero_lid);
			nwHero.skills_level[0] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[0].lid);
			nwHero.skills_level[1] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[1].lid);
			nwHero.skills_level[2] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[2].lid);
			nwHero.skills_level[3] = Game.profile.upgradeData.getLevelIndexOf(hero.loadDetails().skills[3].lid);
		}
		
		showCity(this.cityIndex);
	}

	private NwCity currentCity() {
		return userData.GetCity(NwUserData.cityIds[cityIndex]);
	}
	
	/**
	 * The call is asynchronous. Only a reply that succeeded, returned status 200 and carries error
	 * code 0 replaces cityInfo and refreshes the labels. A nonzero error code clears cityInfo but
	 * leaves the labels as they were, and other failures change nothing.
	 */
	private void fetchInfo() {
		GameServerApi.getNwInfo(new HttpCallback(Game.core) {
			
			@Override
			protected void execute() {
				if (success) {
					if (responseCode == 200) {
						NwGetInfoHttp rr = GameServerApi.parseJson(NwGetInfoHttp.class, body);
						if (rr.errorcode == 0) {
							cityInfo = rr;
							refreshLabels();
						} else {
							cityInfo = null;
							Toast2.showToast("Error getting info from server.");
						}
					}
				}
			}
		});
	}
	
	/**
	 * Checks maxPointGainByPlace in order and returns the first match. A one-element range matches
	 * its exact place and a two-element range is inclusive. The last entry, if it has two
	 * elements, is open-ended upward. Example with [1], [2,10], [11,50]: place 7 matches the
	 * second entry and place 200 the third; with no match the limit is 0.
	 */
	private int pointLimit(int place) {
		for (int i = 0; i < cityData.maxPointGainByPlace.length; i++) {
			Integer[] rankRange = cityData.maxPointGainByPlace[i].rankRange;
			
			boolean isShared = 
					rankRange.length == 1 && place == rankRange[0]
							|| rankRange.length > 1 && place >= rankRange[0] && place <= rankRange[1]
							|| rankRange.length > 1 && i == cityData.maxPointGainByPlace.length - 1 && place >= rankRange[0];
			
			if (isShared) {
				return cityData.maxPointGainByPlace[i].point;
			}
		}
		
		return 0;
	}
	
	/**
	 * Collects icons for the team heroes, their equipment and the guardian, then blocks until
	 * loadedResources has them, so the slots can draw right after. Unknown hero ids are skipped.
	 */
	private void refreshResources(NwCity city) {
		PointerGroup group = new PointerGroup();
		for (int i = 0; i < city.team.size(); i++) {
			Hero hero = Game.dynamicData.getHero(city.team.get(i).hero_id);
			if (hero != null) {
				ResourceCollector.addHeroBasicResources(group, hero);
			}
			for (int j = 0; j < city.team.get(i).getEquipment().size(); j++) {
				ResourceCollector.addEquipmentIconResources(
						group,
						Game.dynamicData.getEquipment(city.team.get(i).getEquipment().get(j)));
			}
		}
		NwHero guardian = city.guardian;
		if (guardian != null) {
			Hero guardianHero = Game.dynamicData.getHero(guardian.hero_id);
			if (guardianHero != null) {
				ResourceCollector.addHeroBasicResources(group, guardianHero);
			}
		}
		// Adds to the same batch, so icons from earlier cities stay loaded.
		Game.sharedResources.addGroupToBatch(loadedResources, group);
		loadedResources.waitUntilLoaded();
	}
	
	private void refreshLabels() {
		if (cityInfo != null) {
			rankLabel.setText(TextFormat.format(cityInfo.place));
			rankLabel.setColor(Color.GREEN);
			// Example: point_current 1200 with limit 1000 shows 1000 current and 1000 max.
			int limit = pointLimit(cityInfo.place);
			incomeLabel.setText(TextFormat.format(cityInfo.point_gain_per_hour));
			currentRooksLabel.setText(TextFormat.format(Math.min(cityInfo.point_current, limit)));
			maxRooksLabel.setText(TextFormat.format(limit));
		} else {
			// Placeholders until an info reply arrives.
			rankLabel.setText("--");
			incomeLabel.setText("--");
			currentRooksLabel.setText("--");
			maxRooksLabel.setText("--");
		}
	}
	
	// -------------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------------
	@Override
	public float getLoadProgress(boolean load) {
		// A call with load true must come first, because it creates loadedResources. Later calls only
		// advance it.
		if (load) {
			// The bag starts with no pointers; the city icons are added later by refreshResources.
			PointerGroup group = new PointerGroup();
			loadedResources = Game.sharedResources.batchOf(group);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the panel background and leaderboard icon to the parent's bag, since create() and
		// buildSidePanel read both through bagReader.
		ResourceBag parent = super.getResources();
		PointerGroup group = new PointerGroup();
		group.addPointer(Game.services.panelBackground);
		group.addPointer(Game.services.menuPgsLeaderBoard);
		return Game.resources.addGroupToBatch(parent, group);
	}
	
	@Override
	public void create() {
		super.create();
		// Nine-patch with 50-pixel fixed borders on all four sides.
		background = new NinePatchDrawable(
				new NinePatch(bagReader.get(Game.services.panelBackground, TextureRegion.class), 50, 50, 50, 50));

		table.moveBy(0, -25);

		Table rightPanelTable = Game.uiController.createTable();
		// --------------------
		// CITY PANEL
		// --------------------
		Table cityButtonsPanel = buildCityButtons();
		rightPanelTable.add(cityButtonsPanel).expandX().fillX().row();

		// --------------------
		// ALL TEAM PANEL
		// --------------------
		Table teamSetupPanel = buildTeamPanel();
		rightPanelTable.add(teamSetupPanel).expand().fill().row();
		
		// --------------------
		// STYLING
		// --------------------
		rightPanelTable.setBackground(background);
		rightPanelTable.pad(10);
		
		// Side panel goes in the left column, city and team panel in the right.
		table.add(buildSidePanel()).expandY().spaceRight(5).fill();
		table.add(rightPanelTable).expand().fill();
		
		// Highlights the tab for the starting city; the slots themselves are filled later, when
		// onFocusGained calls showCity.
		highlightSelectedCity();
		fetchInfo();
	}
	
	public void highlightSelectedCity() {
		// cityIndex must be below the number of city buttons. The group is cleared first so only
		// the target stays checked.
		Button target = cityButtonGroup.getButtons().get(cityIndex);
		cityButtonGroup.uncheckAll();
		target.setChecked(true);
	}
	
	/**
	 * Requires buildTeamPanel to have created both slot lists.
	 */
	public void clearSlots() {
		for (int i= 0, size = teamSlots.size(); i<size; i++) {
			SlotCell<Hero> teamSlot = teamSlots.get(i);
			teamSlot.setUnit(null);
			for (int j=0, size2 = equipmentSlots.get(i).size(); j<size2; j++) {
				SlotCell<Equipment> equipmentSlot = equipmentSlots.get(i).get(j);
				equipmentSlot.setUnit(null);
			}
		}
	}
	
	/**
	 * Builds the rename button, the guardian column and a 3-by-6 grid, each row holding a hero
	 * slot and five equipment slots. Every slot receives loadedResources as it exists at this
	 * point.
	 */
	public Table buildTeamPanel() {
		teamSlots = new ArrayList<>();
		equipmentSlots = new ArrayList<>();

		renameButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event,  Actor actor) {
				Game.sessionApi.getTextInput("", "", Game.tModel.done, new Input.TextInputListener() {
					@Override
					public void input(String text) {
						// Names longer than 30 characters are truncated; the city is redrawn so
						// the label updates.
						currentCity().name = TextFormat.truncate(text, 30);
						userData.isDirty = true;
						showCity(cityIndex);
					}
					@Override
					public void canceled() {
					}
				}, false);
			}
		});
		navigator.addFocusable(renameButton);
		
		final Table leftTable = Game.uiController.createTable();
		Table cityNameTable = Game.uiController.createTable();
		cityNameTable.add(cityNameLabel).padTop(10).row();
		cityNameTable.add(renameButton).row();
		
		// Guardian
        guardianTable = Game.uiController.createTable();

        guardianButton = Game.uiController.createTextButton("Guardian");
        guardianTable.add(guardianButton).row();
        
        guardianSlot = new SlotCell<Hero>(null, 0);
        guardianTable.add(guardianSlot).row();
        guardianSlot.setResourceManager(loadedResources);
        
		// showCity hides this button in every branch.
		upgradeButton = Game.uiController.createTextButton("Upgrade");
		guardianTable.add(upgradeButton);
		
		bindGuardianButton(guardianButton);
		
		
		// Team
		final Table teamTable = new Table();
		teamTable.pad(10);
		// Three rows, matching the team cap used in assignHero.
		for (int i = 0; i <3; i++) {
			
			SlotCell<Hero> teamSlot = new SlotCell<Hero>(null, 0);
			teamSlot.setResourceManager(loadedResources);
			teamSlot.setShowLevel(false);
			bindTeamSlot(teamSlot, i);
			teamSlots.add(teamSlot);
			teamTable.add(teamSlot).size(86).pad(5);
			
			final ArrayList<SlotCell<Equipment>> slots = new ArrayList<>();
			for (int j = 0; j < 5; j++) {
				final SlotCell<Equipment> equipmentSlot = new SlotCell<Equipment>(null, 0);
				equipmentSlot.setResourceManager(loadedResources);
				equipmentSlot.setShowLevel(false);
				slots.add(equipmentSlot);
				bindHeroSlot(equipmentSlot, i, j);
				teamTable.add(equipmentSlot).size(48).space(5);
			}
			equipmentSlots.add(slots);
			teamTable.row();
		}
		

		leftTable.add(cityNameTable).colspan(2).row();
		// Starts 300 wide; showCity resizes the cell to GUARDIAN_CELL_WIDTH or 0 depending on the
		// city.
		guardianCell = leftTable.add(guardianTable).width(300);
		leftTable.add(teamTable).expand();

		return leftTable;
	}
	
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, false, false, false, true, 0f, false, false, false);
		// showCity clears the slots again itself before filling them.
		clearSlots();
		showCity(cityIndex);
		
		Game.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Track before , after
				Game.profile.compare_map_before_and_after2();
			}
		});
	}
	
	/**
	 * Reads cityData.cities[i] for every index of cityIds, so cities needs at least as many
	 * entries. Button order gives highlightSelectedCity its index mapping.
	 */
	public Table buildCityButtons() {
		Table result = Game.uiController.createTable();

		// -- 1 ---
		for (int i = 0; i < NwUserData.cityIds.length; i++) {
			TextButton btn = Game.uiController.createTextButton(cityData.cities[i].name);
			cityButtonGroup.add(btn);
			btn.setStyle(Game.uiController.getButtonStyleChecked());
			result.add(btn).fillX().expandX();
			final int thisCity = i;
			btn.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent ev, Actor actor) {
					clearSlots();
					showCity(thisCity);
				}
			});
			navigator.addFocusable(btn);
		}

		return result;
	}
	
	/**
	 * Stores the index, loads the city's icons while blocking, then sets the name, clears and
	 * refills the slots, and updates the guardian panel. Relies on buildTeamPanel having run.
	 */
	public void showCity(int cityIndex) {
		NwCity currentCity = userData.GetCity(NwUserData.cityIds[cityIndex]);
		
		// update city name
		this.cityIndex = cityIndex;
		refreshResources(currentCity);
		// A null or empty custom name falls back to the city's base name.
		if (currentCity.name != null && !currentCity.name.equals("")) {
			cityNameLabel.setText(currentCity.name);
		} else {
			cityNameLabel.setText(cityData.cities[cityIndex].baseName);
		}
		
		// clear all slots so that no data of a previously shown team stays visible
		for (int i= 0, size = teamSlots.size(); i<size; i++) {
			SlotCell<Hero> teamSlot = teamSlots.get(i);
			teamSlot.setUnit(null);
			for (int j=0, size2 = equipmentSlots.get(i).size(); j<size2; j++) {
				SlotCell<Equipment> equipmentSlot = equipmentSlots.get(i).get(j);
				equipmentSlot.setUnit(null);
			}
		}
		
		// Put data into slots
		int countHero = currentCity.team.size();
		for (int i = 0; i< countHero; i ++) {
			NwHero nwHero = currentCity.team.get(i);
			nwHero.checkHashHero();
			// An unknown hero id gives a null unit, so that slot stays empty.
			teamSlots.get(i).setUnit(Game.dynamicData.getHero(nwHero.hero_id));
			int countItem = nwHero.getEquipment().size();
			// Assumes at most five items per hero, one for each equipment column.
			for (int j = 0; j < countItem; j++) {
				Equipment item = Game.dynamicData.getEquipment(nwHero.getEquipment().get(j));
				equipmentSlots.get(i).get(j).setUnit(item);
			}
		}
		
		// Show/hide the guardian panel for this city
		boolean enabled = Game.dynamicData.nationWar.allowGuardianCities[cityIndex];
		guardianTable.setVisible(enabled);
		// Width 0 collapses the column so the team grid takes its space.
		guardianCell.size(enabled ? GUARDIAN_CELL_WIDTH : 0);
		
		// Update guardian
		NwHero guardian = currentCity.guardian;
		if (guardian != null) {
			CommonEntry entry = Game.dynamicData.getHero(guardian.hero_id);
			((SlotCell) guardianSlot).setUnit(entry);
			
			if (entry != null) {
				// Shows the level index plus one, so index 0 displays as level 1.
				guardianSlot.setLevel(Game.profile.upgradeData.getLevelIndexOf(entry.lid) + 1);
				guardianButton.setText(entry.name);
				upgradeButton.setVisible(false);
			} else {
				guardianSlot.setLevel(0);
				guardianButton.setText(Game.tModel.select);
				upgradeButton.setVisible(false);
			}
		} else {
			((SlotCell) guardianSlot).setUnit(null);
			guardianSlot.setLevel(0);
			guardianButton.setText(Game.tModel.select);
			upgradeButton.setVisible(false);
		}
	}
	
	@Override
	public void close() {
		super.close();
		// The flag is cleared only after the server returns error code 0, so after a failure it
		// stays set and the next close tries again.
		if (userData.isDirty) {
	        GameServerApi.uploadUserData(new StringResponseHttp(Game.core) {

				@Override
				protected void onSuccess(String body) {
			    	ErrorableHttp rr = GameServerApi.parseJson(ErrorableHttp.class, body);
			    	if (rr.errorcode == 0) {
			    		Game.profile.nwData.isDirty = false;
			    	} else {
			    		Toast2.showToast("Update data failed");
			    	}
				}

				@Override
				protected void onError() {
					Toast2.showToast("Update data failed");
				}
	        });
		}
	}
}
