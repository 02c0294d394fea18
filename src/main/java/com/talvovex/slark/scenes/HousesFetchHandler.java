/*
 * Handles the reply to the house list request made by ChanceRenewCallback. A failed or non-200
 * request falls back to onFinish's connection message. Errorcode 0 passes the list to showHouses,
 * and any other code shows it as an unknown return code. Exceptions are only logged, so the table
 * keeps showing refreshHouses' loading label.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;

class HousesFetchHandler extends HttpCallback {

	final ChanceRenewCallback callback;

	HousesFetchHandler(ChanceRenewCallback callback, TaskExecutor executor) {
		super(executor);
		this.callback = callback;
	}

	@Override
	protected void execute() {
		if (!success || responseCode != 200) {
			callback.onFinish();
			return;
		}
		try {
			PvHousesToAttackHttp house = GameServerApi
					.parseJson(PvHousesToAttackHttp.class, body);

			// A nonzero code replaces the table's content with a message naming that code.
			if (house.errorcode.intValue() == 0) {
				AppLog.debug(body);
				callback.scene.showHouses(house.list);
			} else {
				callback.scene.housesTable.clear();
				callback.scene.housesTable
						.center();
				callback.scene.housesTable.add(Game.uiController
						.createNormalLabel(Game.tModel
								.unknown_return_code(house.errorcode
										.intValue())));
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable("error", e);
		}
	}

}
