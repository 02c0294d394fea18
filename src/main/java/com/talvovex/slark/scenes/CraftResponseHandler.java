/*
 * Commits a craft once server time arrives. If the gold price in craftReward is affordable, it
 * moves every item in the crafting slots out of the profile inventory into the scene's crafting
 * list, stores the amount and duration under hash checks, stamps the start time and marks the
 * scene as crafting. Otherwise, or when no time arrives, it re-enables the craft button that
 * CraftingListener disabled.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.Toast2;

class CraftResponseHandler implements TimeListener {

	final CraftingListener listener;

	CraftResponseHandler(CraftingListener listener) {
		this.listener = listener;
	}


	@Override
	public void onTick(long time) {
		listener.scene.navigator.focusActor(listener.craftFinishButton);
		
		// server time received, start the craft now
		if (CostUtils.canAffordGold(listener.craftReward.reveal())) {
			final long millis = DateUtils.toLocalMillis(time);
			Profile profile = Game.profile;
			listener.scene.craftingItems.clear();
			// inventorySlots holds the crafting slots that CraftingScene passed in, so this walks
			// the items queued for crafting; empty slots give null and are skipped.
			for (int i = 0, imax = listener.inventorySlots.size(); i < imax; ++i) {
				DynamicIndex.Equipment item = 
						(DynamicIndex.Equipment) (((SlotCell) listener.inventorySlots.get(i))
								.getUnit());
				if (item != null) {
					// add to crafting item
					listener.scene.craftingItems.add(item.lid);
					// remove from inventory
					if (!profile.inventory.remove(item.lid)) {
						// Reached when no inventory entry matches a queued lid: the lid is taken
						// back out of craftingItems and the process exits.
						listener.scene.craftingItems.remove(item.lid);
						System.out
								.println("talvovex CraftingScene ============================== ");
						System.exit(0);
					}
				}
			}

			// The stored hash for the current type is checked before craftingAmount changes and
			// rebuilt right after, so the hash covers the new amount.
			if (listener.scene.craftType == CraftingScene.CraftType.Tickets)
				Game.profile.checkHashCraftingFang();
			else
				Game.profile.checkHashCraftingGems();
			
			// craftValue must still match the scene's checksum before it becomes the crafted
			// amount.
			CheckHashUtils.verifyHash(listener.craftValue, listener.scene.craftingChecksum);
			listener.scene.craftingAmount.store(listener.craftValue.reveal());
			
			if (listener.scene.craftType == CraftingScene.CraftType.Tickets)
				Game.profile.makeHashCraftingFang();
			else
				Game.profile.makeHashCraftingGems();
			
			// The unscaled duration is stored; countdowns multiply it by durationScale.
			listener.scene.craftingTimeLeft.store(listener.craftTime.reveal());

			listener.scene.setCraftingStartTime(millis);

			listener.scene.setShowCraftingStatus(true);
			listener.scene.craftInProgress = true;
			// Runs after craftInProgress is set, so the scene switches to the crafting page and
			// starts its countdown.
			listener.updateLotsOfStuff.run();

			listener.scene.pendingCraftItems.clear();

			if (listener.scene.craftType == CraftingScene.CraftType.Gems
					&& Game.sessionApi.enableGameServices) {
				Game.sessionApi.getGameServicesHelper().unlockAchievement(
						Game.sessionApi.ACH_CRAFT_GEMS);
				Game.sessionApi.getGameServicesHelper().incrementAchievement(
						Game.sessionApi.ACH_CRAFT_GEMS_X_TIMES, 1);
			}
		} else {
			listener.craftButton.setDisabled(false);
		}
	}

	@Override
	public void onFinish() {
		Toast2.showToast(Game.tModel.require_internet_to_craft);
		listener.craftButton.setDisabled(false);
	}

}
