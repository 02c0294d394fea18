/*
 * Waiting screen for a match: create adds a cancel button, then registers the scene as a network
 * listener and sends FastNCmd(100). A FastNCmd reply with code 102 shows a failure toast, and both
 * that reply and the cancel button leave through handleBack, which sends FastNCmd(101) and closes
 * the scene. dispose unregisters the listener.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

public class MatchmakingScene extends LoadingScene implements NetworkListener {

	public MatchmakingScene() {
		super(Game.tModel.waiting_for_match);
	}

	private void startMatchmaking() {
		Game.network.addListener(this);
		Game.network.sendTCP(new FastNCmd(100));
	}

	@Override
	public void create() {
		super.create();

		/*
		 * Create components.
		 */
		Actor cancel = Game.uiController.createTextButton(
				Game.tModel.cancel);
		/*
		 * Function and listener.
		 */
		cancel.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});

		/*
		 * Build the occurrence
		 */
		contentTable.row().spaceTop(10);
		contentTable.add(cancel);

		/*
		 * Start matchmaking
		 */
		startMatchmaking();
	}

	@Override
	public void dispose() {
		super.dispose();

		Game.network.removeListener(this);
	}

	@Override
	public void onFocusGained() {
		AnalyticsLogger.logScene("QUEUE_MATCH_MAKING_SCENE");
	}

	@Override
	public void received(Connection connection, Object bean) {
		// Other message types and other codes are ignored while waiting.
		if (bean instanceof FastNCmd) {
			FastNCmd p = (FastNCmd) bean;
			if (p.code == 102) {
				Toast2.showToast(
						Game.tModel.fail_to_match_making);
						
				
				handleBack();
			}
		}
	}

	@Override
	public void connected(Connection connection) {

	}

	@Override
	public void disconnected(Connection connection) {

	}

	@Override
	public void idle(Connection connection) {

	}

	@Override
	public boolean handleBack() {

		// Also reached from the 102 reply, so the server gets FastNCmd(101) even after matching
		// has already failed.
		Game.network.sendTCP(new FastNCmd(101));
		close();
		return true;
	}

}
