/*
 * Shows a popup listing the guilds the player has applied to, fetched from the game server, with a
 * cancel button for each entry. create() adds an empty container and starts the request; a
 * successful response replaces the container's actor with a scrolling list of rows or a no-request
 * label. Each row loads its icon and donated hero's resources synchronously into a batch that
 * getLoadProgress(true) must have created first, and dispose() releases that batch. Cancelling
 * goes through a confirmation dialog to cancelRequest(), which fetches the list again on success.
 * The applied guild ids are mirrored into a list shared with GuildSearchScene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.http.model.GuildListHttp.GuildInfo;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class GuildListScene extends TablePopupScene {

	// ===========================================================
	// Fields
	// ===========================================================

	private ResourceBag loadedResources;
	private Container<Actor> listContainer;
	/**
	 * Aliases GuildSearchScene.appliedGuildIds rather than copying it, so clearing or refilling it
	 * here changes the list that class sees.
	 */
	private ArrayList<String> guildIds = GuildSearchScene.appliedGuildIds;

	// ===========================================================
	// Constructors
	// ===========================================================

	public GuildListScene() {
		super(GameConfig.scaledWidth * 0.5f, GameConfig.viewportHeight * 0.75f);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private Actor buildGuildList(GuildInfo[] list) {
		// Rebuilds the shared id list so it matches exactly the guilds shown, in the order the
		// server sent them.
		guildIds.clear();

		Table guildListTable = Game.uiController.createTable();
		guildListTable.top();
		for (final GuildInfo guild : list) {
			guildListTable.add(buildGuildRow(guild)).expandX().fill().spaceTop(10)
				.row();
			// A separator image goes under every row, including the last one.
			guildListTable.add(new Image(Game.uiController.getDrawableTabK())).expandX()
				.fillX().row();
			guildIds.add(guild.id.toString());
		}
		return Game.uiController.createFadeScrollPane(false, guildListTable);
	}

	private Table buildGuildRow(final GuildInfo guild) {
		DynamicIndex.Guild guildMeta = Game.dynamicData.guild;
		// Out-of-range icon numbers fall back to the first icon: with 5 icons, icon 7 uses index
		// 0.
		ResourcePointer iconPointer = guildMeta.iconResources[
			(guild.icon < guildMeta.iconResources.length) ? guild.icon : 0];
		// Blocks until the icon is in loadedResources, because the Image below reads it straight
		// away.
		loadIcon(iconPointer);

		Table guildRow = Game.uiController.createTable();
		Actor guildIcon = new Image(
			loadedResources.getResourceTyped(iconPointer, TextureRegion.class));
		guildIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Game.sceneManager.pushScene(new GuildInfoScene(guild));
			}
		});
		// The icon is registered with the scene navigator, like the cancel button, so focus
		// navigation can reach it.
		navigator.addFocusable(guildIcon);

		guildRow.add(guildIcon).size(64).spaceRight(10);

		Button cancelButton = Game.uiController
			.createTextButtonLarge(Game.tModel.cancel);
		// The listener keeps this scene and the guild, so the confirmation callback can call
		// cancelRequest for the right request.
		cancelButton.addListener(new CancelRequestListener(this, guild));
		navigator.addFocusable(cancelButton);

		Table guildStatus = Game.uiController.createTable();
		guildStatus.add(Game.uiController.createNormalLabel(guild.name, Align.left)).expand().fill();
		guildRow.add(guildStatus).spaceRight(5).expand().fill();

		Table guildHero = Game.uiController.createTable();
		DynamicIndex.Hero nienHeroDef = Game.dynamicData.getHero(guild.donate_hero.lid);
		PointerGroup resPointers = new PointerGroup();
		ResourceCollector.addHeroResources(resPointers, nienHeroDef, false);
		loadResources(resPointers);
		// The slot level is the upgrade level index plus one, so index 0 shows as level 1.
		guildHero.add(Game.uiController.createSlotTable(loadedResources, nienHeroDef,
			Integer.valueOf(Game.profile.upgradeData.getLevelIndexOf(nienHeroDef.lid) + 1)))
			.size(64).space(10).row();
		guildHero.add(cancelButton).width(120);
		guildRow.add(guildHero);

		guildRow.pad(10);
		return guildRow;
	}

	private void loadIcon(ResourcePointer iconPointer) {
		Game.sharedResources.addPointerToBatch(loadedResources, iconPointer);
		loadedResources.waitUntilLoaded();
	}

	private void loadResources(PointerGroup resPointers) {
		Game.sharedResources.addGroupToBatch(loadedResources, resPointers);
		loadedResources.waitUntilLoaded();
	}

	/**
	 * Acts only on a successful 200 response with errorcode 0; any other outcome is at most logged
	 * and leaves the container's current content in place.
	 */
	private void requestGuildList() {
		HttpCallback callback = new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				if (success && responseCode == 200) {
					try {
						AppLog.info(body);
						GuildListHttp info = GameServerApi.parseJson(
							GuildListHttp.class, body);
						if (info.errorcode == 0) {
							// Reset list
							guildIds.clear();
							// Cleared here as well, so a null list leaves no stale ids behind the
							// no-request label.
							if (info.list != null) {
								listContainer.setActor(buildGuildList(info.list));
							} else {
								listContainer.setActor(Game.uiController.createNormalLabel(
									Game.tModel.no_request,
									Align.center));
							}
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("Error parsing retrive profile result", e);
					}
				} else {
					AppLog.info("Cannot request to retrive profile");
				}
			}
		};

		GameServerApi.fetchGuildList(callback);
	}

	// ===========================================================
	// Override/Implements Methods
	// ===========================================================

	@Override
	public float getLoadProgress(boolean requestLoad) {
		// A fresh batch is made only on the load request and later calls just advance it, so the
		// first call must pass true before create() or row building touches loadedResources.
		if (requestLoad) {
			loadedResources = Game.sharedResources.newBatch();
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	/**
	 * Sends the cancel with this guild's request_id and id. Errorcode 0 fetches the whole list
	 * again so the row disappears, 1 and -1 show failure toasts, any other code shows nothing, and
	 * a failed or non-200 reply shows a connection toast.
	 */
	protected void cancelRequest(final GuildInfo guild) {
		HttpCallback c = new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				if (success && responseCode == 200) {
					try {
						ErrorableHttp resopnse = GameServerApi.parseJson(ErrorableHttp.class,
							body);
						if (resopnse.errorcode == 0) {
							Toast2.showToast("Cancel request successfully.");
							requestGuildList();
						} else if (resopnse.errorcode == 1) {
							Toast2.showToast("Cancel request failed.");
						} else if (resopnse.errorcode == -1) {
							Toast2.showToast("Something wrong");
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("Error parsing response", e);
					}
				} else {
					Toast2.showToast("cannot connect");
				}
			}
		};

		GameServerApi.cancelGuildRequest(guild.request_id, guild.id, c);
	}

	@Override
	public void create() {
		super.create();
		// fill() makes whichever actor the response puts into the container take up its full size.
		listContainer = new Container<Actor>().fill();
		table.add(listContainer).expand().fill();
		requestGuildList();
	}

	@Override
	public void dispose() {
		super.dispose();
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Hides the HUD left panel's elements each time this popup regains focus.
		Game.hudView.leftPanel.hideElements();
	}

}
