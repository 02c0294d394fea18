/*
 * Builds the enemy and boss skeleton table from parsed text. There is one AssetData per entry, in
 * the same order, each pairing a SpineID with the skeleton resolved by
 * StickFightDynamicIndex.skeleton.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.data;

import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;

/**
 * The in-game skeletons of the stick fight's enemies and bosses, by SpineID.
 */
public class StickFightSpine {

	public final AssetData[] listData;

	public StickFightSpine(StickFightDynamicIndexTxt.SpineText text) {
		listData = new AssetData[text.listData.length];
		for (int i = 0; i < listData.length; i++) {
			listData[i] = new AssetData();
			listData[i].SpineID = text.listData[i].SpineID;
			listData[i].SpineSkeletonInGame = StickFightDynamicIndex.skeleton(text.listData[i].SpineSkeletonInGame);
		}
	}

	/**
	 * Mutable holder, filled field by field by the constructor above.
	 */
	public static class AssetData {
		public String SpineID;
		public ResourcePointer SpineSkeletonInGame;
	}
}
