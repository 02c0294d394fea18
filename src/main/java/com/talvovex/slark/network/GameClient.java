/*
 * Keeps one kryonet client connection to a game server and turns its events into game actions.
 * Connection events reach this class through clientListener, which the constructor builds.
 * connected, disconnected and received do their own work, and they forward each event to the
 * listeners array, as idle does. dispatchingEvents guards that array while it is being walked.
 * connectTo and connectToServer start a background connect, and after a drop disconnected calls
 * scheduleReconnect, which reconnects keeping the old connectionId so that connected can send it
 * back. sendQuit clears that id and connectedOnce, which turns automatic reconnect off until the
 * next successful connect.
 */
package com.talvovex.slark.network;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.network.NetworkListener;
import com.talvovex.jarvis.network.QueuedRunnableListener;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.network.model.NoticeNCmd;
import com.talvovex.slark.network.model.ReconnectInfoNCmd;
import com.talvovex.slark.network.model.ShowDealNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.network.model.UpdateStatsNCmd;
import com.talvovex.slark.scenes.BattleArenaScene;
import com.talvovex.slark.scenes.BattleCompletedScene;
import com.talvovex.slark.scenes.DealScene;
import com.talvovex.slark.scenes.InviteDialogScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.OnlineBattleScene;
import com.talvovex.slark.scenes.OnlineBotBattleScene;
import com.talvovex.slark.scenes.PickInfoScene;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;

import java.io.IOException;

public class GameClient extends Client implements NetworkListener, Disposable {
	private final QueuedRunnableListener clientListener;
	private final Array<NetworkListener> listeners = new Array<NetworkListener>();
	private String host;
	private int tcpPort, udpPort;
	private static final float DEFAULT_DELAY = 1f;
	/**
	 * Server-assigned id of the last connection; 0 means none, and then connected() sends no
	 * ReconnectInfoNCmd. It is kept across a reconnect when reuseCurrentId is true, and cleared by
	 * sendQuit and by a fresh connect.
	 */
	private int connectionId = 0;
	private int gameId;
	/**
	 * Set on each successful connect and cleared by sendQuit and connectToServer; disconnected()
	 * only schedules a reconnect while it is true.
	 */
	private boolean connectedOnce = false;
	private Scene reconnectDialog = null;
	private boolean inviteShowing = false;
	private int latency = 0;
	/**
	 * True while a listener loop runs. addListener and removeListener then defer their change to a
	 * scheduled task, because the loops cache listeners.size, and changing the array mid-loop
	 * would skip listeners or index past its end.
	 */
	private boolean dispatchingEvents = false;
	private boolean ready = false;

	public GameClient() {
		// Classes are registered before start() and before any connect, so both ends use the same
		// Kryo class ids from the first message on.
		super(NetworkConfig.BUFFER_SIZE, NetworkConfig.BUFFER_SIZE);
		NetworkUtils.registerClasses(getKryo());
		// super.addListener is the kryonet one, not the listener overload below, so clientListener is attached to the base
		// Client and never enters the local listeners array.
		clientListener = new QueuedRunnableListener(this);
		super.addListener(clientListener);
		// start() runs the kryonet update thread that reads the socket and fires the listener
		// callbacks.
		start();
	}

	/**
	 * Only the two online battle scenes count here, while BattleArenaScene is checked separately;
	 * pause() keeps the connection open only in these two.
	 */
	private boolean isInBattleScene() {
		return Game.sceneManager.hasSceneOfType(OnlineBattleScene.class, OnlineBotBattleScene.class);
	}

	private boolean isInAnyBattleScene() {
		return isInBattleScene() || isInBaseBattleScene();
	}

	private boolean isInBaseBattleScene() {
		return Game.sceneManager.hasSceneOfType(BattleArenaScene.class);
	}

	/**
	 * Codes not listed here are ignored by this method, but received() still hands every FastNCmd
	 * to the listeners. Codes -2 and 302 both end in sendQuit, which also stops automatic
	 * reconnect.
	 */
	private void handleFastCmd(FastNCmd cmd) {
		switch (cmd.code) {
		case -2:
		case 302:
			sendQuit();
			break;
		case 400:
			BattleUtils.sendPlayerInfo();
			break;
		case 40:
			Toast2.showToast(Game.tModel.sender_remove_invite);
			Game.hudView.rightPanel.fadeOutCurrent();
			break;
		}
	}
	
