/*
 * Runs a server boss battle that uses a TotalDamageQuitBattle as its in-game stage, and passes
 * true as the parent's final constructor flag. When the attack finishes, it pushes
 * TotalDamageScene with the battle model, in place of the parent's handling. setSkipIntro returns
 * the scene, so it can be chained onto the constructor.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.TotalDamageQuitBattle;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;

public class ServerBossScene2 extends ServerBossBattleScene {
    
    private boolean skipIntro = false;
    
    public ServerBossScene2(String battleId, Side localSide,
            PickData pickData, UpgradeData upgradeData, ServerBossHttp bossHttp,
            ServerBossStatusHttp bossStatusHttp) {
        super(battleId, localSide, pickData, upgradeData, bossHttp,
                bossStatusHttp, true);
    }

    @Override
    protected IngameStage createIngameStage() {
        // The stage is built from the batch, pick data and battle model that the parent holds.
        return new TotalDamageQuitBattle(batch, pickData, pickDatas, battleModel);
    }
    
    @Override
    protected void setupBattleField() {
        super.setupBattleField();
    }

    public ServerBossScene2 setSkipIntro(boolean skipIntro) {
        this.skipIntro = skipIntro;
        return this;
    }

    @Override
    public void advance(float delta) {
        super.advance(delta);
    }

    @Override
    public void finishAttack(Side attackSide) {
        Game.sceneManager.pushScene(new TotalDamageScene(battleModel, true));
    }
}
