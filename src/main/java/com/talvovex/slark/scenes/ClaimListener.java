/*
 * Listener on the claim button built by FarmScene.showFarmedRewards. It sends the finished farm's
 * hero, defense, duration and remaining reward to the server and hands the reply to a
 * ClaimCallback, which reads this listener's fields.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.model.IslandUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.IslandStateHttp;

class ClaimListener extends ChangeListener {
    final FarmScene scene;
    final Button button;
    final IslandStateHttp http;
    final DynamicIndex.Reward reward;
    final IslandUserData data;

    ClaimListener(FarmScene scene, Button button, IslandStateHttp http, DynamicIndex.Reward reward, IslandUserData data) {
        this.scene = scene;
        this.button = button;
        this.http = http;
        this.reward = reward;
        this.data = data;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Stays disabled until the reply arrives; ClaimCallback re-enables it only when the server
        // can't be reached.
        button.setDisabled(true);

        // Sends back the server's own remaining reward as JSON, not the reward object built from
        // it.
        String rewardJson = GameServerApi.toJsonString(http.remain_reward);

        GameServerApi.doneFarm(scene.config.islandNumber, http.hero, http.defense, http.farm_duration,
                rewardJson, new ClaimCallback(this, Game.core));

        AnalyticsLogger.logIfrClaimDoneFarm();
    }
}
