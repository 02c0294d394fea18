package com.talvovex.slark.scenes.minigames.model;

/**
 * One phase of the runner: the speed it ramps to, the score gained per second and the score at
 * which the next phase starts (-1 for the last). The arrays are weights for the obstacle kind,
 * the group size and the spawn distance ranges.
 */
public class GamePhase {

	public float gameSpeed;
	public float gameScore;
	public float nextPhaseScore;
	public int[] amountSpawn;
	public int[] obstacleType;
	public DistanceSpawn[] distanceSpawns;

	public GamePhase() {
	}

	public GamePhase(float gameSpeed, float gameScore, float nextPhaseScore) {
		this.gameSpeed = gameSpeed;
		this.gameScore = gameScore;
		this.nextPhaseScore = nextPhaseScore;
	}

	/** A spawn distance drawn from range[0]..range[1], picked by weight. */
	public static class DistanceSpawn {
		public int weight;
		public float[] range;
	}
}
