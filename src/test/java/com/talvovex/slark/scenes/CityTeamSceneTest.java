package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.inert;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.scenes.SceneInput.InputProcessorChain;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A nation-war city's team, on a new profile over the shipped data (no window): the guardian
 * button of a city that has no guardian yet opens the guardian selector.
 */
public class CityTeamSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theGuardianButtonOfACityWithoutAGuardianOpensTheSelector() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        Game.sceneManager = new SceneManager(inert(Batch.class), 60, new InputProcessorChain(), null);

        // the shipped data allows a guardian in the first city
        Button guardianButton = new Button();
        DesktopGame.call(new CityTeamScene(0), "bindGuardianButton", guardianButton);
        guardianButton.fire(new ChangeListener.ChangeEvent());

        assertEquals(1, ((List<?>) DesktopGame.get(DesktopGame.get(Game.sceneManager, "taskQueue"), "actions")).size());
    }
}
