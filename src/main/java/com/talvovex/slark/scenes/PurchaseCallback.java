/*
 * Completes the hero-bundle purchase that PurchaseClickListener starts. Once the executor runs it,
 * execute closes the loading scene and then takes one of two paths. On success it shows the bundle
 * rewards and locks the ad-watch row; on failure it re-enables the buy button and reports the
 * error. It reads the scene's ids and the listener's button and row, so it must run after the
 * scene's create has built them.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

import j.PaymentPlatform.PaymentCallback;

class PurchaseCallback extends PaymentCallback {
	final PurchaseClickListener clickListener;
	final LoadingScene loading;

	PurchaseCallback(PurchaseClickListener clickListener, TaskExecutor executor, LoadingScene loading) {
		super(executor);
		this.clickListener = clickListener;
		this.loading = loading;
	}

	@Override
	protected void execute() {
		// Closed first on both outcomes, so the connecting overlay never stays up past the
		// purchase result.
		if (loading != null)
			loading.close();
		if (this.success) {
			Toast2.showToast(Game.tModel.purchase_success);
			PurchaseGranter.grantRamadanCheckIn(this.productId);
			ArrayList<CommonEntry> allRewards = new ArrayList<CommonEntry>();

			// The reward list puts every extra equipment entry first and the reward hero last. For
			// example, two equips give a three-entry list for RewardEffectScene.
			for (int i = 0; i < clickListener.scene.extraHeroIds.length; i++) {
				allRewards.add(Game.dynamicData.getEquipment(clickListener.scene.extraHeroIds[i]));
			}
			allRewards.add(Game.dynamicData.getHero(clickListener.scene.rewardHeroId));
			Game.sceneManager.pushScene(new RewardEffectScene(allRewards));

			// disable
			clickListener.watchRow.setTouchable(Touchable.disabled);
			clickListener.watchRow.setColor(1, 1, 1, 0.3f);
			// Tells ShopOfferScene to rebuild its offers the next time it checks this flag.
			ShopOfferScene.refreshPending = true;
		} else {
			// Only the failure path re-enables the button; on success it stays disabled from the
			// click.
			clickListener.button.setDisabled(false);
			GameCommonUtil.showPurchaseFailure(this.error);
		}
	}
}
