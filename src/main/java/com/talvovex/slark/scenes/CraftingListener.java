/*
 * Reacts to the craft button. When no craft is running and the computed value is positive, it
 * disables the button and requests server time, handing the rest to a CraftResponseHandler that
 * reads the values and widgets held here.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.uinew.ValueButton;

import java.util.ArrayList;

class CraftingListener extends ChangeListener {

	final CraftingScene scene;

	final SecureInt craftValue;
	final ValueButton craftButton;
	final ValueButton craftFinishButton;
	final SecureInt craftReward;
	/**
	 * Holds the crafting slot list from CraftingScene, not the inventory slots.
	 */
	final ArrayList inventorySlots;
	final SecureInt craftTime;
	final Runnable updateLotsOfStuff;
	
	CraftingListener(CraftingScene scene, SecureInt craftValue,
			ValueButton craftButton, ValueButton craftFinishButton,
			SecureInt craftReward, ArrayList inventorySlots,
			SecureInt craftTime, Runnable updateLotsOfStuff) {
		this.scene = scene;
		this.craftValue = craftValue;
		this.craftButton = craftButton;
		this.craftFinishButton = craftFinishButton;
		this.craftReward = craftReward;
		this.inventorySlots = inventorySlots;
		this.craftTime = craftTime;
		this.updateLotsOfStuff = updateLotsOfStuff;
	}


	@Override
	public void changed(ChangeEvent event,
			final Actor actor) {
		// not already crafting and have valid input -> start crafting
		if (!scene.craftInProgress) {
			if (craftValue.reveal() > 0) {
				// Stays disabled until CraftResponseHandler re-enables it on failure, so repeated
				// presses cannot start a second request meanwhile.
				craftButton.setDisabled(true);
				scene.navigator.hideHighlight();

				// need to have an internet connection to craft
				GameServerApi.syncServerTime(scene.timer, new CraftResponseHandler(this));
			}
		}
	}


}
