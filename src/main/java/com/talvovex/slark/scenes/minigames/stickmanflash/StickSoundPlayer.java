/*
 * Plays the stick fight boss and enemy sound effects through static methods backed by four static
 * Sound fields. Constructing an instance loads the clips: the real files when sound is enabled,
 * and a silent file otherwise, so the play calls behave the same either way. An instance must be
 * constructed before any static play method runs. disposeSounds releases the clips for every
 * caller.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.talvovex.slark.common.Game;

public class StickSoundPlayer {

    private static Sound bossAttackSound;
    private static Sound bossDieSound;
    private static Sound bossHitSound;
    private static Sound enemyDieSound;

    public StickSoundPlayer() {

        if (Game.audio.isSoundEnabled()) {
            bossAttackSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/stickmanflash/sound/boss_attack.mp3"));
            bossDieSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/stickmanflash/sound/boss_die.mp3"));
            bossHitSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/stickmanflash/sound/boss_hit.mp3"));
            enemyDieSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/stickmanflash/sound/enemy_die.mp3"));
        }
        else {
            // With the silent placeholder, callers need no sound-enabled check of their own.
            bossAttackSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/empty.wav"));
            bossDieSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/empty.wav"));
            bossHitSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/empty.wav"));
            enemyDieSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/empty.wav"));
        }
    }

    public static void playBossAttack() {
        bossAttackSound.play();
    }

    public static void playBossDie() {
        bossDieSound.play();
    }

    public static void playBossHit() {
        bossHitSound.play();
    }

    public static void playEnemyDie() {
        enemyDieSound.play();
    }

    /**
     * The replay methods play the same clip as the play methods; each Sound.play starts a new
     * instance that can overlap one already playing.
     */
    public static void replayBossAttack() {
        bossAttackSound.play();
    }

    public static void replayBossDie() {
        bossDieSound.play();
    }

    public static void replayBossHit() {
        bossHitSound.play();
    }


    /**
     * The fields are static, so disposing through any instance frees the clips used by all the
     * static play methods.
     */
    public void disposeSounds() {
        bossAttackSound.dispose();
        bossDieSound.dispose();
        bossHitSound.dispose();
        enemyDieSound.dispose();
    }
}
