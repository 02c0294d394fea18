/*
 * Handles the upgrade button that refreshLevelInfo builds. If the next tier's unlock condition
 * fails, it shows a toast describing that condition. Otherwise it runs UpgradeAction at once when
 * the claim goal is met. With progress below 1, it first shows a dialog with the tier price scaled
 * by 1 - progress, and upgrades only on yes.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer.ConquerUpgrade;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

class UpgradeListener extends ChangeListener {
    final ConquerScene scene;
    final ConquerUpgrade upgrade;
    final Profile profile;
    /**
     * Claim ratio captured when the bar was built; 0.6 means 60% of the needed claims are done, so
     * the dialog shows 40% of the price.
     */
    final float progress;

    UpgradeListener(ConquerScene scene, ConquerUpgrade upgrade, Profile profile, float progress) {
        this.scene = scene;
        this.upgrade = upgrade;
        this.profile = profile;
        this.progress = progress;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        if (GameDataUtils.checkUnlockConditions(upgrade.conditionToUse)) {
            final Runnable runnable = new UpgradeAction(this);
            if (progress < 1) {
                Game.sceneManager.pushResultScene(new YesNoDialogScene(
                        Game.tModel.speed_up_upgrade_conquer,
                        Game.tModel.speed_up_upgrade_conquer_description,
                        upgrade.price,
                        1 - progress),
                        new UpgradeConfirmCallback(this, runnable));
            } else {
                runnable.run();
            }
        }
        else {
            Toast2.showToast(Game.tModel.do_to_upgrade_tmp(GameDataUtils.describeCondition(upgrade.conditionToUse)));
        }
    }
}
