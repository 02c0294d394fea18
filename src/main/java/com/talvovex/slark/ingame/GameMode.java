package com.talvovex.slark.ingame;

/**
 * Normal: a side loses when it has no entity left. Tower: only the attacker can lose that way, and
 * the tower and towerDuration decide the rest.
 */
public enum GameMode {
    Normal,
    Tower,
}
