/*
 * Popup where the player enters a mobile top-up card to buy gold or gems. create lays out a title,
 * a carrier radio group, PIN and serial fields and a charge button, and wires both the button and
 * the serial field's keyboard action to one shared CardChargeAction. The payForGold flag chosen at
 * construction is passed through that action to the server request. Gaining focus reloads ads and
 * logs an analytics event.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.Toast2;

public class MobileCardScene extends TablePopupScene {

    /**
     * Read by CardChargeAction when it calls the payment API, and used here to pick the title
     * text.
     */
    final boolean payForGold;

    /**
     * This order sets both the layout and the focus order; each name, upper-cased, is what the
     * server receives as the carrier.
     */
    private final static String[] carriers = new String[] { "Mobifone",
            "Vinaphone", "Viettel" };

    public MobileCardScene(boolean payForGold) {
        // Popup size is a fraction of the configured viewport: 0.5 of its width and 0.55 of its
        // height.
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.55f);
        this.payForGold = payForGold;

    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup pointers = new PointerGroup();
        return Game.resources.addGroupToBatch(bag, pointers);
    }

    @Override
    public void create() {
        super.create();

        /*
         * Create components
         */
        final Label titleLabel = Game.uiController
                .createNormalLabel(Game.tModel
                        .pay_with_mobile_card(payForGold));

        final Table carrieerTable = Game.uiController
                .createTable().left();
        // Radio group for the carrier buttons; with libGDX's default minimum of one checked button
        // the first added button starts checked, so getChecked in CardChargeAction has a button to
        // read.
        final ButtonGroup buttonGroup = new ButtonGroup<Button>();
        for (int i = 0, size = carriers.length; i < size; i++) {

            Label label = Game.uiController.createNormalLabel(carriers[i]);

            final Button button = Game.uiController.createButtonMain();
            button.setUserObject(carriers[i].toUpperCase());
            buttonGroup.add(button);
            carrieerTable.add(button);
            carrieerTable.add(label).spaceRight(20);

            // Starts a new row after every second carrier: i = 1 ends the first row with Mobifone
            // and Vinaphone, leaving Viettel alone on the second.
            if ((i + 1) % 2 == 0) {
                // break line;
                carrieerTable.row().spaceTop(10);
            }

            // Clicking the name label checks its button, so the text works as a hit area too.
            label.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    button.setChecked(true);
                }

            });
            // Carrier buttons join the navigator before the charge button, which gives keyboard or
            // controller focus that order.
            navigator.addFocusable(button);
        }

        final TextField pinField = Game.uiController.createTextField();
        pinField.setMessageText(Game.tModel.card_pin);

        final TextField seriField = Game.uiController.createTextField();
        seriField.setMessageText(Game.tModel.card_serial);

        // Content
        Table inforTable = Game.uiController.createTable();

        inforTable.add(
                Game.uiController.createNormalLabel(Game.tModel.carrier_colon))
                .right();
        inforTable.add(carrieerTable).spaceLeft(15).expandX().fill();

        inforTable.row().spaceTop(10);
        inforTable.add(
                Game.uiController
                        .createNormalLabel(Game.tModel.card_pin_colon)).right();
        inforTable.add(pinField).spaceLeft(15).expandX().fill();

        inforTable.row().spaceTop(10);
        inforTable
                .add(Game.uiController
                        .createNormalLabel(Game.tModel.card_serial_colon))
                .right();
        inforTable.add(seriField).spaceLeft(15).expandX().fill();

        inforTable.row().spaceTop(10);

        // Button
        DefaultsTable buttonTable = new DefaultsTable();
        buttonTable.space(40).cellWidth(120);

        final TextButton chargeButton = Game.uiController
                .createTextButton(Game.tModel.card_charge);

        buttonTable.add(chargeButton);
        buttonTable.pack();

        /*
         * Build the occurrence
         */
        table.add(titleLabel);
        table.row();
        table.add(inforTable).expand().fillX().pad(20);
        table.row();
        table.add(buttonTable);

        /*
         * Functions.
         */
        final Runnable chargeAction = new CardChargeAction(this, chargeButton, pinField, seriField, buttonGroup);

        // Keyboard action: the pin field moves on to the serial field, the serial field charges the card
        Toast2.bindTextInput(pinField,
                Game.tModel.next, new Runnable() {
                    @Override
                    public void run() {
                        Toast2.showKeyboard(seriField);
                    }
                });
        // The serial field's keyboard action runs the same charge object as the button; only the
        // button path calls hideKeyboards first.
        Toast2.bindTextInput(seriField,
                Game.tModel.card_charge, chargeAction);

        /*
         * Listeners
         */
        chargeButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Toast2.hideKeyboards(pinField,
                        seriField);

                chargeAction.run();
            }
        });

		navigator.addFocusable(chargeButton);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // Ads are reloaded on every focus gain, not only the first time the popup shows.
        AdHelper.reloadAds();
        AnalyticsLogger.logScene("MOBILE_CARD_PAYMENT_SCENE");
    }

}
