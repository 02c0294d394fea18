/*
 * Receives the outcome of PrepareAttackScene for the chosen house, spends one attack chance and
 * reports the attack to the server. A null result means no attack was started and leaves
 * everything unchanged.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.BattleUtils;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;

class AttackResultHandler implements Listener2<PrepareAttackResult> {
    final ChooseOpponentListener listener;

    AttackResultHandler(ChooseOpponentListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Object sender, PrepareAttackResult result) {
        if (result != null) {
            listener.scene.userData.checkHashAttackChances();
            // Decrements only while a chance remains, then saves the profile so the spent chance
            // persists.
            if (listener.scene.userData.attackChances.reveal() > 0) {
                listener.scene.userData.attackChances.subtract(1);
                listener.scene.userData.makeHashAttackChances();
                Game.profile.increaseSaveCount(100);
                Game.profileStore.save();
            }
            // Power comes from the player's hero, upgrades and chosen equipment. Defense comes
            // from the opponent's hero, tower and boost, with hero level 0 when there is no hero.
            int power = BattleUtils.computeStageDamage(listener.scene.heroId, Game.profile.upgradeData, result.getEquipments());
            int defense = BattleUtils.computeStagePower(
                    listener.http.details.hero,
                    listener.http.details.hero != null ? listener.http.details.hero_level : 0,
                    listener.http.details.tower_level,
                    listener.http.boost_duration
            );
            // A missing tower level counts as 1.
            int towerLevel = listener.http.details.tower_level != null ? listener.http.details.tower_level : 1;
            // Boost is the rounded-up fraction of the maximum: 30 of 120 gives ceil(0.25) = 1, and
            // no boost gives 0.
            int boost = MathUtils.ceil(
                    listener.http.boost_duration * 1f / listener.scene.attackDefendConfig.maxBoostDuration.reveal()
            );
            GameServerApi.informAdAttack(
                    listener.scene.user.id, listener.http.user_id, power, result.spentTickets,
                    defense, towerLevel, boost,
                    new HttpCallback(listener.scene.taskScheduler) {
                        @Override
                        protected void execute() {
                        }
                    });

        }
    }
}
