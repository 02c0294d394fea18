/*
 * Receives the server time requested by loadHouses. onTick renews the daily counters on a new day,
 * updates the today-chances label, and then either requests houses or shows the buy offer.
 * onFinish shows a connection error and is also called by HouseListRequest when its request fails.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.DateUtils;

class HouseListCallback implements TimeListener {

    final AdFindHousesToAttackScene scene;

    HouseListCallback(AdFindHousesToAttackScene scene) {
        this.scene = scene;
    }

    @Override
    public void onTick(long time) {
        long currentTime = DateUtils.toLocalMillis(time);
        // Update attack chances if date changes
        if (!DateUtils.isSameDay(currentTime,
                scene.adHouseUserData.lastRenewAttackChances)) {
            scene.adHouseUserData.attackChances.store(scene.dynamicConfig.attacksPerDay);
            scene.adHouseUserData.makeHashAttackChances();
            scene.adHouseUserData.boughtAttackChances.store(0);
            scene.adHouseUserData.lastRenewAttackChances = currentTime;
        }
        // Checked on every tick, whether or not the counters were just renewed, before
        // attackChances is read.
        scene.adHouseUserData.checkHashAttackChances();

        scene.todayChancesLabel.setText(Game.tModel.today_attack_chances(scene.adHouseUserData.attackChances.reveal(), scene.dynamicConfig.attacksPerDay));
        if (scene.adHouseUserData.attackChances.reveal() > 0) {
            GameServerApi.findHousesToAttack(scene.attackerProfile.id, new HouseListRequest(this, scene.httpGroup));
        } else {
            scene.showBuyAttackChances();
        }
    }

    @Override
    public void onFinish() {
        scene.houseListTable.clear();
        scene.houseListTable.center();
        scene.houseListTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
    }

}
