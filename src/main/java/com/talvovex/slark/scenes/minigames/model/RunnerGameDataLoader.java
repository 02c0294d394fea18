package com.talvovex.slark.scenes.minigames.model;

/**
 * The runner's phases as read from minigames_runner/data.json: {"list": [GamePhase, ...]}.
 */
public class RunnerGameDataLoader {
	public GamePhase[] list;
}
