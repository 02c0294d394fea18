/*
 * Handles a press on one player's rob button. It locks the button and the player list, rolls the
 * outcome locally against that row's win percent, and sends the rob request to the game server.
 * The reply goes to a RobResultCallback built from this listener. That callback reads the scene,
 * button and player back from these fields and runs on the scene's task runner.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.IslandPlayersHttp;

@SuppressWarnings("Duplicates")
class RobButtonListener extends ChangeListener {
    final RobPlayersScene scene;
    final Button button;
    final int winPercent;
    final String rewardJson;
    final IslandPlayersHttp.IslandPlayerHttp player;

    RobButtonListener(RobPlayersScene scene, Button button, int winPercent, String rewardJson, IslandPlayersHttp.IslandPlayerHttp player) {
        this.scene = scene;
        this.button = button;
        this.winPercent = winPercent;
        this.rewardJson = rewardJson;
        this.player = player;
    }

    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        // Both stay locked until RobResultCallback runs; it re-enables the list in every case, but
        // re-enables this button only when the server could not be reached.
        button.setDisabled(true);
        scene.playerListTable.setTouchable(Touchable.disabled);

        // The prepared reward json is sent only when the roll falls under winPercent;
        // a null json string means the rob is lost.
        String sentRewardJson;
        // nextInt(100) yields 0 to 99, so a winPercent of 60 wins on 60 of 100 rolls, 0 always
        // loses and 100 always wins.
        if (scene.random.nextInt(100) < this.winPercent) {
            sentRewardJson = this.rewardJson;
        } else {
            sentRewardJson = null;
        }

        // Sending data to server
        GameServerApi.robPlayer(
                scene.island.islandNumber,
                scene.userData.currentHero,
                player.user_id,
                player.user_name,
                player.hero,
                sentRewardJson,
                new RobResultCallback(this, scene.taskRunner));
    }
}
