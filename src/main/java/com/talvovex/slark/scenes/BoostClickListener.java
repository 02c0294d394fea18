/*
 * Handles a tap on the house's boost button. It prices the boost in tickets for the current tower
 * level and checks that the player can afford it, unless dev mode is on. It then saves the
 * profile, disables the button and sends a boost request. BoostResponseHandler processes the
 * answer on the scene's executor and re-enables the button.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

class BoostClickListener extends ChangeListener {

  final AdHouseScene scene;
  /**
   * The outer tower stack of the scene, where the handler adds its particle effect.
   */
  final Stack stack;

  BoostClickListener(AdHouseScene scene, Stack stack) {
    this.scene = scene;
    this.stack = stack;
  }

  @Override
  public void changed(ChangeEvent event, Actor actor) {
    int tickets =
        UpgradeCalculator.getLevelIntValue(
            scene.gameModel.tower.getDetails().incLevels,
            scene.currentTowerLevel.reveal() - 1,
            "boost_tickets_price");
    // Dev mode skips the affordability check and charges nothing. Outside dev mode the response
    // handler refunds these tickets when the boost fails.
    if (GameConfig.devMode || CostUtils.canAffordGoldGemsTickets(0, 0, tickets)) {
      if (GameConfig.devMode) {
        Toast2.showToast("Dev free boost");
      }

      Game.profile.increaseSaveCount(100);
      Game.profileStore.save();

      scene.boostButton.setDisabled(true);
      // Boost length = base boostDuration + increment at index level-1, the same indexing as the
      // ticket price above.
      int duration =
          scene.gameModel.tower.getDetails().boostDuration.reveal()
              + UpgradeCalculator.getLevelIntValue(
                  scene.gameModel.tower.getDetails().incLevels,
                  scene.currentTowerLevel.reveal() - 1,
                  "boost_duration");

      GameServerApi.boostHouse(
          scene.house.id, duration, new BoostResponseHandler(this, scene.executor, duration, tickets));
    }
  }
}
