/*
 * Popup for choosing an opponent house to attack. create lays out the window and calls
 * refreshHouses, which shows a loading label and syncs server time with a ChanceRenewCallback.
 * That callback either fetches houses through HousesFetchHandler, which ends in showHouses, or
 * calls showBuyChances. Each card's attack button calls startAttack, which reports the attack with
 * an AttackResponseHandler. All these callbacks share housesTable, statusLabel and userData, and
 * run on taskQueue, which updateScene advances every frame.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

public class HouseAttackScene2 extends TablePopupScene {

	protected static final float PADDING = 5f;

	final AdRegion houseInfo;
	final String[] formation;
	final DynamicIndex.AttackDefend attackConfig;
	/**
	 * Subtracted from each house's point_gain_per_hour to show the difference on its card.
	 */
	final private int myPoints;
	/**
	 * This house's attack chance record from the profile, read and changed by the callbacks and
	 * the buy button.
	 */
	final AdHouseUserData userData;
	/**
	 * Executor handed to the HTTP callbacks; updateScene drives it with update(dt).
	 */
	TaskExecutor taskQueue = new TaskExecutor();

	/**
	 * Content area that is cleared and refilled with loading text, house cards, the buy offer or
	 * an error message.
	 */
	Table housesTable;
	Label statusLabel;
	private NinePatchDrawable tableBackground;
	private NinePatchDrawable containerBackground;
	/**
	 * Created in getLoadProgress on the initial load; buildHeroesPanel adds hero icons to it
	 * later.
	 */
	private ResourceBag loadedResources;

	public HouseAttackScene2(AdRegion houseInfo, String[] formation,
			int myPoints) {
		super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight
				* 0.85f);
		this.houseInfo = houseInfo;
		this.formation = formation;
		this.myPoints = myPoints;

		this.attackConfig = Game.dynamicData.attackDefend;
		this.userData = Game.profile.getPvHouseUserData2024(houseInfo.id);
	}

	private Actor buildHouseCard(final PvHousesToAttackHttp.PvHouseToAttackHttp house) {
		Label name = Game.uiController.createNormalLabel(house.user_name);
		Actor rankLabel = Game.uiController.createSmallLabel(house.place.toString());
		rankLabel.setColor(Color.GREEN);
		Table rankTable = Game.uiController.createTable();
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.rank))
				.spaceRight(PADDING);
		rankTable.add(rankLabel);

		// With gain 120 and myPoints 100 the text is "+20"; with gain 80 the negative difference
		// prints as "-20"; equal values give "+0".
		String per_hour = TextFormat.joinToString((house.point_gain_per_hour
				.intValue() >= myPoints) ? "+" : "", house.point_gain_per_hour
				.intValue() - myPoints);
		LabelledTable points = Game.uiController.createCupLabel(per_hour);
		Table pointsTable = Game.uiController.createTable();
		pointsTable.add(points);
		pointsTable.add(Game.uiController.createNormalLabel(Game.tModel.per_hour));
		
		Actor attackBt = Game.uiController.createTextButtonLarge(Game.tModel.attack);
		// Needs loadedResources and the backgrounds, so cards can only be built after loading and
		// create.
		Actor grid = buildHeroesPanel(house.details.heroes);
		
		Table table = Game.uiController.createTable();
		table.add(rankTable).row();
		table.add(pointsTable).row();
		table.add(name).row();
		table.add(grid).expand().fill().row();
		table.add(attackBt).fill();
		table.setBackground(tableBackground);
		table.pad(10);
		
		attackBt.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				startAttack(house);
			}
		});
		
		// Each attack button joins focus navigation; showHouses then focuses the first card.
		navigator.addFocusable(attackBt);
		
		Container<?> container = new Container<Table>(table).fill();
		container.setBackground(containerBackground);
		return container;
	}
	
	private void initBackgrounds() {
		// Background for container
		TextureRegion frameRegion = bagReader.get(Game.services.houseCardFrame, TextureRegion.class);
		// Patch borders of 15 on every side; zero minimum sizes stop the patch borders from
		// forcing a minimum cell size.
		containerBackground = new NinePatchDrawable(new NinePatch(frameRegion, 15, 15, 15, 15));
		containerBackground.setMinWidth(0);
		containerBackground.setMinHeight(0);
		
		// Background for table
		TextureRegion panelRegion = bagReader.get(Game.services.houseCardPanel, TextureRegion.class);
		// The panel patch uses borders of 50 left and right and 25 top and bottom.
		tableBackground = new NinePatchDrawable(new NinePatch(panelRegion, 50, 50, 25, 25));
		tableBackground.setMinWidth(0);
		tableBackground.setMinHeight(0);
	}

	/**
	 * loadedResources is created in getLoadProgress, so this must run after the initial load. The bag
	 * is loaded synchronously before slots read textures from it. A null list or null entries give
	 * empty slots.
	 */
	private Actor buildHeroesPanel(PvHouseHttp.PvHeroDetailsHttp[] heroesList) {
		Table grid = Game.uiController.createTable();

		// Find unit resources
		if (heroesList != null)
			for (int i = 0; i < heroesList.length; i++) {
				if (heroesList[i] != null) {
					Hero unitInfo = Game.dynamicData
							.getHero(heroesList[i].hero);
					if (unitInfo != null) {
						// Only icons of heroes that getHero knows are queued; unknown ids get no
						// icon.
						Game.sharedResources.addPointerToBatch(loadedResources, unitInfo.icon);
					}
				}
			}

		// load all resources
		loadedResources.waitUntilLoaded();

		// Over 5 slots gives 48-pixel slots, 3 per row; otherwise 64-pixel slots, 2 per row.
		// maxRows is the slot count per row.
		int maxHeroes = houseInfo.pvMaxHero.reveal();
		float size = maxHeroes > 5 ? 48 : 64;
		int maxRows = maxHeroes > 5 ? 3 : 2;
		for (int i = 0; i < maxHeroes; i++) {
			// A slot is made for every index up to maxHeroes, so missing heroes show as empty
			// cells.
			SlotCell<Hero> btSlot = new SlotCell<Hero>(null, 0);
			btSlot.setShowLevel(false);
			btSlot.setResourceManager(loadedResources);
			if (heroesList != null && i < heroesList.length && heroesList[i] != null) {
				Hero unitInfo = Game.dynamicData
						.getHero(heroesList[i].hero);
				btSlot.setUnit(unitInfo);
				if (heroesList[i].skill_level != null) {
					// The first skill level doubles as the slot's displayed level.
					btSlot.setLevel(heroesList[i].skill_level[0]);
					btSlot.setShowLevel(true);
				} else {
					btSlot.setLevel(0);
				}
			}

			// With maxHeroes 7 and 3 per row, new rows start at 3 and 6, giving rows of 3, 3 and
			// 1.
			if (i % maxRows == 0 && i != 0) {
				grid.row();
			}
			
			Cell<?> cell = grid.add(btSlot).size(size).space(PADDING);
			// The last slot spans the remaining columns so a short final row takes the grid's width.
			if (i == maxHeroes - 1) {
				// For that last slot at index 6 the colspan is 3 - 0 = 3; with 4 slots and 2 per
				// row, index 3 spans 2 - 1 = 1.
				cell.colspan(maxRows - i % maxRows);
			}
		}

		return grid;
	}

	final void showBuyChances() {
		housesTable.clear();
		housesTable.center();
		// An empty price array means chances cannot be bought, and only a message is shown.
		if (attackConfig.oneMoreAttackGemsPrices.length > 0) {
			housesTable.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances_get_more, 1));
			// The bought count picks the price and is clamped to the array; with 3 prices and 5
			// bought, index 2 is used, so the last price repeats.
			final SimpleSecureInt price = attackConfig.oneMoreAttackGemsPrices[MathUtils
					.clamp(userData.boughtAttackChances.reveal(), 0,
							attackConfig.oneMoreAttackGemsPrices.length - 1)];
			Actor buyBt = new ValueButton(Game.tModel.buy, 0, price.reveal());
			housesTable.row().spaceTop(10);
			housesTable.add(buyBt).minWidth(120);
			buyBt.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					userData.checkHashAttackChances();

					boolean allow = CostUtils.canAffordGoldGems(0, price.reveal());
					if (allow) {
						// Raising the bought count moves the next offer to the next price.
						// refreshHouses then syncs again, and because chances are now above zero,
						// houses are fetched.
						userData.boughtAttackChances.add(1);
						userData.attackChances.add(1);
						userData.makeHashAttackChances();
						refreshHouses();
					}
				}
			});
			
			navigator.addFocusable(buyBt);
		} else {
			housesTable.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances));
		}
	}

	/**
	 * houses must not be null; the loop would throw inside HousesFetchHandler's try, which only
	 * logs it.
	 */
	final void showHouses(PvHousesToAttackHttp.PvHouseToAttackHttp[] houses) {
		housesTable.clear();
		housesTable.center();
		int i = 0;
		for (PvHousesToAttackHttp.PvHouseToAttackHttp currentHouse : houses) {
			final Actor go = buildHouseCard(currentHouse);
			if (i == 0)
				navigator.focusActor(go);
			housesTable.add(go).spaceRight(PADDING * 2).expandY().fill();
			i++;
		}
		if (houses.length == 0) {
			housesTable.add(Game.uiController.createNormalLabel(Game.tModel.ad_can_not_find_opponent, 1));
		}
	}

	@Override
	public float getLoadProgress(boolean initialLoad) {
		if (initialLoad) {
			// The initial load starts an empty batch; hero icons are added later, when cards are
			// built.
			loadedResources = Game.sharedResources.batchOf(new PointerGroup());
		}
		// Advances loading on every call and reports the progress of this batch alone.
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag resources = super.getResources();
		PointerGroup pointers = new PointerGroup();
		
		pointers.addPointer(Game.services.houseCardFrame);
		pointers.addPointer(Game.services.houseCardPanel);
		// Adds the card frame and panel textures, which initBackgrounds reads through bagReader.
		return Game.resources.addGroupToBatch(resources, pointers);
	}

	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		taskQueue.update(dt);
	}

	@Override
	public void create() {
		super.create();
		table.moveBy(0, -25);

		// Call to init background of containers for cards
		initBackgrounds();
		
		Label houseDescLabel = Game.uiController.createNormalLabel(Game.tModel.ad_choose_opponent);

		Label myGuildNameLabel = Game.uiController
				.createNormalLabel("Win opponents to take their places and gain more Honor points");

		
		final TextButton refreshBt = Game.uiController.createTextButtonLarge(Game.tModel.refresh);

		refreshBt.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The button stays disabled for 5 seconds, spacing out repeated refresh requests.
				Toast2.disableButtonFor(refreshBt, 5f);
				refreshHouses();
			}
		});
		
		navigator.addFocusable(refreshBt);
		navigator.focusActor(refreshBt);

		Table leftTable = Game.uiController.createTable();
		leftTable.add(houseDescLabel).row();
		leftTable.add(myGuildNameLabel).expandX().fillX();

		table.add(refreshBt).fill();
		table.add(leftTable);

		// housesTable and statusLabel must exist before refreshHouses, because its callbacks write
		// to both.
		housesTable = Game.uiController.createTable();
		statusLabel = Game.uiController
				.createNormalLabel("");

		table.row().spaceTop(PADDING);
		table.add(Game.uiController.createFadeScrollPane(true, housesTable))
				.expand().fill().colspan(2);
		table.row().spaceTop(PADDING);
		table.add(statusLabel).colspan(2);
		
		refreshHouses();
	}

	protected void startAttack(final PvHousesToAttackHttp.PvHouseToAttackHttp toAttack) {

		// The house is passed on so AttackResponseHandler can read its defenders and open the
		// arena scene for it.
		GameServerApi.informPvAttack2024(houseInfo.id, toAttack.user_id, new AttackResponseHandler(this, taskQueue, toAttack));
		
	}


	protected void refreshHouses() {
		housesTable.clear();
		housesTable.center();
		housesTable.add(Game.uiController
				.createNormalLabel(Game.tModel.loading_dot));

		// Houses are fetched only after the time sync has settled the daily chances.
		GameServerApi.syncServerTime(taskQueue, new ChanceRenewCallback(this));
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.setRowState(false, false, true, false, false, false, true, false, 10f, false, false, false);
	}

}
