/*
 * Two suggested target kinds, a hero or a unit.
 */
package com.talvovex.slark.ingame.model;

public enum SuggestTarget {
    Hero,
    Unit,
}
