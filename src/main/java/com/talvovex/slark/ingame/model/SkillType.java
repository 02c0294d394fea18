/*
 * Enum of six skill kinds; reordering them changes their ordinals.
 */
package com.talvovex.slark.ingame.model;

public enum SkillType {
    Normal,
    DamageAfterDelay,
    ExpireWall,
    HealthWall,
    Invisible,
    Swap,
}
