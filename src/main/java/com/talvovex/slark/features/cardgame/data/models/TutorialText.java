package com.talvovex.slark.features.cardgame.data.models;

import java.util.HashMap;

/**
 * The card game's tutorial texts; attack_infos and passive_infos describe each AttackType and
 * PassiveType by name.
 */
public class TutorialText {
	public String battle_1_text_1;
	public String battle_1_text_2;
	public String beginner_mission_npc_text;
	public HashMap<String, String> attack_infos;
	public HashMap<String, String> passive_infos;
}
