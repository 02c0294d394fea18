/*
 * Shows the popup that follows a guild war battle, with one of two layouts chosen by
 * BattleContext.finished. create() first calls submitResult(), then sets the guildWarBg background
 * and builds the point label layout for a finished battle, or builds the plain continue-button
 * layout otherwise. getResources() only asks for guildWarBg on the finished path, which is the
 * same condition under which create() reads it from bagReader. The response given to the
 * constructor is kept in a SecureInt until it is posted, and every continue button ends in
 * handleBack().
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

/**
 * Popup shown after a guild war battle. It reports the result to the server, grants the war win
 * points when the battle was finished, and returns through GuildHelper on continue.
 */
public class BossLevelCompletedScene2 extends TablePopupScene {

	/**
	 * Built on the load pass of getLoadProgress from an empty PointerGroup and released in
	 * dispose().
	 */
	private ResourceBag loadedResources;

	private final BattleContext levelResult;

	/**
	 * Holds the constructor's response value until submitResult() sends it with reveal().
	 */
	private SecureInt cipher;

	/**
	 * Assigned only in buildImageLayout(), so it stays null when the battle was not finished.
	 */
	private Table content;
	
	public BossLevelCompletedScene2(BattleContext levelResult, int response) {
		// The popup covers 80% of the viewport width and 90% of its height.
		super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);
		this.cipher = new SecureInt();
		this.cipher.store(response);
		this.levelResult = levelResult;
	}

	// =========================================
	// Main logic methods
	// =========================================
	
	private void buildSimpleLayout() {
		// This really turn off background
		table.setBackground((Drawable) null);

		Table containerTable;
		DefaultsTable buttonTable;
		Actor button;

		containerTable = Game.uiController.createTable();
		// An empty 350-high cell above the button row pushes the button down, since this layout
		// shows nothing else.
		containerTable.add().height(350);
		containerTable.row();
		
		buttonTable = new DefaultsTable();
		buttonTable.setDefaultSpace(40f);
		{
			button = Game.uiController.createTextButtonLarge(Game.tModel.continue_);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					handleBack();
				}
			});
			// Registering and focusing the button lets navigator input press continue without
			// selecting it first.
			navigator.addFocusable(button);
			navigator.focusActor(button);

			buttonTable.add(button);
		}

		buttonTable.pack();

		containerTable.add(buttonTable).bottom();
		
		table.add(containerTable);
	}

	private void buildImageLayout() {
		Table containerTable;
		DefaultsTable buttonTable;
		Actor button;

		content = new Table();
		content.add(Game.uiController.createLargeGuildPointLabel(Game.dynamicData.guild.guildWarWinPoint.reveal()));

		////// Create button and add to table /////
		
		buttonTable = new DefaultsTable();
		buttonTable.setDefaultSpace(40f);
		{
			button = Game.uiController.createTextButtonLarge(Game.tModel.continue_);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					handleBack();
				}
			});
			navigator.addFocusable(button);
			navigator.focusActor(button);

			buttonTable.add(button);
		}

		buttonTable.pack();

		//////
		
		Table childTable = Game.uiController.createTable();
		childTable.top().padTop(30);
		childTable.add(content);

		containerTable = Game.uiController.createTable();
		containerTable.setFillParent(true);
		// The fixed paddings (130 on the sides, 195 on top) place the point label inside the table
		// whose background create() sets to guildWarBg.
		containerTable.add(childTable).fill().expand().padLeft(130).padTop(195).padRight(130);
		containerTable.row().spaceTop(5);
		containerTable.add(buttonTable).padBottom(65);

		// Added with addActor and setFillParent instead of as a cell, so the container spans the
		// whole popup table rather than taking part in its cell layout.
		table.addActor(containerTable);
	}

	/**
	 * Points are added locally before the request, and the profile is saved after the request is
	 * issued, not from the callback, so the save does not wait for the server's answer.
	 */
	private void submitResult() {

		if (levelResult.finished) {
			// Only the fifth amount is non-zero; it is the guild war win point value.
			CostUtils.add(0, 0, 0, 0, Game.dynamicData.guild.guildWarWinPoint.reveal());
		}
		
		GameServerApi.updateGuildWarBattleResult(cipher.reveal(), levelResult.finished,
				new HttpCallback(Game.core) {

					@Override
					protected void execute() {
						// Failed or non-200 responses show nothing; a toast appears only when a
						// 200 body has a non-zero errorcode or cannot be parsed.
						if (this.success && this.responseCode == 200) {
							try {
								AppLog.info(this.body);
								
								ErrorableHttp r = GameServerApi.parseJson(ErrorableHttp.class,
										this.body);
								
								if (r.errorcode != 0) {
									Toast2.showToast("error updating result");
								}
							} catch (Exception e) {
								Toast2.showToast("error parsing result");
								e.printStackTrace();
							}
						}
					}
				});
		
		Game.profileStore.save();
	}
	
	@Override
	public boolean dimsScenesBelow() {
		// Scenes below are dimmed only for a finished battle, the same case that draws the
		// guildWarBg background.
		return levelResult.finished;
	}
	
	@Override
	public float getLoadProgress(boolean load) {
		// The bag is created only on a call with load true. A first call with load false would
		// reach loadedResources while it is still null.
		if (load) {
			PointerGroup pointers = new PointerGroup(); 
			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag base = super.getResources();
		PointerGroup pointers = new PointerGroup();
		
		if (levelResult.finished) {
			pointers.addPointer(Game.services.guildWarBg);
		}
		
		return Game.resources.addGroupToBatch(base, pointers);
	}
	
	@Override
	public void create() {
		super.create();
		
		// The result is submitted before any layout is built, so it is sent even if building the
		// layout fails.
		submitResult();
		
		if (levelResult.finished) {
			table.setBackground(new TextureRegionDrawable(bagReader.get(Game.services.guildWarBg, TextureRegion.class)));
		}
		
		if (levelResult.finished) {
			buildImageLayout();
		} else {
			buildSimpleLayout();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the bag created in getLoadProgress.
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		if (levelResult.finished) {
			Game.audio.stopMusic();
		} else {
			Game.audio.stopMusic();
		}
		
		Game.audio.stopSounds();
		AdHelper.showAds();
		
		AnalyticsLogger.logScreen("BOSS_LEVEL_COMPLETED_SCENE");
	}

	// =========================================
	// Additional helping methods
	// =========================================

	@Override
	public boolean handleBack() {
		
		// Both continue buttons call this to leave through GuildHelper.refreshGuildProfile().
		GuildHelper.refreshGuildProfile();

		// Returning true tells the caller the back action was handled.
		return true;
	}

}
