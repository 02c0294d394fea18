/*
 * Three equipment kinds, of which only Equipment gets a true equipable flag from the constructor.
 */
package com.talvovex.slark.dynamic.model;

public enum EquipmentKind {
	Equipment(true), Material(false), GachaPiece(false);

	public final boolean equipable;

	EquipmentKind(boolean equipable) {
		this.equipable = equipable;
	}
}
