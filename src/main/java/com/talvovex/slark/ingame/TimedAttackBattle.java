/*
 * Timed tower attack stage that shows a countdown in a framed label below the side panels and
 * handles quitting. The duration is read from parameters.towerDuration once, in the constructor.
 * Each act subtracts battleContext.rage from it, clamps the result at zero, rounds it and writes
 * it as mm:ss. buildSidePanels must run before the first act, because it creates the label.
 * Quitting reports a loss with the region, the house owner and the revealed token, unless
 * setSurrendered(true) was called.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesToAttackHttp;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.HouseMapScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.scenes.dev.DevBattleSetupScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.ResourceCollector;

public class TimedAttackBattle extends IngameStage {

	private final AdRegion region;
	/**
	 * Wraps the constructor's token, which is revealed only when a loss is reported.
	 */
	private final SimpleSecureInt tokenGenerator;
	private final HousesToAttackHttp.HouseToAttackHttp house;
	private final GameParameters parameters;
	private final int towerDuration;
	private final PickData[] pickDatas;
	private Label towerTimerLabel;
	/**
	 * Public handles set in buildSidePanels: the progress bar of the side opposite
	 * towerAttackerSide, and the timer label.
	 */
	public Actor sideActor;
	public Actor timerActor;
	private boolean surrendered;

	public TimedAttackBattle(AdRegion region,
			int token,
			HousesToAttackHttp.HouseToAttackHttp houseToAttack,
			Batch batch,
			GameParameters parameters,
			PickData playerPick,
			PickData[] pickDatas,
			BattleContext battleContext) {
		super(batch, playerPick, battleContext);
		this.region = region;
		this.tokenGenerator = new SimpleSecureInt(token);
		this.house = houseToAttack;
		this.parameters = parameters;
		this.towerDuration = parameters.towerDuration.reveal();
		this.pickDatas = pickDatas;
		this.surrendered = false;
	}

	/**
	 * Splits the seconds into minutes and a remainder and pads each below ten with a leading zero.
	 * Example: 125 gives 2 and 5, written 02:05. Minutes are not capped, so 6000 seconds gives
	 * 100:00. Returns the builder from TextFormat.joinShared, not a new string.
	 */
	private CharSequence formatTime(int seconds) {
		StringBuilder sb = TextFormat.joinShared();
		int minutes = seconds / 60;
		seconds = seconds - minutes * 60;
		if (minutes < 10) sb.append('0');
		sb.append(minutes);
		sb.append(':');
		if (seconds < 10) sb.append('0');
		sb.append(seconds);
		return sb;
	}

	public PointerGroup createResources() {
		PointerGroup group = new PointerGroup();
		ResourceCollector.addAllPickPreviewResources(group, pickDatas);
		return group;
	}

	/**
	 * Returns this for chaining. When true, a yes in the pause dialog makes no server report.
	 */
	public TimedAttackBattle setSurrendered(boolean surrendered) {
		this.surrendered = surrendered;
		return this;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Example: towerDuration 120 and rage 115.4 give 4.6, which rounds to 5 and shows as 00:05
		// in red. Once red, the label is never set back to another color.
		int next = MathUtils.round(Math.max(0, towerDuration - battleContext.rage.reveal()));
		if (next < 10) {
			towerTimerLabel.setColor(UiSkinFactory.COLOR_RED);
		}
		// towerTimerLabel exists only after buildSidePanels, so act must not run before it.
		towerTimerLabel.setText(formatTime(next));
	}

	@Override
	protected void buildSidePanels() {
		super.buildSidePanels();

		sideActor = progressBars[parameters.towerAttackerSide.getOpposite().index.reveal()];

		timerActor = towerTimerLabel = Game.uiController.createLargeLabel(null, Align.center, false);
		Container<Label> timerContainer = new Container<>(towerTimerLabel);
		final Drawable frameDrawable = Game.uiController.getFrameDrawable();
		timerContainer.setBackground(frameDrawable);
		timerContainer.pad(5);

		mainTable.row();
		// Spans three columns, is pulled up by a top padding of -120, and has a fixed size of 90
		// by 40.
		mainTable.add(timerContainer).colspan(3).padTop(-120).size(90, 40);
	}

	@Override
	public boolean pause() {
		AnalyticsLogger.logTowerBattlePause();
		Game.sceneManager.pushResultScene(
				new YesNoDialogScene(
						Game.tModel.quit_ad_battle,
						Game.tModel.quit_ad_battle_description),
				new Listener2<Boolean>() {
							@Override
							public void accept(Object sender, Boolean arg) {
								if (arg) {
									if (!surrendered) {
										GameServerApi.reportLoseHouse(region.id, house.user_id, 0, tokenGenerator.reveal(), 0, 0, 0, 0);
										Game.sceneManager.gotoScene(new HouseMapScene(region));
										AnalyticsLogger.logTowerBattlePauseQuit();
									} else { // Dev setup
										Game.sceneManager.gotoScene(new MainMenuScene2());
										Game.sceneManager.pushScene(new DevBattleSetupScene());
									}
								} else {
									AnalyticsLogger.logTowerBattlePauseBack();
								}
							}
						});
		// The parent's pause result is returned after the dialog is pushed.
		return super.pause();
	}
}
