/*
 * Runs after the server time is synced and decides what the opponent list shows. It renews the
 * daily attack chances when the local day has changed, updates the status label, and then either
 * requests opponents or shows the buy-chances screen. It also draws the connection-failure message
 * that OpponentsListHandler falls back to.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.DateUtils;

class OpponentsLoader implements TimeListener {
    final OpponentsScene scene;

    OpponentsLoader(OpponentsScene scene) {
        this.scene = scene;
    }

    @Override
    public void onTick(final long serverTime) {
        // The day check uses local time converted from server time. Example:
        // lastRenewAttackChances is yesterday 23:50 and the tick is today 00:05, so the days
        // differ. The count is then set back to attacksPerDay, and the bought count returns to 0,
        // which makes the buy price start again at the first entry.
        long localTime = DateUtils.toLocalMillis(serverTime);
        if (!DateUtils.isSameDay(localTime, scene.userData.lastRenewAttackChances)) {
            scene.userData.attackChances.store(scene.chanceConfig.attacksPerDay);
            scene.userData.makeHashAttackChances();
            scene.userData.boughtAttackChances.store(0);
            scene.userData.lastRenewAttackChances = localTime;
        }
        scene.userData.checkHashAttackChances();

        scene.statusLabel.setText(Game.tModel.today_attack_chances(
                scene.userData.attackChances.reveal(),
                scene.chanceConfig.attacksPerDay
                ));
        // The list is fetched only while a chance remains, so a player with none never gets
        // opponents to attack.
        if (scene.userData.attackChances.reveal() > 0) {
            GameServerApi.findPvHousesToAttack(scene.house.id,
                    new OpponentsListHandler(this, scene.requestGroup));
        } else {
            scene.showBuyAttackChances();
        }
    }

    @Override
    public void onFinish() {
        scene.listTable.clear();
        scene.listTable.center();
        scene.listTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
    }
}
