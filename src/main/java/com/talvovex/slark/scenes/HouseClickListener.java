/*
 * Handles taps on a closed house: when the profile maps a hero to this house id, it shows a closed
 * notice whose confirmation runs UpdateHouseRunnable and so updateHouse; otherwise it only shows
 * the region's closed reason.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.utils.Toast2;

class HouseClickListener extends ClickListener {

	final AdRegion house;
	final Group group;
	final HouseMapScene scene;

	HouseClickListener(HouseMapScene scene,
			AdRegion house, Group group) {
		this.scene = scene;
		this.house = house;
		this.group = group;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (Game.profile.heroAtAdRegionMap.containsValue(house.id)) {
			// Blocks repeat taps until updateHouse re-enables the group.
			group.setTouchable(Touchable.disabled);
			Toast2.showMessageWithCallback(Game.tModel.closed,
					Game.tModel.ad_region_closed_press_ok_to_get_hero_out,
					new UpdateHouseRunnable(this));
		} else {
			Toast2.showMessageSimple(Game.tModel.closed, house.closedReason);
		}
	}

}
