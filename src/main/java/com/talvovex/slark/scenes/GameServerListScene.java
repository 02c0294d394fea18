/*
 * Popup that fetches the game-server list over HTTP and checks that the client's code and
 * dynamic-data versions match what the list requires, then shows one Connect row per server.
 * create builds a title and an inner serverTable, then starts loadServerList. Each later state
 * replaces the content of serverTable: waiting, error with retry, update prompt or server rows.
 * The HTTP callback and ping label updates run through the scene's scheduler, which updateScene
 * ticks and dispose releases. Pings run on Game.executor, and clicking Connect goes to
 * ServerConnectScene unless connecting is disabled in config.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GameServerListHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;

public class GameServerListScene extends TablePopupScene {

	/**
	 * Content area below the title; every state clears it and refills it.
	 */
	private Table serverTable;
	/**
	 * Row background built in setupBackground, which create calls before loadServerList.
	 */
	private NinePatchDrawable backgroundDrawable;
	public GameServerListScene() {
		super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.7f);
	}

	private void setupBackground() {
		TextureRegion region = bagReader.get(Game.services.serverItemBackground, TextureRegion.class);
		// Keeps 15-pixel borders on all four edges unstretched; the minimum height of 90 makes
		// every server row at least that tall.
		NinePatch ninePatch = new NinePatch(region, 15, 15, 15, 15);

		backgroundDrawable = new NinePatchDrawable(ninePatch);
		backgroundDrawable.setMinWidth(0);
		backgroundDrawable.setMinHeight(90f);
	}

	private void joinServer(final GameServerListHttp.GameServerInfoHttp info) {

		// When connecting is disabled in config, Connect buttons do nothing.
		if (GameConfig.serverConnectDisabled) {
			return;
		}
		Game.sceneManager.gotoScene(new ServerConnectScene(info));
	}

	/**
	 * contact server to get server list and then perform ping
	 */
	private void loadServerList() {

		// A flagged profile gets the banned message; its retry button calls this method again and
		// hits the same check.
		if (GameCommonUtil.isHackedProfile()) {
			showError(Game.tModel.banned_description);
			return;
		}
		serverTable.clearChildren();
		Label label;
		label = Game.uiController.createNormalLabel(Game.tModel.please_wait_dot);
		serverTable.add(label);

		// The callback is built on this scene's scheduler, which updateScene ticks, so the UI changes
		// inside it run with the scene's updates.
		GameServerApi.getServerList("list", new HttpCallback(scheduler) {
			@Override
			protected void execute() {
				// The try also covers showServerList, so an exception while building the rows ends
				// in the read-error message too.
				if (success && responseCode == 200) {
					try {
						GameServerListHttp gameLevelListInfo = GameServerApi.parseJson(GameServerListHttp.class, body);
						showServerList(gameLevelListInfo);
					} catch (Exception e) {
						AppLog.errorWithThrowable("error parse game server list", e);
						showError(Game.tModel.error_reading_server_list);
						return;
					}
				} else {
					showError(Game.tModel.require_internet_to_get_server_list);
				}
			}
		});
	}

	/**
	 * Pinging runs on Game.executor rather than in the scene update; the result comes back through
	 * scheduler.
	 */
	private void startPing(GameServerListHttp.GameServerInfoHttp info, Label label) {
		Game.executor.execute(new ServerPingTask(this, label, info));
	}

	private void showMessage(String message, String buttonText, final Runnable callback) {
		serverTable.clearChildren();
		Label label = Game.uiController.createNormalLabel(message, Align.center, true);
		TextButton button = Game.uiController.createTextButton(buttonText);
		serverTable.add(label).expandX().fill().pad(10f);
		serverTable.row();
		serverTable.add(button);

		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A null callback leaves the button inert.
				if(callback != null) {
					callback.run();
				}
			}
		});
		navigator.addFocusable(button);
	}

	private void showServerList(GameServerListHttp response) {

		// Error code 99 resets the client token before offering a retry; any other nonzero code
		// gets the generic read error.
		if (response.errorcode == 99) {
			GameServerApi.resetClientToken();
			showError(Game.tModel.invalid_client_token_please_retry);
			return;
		}

		if(response.errorcode != 0) {
			showError(Game.tModel.error_reading_server_list);
			return;
		}

		GameServerListHttp serverList = GameCommonUtil.selectMatchingServerList(response);

		// Any mismatch with the configured override or the built-in code version, older or newer,
		// blocks the list; the update button runs session validation.
		if (serverList.require_game_code_version != (GameConfig.overrideGameCodeVersion ? GameConfig.gameCodeVersionOverride : GameServerApi.GAME_CODE_VERSION)) {
			showMessage(Game.tModel.need_update_application_to_join_online, Game.tModel.update, new Runnable() {
				@Override
				public void run() {
					GameCommonUtil.validateSessionOrLogout();
				}
			});
			return;
		}

		// A data-version mismatch instead offers to fetch dynamic data by pushing
		// DynamicDataPrepareScene.
		if (serverList.require_dynamic_data_version != (GameConfig.overrideDynamicDataVersion ? GameConfig.dynamicDataVersionOverride : Game.config.dynamicDataVersion)) {
			showMessage(Game.tModel.need_update_data_to_join_online, Game.tModel.update, new Runnable() {
				@Override
				public void run() {
					Game.sceneManager.pushScene(new DynamicDataPrepareScene(false));
				}
			});
			return;
		}

		// clear() also resets the table's layout defaults, not just its children.
		serverTable.clear();
		GameServerListHttp.GameServerInfoHttp[] arr = serverList.list;

		Table gridTable = Game.uiController.createTable();
		ButtonGroup<TextButton> buttonGroup = new ButtonGroup <TextButton> ();

		TextButton needFocusButton = null;

		// With the proxy enabled, rows appear even when the server returns an empty list;
		// otherwise an empty list shows empty_list_reason.
		if (arr.length > 0 || GameConfig.isProxyEnabled) {

			if (GameConfig.isProxyEnabled) {
				// add a local server entry
				GameServerListHttp.GameServerInfoHttp[] newArr = new GameServerListHttp.GameServerInfoHttp[arr.length + 1];
				for (int i = 0, len = arr.length; i < len; i++) {
					newArr[i] = arr[i];
				}
				newArr[arr.length] = new GameServerListHttp.GameServerInfoHttp();
				newArr[arr.length].name = "Local";
				newArr[arr.length].host = GameConfig.proxyHost;
				newArr[arr.length].port_tcp = GameConfig.proxyPort;
				newArr[arr.length].port_udp = GameConfig.fallbackPort;
				arr = newArr;
			}

			boolean hasSelected = false;
			boolean hasAutoSelected = false;
			for (int i = 0, len = arr.length; i < len; i++) {
				final GameServerListHttp.GameServerInfoHttp info = arr[i];
				Label areaLabel = Game.uiController.createNormalLabel(info.name);

				TextButton serverJoinButton = Game.uiController.createTextButton(Game.tModel.connect);
				serverJoinButton.setStyle(Game.uiController.getGoldButtonStyle());

				buttonGroup.add(serverJoinButton);

				Table table = Game.uiController.createTable();
				table.setBackground(backgroundDrawable);

				table.padLeft(30f);
				table.add(areaLabel).expandX().left();
				table.add(serverJoinButton).spaceLeft(10f).expandY().fill();

				gridTable.add(table).expandX().fill(0.9f, 1.0f);
				gridTable.row().spaceTop(15f);
				// Preselection: a server this client is already connected to is checked and ends
				// the search. Failing that, the first server whose auto-connect sources include
				// the account's source id is checked. Checking only marks a row; joining needs a
				// click.
				if (!hasSelected) {
					if (Game.network.isConnectedTo(info.host, info.port_tcp, info.port_udp)) {
						serverJoinButton.setChecked(true);
						hasSelected = true;
					} else if (!hasAutoSelected && info.sources_id_to_auto_connect != null) {
						int accountSourceId = Game.sessionApi.store.sourceId;
						for (Integer authorizedSource : info.sources_id_to_auto_connect) {
							if (authorizedSource == accountSourceId) {
								serverJoinButton.setChecked(true);
								hasAutoSelected = true;
								break;
							}
						}
					}
				}

				// When enabled, each row's name label is later rewritten with its ping time.
				if (Game.sessionApi.showGameServerPing) {
					startPing(info, areaLabel);
				}
				serverJoinButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						joinServer(info);
					}
				});

				navigator.addFocusable(serverJoinButton);

				// Focus goes to the first row's button, whichever row is checked.
				if (i == 0) {
					needFocusButton = serverJoinButton;
				}
			}
		} else {

			Label label = Game.uiController.createNormalLabel(serverList.empty_list_reason, Align.center, true);
			gridTable.add(label).expandX().fill();
		}

		Actor t = Game.uiController.createFadeScrollPane(true, gridTable);
		serverTable.add(t).expand().fill();

		if (needFocusButton != null) {
			navigator.focusActor(needFocusButton);
		}
	}

	private void showError(String errorMsg) {
		showMessage(errorMsg, Game.tModel.retry, new Runnable() {
			@Override
			public void run() {
				loadServerList();
			}
		});
	}

	/**
	 * Runs work handed back to this scene, such as ping label updates. It is ticked in updateScene and
	 * released in dispose.
	 */
	final TaskExecutor scheduler = new TaskExecutor();

	@Override
	public ResourceBag getResources() {
		ResourceBag r = super.getResources();
		PointerGroup pg = new PointerGroup();
		pg.addPointer(Game.services.serverItemBackground);
		return Game.resources.addGroupToBatch(r, pg);
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);
		// Ticking scheduler is what runs the HTTP callback and the ping label updates queued for
		// this scene.
		scheduler.update(deltaTime);
	}

	@Override
	public void create() {
		super.create();

		// Shifts the popup's table down by 25.
		this.table.moveBy(0, -25f);

		setupBackground();

		// Add title & server list
		Label label;
		label = Game.uiController.createNormalLabel(Game.tModel.choose_game_server);
		serverTable = Game.uiController.createTable();

		this.table.top().left();
		this.table.add(label);
		this.table.row().spaceTop(10f);
		this.table.add(serverTable).expand().fill();
		loadServerList();
	}

	@Override
	public void dispose() {
		super.dispose();
		scheduler.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Regaining focus resumes music and reloads ads.
		Game.audio.resumeMusic();

		AdHelper.reloadAds();
	}
}
