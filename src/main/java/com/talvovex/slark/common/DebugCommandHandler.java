/*
 * Developer key handler. When a function key is released, it reloads dynamic data, opens a dev or
 * battle scene, or starts a campaign level. F12 opens a text prompt whose answer is passed to
 * executeCommand, which understands two commands: "update rating N" and "disconnect". Everything
 * it touches is reached through the static Game holders, so those must be set before keys arrive.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.BattleBossPartyScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.InputDialogScene;
import com.talvovex.slark.scenes.dev.CombinationGraphScene;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;

public class DebugCommandHandler extends InputAdapter {

    @Override
    public boolean keyUp(int keycode) {
        // Handled keys break out of the switch and still return false, so the event is not
        // consumed and later processors in an input chain still see it. Unhandled keys return
        // false from the default branch.
        switch (keycode) {
        case Keys.F1:
            DynamicDataLoader.rebuildResourceManager();
            DynamicDataLoader.reloadDynamicIndex();
            break;
        case Keys.F2:
            Game.sceneManager.gotoScene(new CombinationGraphScene());
            break;
        case Keys.F6:
            // Level map for the five hero ids passed to the boss scene below, each set to 80. It
            // is wrapped in UpgradeData for that battle.
            HashMap<String, Integer> jobLevels = new HashMap<String, Integer>();
            jobLevels.put("h023u2", 80);
            jobLevels.put("h029u4", 80);
            jobLevels.put("h024u1", 80);
            jobLevels.put("h025u1", 80);
            jobLevels.put("h030", 80);

            Game.sceneManager.gotoScene(
                new BattleBossPartyScene("mb001", Side.Left,
                    new String[] { "h023u2", "h029u4", "h024u1", "h025u1", "h030" },
                    new UpgradeData(jobLevels)));
            break;
        case Keys.F7: {
            HashMap<String, Integer> testLevels = new HashMap<String, Integer>();
            testLevels.put("h023u2", 0);
            testLevels.put("h029u4", 80);
            testLevels.put("h024u1", 80);
            testLevels.put("h025u1", 80);
            testLevels.put("h030", 80);
            break;
        }
        case Keys.F4:
            // MathUtils.random with two ints includes both ends, so any index from 0 to size - 1
            // can be chosen. An empty campaign list makes this throw.
            ArrayList<DynamicIndex.CampaignLevel> levels = Game.dynamicData.campaignLevels;
            BattleUtils.startLevel(levels.get(MathUtils.random(0, levels.size() - 1)).lid);
            break;
        case Keys.F5:
            Game.sceneManager.gotoScene(new MainMenuScene2());
            break;
        case Keys.F3:
            // Always starts the first campaign level, so the list must not be empty.
            BattleUtils.startLevel(Game.dynamicData.campaignLevels.get(0).lid);
            break;
        case Keys.F12:
            Game.sceneManager.pushResultScene(new InputDialogScene("Commander", "Command here...", "Execute", true),
                new Listener2<String>() {
                    @Override
                    public void accept(Object source, String command) {
                        // A null result from the dialog is ignored.
                        if (command != null)
                            executeCommand(command);
                    }
                });
            break;
        default:
            return false;
        }
        return false;
    }

    private void executeCommand(String command) {
        if (command.startsWith("update rating ")) {
            // "update rating 1500" splits into update, rating and 1500. "update rating " alone
            // splits into only two parts, because split drops trailing empty strings, so the
            // length check skips it. A double space leaves an empty third part, which fails to
            // parse and is logged.
            String[] parts = command.split(" ");
            if (parts.length >= 3) {
                try {
                    int newRating = Integer.parseInt(parts[2]);
                    // The delta is taken before the store: with a stored rating of 1200 and input
                    // 1500, it is 300.
                    int delta = newRating - Game.profile.rating.reveal();
                    Game.profile.rating.store(newRating);
                    GameServerApi.submitRatingDelta(newRating, delta, 1f);
                    Toast2.showFormattedToast("Update rating to ", newRating);
                } catch (NumberFormatException e) {
                    AppLog.errorWithThrowable("command error", e);
                }
            }
        } else if (command.equals("disconnect")) {
            Game.network.close();
        }
    }
}
