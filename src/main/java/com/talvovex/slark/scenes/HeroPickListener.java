/*
 * Opens the hero selector when a team slot changes, preselecting that slot's hero and limiting the
 * choice to getAllEquipedHero. The result goes to HeroPickCallback, which reaches back through
 * owner and index.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.uinew.SlotCell;

class HeroPickListener extends ChangeListener {
	final CityTeamScene owner;
	final SlotCell<Hero> slot;
	/**
	 * Team slot position, forwarded to assignHero.
	 */
	final int index;
	
	HeroPickListener(CityTeamScene owner, SlotCell<Hero> slot, int index) {
		this.owner = owner;
		this.slot = slot;
		this.index = index;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		Game.sceneManager.pushResultScene(
				new HeroSelectScene2(true, false, true, false).
						setIncludeAll(true).
						setSelectedHero(slot.getUnit() != null ? slot.getUnit().lid : null).
						setAllowedHeroes(owner.userData.getAllEquipedHero()),
				new HeroPickCallback(this));
	}
}
