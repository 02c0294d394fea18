package com.talvovex.slark.features.cardgame.scenes;

import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.data.models.MissionsText.MissionType;
import com.talvovex.slark.features.cardgame.utils.MissionRewardUtils;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * The beginner missions' board, opened from the card game's pack screen in a real LWJGL3 window
 * (under Xvfb): its final Claim does nothing while no mission is claimed, and once every mission
 * is claimed it opens the final reward's beginner pack.
 */
public class MissionRewardSceneTest {

    /** A touch down and up on the button's centre, as the stage hands a tap to it. */
    private static void tap(Actor button) {
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(button.getStage());
            event.setStageX(p.x);
            event.setStageY(p.y);
            event.setTouchFocus(false);
            button.fire(event);
        }
    }

    @Test
    public void theFinalClaimWaitsForEveryMissionThenOpensItsBeginnerPack() {
        DesktopGame.play(GachaScene::new, gacha -> {
            Game.profile.cardGameUserdata.BeginnerMissionRewardClaimed.store(0);
            ((Actor) get(gacha, "beginnerButton")).fire(new ChangeListener.ChangeEvent());
        }, missions -> {
            CardGameUserdata userdata = Game.profile.cardGameUserdata;
            try {
                tap((Actor) get(missions, "claimButton"));
                assertFalse(userdata.BeginnerMissionFinalRewardClaimed);

                userdata.BeginnerMissionRewardClaimed.store((1 << Game.dynamicData.cardGame.BeginnerMissions.list.size()) - 1);
                DesktopGame.call(missions, "RefreshFinal");
                int opened = MissionRewardUtils.GetBeginnerActionLogs(MissionType.OpenPack);
                tap((Actor) get(missions, "claimButton"));
                assertEquals(opened + 1, MissionRewardUtils.GetBeginnerActionLogs(MissionType.OpenPack));
            } finally {
                // the beginner missions start unclaimed for the next run
                userdata.BeginnerMissionRewardClaimed.store(0);
                userdata.BeginnerMissionFinalRewardClaimed = false;
                Game.profileStore.save();
            }
        });
    }
}
