/*
 * Click handler for the enabled claim button in the previous-quest result view. It disables the
 * button, logs a claim event and sends the result's open date and the player's rank to the server.
 * The scene, button, reward and table are kept so the callback can re-enable the button, grant the
 * reward and reload the table.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GlobalDailyQuestResultHttp;

class ClaimRewardListener extends ChangeListener {
	final GlobalDailyQuestScene scene;
	final Button button;
	final GlobalDailyQuestResultHttp result;
	final int rank;
	final DynamicIndex.Reward reward;
	final Table table;

	ClaimRewardListener(GlobalDailyQuestScene scene, Button button,
			GlobalDailyQuestResultHttp result, int rank, DynamicIndex.Reward reward,
			Table table) {
		this.scene = scene;
		this.button = button;
		this.result = result;
		this.rank = rank;
		this.reward = reward;
		this.table = table;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		button.setDisabled(true);
		AnalyticsLogger.logGdqClaimReward();
		GameServerApi.claimGlobalDailyQuestReward(
			result.local_open_date, 
			rank,
			new ClaimRewardHttpCallback(this, Game.core));
	}
}