	/**
	 * Conditions are checked in order: the ignoreInvite setting, then an open battle-related
	 * scene, then an invite whose sender is this user. Every refusal path replies 106 to a
	 * matchmaking invite and 41 to any other invite, and it clears inviteShowing.
	 */
	private void handleInvite(final InviteNCmd invite) {
		// Ignore invite
		if (Game.config.ignoreInvite) {
			if (invite.isMatchMaking) {
				Game.network.sendTCP(new FastNCmd(106));
			} else {
				Game.network.sendTCP(new FastNCmd(41));
			}
			inviteShowing = false;
			
		// Auto deny
		} else if (Game.sceneManager.hasSceneOfType(
				BattleCompletedScene.class,
				PickInfoScene.class, OnlineBattleScene.class,
				OnlineBotBattleScene.class)) {

			if (invite.isMatchMaking) {
				Game.network.sendTCP(new FastNCmd(106));
			} else {
				Game.network.sendTCP(new FastNCmd(41));
			}
			inviteShowing = false;

		// Cannot self invite
		} else if (invite.fromUserId == Game.profile.getUserId()) {

			if (invite.isMatchMaking) {
				Game.network.sendTCP(new FastNCmd(106));
			} else {
				Game.network.sendTCP(new FastNCmd(41));
			}
			inviteShowing = false;

		// Ok : Show invite
		} else {
			// The first runnable shows a yes/no dialog for a matchmaking invite, and the answer
			// sends player info and then 105 or 106; for any other invite it opens
			// InviteDialogScene. The second runnable sends the same refusal as the branches above.
			// inviteShowing becomes true only when the dialog scene is pushed.
			Game.hudView.rightPanel.showHint(invite.isMatchMaking,
					NetworkConfig.INVITE_TIMEOUT_SECONDS, new Runnable() {
						@Override
						public void run() {
							if (invite.isMatchMaking) {
								TextStrings t = Game.tModel;
								Game.sceneManager.pushResultScene(new YesNoDialogScene(
										t.match_making_random_invite_title,
										t.match_making_random_invite_description)	,
										new Listener2<Boolean>() {
									@Override
									public void accept(Object source,
											Boolean result) {
										BattleUtils.sendPlayerInfo();
										Game.network.sendTCP(new FastNCmd(
												result ? 105 : 106));
									}
								});
							} else {		
								Game.sceneManager.pushScene(new InviteDialogScene(invite));
								inviteShowing = true;
							}
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (invite.isMatchMaking) {
								Game.network.sendTCP(new FastNCmd(106));
							} else {
								Game.network
										.sendTCP(new FastNCmd(41));
							}
							inviteShowing = false;
						}
					});
		}
	}

	private void handleStartBattle(StartBattleNCmd cmd) {
		if (cmd.battleType == BattleType.MatchMaking) {
			// A matchmaking start resets comboCount, which a later UpdateStatsNCmd sets to the
			// rating delta.
			Game.SessionState.comboCount = 0;
		} else if (cmd.battleType == BattleType.Free) {
			int bettingGems = cmd.bettingGems;
			if (bettingGems > 0) {
				// The cooldown is bettingGems times betGemsCooldownPerGem, rounded: 10 gems at 1.5
				// per gem gives 15. lastBettingTime falls back to 0 when the server time is
				// unknown, and the profile is saved before the battle scene replaces the current
				// one.
				Game.profile.bettingCooldown = MathUtils.round(bettingGems * Game.dynamicData.constants.betGemsCooldownPerGem);
				Game.profile.lastBettingTime = GameServerApi.serverTime != null ? GameServerApi.serverTime : 0;
				Game.profileStore.save();
			}
		}
		Game.sceneManager.gotoScene(new OnlineBattleScene(cmd));

		// Analytics are logged only after the scene switch, and a betting event is logged only for
		// a Free battle with a positive bet.
		if (cmd.battleType == BattleType.MatchMaking) {
			AnalyticsLogger.logOnlineFindMatchOk();
		} else if (cmd.battleType == BattleType.Free) {
			AnalyticsLogger.logOnlineFreeBattleStart();
			int bettingGems = cmd.bettingGems;
			if (bettingGems > 0) {
				AnalyticsLogger.logOnlineFreeBattleBetting(bettingGems);
			}
		}
	}

