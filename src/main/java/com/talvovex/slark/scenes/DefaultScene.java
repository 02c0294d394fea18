/*
 * Gacha collection scene that uses the grand arena collection from dynamic data.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;

public class DefaultScene extends GachaCollectionScene {

	public DefaultScene() {
		super();

		this.gachaCollection = Game.dynamicData.grandArenaCollection;
	}
}
