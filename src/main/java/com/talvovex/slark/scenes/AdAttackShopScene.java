/*
 * Builds the attack shop scene for one AD region. It combines the shop settings shared by every
 * region with the player's saved stock for that region, and hands both to AttackShopScene under
 * the ad_hire title and description.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdAttackShop;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;

import java.util.ArrayList;

public class AdAttackShopScene extends AttackShopScene {
	
	/**
	 * Private, so fromUserData is the only way to build this scene; it forwards every argument
	 * unchanged and adds only the fixed title and description strings.
	 */
	private AdAttackShopScene(int maxSlots, int amount, float priceRatio,
			String[] names, String[] units, String[] equipments,
			SimpleSecureInt autoRefreshInterval, SimpleSecureInt[] refreshGemsPrices, ArrayList<String> extras,
			ArrayList<String> attackShopUnits,
			ArrayList<String> attackShopEquipments,
			SecureLong lastRefreshTime) {
		super(Game.tModel.ad_hire,
				Game.tModel.ad_hire_description,
				maxSlots, amount, priceRatio, names, units, equipments,
				autoRefreshInterval, refreshGemsPrices, extras, attackShopUnits, attackShopEquipments,
				lastRefreshTime);
	}
	
	@Override
	protected String getSceneTitle() {
		return "AD_ATTACK_SHOP_SCENE";
	}
	
	/**
	 * Slot limits, prices, unit and equipment pools and refresh settings come from the shared
	 * attack-defend shop data. Current stock and the last auto-refresh time come from the profile
	 * entry for adRegion.id, so each region keeps its own stock.
	 */
	public static AdAttackShopScene fromUserData(AdRegion adRegion) {
		AdAttackShop  attackShop = Game.dynamicData.attackDefend.attackShop;
		AdHouseUserData userData = Game.profile.getAdHouseUserData(adRegion.id);
		return new AdAttackShopScene(
				attackShop.maxSlots, 
				attackShop.amount,
				attackShop.priceRatio,
				null, // Don't need name
				attackShop.units, 
				attackShop.equipments, 
				attackShop.autoRefreshInterval, 
				attackShop.refreshGemsPrices,
				null, // No extra for ad attack shop
				userData.attackShopUnits,
				userData.attackShopEquipments,
				userData.lastAttackShopAutoRefreshTime);
	}

}
