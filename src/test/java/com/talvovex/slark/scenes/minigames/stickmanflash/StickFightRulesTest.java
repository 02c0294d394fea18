/*
 * Tests StickFightScene2 rules, reached from the StickFightScene lobby. play builds the lobby,
 * startWithTheFirstHero switches the scene manager to a StickFightScene2 for the first roster
 * hero, and the last callback receives the new scene and casts it. Fields and private methods are
 * set and called by name. The last test drives GameOverScene's count-up directly.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static com.talvovex.warcry.DesktopGame.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightHeroSpine;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class StickFightRulesTest {

    /** The lobby's start button, for the first hero. */
    private static void startWithTheFirstHero(Scene lobby) {
        // Entry 0 of the lobby's roster supplies the base and passive id for the fight scene.
        StickFightHeroSpine.AssetData hero = ((HeroRoster) get(lobby, "heroRoster")).assetData[0];
        // Kept at 0 to match the roster entry chosen.
        Game.profile.sfCurrentCharacter = 0;
        // Replaces the lobby, so the test's last callback receives a StickFightScene2.
        Game.sceneManager.gotoScene(new StickFightScene2(hero.base, hero.passiveID));
    }

    @Test
    public void enemiesScoreOnlyWithoutABossAndARevivedDeathRecordsNothing() {
        DesktopGame.play(StickFightScene::new, StickFightRulesTest::startWithTheFirstHero, game -> {
            StickFightScene2 scene = (StickFightScene2) game;
            // The first stage's enemy score scale is 1; a boss on the field makes enemies worth 0.
            scene.bossCount = 0;
            // With no boss, the first stage's scale gives 1 point per enemy.
            assertEquals(1f, scene.getEnemyScore(), 0f);
            scene.bossCount = 1;
            assertEquals(0f, scene.getEnemyScore(), 0f);
            scene.bossCount = 0;
            // 100 × 1 = 100 points.
            scene.addScore(100 * scene.getEnemyScore());
            assertEquals(100, scene.score.reveal());

            // With one revive the first death is survived and records nothing; the second records
            // the score as the new best.
            Game.profile.sfScore1.store(0);
            set(scene, "bestScore", new SecureInt(0));
            set(scene.player, "reviveCount", new SecureInt(1));
            // With one revive, the first call leaves survived false and sfScore1 at 0.
            call(scene, "onPlayerDeath");
            assertFalse((Boolean) get(scene, "survived"));
            assertEquals(0, Game.profile.sfScore1.reveal());
            // The second call ends the run. Because bestScore was reset to 0, the 100 points
            // become the recorded best.
            call(scene, "onPlayerDeath");
            assertTrue((Boolean) get(scene, "survived"));
            assertEquals("DEAD", get(scene, "state").toString());
            assertEquals(100, Game.profile.sfScore1.reveal());
        });
    }

    @Test
    public void aFallingHeroMovesByItsVelocityOncePerFrame() {
        DesktopGame.play(StickFightScene::new, StickFightRulesTest::startWithTheFirstHero, game -> {
            StickFightScene2 scene = (StickFightScene2) game;
            // Falling at 100 per second without gravity, 0.1 s in mid-screen covers 10.
            scene.player.position.set((scene.getCameraLeft() + scene.getCameraRight()) / 2, 0);
            set(scene.player, "velocity", new Vector2(0, -100));
            set(scene.player, "gravity", new Vector2(0, 0));
            // Zero gravity keeps the velocity at -100, so 0.1 s moves the hero from 0 to -10;
            // applying the velocity twice would give -20.
            call(scene.player, "updateMovement", 0.1f);
            assertEquals(-10f, scene.player.position.y, 0.001f);
        });
    }

    @Test
    public void rubiesCountUpOnTheGameOverPopupAfterAScorelessRun() {
        // GameOverScene(0, 6) is built with a score of 0 and 6 rubies collected.
        DesktopGame.play(() -> new GameOverScene(0, 6), popup -> {
            // The score stays 0; the 6 rubies collected count up to their total.
            popup.updateScene(1f);
            // Two one-second updates must be enough for the count-up to finish before the labels
            // are read.
            popup.updateScene(1f);
            assertEquals("0", ((Label) get(popup, "scoreLabel")).getText().toString());
            assertEquals("6", ((Label) get(popup, "rubyLabel")).getText().toString());
        });
    }
}
