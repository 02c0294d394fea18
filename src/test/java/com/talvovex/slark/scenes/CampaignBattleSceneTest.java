/*
 * Six tests cover campaign battles and the pause dialog: one boots the whole game and steers it
 * frame by frame from an overridden render, four build a scene with DesktopGame.play and read
 * private fields through get, and one binds shortcuts on a bare LoadingScene. Several set static
 * Game, GameConfig or level data before the scene is built. In DesktopGame.play the first callback
 * makes the scene, the second acts on it, and a third, when not null, receives the scene that
 * follows.
 */
package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.RunConfigData;
import com.talvovex.slark.ingame.ConditionChecker;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.KeyboardShortcuts;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.warcry.DesktopGame;
import com.talvovex.warcry.WarCryDesktop;
import com.talvovex.warcry.WarCryGame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

/**
 * The first campaign level in a real LWJGL3 window (under Xvfb): the game boots, the level starts
 * as the hero picker starts it, CampaignBattleScene builds its world, and the player walks the hero,
 * sends units and casts its skills until the battle has a winner, and the result scene records
 * the win.
 */
public class CampaignBattleSceneTest {

    @Test
    public void firstLevelIsPlayedToAWinnerAndTheResultScene() {
        // Set before the application is built, so any server address the game reads points at port
        // 9 on loopback rather than an outside host.
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final CampaignBattleScene[] battle = new CampaignBattleScene[1];
        final Scene[] last = new Scene[1];
        // After 150 seconds the loop exits on whatever scene is on top, and the first assertion
        // below fails.
        final long deadline = System.currentTimeMillis() + 150000;
        // The Lwjgl3Application constructor runs the render loop and returns only after
        // Gdx.app.exit, so everything below runs once the game has stopped.
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            int frames;
            boolean started;

            @Override
            public void render() {
                super.render();
                Scene top = Game.sceneManager.getCurrentScene();
                if (top instanceof StoryScene2) {
                    // the intro's skip
                    Game.sceneManager.handleBack();
                } else if (top instanceof MainMenuScene && !started) {
                    // as the hero picker does on a new profile
                    RewardUtils.setPrimaryHero("h001");
                    BattleUtils.startLevel("cl001");
                    started = true;
                } else if (top instanceof CampaignBattleScene) {
                    battle[0] = (CampaignBattleScene) top;
                    // the player's keys and buttons: walk forward, send units, cast the skills in turn
                    if (++frames % 20 == 0) {
                        battle[0].overlaySystem.moveForward();
                        // frames / 20 counts the actions so far: at frame 60 it is 3, which sends
                        // unit slot 1 (3 % 2) and casts skill 3 (3 % 4), so units alternate over
                        // two slots and skills cycle over four.
                        battle[0].overlaySystem.generateUnit(frames / 20 % 2);
                        battle[0].overlaySystem.castHeroSkill(frames / 20 % 4);
                    }
                } else if (battle[0] != null && !(top instanceof LevelResultScene)) {
                    // story lines, tutorial and controller guide before and after the fight
                    Game.sceneManager.handleBack();
                }
                // Checked on every frame after the branches above, so either the result scene or
                // the deadline ends the run, and last keeps which scene that was.
                if (top instanceof LevelResultScene || System.currentTimeMillis() > deadline) {
                    last[0] = top;
                    Gdx.app.exit();
                }
            }
        }, config);

        // A deadline exit leaves some other scene in last, so this is the first check to fail when
        // the battle never ends.
        assertTrue(last[0] instanceof LevelResultScene);
        assertTrue(battle[0].battleModel.finished);
        assertTrue(Game.profile.getCampaignUserData("cl001").win);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rightAfterLeftOnTheBoundControlsTurnsTheHeroForward() {
        final CampaignBattleScene[] battle = new CampaignBattleScene[1];
        // Cleared in the finally below, so later tests start with it off even when an assertion
        // fails.
        GameConfig.forceControllerInput = true;
        try {
            // The processor is looked up through a new InputBindings, so the test depends on
            // boundProcessors already holding the one bound to this battle.
            DesktopGame.play(() -> battle[0] = new CampaignBattleScene("cl002", Side.Left, new PickData("h001",
                    new String[0], new String[] { "u001" }), Game.profile.upgradeData, false), shown -> {
                // the keys of a remote or controller, as InputBindings binds them to the battle
                InputProcessor keys = ((Map<Scene, InputProcessor>) get(new InputBindings(), "boundProcessors"))
                        .get(battle[0]);
                // No keyUp is sent, so both keys are held and the later Right must decide the
                // direction.
                keys.keyDown(Keys.LEFT);
                keys.keyDown(Keys.RIGHT);
                assertEquals(true, get(battle[0].overlaySystem, "movingForward"));
            }, null);
        } finally {
            GameConfig.forceControllerInput = false;
        }
    }

    @Test
    public void aUnitKeyInABattleWithoutUnitButtonsIsIgnored() {
        // a boss battle builds no bottom panel, so the shortcuts are bound with no unit buttons
        Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
        Scene battle = new LoadingScene();
        KeyboardShortcuts.bindKeyboardShortcuts(battle, null, null);
        // A false return means the key went unhandled, and the call must also not throw.
        assertFalse(((InputProcessor) get(battle, "inputHandler")).keyDown(Keys.NUM_1));
    }

    /**
     * Depth-first search for the first TextButton whose text equals the given string; null when
     * none matches, so a missing button fails at the caller's fire.
     */
    private static TextButton button(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text))
                return (TextButton) a;
            TextButton found = a instanceof Group ? button((Group) a, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void playAgainInThePauseDialogRestartsTheSameLevel() {
        // The button is found by its translated label, and the following scene must carry the same
        // level id.
        DesktopGame.play(() -> new CampaignPauseDialog("cl002",
                        Game.dynamicData.getCampaignLevel("cl002").getDetails(), new ArrayList<ConditionChecker>()),
                dialog -> button(((Stage) get(dialog, "stage")).getRoot(), Game.tModel.play_again)
                        .fire(new ChangeListener.ChangeEvent()),
                next -> assertEquals("cl002", get(next, "levelId")));
    }

    @Test
    public void playAgainInThePauseDialogSpendsItsPrice() {
        final int[] before = new int[1];
        DesktopGame.play(() -> {
                    // a level whose every fight costs 5 ad points, and a player who holds them
                    Game.dynamicData.getCampaignLevel("cl002").getDetails().adPointEachFight.store(5);
                    CostUtils.add(0, 0, 0, 5);
                    // Read after the grant, so the replay must leave exactly 5 less: 12 before
                    // would be 7 after.
                    before[0] = Game.profile.adPoint.reveal();
                    return new CampaignPauseDialog("cl002",
                            Game.dynamicData.getCampaignLevel("cl002").getDetails(), new ArrayList<ConditionChecker>());
                },
                dialog -> button(((Stage) get(dialog, "stage")).getRoot(), Game.tModel.play_again)
                        .fire(new ChangeListener.ChangeEvent()),
                next -> {
                    // The shared level data goes back to no cost before the asserts, so a failing
                    // assert cannot leave cl002 charging the other tests.
                    Game.dynamicData.getCampaignLevel("cl002").getDetails().adPointEachFight.store(0);
                    assertEquals("cl002", get(next, "levelId"));
                    assertEquals(before[0] - 5, Game.profile.adPoint.reveal());
                });
    }

    @Test
    public void sixPicksWithAPortableUnitFirstOpenTheBattleOnATouchDevice() {
        final CampaignBattleScene[] battle = new CampaignBattleScene[1];
        DesktopGame.play(() -> {
            // a phone: no keyboard, so the HUD moves the portable unit u003 to a tail slot
            RunConfigData data = WarCryDesktop.createRunData(new String[0]);
            data.platform = RunConfig.Platform.Android;
            RunConfig phone = new RunConfig(data);
            // The new config copies the running game reference from the current one before it
            // replaces Game.sessionApi.
            phone.game = Game.sessionApi.game;
            Game.sessionApi = phone;
            // Six picks with u003 first; the check expects one unit button per pick, all six,
            // after the HUD reorders them.
            return battle[0] = new CampaignBattleScene("cl001", Side.Left, new PickData("h001", new String[0],
                    new String[] { "u003", "u001", "u002", "u001", "u002", "u001" }), Game.profile.upgradeData, false);
        }, shown -> assertEquals(6, ((Object[]) get(get(battle[0], "stage"), "unitButtons")).length), null);
    }
}
