/*
 * Receives the result of a pack purchase started from the map preview and applies it. On success
 * it grants the pack's gold and gem contents, closes the preview scene, shows a reward effect when
 * anything was granted, and shows a notice when the pack also holds gacha items. On failure it
 * only reports the error.
 */
package com.talvovex.slark.scenes;

import j.PaymentPlatform.PaymentCallback;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.GachaReward;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

class BattleStartTask extends PaymentCallback {

	final StartBattleListener listener;
	final LoadingScene loadingScene;

	BattleStartTask(StartBattleListener listener, TaskExecutor owner,
			LoadingScene loadingScene) {
		super(owner);
		this.listener = listener;
		this.loadingScene = loadingScene;
	}

	@Override
	protected void execute() {
		if (loadingScene != null) {
			// The connecting overlay is dismissed first, whatever the outcome.
			loadingScene.close();
		}
		if (success) {
			ArrayList<CommonEntry> commonEntries = PurchaseGranter
					.grantGoldGemsBundle(listener.pack, productId);
			listener.scene.handleBack();

			// An empty grant list skips the reward effect scene.
			if (commonEntries.size() > 0) {
				Game.sceneManager.pushScene(new RewardEffectScene(commonEntries));
			}

			GachaReward[] gachaRewards = listener.pack.contentsGacha;
			if (gachaRewards != null && gachaRewards.length > 0) {
				Toast2.showMessageSimple(Game.tModel.check_gacha_opens_in_gacha_title,
						Game.tModel.check_gacha_opens_in_gacha_description);
			}
		} else {
			GameCommonUtil.showPurchaseFailure(error);
		}
	}
}
