/*
 * Three item kinds, Hero, Unit and Equipment, with no fields or methods.
 */
package com.talvovex.slark.dynamic.model;

public enum ItemKind {
	Hero, Unit, Equipment
}
