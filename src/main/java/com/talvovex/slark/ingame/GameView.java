/*
 * Contract between the battle logic and its on-screen view: the view is also a resource host and
 * an input processor, receives a player controller and battle systems, and is told about spawned
 * units, equipment use and round end.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.InputProcessor;
import com.talvovex.jarvis.resources.ResourceHost;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.systems.BattleFieldSystem;

public interface GameView extends ResourceHost, InputProcessor {
	void create();

	void bindController(PlayerController controller);

	void onUnitGenerated(Side side, String unit, int count);

	void onRoundEnd();

	void setHeroState(BattleSideController battleState);
	
	boolean pause();

	void onEquipmentUsed(Side side, String equipmentLid);

	void setSystems(BattleFieldSystem systems);
}
