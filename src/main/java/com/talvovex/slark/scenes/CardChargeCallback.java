/*
 * Handles the server reply to a mobile-card charge. A successful HTTP 200 body is parsed, and a
 * positive payment.money credits gold or gems, records them and the transaction id in the saved
 * profile, reports the payment back and clears the form; zero or less shows the failure message.
 * Transport errors, other status codes and any exception while processing all count as failures.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PayWithMobileCardHttp;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

class CardChargeCallback extends HttpCallback {
    final CardChargeAction action;
    final String pin;
    final String serial;
    final String carrier;

    CardChargeCallback(CardChargeAction action, TaskExecutor par, String pin, String serial, String carrier) {
        super(par);
        this.action = action;
        this.pin = pin;
        this.serial = serial;
        this.carrier = carrier;
    }

    @Override
    protected void execute() {
        if (success && responseCode == 200) {
            AppLog.debug("card pay response: ", body);

            try {
                PayWithMobileCardHttp response = GameServerApi.parseJson(PayWithMobileCardHttp.class, body);

                PayWithMobileCardHttp.MobileCardPaymentHttp payData = response.payment;

                if (payData.money > 0) {

                    // Type 2 credits gold and type 1 gems; any other type credits nothing but is
                    // still recorded and reported, e.g. type 1 with amount 50 gives 0 gold and 50
                    // gems.
                    int buyGoldAmount = payData.type.intValue() == 2 ? payData.amount
                            : 0;
                    int buyGemsAmount = payData.type.intValue() == 1 ? payData.amount
                            : 0;

                    CostUtils.add(buyGoldAmount, buyGemsAmount);

                    Game.profile.boughtGold += buyGoldAmount;
                    Game.profile.boughtGems += buyGemsAmount;
                    Game.profile.mobilePaymentOrdersId.add(payData.transaction_id);
                    // Saving happens after the counters and transaction id are updated and before
                    // the server report, so the credit stays saved even if a later step throws
                    // into the catch below.
                    Game.profileStore.save();

                    GameServerApi.reportMobileCardPayment(payData.transaction_id, pin, serial, carrier, payData.money, buyGoldAmount, buyGemsAmount);

                    Toast2.showMessageSimple(Game.tModel.card_charge_success, payData.messenger);

                    AnalyticsLogger.logCardChargeSuccess();

                    action.pinField.setText("");
                    action.seriField.setText("");

                } else {
                    Toast2.showMessageSimple(Game.tModel.card_charge_failed, payData.messenger);

                    AnalyticsLogger.logCardChargeFailure();
                }

            } catch (Exception e) {
                // An exception here shows the player no message; it is only logged and counted as
                // a failure.
                AppLog.errorWithThrowable("pay with mobile card error", e);

                AnalyticsLogger.logCardChargeFailure();
            }

        } else {
            Toast2.showToast(
                    Game.tModel.require_internet_to_charge_card);

            AnalyticsLogger.logCardChargeFailure();
        }
    }
}