	/**
	 * After DEFAULT_DELAY this reconnects to the last host and ports with reuseCurrentId true, so
	 * connected() sends the kept connectionId. The callback runs only when connect throws an
	 * IOException; it closes any reconnect dialog and returns to the main menu if a battle scene
	 * is open. A task that finds the client already connected to the same endpoint does nothing.
	 */
	private void scheduleReconnect() {
		new ExecutorTask(Game.core, DEFAULT_DELAY) {
			@Override
			protected void execute() {
				connectToServer(true, gameId, host, tcpPort, udpPort,
						new ExecutorTask(Game.core) {
							@Override
							protected void execute() {
								Toast2.showToast(Game.tModel.cant_reconnect);
								if (isInAnyBattleScene()) {
									if (reconnectDialog != null) {
										reconnectDialog.close();
										reconnectDialog = null;
									}
									Game.sceneManager
											.gotoScene(new MainMenuScene2());
								}
							}
						});
			}
		}.schedule();
	}

	public void addListener(final NetworkListener listener) {
		// When this is called during a listener loop, the add is retried from a scheduled task, so
		// the new listener misses the event that is being dispatched.
		if (dispatchingEvents) {
			new ExecutorTask(Game.core) {
				@Override
				protected void execute() {
					addListener(listener);
				}
			}.schedule();
		} else {
			listeners.add(listener);
		}
	}

	@Override
	public void connected(Connection connection) {
		// Send reconnect info
		if (connectionId != 0) {
			// The previous id is sent before connectionId is overwritten below, so the server
			// receives the old id on the new connection.
			connection.sendTCP(new ReconnectInfoNCmd(connectionId));
		}

		// Close reconnect dialog
		if (reconnectDialog != null) {
			reconnectDialog.close();
			reconnectDialog = null;
		}
		connectedOnce = true;
		connectionId = connection.getID();
		// ready goes back to false on every new connection, so code 200 has to be sent again on
		// it.
		ready = false;

		dispatchingEvents = true;
		for (int i = 0, n = listeners.size; i < n; i++)
			listeners.get(i).connected(connection);
		dispatchingEvents = false;
	}

	@Override
	public void disconnected(Connection connection) {
		dispatchingEvents = true;
		for (int i = 0, n = listeners.size; i < n; i++)
			listeners.get(i).disconnected(connection);
		dispatchingEvents = false;

		// Check if we need to show reconnect dialog
		if (connectedOnce) {
			// if in battle, show reconnect dialog
			if (isInAnyBattleScene()) {
				reconnectDialog = new LoadingScene(
						Game.tModel.attemp_to_reconnect);
				Game.sceneManager.pushScene(reconnectDialog);
			}
			// Try to reconnect normally
			scheduleReconnect();
		} else if (isInAnyBattleScene()) {
			Game.sceneManager.gotoScene(new MainMenuScene2());
		}
	}

	@Override
	public void dispose() {
		// The kryonet listener is removed first, so no callbacks fire while the quit is sent and
		// the client stops.
		super.removeListener(clientListener);
		sendQuit();
		stop();
	}

	public boolean sendQuit() {
		boolean shouldQuit = false;

		// Both fields are cleared even when not connected, so a later disconnected() does not
		// reconnect and the next connect sends no reconnect info. The return value is true only
		// when the quit code was actually sent.
		connectedOnce = false;
		connectionId = 0;

		if (isConnected()) {
			// Send quit
			sendTCP(new FastNCmd(NetworkConfig.QUIT_CODE));
			shouldQuit = true;
		}

		return shouldQuit;
	}

	@Override
	public void idle(Connection connection) {
		dispatchingEvents = true;
		for (int i = 0, n = listeners.size; i < n; i++)
			listeners.get(i).idle(connection);
		dispatchingEvents = false;
	}

	public boolean connectTo(int gameId, String host, int tcpPort, int udpPort, ExecutorTask callback) {
		// A fresh connect drops the old connectionId, so connected() sends no reconnect info.
		return connectToServer(false, gameId, host, tcpPort, udpPort, callback);
	}

