/*
 * Handles the inventory scene's share button by stamping the screen with the player's name and the
 * server time, then capturing it. If the server time comes back null, only a cannot-connect toast
 * appears, so nothing is captured without a time. Otherwise the button is hidden and an overlay is
 * added to the scene's stage: a full-stage group with a bottom-left table of two tiny white labels
 * on a 40% white background. A ScreenshotCaptureTask is then posted to the HUD view. The overlay
 * stays until the save task or ScreenshotSavedAction removes it, and the button stays hidden until
 * showSlotDetail shows it again.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.Toast2;

class ShareScreenshotListener extends ChangeListener {
    final InventoryScene scene;

    ShareScreenshotListener(InventoryScene scene) {
        this.scene = scene;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        Long serverTime = GameServerApi.fetchServerTime();

        if (serverTime == null) {
            Toast2.showToast(Game.tModel.can_not_connect_to_server);
        } else {
            scene.captureButton.setVisible(false);

            Table group = Game.uiController.createTable().bottom().left();
            group.setFillParent(true);

            Table infoTable = Game.uiController.createTable().pad(5f);
            Image background = new Image(Game.uiController.createBlankDrawable());
            background.setColor(1f, 1f, 1f, 0.4f);
            background.setFillParent(true);
            infoTable.addActor(background);

            Actor label = Game.uiController.createTinyLabel(TextFormat.joinShared(
                Game.tModel.user_name_colon,
                " ",
                Game.profile.getUserName()));
            Color color = UiSkinFactory.COLOR_WHITE;
            label.setColor(color);
            Actor time = Game.uiController.createTinyLabel(TextFormat.joinShared(
                Game.tModel.time_colon_space,
                DateUtils.formatDateTime(DateUtils.toLocalMillis(serverTime))));
            time.setColor(color);

            infoTable.defaults().spaceTop(1f).left();
            infoTable.add(label);
            infoTable.row();
            infoTable.add(time);
            group.add(infoTable);

            scene.stage.addActor(group);

            Runnable run = new ScreenshotCaptureTask(this, group);
            Game.hudView.post(run);
        }
    }
}
