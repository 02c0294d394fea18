/*
 * Runs after the profile update that follows a successful attack report: it switches to the battle
 * scene with the region, user id, the shop's unit and equipment names and count and the chosen
 * house, then logs the attack.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;

class AttackStartRunnable implements Runnable {

    final AttackRequest request;

    AttackStartRunnable(AttackRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Game.sceneManager.gotoScene(new BattleTowerScene(
                request.confirm.button.scene.attackerProfile,
                request.confirm.button.scene.userId,
                request.shopResult.getUnitNames(),
                request.shopResult.getEquipmentNames(),
                request.shopResult.count,
                request.confirm.button.house));
        AnalyticsLogger.logAdAttackOpponent(
                request.confirm.button.scene.attackerProfile.id,
                request.shopResult.count);
    }
}
