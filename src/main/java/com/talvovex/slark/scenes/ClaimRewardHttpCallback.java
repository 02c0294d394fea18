/*
 * Handles the server's reply to a daily quest reward claim. A failed request, a non-200 status or
 * a parse error re-enables the claim button and shows a connection toast. Error code 0 grants the
 * listener's reward, saves the profile and opens a reward dialog. Code 1 only reports that the
 * reward was already claimed. Both 0 and 1 then reload the result table and log a claim-ok event;
 * any other code shows an unknown-code toast and leaves the button disabled.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

class ClaimRewardHttpCallback extends HttpCallback {

	final ClaimRewardListener listener;
	
	ClaimRewardHttpCallback(
			final ClaimRewardListener listener, TaskExecutor taskExecutor) {
		super(taskExecutor);
		this.listener = listener;
	}

	@Override
	protected void execute() {
		// The listener disabled the button before sending, so every failure path must re-enable it
		// or the player cannot try again.
		if (!success || responseCode != 200) {
			listener.button.setDisabled(false);
			Toast2.showToast(Game.tModel.can_not_connect_to_server);
			return ;
		}
		try {
			ErrorableHttp r = GameServerApi.parseJson(ErrorableHttp.class, this.body);
			if (r.errorcode != 0 && r.errorcode != 1 /* already claimed */) {
				int errorCode = r.errorcode;
				switch (errorCode) {
				default:
					Toast2.showToast(Game.tModel.unknown_return_code(r.errorcode));
				}
				return ;
			} else {
				if (r.errorcode == 1) {
					Toast2.showToast(Game.tModel.you_have_claimed_this_reward);
				} else {
					// Success
					RewardUtils.grantRewards(listener.reward, "dailyquest");
					// The profile is saved right after granting, before the dialog is pushed.
					Game.profileStore.save();
					Game.sceneManager.pushScene(
						new RewardDialogScene(
							Game.tModel.gdq,
							Game.tModel.congratulation_you_have_received, 
							listener.reward, 
							false));
					
				}
				// This rebuilds the whole result view from the server, so the claim button's new
				// state comes from the server's received flag, not from this callback.
				listener.scene.loadLastResult(listener.table);
				AnalyticsLogger.logGdqClaimRewardOk();
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable("error while parse claim global daily quest reward", e);
			listener.button.setDisabled(false);
			Toast2.showToast(Game.tModel.can_not_connect_to_server);
		}
	}

}
