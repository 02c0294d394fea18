/*
 * Ends a boss battle by reporting to the game server and showing the result as a single damage
 * label. The figure both shown and sent is the negation of the battle result's running time, read
 * through reveal(). The settleBossResults hook is replaced so that it only posts that figure and
 * the rage value. Each layout hook lets the superclass build first, then swaps the contents of
 * contentTable for the label.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.utils.Toast2;

public class DamageReportScene extends BossLevelCompletedScene {

    public DamageReportScene(BattleContext battleContext) {
        super(battleContext);
        // The table is made in the constructor so the layout hooks can clear and refill it.
        this.contentTable = Game.uiController.createTable();
    }

    // --------------------------------------- Private ---------------------------------------------------

    private void sendDamageReport() {
        // Sends the same negated running time that the labels show. The callback acts only on a
        // successful 200 reply; any other reply ends silently. A nonzero errorcode, or a body that
        // will not parse, shows a toast.
        GameServerApi.updateBattle(-battleResult.runningTime.reveal(), battleResult.rage.reveal(),
                new HttpCallback(Game.core) {
                    @Override
                    protected void execute() {
                        if (success && responseCode == 200) {
                            try {
                                AppLog.info(body);
                                ErrorableHttp resp = GameServerApi.parseJson(ErrorableHttp.class, body);
                                if (resp.errorcode != 0) {
                                    Toast2.showToast(Game.tModel.error_processing_server);
                                }
                            } catch (Exception ex) {
                                Toast2.showToast("error parsing result");
                            }
                        }
                    }
                });
    }

    @Override
    protected void buildDefeatLayout() {
        super.buildDefeatLayout();
        contentTable.clear();
        // Clearing drops whatever the superclass put in contentTable. On defeat the label is
        // anchored to the bottom; on victory it is centred horizontally.
        contentTable.add(Game.uiController.createNormalLabel(TextFormat.join("Total damage dealt: ", TextFormat.format(-battleResult.runningTime.reveal())))).expand().bottom();
    }

    @Override
    protected void buildVictoryLayout() {
        super.buildVictoryLayout();
        contentTable.clear();
        contentTable.add(Game.uiController.createNormalLabel(TextFormat.join("Total damage dealt: ", TextFormat.format(-battleResult.runningTime.reveal()))))
                .expandX().center();
    }

    @Override
    protected void settleBossResults() {
        sendDamageReport();
    }

    @Override
    public boolean handleBack() {
        Game.sceneManager.gotoScene(new LegendBattleScene());
        // Returning true marks the back press as handled once the scene switch is requested.
        return true;
    }
}
