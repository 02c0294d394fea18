/*
 * Battle scene whose end-of-game hook records a played battle, and a win when the player won, in
 * mission progress. Half a second later it pushes the reward screen with the same result.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.features.cardgame.data.models.ActionType;
import com.talvovex.slark.features.cardgame.utils.MissionRewardUtils;
import com.talvovex.slark.common.Game;

public class BattleResultScene2 extends BattleScene {

        public BattleResultScene2(BattleParams sceneParams) {
                super(sceneParams);
        }

        @Override
        protected void OnEndGame(boolean isWin) {

                MissionRewardUtils.LogAction(ActionType.PlayBattle);
                if (isWin)
                        MissionRewardUtils.LogAction(ActionType.WinBattle);

                Game.sceneManager.pushSceneAfter(new BattleRewardScene(isWin),0.5f);
        }

}
