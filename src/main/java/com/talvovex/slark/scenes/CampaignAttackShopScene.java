/*
 * A campaign version of the attack shop whose settings come from a campaign level. The constructor
 * is private, so fromCampaignLevel is the way to build one. The factory combines the level's
 * static shop details (slot count, amount, price ratio, units, equipment, refresh interval and gem
 * prices) with the player's saved attack-shop data for that level (unit and equipment lists and
 * last auto-refresh time). It passes null for the prepared items and the initial shop items.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails;

import java.util.ArrayList;

public class CampaignAttackShopScene extends AttackShopScene {

    private CampaignAttackShopScene(
            int slots,
            int itemPerSlot,
            float discount,
            String[] preparedItems,
            String[] preparedHeroes,
            String[] preparedEquipments,
            SimpleSecureInt autoRefreshInterval,
            SimpleSecureInt[] refreshGemsPrices,
            ArrayList<String> initAttackShopItems,
            ArrayList<String> attackUnitPool,
            ArrayList<String> attackEquipmentPool,
            SecureLong lastRefreshTime) {
        super(
                Game.tModel.campaign_attack_shop_title,
                Game.tModel.campaign_attack_shop_description,
                
                slots,
                itemPerSlot,
                discount,
                preparedItems,
                preparedHeroes,
                preparedEquipments,
                autoRefreshInterval,
                refreshGemsPrices,
                initAttackShopItems,
                attackUnitPool,
                attackEquipmentPool,
                lastRefreshTime
                );
    }

    @Override
    protected String getSceneTitle() {
        return "CAMPAIGN_ATTACK_SHOP_SCENE";
    }
    
    public static CampaignAttackShopScene fromCampaignLevel(CampaignLevel campaignLevel) {
        final CampaignLevelDetails details = campaignLevel.getDetails();
        
        // The user data is looked up by the level's lid, so the player's shop state belongs to
        // that campaign level.
        CampaignLevelUserData.CampaignLevelAttackShopUserData attackShopUserData =  Game.profile.getCampaignUserData(
                campaignLevel.lid).getAttackShop();

        return new CampaignAttackShopScene(
                details.attackShopSlots, 
                details.attackShopAmount,
                details.attackShopPriceRatio,
                null,
                details.attackShopUnits,
                details.attackShopEquipments,
                details.attackShopAutoRefreshInterval,
                details.attackShopRefreshGemsPrices,
                null,
                attackShopUserData.units,
                attackShopUserData.equipments,
                attackShopUserData.lastAutoRefreshTime);
    }
}
