/*
 * Turns the parsed hero text into runtime hero data. Each HeroText becomes an AssetData whose
 * numbers are wrapped in SecureInt or SecureFloat and whose skeleton is resolved through
 * StickFightDynamicIndex.skeleton. While the table is built, heroes whose buyType is "cash" also
 * feed IapLids, in list order, and IapPriceMap, which maps iapLid to price.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.data;

import java.util.ArrayList;
import java.util.HashMap;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;

/**
 * The stick fight's heroes. IapLids and IapPriceMap list the heroes sold for cash.
 */
public class StickFightHeroSpine {

	public final AssetData[] listData;
	public final ArrayList<String> IapLids = new ArrayList<String>();
	/**
	 * Keyed by iapLid. If two cash heroes share one, IapLids holds it twice and the map keeps the
	 * later hero's price.
	 */
	public final HashMap<String, SecureFloat> IapPriceMap = new HashMap<String, SecureFloat>();

	public StickFightHeroSpine(StickFightDynamicIndexTxt.HeroSpineText text) {
		listData = new AssetData[text.listData.length];
		for (int i = 0; i < listData.length; i++) {
			listData[i] = new AssetData(text.listData[i]);
			// The literal comes first, so a hero with a null buyType is simply left out instead of
			// failing.
			if ("cash".equals(listData[i].buyType)) {
				IapLids.add(listData[i].iapLid);
				IapPriceMap.put(listData[i].iapLid, listData[i].price);
			}
		}
	}

	public static class AssetData {
		public final String Name;
		public final String SpineHeroID;
		public final ResourcePointer SpineSkeleton;
		public final String SpineAtlasPath;
		public final String SpineJsonPath;
		public final SecureInt[] base;
		public final PassiveID[] passiveID;
		public final String passive1, passive2, passive3;
		public final String buyType;
		public final SecureFloat price;
		public final String iapLid;
		public final SecureInt[] upgradeCost;

		public AssetData(StickFightDynamicIndexTxt.HeroText text) {
			Name = text.Name;
			SpineHeroID = text.SpineHeroID;
			SpineSkeleton = StickFightDynamicIndex.skeleton(text.SpineSkeleton);
			SpineAtlasPath = text.SpineAtlasPath;
			SpineJsonPath = text.SpineJsonPath;
			base = secure(text.base);
			// One PassiveID per entry of text.passive, in the same order.
			passiveID = new PassiveID[text.passive.length];
			for (int i = 0; i < passiveID.length; i++) {
				passiveID[i] = new PassiveID(text.passive[i].name, text.passive[i].value);
			}
			passive1 = text.passive1;
			passive2 = text.passive2;
			passive3 = text.passive3;
			buyType = text.buyType;
			// Wrapped for every hero, including those not sold for cash.
			price = new SecureFloat(text.price);
			iapLid = text.iapLid;
			upgradeCost = secure(text.upgradeCost);
		}
	}

	/** One passive of a hero; levels 1 to 3 unlock the first one to three. */
	public static class PassiveID {
		public final String name;
		public final SecureFloat value;

		public PassiveID(String name, float value) {
			this.name = name;
			this.value = new SecureFloat(value);
		}
	}

	/**
	 * Wraps each int in its own SecureInt, keeping order and length. values must not be null,
	 * since its length is read.
	 */
	static SecureInt[] secure(int[] values) {
		SecureInt[] result = new SecureInt[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = new SecureInt(values[i]);
		}
		return result;
	}
}
