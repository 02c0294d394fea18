/*
 * Runs one mobile-card charge attempt: it briefly disables the charge button, shows a wait toast,
 * reads the PIN, serial and checked carrier, and sends them to the server with a
 * CardChargeCallback that keeps the same three values for later reporting.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.utils.Toast2;

class CardChargeAction implements Runnable {
    final MobileCardScene owner;
    final TextButton chargeButton;
    final TextField pinField;
    final TextField seriField;
    final ButtonGroup buttonGroup;

    CardChargeAction(MobileCardScene owner, TextButton chargeButton, TextField pinField, TextField seriField, ButtonGroup buttonGroup) {
        this.owner = owner;
        this.chargeButton = chargeButton;
        this.pinField = pinField;
        this.seriField = seriField;
        this.buttonGroup = buttonGroup;
    }

    @Override
    public void run() {
        Toast2.disableButtonBriefly(chargeButton);

        Toast2.showToast(Game.tModel.please_wait_while);

        String pin = pinField.getText();
        String seri = seriField.getText();
        // The carrier is the upper-cased name stored on the checked carrier button, for example
        // VIETTEL.
        String carrier = (String) buttonGroup.getChecked().getUserObject();

        GameServerApi.payWithMobileCard(owner.payForGold, pin, seri, carrier, new CardChargeCallback(this, Game.core, pin, seri, carrier));
    }
}
