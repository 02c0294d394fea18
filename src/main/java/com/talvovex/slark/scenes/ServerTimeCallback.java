/*
 * Receives the server time for AttackHouseScene and decides what its attack area shows. onTick
 * resets the daily chances when the server day differs from the last renewal, updates the status
 * label, and then either requests opponents with an AttackListRequest or shows the buy offer.
 * onFinish is the failure screen for the time sync, and AttackListRequest also calls it when
 * fetching the list fails.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.DateUtils;

class ServerTimeCallback implements TimeListener {
    final AttackHouseScene scene;

    ServerTimeCallback(AttackHouseScene scene) {
        this.scene = scene;
    }

    @Override
    public void onTick(long time) {
        time = DateUtils.toLocalMillis(time);
        // Comparing whole days means the first tick on a new day restores attacksPerDay, zeroes
        // the bought count so prices start again from the first entry, and records this time as
        // the renewal.
        if (!DateUtils.isSameDay(time, scene.userData.lastRenewAttackChances)) {
            scene.userData.attackChances.store(scene.houseConfig.attacksPerDay);
            // The hash is remade right after the chance count changes, and before the check at the
            // end of this method runs.
            scene.userData.makeHashAttackChances();
            scene.userData.boughtAttackChances.store(0);
            scene.userData.lastRenewAttackChances = time;
        }
        // The chance hash is verified before the value is read for display and for the decision
        // below.
        scene.userData.checkHashAttackChances();
        scene.statusLabel.setText(
                Game.tModel.today_attack_chances(
                        scene.userData.attackChances.reveal(),
                        scene.houseConfig.attacksPerDay
                )
        );
        // With 0 chances left, no list request is sent and the buy offer is shown instead.
        if (scene.userData.attackChances.reveal() > 0) {
            GameServerApi.findGaHousesToAttack(
                    scene.house.id,
                    new AttackListRequest(this, scene.updater));
        } else {
            scene.showBuyChances();
        }
    }

    @Override
    public void onFinish() {
        // Fail
        scene.attackTable.clear();
        scene.attackTable.center();
        scene.attackTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
    }
}
