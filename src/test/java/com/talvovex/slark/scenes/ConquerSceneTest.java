package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.ConquerQuestUserData;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.warcry.DesktopGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The conquer popup in a real LWJGL3 window (under Xvfb), over the shipped data, on a copy of the
 * test run's profile: completing a running quest now takes the price its button shows.
 */
public class ConquerSceneTest {

    @Test
    @SuppressWarnings("unchecked")
    public void completingNowAtTheSecondTierTakesTheScaledPrice() throws Exception {
        Path saved = Paths.get("profile.json");
        byte[] old = Files.exists(saved) ? Files.readAllBytes(saved) : null;
        final int[] gems = new int[1];
        try {
            DesktopGame.play(() -> {
                // the second tier (fast_complete_price_factor 0.8) and cq002 (4 gems) running
                Game.profile.conquerLevelIndex = 1;
                Game.profile.conquerFirstTime = false;
                ConquerQuestUserData quest = new ConquerQuestUserData();
                quest.questId = "cq002";
                quest.startTime = System.currentTimeMillis();
                Game.profile.conquerQuestUserDataList.clear();
                Game.profile.conquerQuestUserDataList.add(quest);
                CostUtils.add(0, 4);
                return new ConquerScene();
            }, scene -> {
                gems[0] = Game.profile.gems.reveal();
                completeNow((Group) DesktopGame.get(scene, "questList")).fire(new ChangeEvent());
            }, dialog -> {
                ((Listener2<Boolean>) DesktopGame.get(dialog, "listener")).accept(null, true);
                // the button shows 4 x 0.8, rounded: 3 gems
                assertEquals(gems[0] - 3, Game.profile.gems.reveal());
            });
        } finally {
            // the saved profile stays as the other tests find it
            if (old != null)
                Files.write(saved, old);
            else
                Files.deleteIfExists(saved);
        }
    }

    private static ValueButton completeNow(Group group) {
        for (Actor a : group.getChildren()) {
            if (a instanceof ValueButton && ((ValueButton) a).getText().toString().equals(Game.tModel.complete_now))
                return (ValueButton) a;
            if (a instanceof Group && completeNow((Group) a) != null)
                return completeNow((Group) a);
        }
        return null;
    }
}
