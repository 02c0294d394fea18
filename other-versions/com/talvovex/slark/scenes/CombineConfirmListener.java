/*
 * Handles a press on a combine button: it charges the price, tries the combination and, on
 * success, opens a result scene, removes the combination from the favorites, reports it to
 * analytics and unlocks an achievement when game services are on. If the combination fails, it
 * shows an error toast instead. After any paid attempt, it asks the owning scene to rebuild the
 * list so every row reflects the new inventory.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.utils.CombinationUtils;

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
		if (!CostUtils.canAffordPrice(price)) {
			return;
		}
		if (CombinationUtils.combine(combination)) {
			
			 Game.sceneManager.pushScene(
					 new RewardEffectScene(itemData).setMode(RewardEffectScene.RewardMode.Combine));
			
			// Remove from favorite combinations list
			Game.profile.favoriteCombinations.remove(combination.lid);
			AnalyticsLogger.logAcademyCombineItem(combination.lid, combination.details().result);
			// Unlock game service achievement
			RunConfig runSpecific = Game.sessionApi;
			if (runSpecific.enableGameServices) {
				runSpecific.getGameServicesHelper().unlockAchievement(
						Game.sessionApi.ACH_COMBINE_ITEM);
			}
		} else {
			Toast2.showToast(Game.tModel.error_combining);
		}
		// Runs on both the success and failure paths, so the rebuilt rows show the new favorite
		// and combine button states.
		builder.scene.rebuild(builder.container);
	}

}
