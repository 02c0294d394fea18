/*
 * Builds the settings for a boss encounter from its parsed text. The damage and armor intervals,
 * the increments and the time limit are wrapped in SecureFloat or SecureInt. Three texture names
 * are resolved into ResourcePointers through DynamicIndex.getTexture, and the boss level lid is
 * kept as the raw string. All fields are final and are set once in the constructor.
 */
package com.talvovex.slark.dynamic;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.model.DummyBossText;

public class DummyBossConfig {

	public final SecureFloat doubleDamageInterval;
	public final SecureFloat doubleArmorInterval;

	public final SecureFloat increaseDamageInterval;
	public final SecureInt increaseDamage;
	public final SecureFloat increaseArmorInterval;
	public final SecureInt increaseArmor;
	public final String bossLevelLid;
	public final ResourcePointer leaderFrameSolo;
	public final ResourcePointer leaderFrameTeam;
	public final ResourcePointer title;
	public final SecureFloat timeLimitInSeconds;

	public DummyBossConfig(DummyBossText dummyBossText) {
		this.doubleDamageInterval = new SecureFloat(dummyBossText.double_damage_interval);
		this.doubleArmorInterval = new SecureFloat(dummyBossText.double_armor_interval);
		this.increaseArmor = new SecureInt(dummyBossText.increase_armor);
		this.increaseArmorInterval = new SecureFloat(dummyBossText.increase_armor_interval);
		this.increaseDamage = new SecureInt(dummyBossText.increase_damage);
		this.increaseDamageInterval = new SecureFloat(dummyBossText.increase_damage_interval);
		this.bossLevelLid = dummyBossText.boss_level_lid;
		// Textures are resolved during construction, so DynamicIndex must already be able to
		// answer getTexture when this object is built.
		this.leaderFrameSolo = DynamicIndex.getTexture(dummyBossText.leader_frame_solo);
		this.leaderFrameTeam = DynamicIndex.getTexture(dummyBossText.leader_frame_team);
		this.title = DynamicIndex.getTexture(dummyBossText.title);
		this.timeLimitInSeconds = new SecureFloat(dummyBossText.time_limit_in_seconds);
	}

}
