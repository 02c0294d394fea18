/*
 * A party battle scene for a server boss that passes every constructor argument unchanged to
 * PartyBattleScene and changes only two reactions. Finishing an attack pushes a damage report
 * built from the inherited battleModel, and pausing pushes an exit-to-menu scene built from that
 * same model.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;

public class ServerBossScene extends PartyBattleScene {
    public ServerBossScene(String bossId, Side side, String[] preloadList,
            UpgradeData upgradeData, ServerBossHttp serverBossHttp,
            ServerBossStatusHttp serverBossStatusHttp) {
        super(bossId, side, preloadList, upgradeData, serverBossHttp, serverBossStatusHttp);
    }

    @Override
    public void finishAttack(Side side) {
        com.talvovex.slark.common.Game.sceneManager.pushScene(new DamageReportScene(battleModel));
    }

    @Override
    public void pause() {
        com.talvovex.slark.common.Game.sceneManager.pushScene(new ExitToMenuScene(battleModel));
    }
}
