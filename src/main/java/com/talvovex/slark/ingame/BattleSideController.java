/*
 * Picks the side that takes the next turn and paces that turn's attack. The first update has the
 * SideHost prepare sides, load or create entities and the tower, and passes each through
 * prepareEntity. Later updates advance the host by the clock step and poll chooseNextSide until it
 * returns a side. A 2.6-second timer then fires startAttack once and finishAttack at zero, after
 * which the controller is done. stop halts all updates.
 */
package com.talvovex.slark.ingame;

import com.artemis.Entity;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.systems.RecycleManager;
import com.talvovex.slark.components.Caption;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.Side;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class BattleSideController {

	public interface SideHost {
		Entity[] loadEntities(Side side);
		Entity createEntity(Side side, int idx);
		void spawnUnit(Side side, String lid, int adjust);
		Entity createTower(Side side);
		void prepareSides();
		void advance(float delta);
		void logEvent(Side side, String text);
		void startAttack(Side humeSide);
		void finishAttack(Side pendingSide);
	}

	// --- Config -------------
	protected final GameMode mode;
	protected final GameParameters params;
	protected final BattleContext battle;
	protected final Side side;
	protected final SideHost spawner;
	// --- Updatable variables --------------------
	public final Random random;
	public final float minSpawnInterval;
	public final float maxSpawnInterval;
	/**
	 * registerEntity hands out uids starting at 1 and only counting up, so a uid is never reused.
	 */
	protected int nextUid;
	protected HashMap<Integer, Entity> entitiesByUid;
	private TurnCommandExecutor clock;
	/**
	 * Indexed by side index: sideEntities holds lists loaded by the host, fallbackEntities holds a
	 * single created entity for a side without a list, and spawnCounts numbers those creations.
	 */
	private Entity[][] sideEntities;
	private int[] spawnCounts;
	private Entity  towerEntity;
	private Entity[] fallbackEntities;
	// --- state flags ---------------------
	private boolean initialized = false, started = false, done;
	private float releaseTimer = 0f;
	private boolean hitSent = false;

	private boolean stopped = false;
	private boolean towerEnabled = false;
	private Side pendingSide;
	/**
	 * waiting with a timer at or below zero makes chooseNextSide return this side's opposite; the
	 * timer counts down only before a side is chosen.
	 */
	private boolean waiting = false;
	private float waitTimer =0;


	public BattleSideController(GameMode mode,GameParameters params, BattleContext battle, Side side, SideHost spawner) {
		// host refs
		this.mode = mode;
		this.params = params;
		this.battle = battle;
		this.side = side;
		this.spawner = spawner;
		// calculators
		this.random = new Random(params.randomSeed);
		this.minSpawnInterval = 60f;
		this.maxSpawnInterval = 60f;
		// flags
		this.nextUid = 1;
		entitiesByUid = new HashMap<>();
		this.clock = null;
		this.sideEntities = new Entity[2][];
		this.spawnCounts = new int[] { 0, 0 };
		this.fallbackEntities = new Entity[2];
		this.initialized = false;
		this.started = false;
		this.releaseTimer = 0;
		this.hitSent = false;
		this.stopped = false;
		this.towerEnabled = false;
	}

	/**
	 * Clamps a timer that has gone below zero to 0.
	 */
	public float getDelay(){
		return waitTimer < 0? 0 : waitTimer;
	}
	public boolean isWaiting(){
		return waiting;
	}
	public void startWaiting(float delay){
		waiting = true;
		waitTimer = delay;
	}
	/**
	 * For each side whose current entity is missing or inactive, creates and prepares a
	 * replacement when the side has no loaded list. A side left without an entity, in Normal mode
	 * or as the Tower attacker, gives the turn to its opponent. Returns null when no rule picks a
	 * side.
	 */
	protected Side chooseNextSide() {
		Entity entity = null;
		Side nextSide = null;
		for (int i = 0; i < fallbackEntities.length; i++) {
			Side candidate =  Side.getByIndex(i);
			entity = getEntity(candidate);
			if(entity == null || entity.isActive() == false){
				entity = null;
				// A side with a loaded list gets no replacement, so once its list is used up,
				// entity stays null and the side counts as exhausted.
				if(sideEntities[i] == null){
					fallbackEntities[i] = spawner.createEntity(candidate,spawnCounts[i]++);
					entity = getEntity(candidate);
				}
				if (entity == null) {
					if(mode == GameMode.Normal || (mode == GameMode.Tower && candidate == params.towerAttackerSide)){
						nextSide = candidate.getOpposite();
						battle.finished = nextSide == side;
						break;
					}
				} else {
					prepareEntity(entity);
				}
			}
		}

		if(mode == GameMode.Tower){
			// Tower mode: once the battle time (rage) exceeds towerDuration, the defender is chosen;
			// otherwise a missing or unavailable tower hands the turn to the attacker.
			if(battle.rage.reveal() > params.towerDuration.reveal())
				nextSide = params.towerAttackerSide.getOpposite();
			else {
				if (towerEntity == null || !towerEntity.isActive())
					nextSide = params.towerAttackerSide;
			}
		}
		// The wait rule overrides every other choice, including the Tower rules.
		return (waiting && waitTimer <=0 )? side.getOpposite() : nextSide;
	}

	public Entity getEntityByUid(int uid) {
		return entitiesByUid.get(uid);
	}

	/**
	 * Returns the first active entity among all entries but the last, and otherwise the last
	 * entry, active or not. For [inactive a, active b, c] it returns b; if all are inactive it
	 * returns c.
	 */
	public Entity getEntity(Side side) {
		if (sideEntities[side.index.reveal()] != null) {
			Entity[] entities = sideEntities[side.index.reveal()];
			int lastIndex = entities.length - 1;
			for (int i = 0; i < lastIndex; i++) {
				if (entities[i].isActive()) {
					return entities[i];
				}
			}
			return entities[entities.length - 1];
		} else {
			return fallbackEntities[side.index.reveal()];
		}
	}

	public Side getSide() {
		return this.side;
	}

	public Entity getTowerEntity() {
		return towerEntity;
	}

	public boolean isTowerEnabled() {
		return towerEnabled;
	}

	/**
	 * An entity that is already mapped loses its old uid, with a warning, so each entity holds at
	 * most one uid.
	 */
	public int registerEntity(Entity entity) {
		Iterator<Map.Entry<Integer, Entity>> iterator = entitiesByUid.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Entity> entry = iterator.next();
			if (entry.getValue() == entity) {
				AppLog.warning("Remap new uid for mapped entity, old uid is ", entry.getKey());
				iterator.remove();
				break;
			}
		}
		entitiesByUid.put(nextUid, entity);
		return nextUid++;
	}

	/**
	 * Turns off pooling in RecycleManager so the entity is kept, and raises the caption sizes to
	 * at least 1.5 and 4.0.
	 */
	protected void prepareEntity(Entity entity) {
		entity.getWorld().getManager(RecycleManager.class).setAllowPooling(entity, false);
		Caption caption = entity.getComponent(Caption.class);
		if (caption != null) {
			if (caption.fontSize < 1.5f) caption.fontSize = 1.5f;
			if (caption.baseSize < 4.0f) caption.baseSize = 4.0f;
		}
	}

	public void setEntity(Side side, Entity entity) {
		prepareEntity(entity);
		fallbackEntities[side.index.reveal()] = entity;
	}

	public void setTowerEnabled(boolean towerEnabled) {
		this.towerEnabled = towerEnabled;
	}

	public void setClock(TurnCommandExecutor clock) {
		this.clock = clock;
	}

	public void stop() {
		this.stopped = true;
	}

	/**
	 * setClock must be called before the second update, the first one that calls clock.update.
	 */
	public void update(float delta) {
		if (stopped) {
			return;
		}
		// initialize once
		if (initialized == false) {
			spawner.prepareSides();
			sideEntities[Side.Left.index.reveal()] = spawner.loadEntities(Side.Left);
			sideEntities[Side.Right.index.reveal()] = spawner.loadEntities(Side.Right);
			if (sideEntities[Side.Left.index.reveal()] == null)
				fallbackEntities[Side.Left.index.reveal()] = spawner.createEntity(Side.Left, spawnCounts[Side.Left.index.reveal()]++);
			if (sideEntities[Side.Right.index.reveal()] == null)
				fallbackEntities[Side.Right.index.reveal()] = spawner.createEntity(Side.Right, spawnCounts[Side.Right.index.reveal()]++);

			Side up =params.towerAttackerSide;
			// The tower goes to the side opposite the attacker; with no attacker side, null is
			// passed.
			towerEntity = spawner.createTower(up != null ? up.getOpposite() : null);

			if (towerEntity != null) prepareEntity(towerEntity);
			for (Entity[] row : sideEntities)
				if (row != null) for (Entity slot : row)
					prepareEntity(slot);
			for (int k = 0; k < fallbackEntities.length; k++)
				if (fallbackEntities[k] != null) prepareEntity(fallbackEntities[k]);
			initialized = true;
			return;
		}

		if (started == false) {
			// A step of zero or less skips the frame, including the wait countdown.
			float step = clock.update(delta);
			if (step <= 0f) {
				return;
			}
			spawner.advance(step);
			if(waiting)
				waitTimer -= delta;
			pendingSide = chooseNextSide();
			if (pendingSide != null) {
				started = true;
				releaseTimer = 2.6f;
				hitSent = false;
			}
			return;
		}
		if (done) {
			return;
		}

		float step = clock.update(delta);
		if (step <= 0f) {
			return;
		}
		spawner.advance(step);
		// This countdown uses the raw delta. From 2.6, startAttack fires at about 1.6, roughly one
		// second in. That frame returns, so finishAttack fires no earlier than a later frame, once
		// the timer reaches zero.
		releaseTimer -= delta;
		if (hitSent == false && releaseTimer <= 1.5999999f) {
			spawner.startAttack(pendingSide);
			hitSent = true;
			return;
		}

		if (releaseTimer <= 0f) {
			done = true;
			spawner.finishAttack(pendingSide);
		}
	}

}
