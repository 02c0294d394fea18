/*
 * Handles a press on a combine button: it charges the price, tries the combination and, on
 * success, opens a result scene, removes the combination from the favorites, reports it to
 * analytics and unlocks an achievement when game services are on. If the combination fails, it
 * shows an error toast instead. After any paid attempt, it asks the owning scene to rebuild the
 * list so every row reflects the new inventory.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Analytics;
import com.talvovex.slark.common.GameGlobals;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.utils.CombinationUtils;
import com.talvovex.slark.utils.DataUtils;
import com.talvovex.slark.utils.ShopUtils;

class CombineConfirmListener extends ChangeListener {
	
	final CombinationListBuilder builder;
	
	final DynamicIndex.Price price;
	final DynamicIndex.Combination combination;
	final DynamicIndex.ItemData itemData;
	
	CombineConfirmListener(CombinationListBuilder builder, DynamicIndex.Price price,
			DynamicIndex.Combination combination, DynamicIndex.ItemData itemData) {
		this.builder = builder;
		
		this.price = price;
		this.combination = combination;
		this.itemData = itemData;
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// A false result stops everything here: nothing is combined, no toast is shown and the
		// list is not rebuilt.
		if (!ShopUtils.consumeOrShowCashShop(price)) {
			return;
		}
		if (CombinationUtils.combine(combination)) {
			
			 GameGlobals.sceneManager.pushScene(
					 new ResultScene(itemData).setRewardEffectStyle(ResultScene.RewardEffectStyle.Combine));
			
			// Remove from favorite combinations list
			GameGlobals.profile.favoriteCombinations.remove(combination.lid);
			Analytics.combine(combination.lid, combination.details().result);
			// Unlock game service achievement
			RunConfig runSpecific = GameGlobals.runSpecific;
			if (runSpecific.enableGameServices) {
				runSpecific.getGameServicesHelper().unlockAchievement(
						GameGlobals.runSpecific.ACH_COMBINE_ITEM);
			}
		} else {
			DataUtils.showToast(GameGlobals.t.error_combining);
		}
		// Runs on both the success and failure paths, so the rebuilt rows show the new favorite
		// and combine button states.
		builder.scene.rebuild(builder.container);
	}

}
