/*
 * Receives the attack shop's result and does nothing when it is null. Otherwise it spends one
 * attack chance if any remain, computes damage, power, level and boost from the player's equipment
 * and the chosen house, and reports the attack to the server through an AttackRequest that carries
 * the shop result on.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.utils.BattleUtils;

class AttackConfirmCallback implements Listener2<UnitGroup> {

    final AttackButtonListener button;

    AttackConfirmCallback(AttackButtonListener button) {
        this.button = button;
    }

    @Override
    public void accept(Object source, final UnitGroup shopResult) {
        if (shopResult == null) {
            return;
        }

        button.scene.adHouseUserData.checkHashAttackChances();
        // Update attack turns
        if (button.scene.adHouseUserData.attackChances.reveal() > 0) {
            button.scene.adHouseUserData.attackChances.subtract(1);
            button.scene.adHouseUserData.makeHashAttackChances();

            Game.profile.increaseSaveCount(100);
            Game.profileStore.save();
        }

        // Get damage and send an attack inform to server
        int damage = BattleUtils.computeStageDamage(
                button.scene.userId,
                Game.profile.upgradeData, shopResult.getEquipmentNames());
        int power = BattleUtils.computeStagePower(
                button.house.details.hero,
                button.house.details.hero != null ? button.house.details.hero_level
                        : 0, button.house.details.tower_level,
                button.house.boost_duration);
        // A null tower level is sent as 1.
        int level = button.house.details.tower_level != null ? button.house.details.tower_level
                : 1;
        // Boost is sent as a count of maximum durations, rounded up: 500 with a maximum of 360
        // gives ceil(1.39) = 2, and 0 gives 0.
        int boost = MathUtils.ceil(button.house.boost_duration * 1.0f
                / button.scene.dynamicConfig.maxBoostDuration.reveal());
        GameServerApi.informAdAttack(button.scene.attackerProfile.id, button.house.user_id, damage,
                shopResult.count, power, level, boost,
                new AttackRequest(this, button.scene.httpGroup, shopResult));
    }

}
