/*
 * Shows a nation war preview between the player and an opponent, with one row per city holding
 * both teams and that city's round result, followed by a continue step. Hero textures for both
 * sides load in getLoadProgress. Before create builds any labels from the shared session round
 * state, it settles the rounds that empty teams decide. Continuing opens the rank climb scene on a
 * decided win, returns to the city map on a loss, or else starts the current round's battle. In
 * attacking mode the server is told of the attack first, and an attack chance is spent once the
 * server accepts it.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.NwOtherData;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.common.model.NwUserData.NwCity;
import com.talvovex.slark.common.model.NwUserData.NwHero;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp.NwOpponentDetailsHttp;
import com.talvovex.slark.http.model.PvInfomAttackHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.StringResponseHttp;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class PvpPreviewScene extends TablePopupScene {

	private boolean attacking;
	/**
	 * Advanced every frame by updateScene.
	 */
	private TaskExecutor taskRunner = new TaskExecutor();

	private ResourceBag assets;

	private NwOpponentDetailsHttp opponent;

	/**
	 * Every team row shows exactly this many hero slots, filled or blank.
	 */
	private static final int HERO_SLOTS = 3;

	/**
	 * Number of city rows shown and rounds settled; it indexes cityIds and the nation war config
	 * arrays, so it must not exceed their length.
	 */
	private int cityCount;

	private Container<Actor> myActorHolder, opponentActorHolder;

	private NwUserData userData;
	private NwOtherData otherData;

	public PvpPreviewScene(NwOpponentDetailsHttp opponent, int cityCount) {
		// Defaults to a non-attacking preview, which counts down to the next battle on its own
		// while the war is undecided.
		this(opponent, cityCount, false);
	}

	public PvpPreviewScene(NwOpponentDetailsHttp opponent, int availableCity,
			boolean attacking) {
		super(0.9f * GameConfig.viewportWidth, 0.85f * GameConfig.viewportHeight,
				attacking, false);

		Profile profile = Game.profile;

		this.userData = profile.nwData;
		this.otherData = profile.nwOtherData;

		this.myActorHolder = new Container<Actor>();
		this.opponentActorHolder = new Container<Actor>();

		this.opponent = opponent;
		this.cityCount = availableCity;
		this.attacking = attacking;
	}

	private void initTables() {
	}

	/**
	 * True when at least one entry is non-null and has a hero id; a null or empty list gives
	 * false, and [null, hero without id, hero "h1"] gives true.
	 */
	private boolean hasAnyHero(ArrayList<NwHero> team) {
		if (team == null) {
			return false;
		}
		int N = team.size();
		for (int i = 0; i < N; i++) {
			if (team.get(i) == null) {
				continue;
			}
			if (team.get(i).hero_id == null) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Override
	public float getLoadProgress(boolean first) {
		// Both teams' hero textures are gathered once, on the first call; later calls only advance
		// the batch.
		if (first) {
			PointerGroup pg = new PointerGroup();
			addTeamResources(userData, pg);
			addTeamResources(opponent.details, pg);
			assets = Game.sharedResources.batchOf(pg);
		}
		assets.update();
		return assets.getProgress();
	}

	/**
	 * Covers every city id, not just the cityCount shown, and expects each city and each team
	 * entry to exist; team heroes with no id or no metadata add nothing.
	 */
	private void addTeamResources(NwUserData user, PointerGroup pg) {
		for (int i = 0; i < NwUserData.cityIds.length; i++) {
			NwCity city = user.GetCity(NwUserData.cityIds[i]);

			if (city.hasGuardian()) {
				ResourceCollector
						.addHeroBasicResources(pg,
								Game.dynamicData.getHero(city.guardian.hero_id));
			}

			for (int j = 0; j < city.team.size(); j++) {
				String heroId = city.team.get(j).hero_id;
				if (heroId != null) {
					DynamicIndex.Hero heroMeta = Game.dynamicData
							.getHero(heroId);
					if (heroMeta != null) {
						ResourceCollector.addHeroBasicResources(pg,
								heroMeta);
					}
				}
			}
		}
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the frame, VS, flag, hide spot and fight button textures to the parent popup's
		// resources.
		ResourceBag topResources = super.getResources();
		PointerGroup pg = new PointerGroup();
		pg.addPointer(Game.services.commonMissionBg);
		pg.addPointer(Game.services.commonHeroBorder);
		pg.addPointers(Game.services.levelStartButtonFight,
				Game.services.levelStartButtonFightTouched);
		pg.addPointer(Game.services.commonHideSpot);
		pg.addPointer(Game.services.commonVs);
		pg.addPointer(Game.services.commonFlagGrand);
		return Game.resources.addGroupToBatch(topResources, pg);
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);
		taskRunner.update(deltaTime);
	}

	@Override
	public void create() {
		super.create();

		// Rounds must be settled before the result labels and skip mode below read the session
		// state.
		initTables();
		syncCityOutcomes();

		com.badlogic.gdx.scenes.scene2d.ui.Table table = Game.uiController
				.createTable().top();
		Actor nameplates, opponentNameplates, vs;

		// This empty expanding row and the matching one after the cities keep the three-column
		// content vertically centered.
		table.add().colspan(3).expand().row();

		// Nameplates
		{
			Stack stack = new Stack();
			stack.add(createNameBanner(Game.profile.getUserName(), true));
			stack.add(myActorHolder);

			nameplates = stack;
		}

		// Nameplates
		{
			Stack stack = new Stack();
			stack.add(createNameBanner(opponent.user_name, false));
			stack.add(opponentActorHolder);

			opponentNameplates = stack;
		}

		// Details buttons
		{
			final Actor view = Game.uiController
					.createTextButton(Game.tModel.details);
			view.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager
							.pushScene(new TeamOverviewScene(
									userData, cityCount));
				}
			});
			myActorHolder.setActor(view);
			myActorHolder.bottom().left();
		}
		{
			final Actor view = Game.uiController
					.createTextButton(Game.tModel.details);
			view.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager.pushScene(new TeamOverviewScene(
							opponent.details, cityCount));
				}
			});
			opponentActorHolder.setActor(view);
			opponentActorHolder.bottom().right();
		}

		// VS
		{
			vs = createBanner();
		}

		// The details buttons stay hidden unless the war is already decided and this is not an
		// attack.
		myActorHolder.setVisible(false);
		opponentActorHolder.setVisible(false);

		table.add(nameplates).padTop(-10f);
		table.add(vs).padTop(-10f);
		table.add(opponentNameplates).padTop(-10f).row();
		// Each city adds a divider row with its name, then the player's team, the round result and
		// the opponent's team.
		for (int i = 0; i < cityCount; i++) {
			NwCity nwMyCity = userData.GetCity(NwUserData.cityIds[i]);
			NwCity nwOpponentCity = opponent.details.GetCity(NwUserData.cityIds[i]);

			table.add(createDividerRow(i)).colspan(3).expandX().fill()
					.row();

			table.add(createTeamRow(nwMyCity, true, i)).top()
					.fill();
			table.add(createResultLabel(i)).expandX();
			table.add(createTeamRow(nwOpponentCity, false, i)).row();
		}
		table.add().colspan(3).expand().row();

		// A decided war or an attack waits for the continue button; an undecided, non-attacking
		// preview continues by itself after a five second countdown.
		if (isSkipMode() || attacking) {
			table.add(createContinueButton()).height(50f).width(100f)
					.colspan(3);
			if (!attacking) {
				myActorHolder.setVisible(true);
				opponentActorHolder.setVisible(true);
			}
		} else {
			TimerLabel label = new TimerLabel(
					"Next battle start in:");
			label.reset(5);
			label.setFinishListener(new Runnable() {
				@Override
				public void run() {
					onContinue();
				}
			});
			table.add(label).colspan(3);
		}

		// NinePatch borders of 50 on the left and right and 30 on the top and bottom keep the
		// frame corners unscaled.
		table.setBackground(new NinePatchDrawable(new NinePatch(
				sceneResources.getResourceTyped(Game.services.commonHeroBorder,
						TextureRegion.class), 50, 50, 30, 30)));

		table.pad(15f);

		this.table.add(table).pad(5f).expand().fill().top();
	}

	private void syncCityOutcomes() {
		// After a loss no further rounds are settled.
		if (Game.SessionState.nwIsUserLose()) {
			return;
		}

		// Only the city that matches the current round is checked, and the opponent is tested
		// first, so a round where both teams are empty counts as a win. The round is read again on
		// each pass, so if advancing moves it to the next index, the next empty city is settled in
		// the same loop.
		for (int i = 0; i < cityCount; i++) {
			if (Game.SessionState.nwCurrentRound != i) {
				continue;
			}
			if (!hasAnyHero(opponent.details.GetCity(NwUserData.cityIds[i]).team)) {
				Game.SessionState.winNwCurrentRoundAndProceedNextRound();
			} else if (!hasAnyHero(userData.GetCity(NwUserData.cityIds[i]).team)) {
				Game.SessionState.loseNwCurrentRoundAndProceedNextRound();
			}
		}
	}

	private Actor createContinueButton() {
		Actor button = Game.uiController.createTextButton("Continue");
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onContinue();
			}
		});
		// Registered so the button can be reached through focus navigation.
		navigator.addFocusable(button);
		return button;
	}

	private Actor createNameBanner(String name, boolean left) {
		Stack stack = new Stack();
		Image g = new Image(sceneResources.getResourceTyped(
				Game.services.commonFlagGrand, TextureRegion.class));
		g.setScaling(Scaling.fillX);
		g.setOrigin(Align.center);
		// The player's flag is mirrored about its center, so the left flag is a horizontal mirror
		// of the right one.
		g.setScaleX(left ? -1 : 1);
		Container container = new Container<Actor>(
				Game.uiController.createNormalLabel(name));
		// Keeps the name 20 units below the top edge of the flag.
		container.padTop(20f);
		stack.add(g);
		stack.add(container);
		return stack;
	}

	private Table createDividerRow(int index) {
		Table actor = Game.uiController.createTable();
		actor.add(createColorBox(255, 255, 255, 0.4f)).height(1)
				.expandX().fill().pad(5f);
		actor.add(Game.uiController
				.createLargeLabel(Game.dynamicData.nationWar.cities[index].name));
		actor.add(createColorBox(255, 255, 255, 0.4f)).height(1)
				.expandX().fill().pad(5f).row();
		return actor;
	}

	private Table createTeamRow(NwCity city, boolean mine, int index) {
		ArrayList<NwHero> team = city.team;

		com.badlogic.gdx.scenes.scene2d.ui.Table table = Game.uiController
				.createTable();

		// The player's guardian leads the row and appears only where the config allows guardians
		// in attack mode; its slot is larger and shows no level.
		if (mine && Game.dynamicData.nationWar.allowGuardianInAttackMode
				&& city.hasGuardian()) {
			SlotCell slot = new SlotCell(null, 0);
			slot.setShowLevel(false);
			slot.setResourceManager(assets);

			DynamicIndex.Hero meta = Game.dynamicData
					.getHero(city.guardian.hero_id);
			NwHero nwHero = city.guardian;
			slot.setUnit(meta);
			slot.setLevel(nwHero.skills_level[0] + 1);

			slot.setShowLevel(false);
			table.add(slot).size(64f).space(5f);
		}

		for (int i = 0; i < HERO_SLOTS; i++) {
			SlotCell slot = new SlotCell(null, 0);
			slot.setShowLevel(false);
			slot.setResourceManager(assets);
			// Missing entries, entries without a hero id and ids with no metadata leave a blank
			// slot, so the row always has HERO_SLOTS cells.
			if (team != null && i < team.size() && team.get(i) != null) {
				NwHero nwHero = team.get(i);
				if (nwHero != null) {
					if (nwHero.hero_id != null) {
						DynamicIndex.Hero meta = Game.dynamicData.getHero(nwHero.hero_id);
						if (meta != null) {
							slot.setUnit(meta);
							// The displayed level is skills_level[0] + 1, so a stored 4 shows as
							// level 5.
							slot.setLevel(nwHero.skills_level[0] + 1);
							slot.setShowLevel(true);
						}
					}
				}
			}
			table.add(slot).size(48f).space(5f);
		}

		// The opponent's guardian trails the row and appears only in cities the config marks as
		// allowing guardians.
		if (!mine && Game.dynamicData.nationWar.allowGuardianCities[index]
				&& city.hasGuardian()) {
			SlotCell slot = new SlotCell(null, 0);
			slot.setShowLevel(false);
			slot.setResourceManager(assets);

			DynamicIndex.Hero meta = Game.dynamicData
					.getHero(city.guardian.hero_id);
			NwHero nwHero = city.guardian;
			slot.setUnit(meta);
			slot.setLevel(nwHero.skills_level[0] + 1);

			slot.setShowLevel(false);
			table.add(slot).size(64f).space(5f);
		}
		return table;
	}

	private Actor createResultLabel(int index) {
		Label actor = Game.uiController.createNormalLabel("");
		int currentK = Game.SessionState.nwCurrentRound;
		// Rounds before the current one show WIN or LOSE from the stored result; the current one
		// shows SKIP once the war is decided and NEXT otherwise; later ones stay blank. With round
		// 1 and index 0 won, index 0 shows WIN, index 1 shows NEXT and index 2 shows nothing.
		if (currentK > index) {
			if (Game.SessionState.nwBattleWin[index]) {
				actor.setText("WIN");
				actor.setColor(Color.GREEN);
			} else {
				actor.setText("LOSE");
				actor.setColor(Color.RED);
			}
		} else if (currentK == index) {
			if (Game.SessionState.nwIsUserWin()
					|| Game.SessionState.nwIsUserLose()) {
				actor.setText("SKIP");
				actor.setColor(Color.GRAY);
			} else {
				actor.setText("NEXT");
				actor.setColor(Color.YELLOW);
			}
		}
		return actor;
	}

	private Actor createBanner() {
		Image vs = new Image(sceneResources.getResourceTyped(Game.services.commonVs,
				TextureRegion.class));
		vs.setScaling(Scaling.fillY);
		return vs;
	}

	private void onContinue() {
		// An attack the server is told of spends its chance once the server accepted it, below;
		// here only one already decided by empty teams spends it.
		if (attacking && isSkipMode() && otherData.attackChances.reveal() > 0) {
			// Checking for a remaining chance keeps the count from going below zero; the save
			// count is raised by 100 before the profile is stored.
			otherData.attackChances.subtract(1);
			Game.profile.increaseSaveCount(100);
			Game.profileStore.save();
		}

		// A decided win skips the battle and hands a finished left-side context to the rank climb
		// scene.
		if (Game.SessionState.nwIsUserWin()) {
			BattleContext context = new BattleContext(Side.Left, null);
			context.finished = true;

			close();
			Game.sceneManager.pushScene(new RankClimbScene(opponent, context));
		} else if (Game.SessionState.nwIsUserLose()) {
			close();
			GameServerApi.nwInformLose(opponent);
			Game.sceneManager.gotoScene(new CityMapScene());
		} else {
			// Only an undecided round reaches here; an attack must be accepted by the server
			// before the battle starts.
			if (attacking) {
				GameServerApi.nwInformAttack(
						new StringResponseHttp(Game.core) {
							@Override
							protected void onSuccess(String content) {
								try {
									PvInfomAttackHttp response = GameServerApi
											.parseJson(
													PvInfomAttackHttp.class,
													content);
									// On acceptance the change id is kept in the session and a
									// chance is spent if any remain; the battle starts only after
									// the profile refresh calls back.
									if (response.errorcode == 0) {
										Game.SessionState.nwChangeId = response.change_id;
										if (otherData.attackChances.reveal() > 0) {
											otherData.attackChances.subtract(1);
											Game.profile.increaseSaveCount(100);
											Game.profileStore.save();
										}
										GameServerApi
												.updateProfile(true,
														new Runnable() {
															@Override
															public void run() {
																startBattle();
															}
														}, null, false);
									} else {
										// Rejections, parse errors and failed requests only show a
										// toast, and this scene stays open so the player can press
										// continue again.
										Toast2.showToast(Game.tModel.error_processing_server);
									}
								} catch (Exception e) {
									Toast2.showToast("Error parsing result from server!");
								}
							}

							@Override
							protected void onError() {
								Toast2.showToast("Request Failed");
							}
						}, opponent);
			} else {
				startBattle();
			}
		}
	}

	/**
	 * True once the war is decided either way; onContinue then leaves without starting a battle.
	 */
	private boolean isSkipMode() {
		return (Game.SessionState.nwIsUserWin() || Game.SessionState
				.nwIsUserLose());
	}

	private static Image createColorBox(float r, float g, float b, float a) {
		Image image = new Image(Game.uiController.createBlankDrawable());
		image.setColor(r, g, b, a);
		return image;
	}

	protected void onReset2() {

	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showDefault();
	}

	@Override
	public boolean handleBack() {
		return super.handleBack();
	}

	@Override
	public void close() {
		super.close();
	}

	protected void startBattle() {
		AppLog.debug(Game.SessionState.nwCurrentRound);

		// Both sides fight with the city of the current round, and a missing city becomes an empty
		// team with no guardian.
		NwCity nwLeftCity = Game.profile.nwData.GetCityByIndex(Game.SessionState.nwCurrentRound);
		ArrayList<NwHero> leftHeroes = null;
		NwHero leftGuardian = null;
		if (nwLeftCity != null) {
			leftHeroes = nwLeftCity.team;
			// The same guardian rules as in the team rows apply, so the battle matches what the
			// preview showed.
			if (nwLeftCity.hasGuardian() && Game.dynamicData.nationWar.allowGuardianInAttackMode) {
				leftGuardian = nwLeftCity.guardian;
			}
		} else {
			leftHeroes = new ArrayList<NwHero>();
			leftGuardian = null;
		}

		NwCity nwRightCity = opponent.details.GetCityByIndex(Game.SessionState.nwCurrentRound);
		ArrayList<NwHero> rightHeroes = null;
		NwHero rightGuardian = null;
		if (nwRightCity != null) {
			rightHeroes = nwRightCity.team;
			if (nwRightCity.hasGuardian() && Game.dynamicData.nationWar.allowGuardianCities[Game.SessionState.nwCurrentRound]) {
				rightGuardian = nwRightCity.guardian;
			}
		} else {
			rightHeroes = new ArrayList<NwHero>();
			rightGuardian = null;
		}

		// Only the opponent's units get upgrade levels here, each keyed by a hero or skill lid and
		// set to the stored level plus one.
		UpgradeData upgradeData = new UpgradeData();

		// The guardian's hero level uses skills_level[0], and each of its skills takes the level
		// at the same index, so skills_level must be at least as long as its skill list.
		if (rightGuardian != null) {
			DynamicIndex.Hero hero = Game.dynamicData.getHero(rightGuardian.hero_id);
			DynamicIndex.Skill[] rightSkills = hero.loadDetails().skills;
			upgradeData.putUpgrade(hero.lid, rightGuardian.skills_level[0] + 1);
			for (int i = 0; i < rightSkills.length; i++) {
				upgradeData.putUpgrade(rightSkills[i].lid, rightGuardian.skills_level[i] + 1);
			}
		}

		// Heroes without an id are skipped, and every other hero must have at least four skills
		// and four stored levels. With levels {2, 0, 1, 3}, the hero and its first skill get 3 and
		// the next skills get 1, 2 and 4.
		for (int i = 0; i < rightHeroes.size(); i++) {
			NwHero nwHero = rightHeroes.get(i);
			String rightHeroId = rightHeroes.get(i).hero_id;
			if (rightHeroId != null) {
				DynamicIndex.Hero hero = Game.dynamicData.getHero(rightHeroId);
				DynamicIndex.Skill[] rightSkills = hero.loadDetails().skills;
				upgradeData.putUpgrade(hero.lid, nwHero.skills_level[0] + 1);
				upgradeData.putUpgrade(rightSkills[0].lid, nwHero.skills_level[0] + 1);
				upgradeData.putUpgrade(rightSkills[1].lid, nwHero.skills_level[1] + 1);
				upgradeData.putUpgrade(rightSkills[2].lid, nwHero.skills_level[2] + 1);
				upgradeData.putUpgrade(rightSkills[3].lid, nwHero.skills_level[3] + 1);
			}
		}

		Game.sceneManager.gotoScene(new PvpBattleScene(opponent, leftHeroes,
				leftGuardian, rightHeroes, rightGuardian, upgradeData));
	}
}
