/*
 * Loads the player's house attack history from the server and lists one row per entry in a
 * scrolling table. The constructor builds historyTable so create can wrap it in a scroll pane
 * before loadHistory fills it. The callback runs on Game.core and calls showHistory only when the
 * response has error code 0. Each row shows a place-change icon and number, a line naming the
 * other player and a timestamp, with a thin divider above it.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HouseHistoryHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.StringResponseHttp;
import com.talvovex.slark.utils.Toast2;

public class HouseHistoryScene extends TablePopupScene {

    private Table historyTable;

    public HouseHistoryScene() {
        super(GameConfig.scaledWidth * 0.55F, GameConfig.scaledHeight * 0.65F, true);
        // Built in the constructor so the table already exists when create wraps it.
        historyTable = Game.uiController.createTable();
    }

    /**
     * A non-zero error code leaves the table empty without a message, while a parse exception
     * shows a toast and logs the message.
     */
    private void loadHistory() {
        GameServerApi.loadHouseHistory(new StringResponseHttp(Game.core) {
            @Override
            protected void onSuccess(String response) {
                try {
                    HouseHistoryHttp resp = GameServerApi.parseJson(HouseHistoryHttp.class, response);
                    if (resp.errorcode.intValue() == 0) {
                        showHistory(resp.list);
                    }
                } catch (Exception e) {
                    Toast2.showToast("Error processing result from server!");
                    AppLog.error("Error", e.getMessage());
                }
            }

            @Override
            protected void onError() {
                Toast2.showToast(Game.tModel.can_not_connect_to_server);
            }
        });
    }

    /**
     * Returns a blank drawable tinted with the given color, used as a one-unit-high separator
     * line.
     */
    private static Image createDivider(float r, float g, float b, float alpha) {
        Image divider = new Image(Game.uiController.createBlankDrawable());
        divider.setColor(r, g, b, alpha);
        return divider;
    }

    private void showHistory(HouseHistoryHttp.HouseHistoryTrackHttp[] history) {
        historyTable.clear();
        historyTable.top();
        if (history != null) {
            for (HouseHistoryHttp.HouseHistoryTrackHttp track : history) {
                if (track.type.intValue() == 1 && track.place_offset.intValue() == 0) {
                    // Skip attacks that did not change the place
                    continue;
                }
                Table table = Game.uiController.createTable();
                // Negative place offsets get the attackDefendLvUp icon and positive or zero ones
                // get attackDefendLvDown, and the number's color follows the same sign.
                Image el = new Image(bagReader.get(track.place_offset.intValue() < 0 ?
                        Game.services.attackDefendLvUp :
                        Game.services.attackDefendLvDown, TextureRegion.class));
                Label lbPlace = Game.uiController.createNormalLabel(
                        TextFormat.groupedBuilder(Math.abs(track.place_offset.intValue()), '.'));
                if (track.place_offset.intValue() < 0) {
                    lbPlace.setColor(Color.GREEN);
                } else {
                    lbPlace.setColor(Color.RED);
                }
                // Entries with start_attacking keep two empty cells of the same size, so their
                // text lines up with the other rows.
                if (track.start_attacking) {
                    table.add().size(25F);
                    table.add().spaceLeft(0F).spaceRight(10F);
                } else {
                    table.add(el).size(25F);
                    table.add(lbPlace).spaceLeft(0F).spaceRight(10F);
                }
                // Type 1 names the defender and type 2 names the attacker; any other type leaves
                // the text empty.
                CharSequence contentText = "";
                if (track.type.intValue() == 1) {
                    // User names are cut to 32 characters.
                    contentText = Game.tModel.attack_space_x(TextFormat.ellipsizeShared(track.defender_user_name, 32));
                } else if (track.type.intValue() == 2) {
                    contentText = Game.tModel.attacked_by_space_x(TextFormat.ellipsizeShared(track.attacker_user_name, 32));
                }
                table.add(Game.uiController.createNormalLabel(contentText)).expandX().fill();
                table.row();
                Label lbTime = Game.uiController.createNormalLabel(DateUtils.sqlDateTimeToDayMonthTime(track.time));
                lbTime.setFontScale(0.8F);
                // The time sits under the row, spanning all three columns and aligned right.
                table.add(lbTime).right().colspan(3).padRight(10F);
                historyTable.row();
                // A divider precedes every entry, the first one included.
                historyTable.add(createDivider(255F, 255F, 255F, 0.1F))
                        .pad(2F).height(1F).expandX().fill(0.6f, 1F);
                historyTable.row();
                historyTable.add(table).expandX().fill();
                // Each row is registered as focusable so the navigator can step through the list.
                navigator.addFocusable(table);
            }
        }
    }

    /**
     * Loads both place-change icons that showHistory reads through bagReader.
     */
    @Override
    public ResourceBag getResources() {
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.attackDefendLvUp, Game.services.attackDefendLvDown});
        return Game.resources.addGroupToBatch(super.getResources(), pointerGroup);
    }

    @Override
    public void create() {
        super.create();
        table.moveBy(0F, -25F);
        table.add(Game.uiController.createFadeScrollPane(false, historyTable)).expand().fill();
        loadHistory();
    }

}
