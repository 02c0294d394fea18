/*
 * Handles the server's reply to the attack report. A failed request, a non-200 status, a nonzero
 * errorcode or a parse exception each show an error toast and pass the shop's count to
 * CostUtils.add. On errorcode 0 the change id is stored in the session and the profile is updated,
 * with AttackStartRunnable run to open the battle.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvInfomAttackHttp;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

class AttackRequest extends HttpCallback {

    final AttackConfirmCallback confirm;
    final UnitGroup shopResult;

    AttackRequest(AttackConfirmCallback confirm, TaskExecutor ex, UnitGroup shopResult) {
        super(ex);
        this.confirm = confirm;
        this.shopResult = shopResult;
    }

    @Override
    protected void execute() {
        if (!success || responseCode != 200) {
            Toast2.showToast(Game.tModel.error_processing_server);
            CostUtils.add(0, 0,
                    shopResult.count);
            return;
        }

        try {
            PvInfomAttackHttp res = GameServerApi.parseJson(
                    PvInfomAttackHttp.class, body);
            switch (res.errorcode) {
                case 0:
                    // The session change id is set before the profile update whose runnable starts
                    // the battle.
                    Game.SessionState.adChangeId = res.change_id;
                    GameServerApi.updateProfile(true,
                            new AttackStartRunnable(this), null, false);
                    break;
                default:
                    Toast2.showToast(Game.tModel.error_processing_server);
                    CostUtils.add(0, 0,
                            shopResult.count);
                    break;
            }
        } catch (Exception ex) {
            Toast2.showToast(Game.tModel.error_processing_server);
            CostUtils.add(0, 0, shopResult.count);
        }
    }

}
