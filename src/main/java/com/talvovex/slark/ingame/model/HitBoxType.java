/*
 * Enum of three hit box kinds; declaration order fixes each ordinal.
 */
package com.talvovex.slark.ingame.model;

public enum HitBoxType {
    Normal,
    PreventAll,
    PreventEnemy,
}
