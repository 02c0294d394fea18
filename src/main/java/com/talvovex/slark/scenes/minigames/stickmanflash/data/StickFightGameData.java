/*
 * Converts the parsed stage texts into stage objects whose numbers are held in secure int and
 * float wrappers. The constructor maps each StageText to a StickmanFlashData in the same order.
 * That constructor copies each field, putting numbers in IntValue or FloatValue, the end phase in
 * GamePhase and each boss text in Boss. Boss skills go through StickFightHeroSpine.secure.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.data;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;

/**
 * The stick fight's stages. A stage lasts until its gamePhase.endPhase; a stage whose endPhase is
 * 0 ends the list.
 */
public class StickFightGameData {

	public final StickmanFlashData[] listPhase;

	public StickFightGameData(StickFightDynamicIndexTxt.GameDataText text) {
		// Same length and order as the text array, so index i is stage i of the file.
		listPhase = new StickmanFlashData[text.listPhase.length];
		for (int i = 0; i < listPhase.length; i++) {
			listPhase[i] = new StickmanFlashData(text.listPhase[i]);
		}
	}

	public static class StickmanFlashData {
		public final GamePhase gamePhase;
		public final FloatValue spawnRate;
		public final IntValue maxEnemy;
		public final boolean hasEnemy;
		public final IntValue numberOfEnemy;
		public final IntValue numberOfBoss;
		public final Boss[] bossList;
		public final FloatValue bossDelay;
		public final IntValue enemyNumToSpawnBoss;
		/**
		 * Every number is wrapped. hasEnemy stays a plain boolean, and boss ids and types stay
		 * strings.
		 */
		public final FloatValue bossHpScale, bossAttackScale, enemyAttackScale, bossScoreScale, enemyScoreScale;

		public StickmanFlashData(StickFightDynamicIndexTxt.StageText t) {
			gamePhase = new GamePhase(t.endPhase);
			spawnRate = new FloatValue(t.spawnRate);
			maxEnemy = new IntValue(t.maxEnemy);
			hasEnemy = t.hasEnemy;
			numberOfEnemy = new IntValue(t.numberOfEnemy);
			numberOfBoss = new IntValue(t.numberOfBoss);
			// Each stage text needs a bossList array, even an empty one, because its length is
			// read directly.
			bossList = new Boss[t.bossList.length];
			for (int i = 0; i < bossList.length; i++) {
				bossList[i] = new Boss(t.bossList[i]);
			}
			bossDelay = new FloatValue(t.bossDelay);
			enemyNumToSpawnBoss = new IntValue(t.enemyNumToSpawnBoss);
			bossHpScale = new FloatValue(t.bossHpScale);
			bossAttackScale = new FloatValue(t.bossAttackScale);
			enemyAttackScale = new FloatValue(t.enemyAttackScale);
			bossScoreScale = new FloatValue(t.bossScoreScale);
			enemyScoreScale = new FloatValue(t.enemyScoreScale);
		}
	}

	public static class GamePhase {
		public final IntValue endPhase;

		public GamePhase(int endPhase) {
			this.endPhase = new IntValue(endPhase);
		}
	}

	public static class Boss {
		public final String id;
		public final String bossType;
		/** The attack types this boss picks from. */
		public final SecureInt[] skills;

		public Boss(StickFightDynamicIndexTxt.BossText t) {
			id = t.id;
			bossType = t.bossType;
			// Reuses the hero data's helper to turn the int skill array into SecureInt values.
			skills = StickFightHeroSpine.secure(t.skills);
		}
	}

	/**
	 * get only returns reveal(), so callers can read the hidden value through either method.
	 */
	public static class IntValue extends SimpleSecureInt {
		public IntValue(int value) {
			super(value);
		}

		public int get() {
			return reveal();
		}
	}

	public static class FloatValue extends SimpleSecureFloat {
		public FloatValue(float value) {
			super(value);
		}

		public float get() {
			return reveal();
		}
	}
}