	/**
	 * @return True if there is a real connect attempt, false if already connected
	 */
	public boolean connectToServer(boolean reuseCurrentId, int gameId,
			final String host, final int tcpPort, final int udpPort,
			final ExecutorTask callback) {
		
		// A match needs an open connection to the same host and both ports. host must be non-null
		// here, because equals is called on it.
		if (isConnected() && host.equals(this.host) && tcpPort == this.tcpPort
				&& udpPort == this.udpPort) {
			// There is no need to reconnect
			return false;
		}
		// connectedOnce is cleared before close(), so a disconnected callback raised by closing
		// the old connection does not schedule a reconnect.
		connectedOnce = false;
		if (!reuseCurrentId) {
			connectionId = 0;
		}
		close();

		this.gameId = gameId;
		this.host = host;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		
		// kryonet connect blocks until it connects or CONNECT_TIMEOUT_MS passes, so it runs on
		// Game.executor and this method returns before the outcome is known. On an IOException the
		// callback is scheduled, and a header message is shown if the HUD exists.
		Game.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					connect(NetworkConfig.CONNECT_TIMEOUT_MS, host, tcpPort, udpPort);
				} catch (IOException ex) {
					AppLog.errorWithThrowable("connect game server error", ex);
					if (callback != null) callback.schedule();
					if (Game.hudView != null) Game.hudView.headerBar.showLong(Game.tModel.cant_connect_game_server);
					AppLog.info("Can not connect to game server");
				}
			}
		});
		// Assume connect success
		return true;
	}

	/** True once this connection has told the server that it is ready (code 200). */
	public boolean isReady() {
		return ready;
	}

	@Override
	public int sendTCP(Object object) {
		// Sending code 200 through this override is what sets ready.
		if (object instanceof FastNCmd && ((FastNCmd) object).code == 200) {
			ready = true;
		}
		return super.sendTCP(object);
	}

	public int getLatency() {
		return latency;
	}

	public int getGameId() {
		return gameId;
	}

	public boolean isInviteShowing() {
		return inviteShowing;
	}

	public void pause() {
		// Outside the two online battle scenes, pausing quits the session. Because sendQuit also
		// clears connectionId, a later resume reconnects without reconnect info.
		if (!isInBattleScene()) {
			sendQuit();
		}
	}

	public boolean isConnectedTo(String host, int tcpPort, int udpPort) {
		// The stored host is checked for null, so this returns false before any connect.
		return (isConnected() && this.host != null && this.host.equals(host)
				&& this.tcpPort == tcpPort && this.udpPort == udpPort);
	}

	@Override
	public void received(Connection connection, Object object) {
		// The built-in handling runs first; every object, handled or not, is then passed to all
		// listeners.
		if (object instanceof FastNCmd) {
			handleFastCmd((FastNCmd) object);
		} else if (object instanceof StartBattleNCmd) {
			handleStartBattle((StartBattleNCmd) object);
		} else if (object instanceof UpdateStatsNCmd) {
			UpdateStatsNCmd updateCmd = (UpdateStatsNCmd) object;
			// The new rating is stored and the delta goes into comboCount; the profile is saved
			// before the rating is submitted to the server.
			Game.profile.rating.store(updateCmd.newRating);
			Game.SessionState.comboCount = updateCmd.deltaRating;
			Game.profileStore.save();
			AppLog.info("current mm rating: ", updateCmd.newRating);
			
			// Submit rating to server
			GameServerApi.submitRatingDelta(updateCmd.newRating, updateCmd.deltaRating, updateCmd.scoreMultipler);
		} else if (object instanceof InviteNCmd) {
			InviteNCmd cmd = (InviteNCmd) object;
			handleInvite(cmd);
		} else if (object instanceof NoticeNCmd) {
			NoticeNCmd msg = (NoticeNCmd) object;
			// The int colour from the notice is read by libGDX Color's RGBA8888 constructor.
			Game.hudView.headerBar.showColored(Game.tModel.a_colon_b_tmp(msg.sender, msg.content),
					5f, new Color(msg.color));
		} else if (object instanceof ShowDealNCmd) {
			final ShowDealNCmd cmd = (ShowDealNCmd) object;
			Game.sceneManager.pushScene(new DealScene(cmd));
			inviteShowing = false;
		}

		dispatchingEvents = true;
		for (int i = 0, n = listeners.size; i < n; i++)
			listeners.get(i).received(connection, object);
		dispatchingEvents = false;
	}

	public void removeListener(final NetworkListener listener) {
		// Removal is deferred in the same way as addListener, so during dispatch the listener
		// still receives the event in progress.
		if (dispatchingEvents) {
			new ExecutorTask(Game.core) {
				@Override
				protected void execute() {
					removeListener(listener);
				}
			}.schedule();
		} else {
			listeners.removeValue(listener, true);
		}
	}

	public void resume() {
		// host stays null until the first connectToServer call, so nothing happens before then;
		// otherwise a reconnect is scheduled only when the link is down.
		if (host == null) {
			return;
		}
		if (isConnected()) {
			// Already connected, nothing to do
		} else {
			scheduleReconnect();
		}
	}

	public void setLatency(long latency) {
		// The long value is narrowed to int.
		this.latency = (int) latency;
	}

	public void checkListenerCount() {
		// Warns when more than two listeners are registered, then calls runReady on
		// clientListener.
		if (listeners.size > 2) {
			AppLog.warning("Have more than 3 active network listeners");
		}
		clientListener.runReady();
	}
	
}
