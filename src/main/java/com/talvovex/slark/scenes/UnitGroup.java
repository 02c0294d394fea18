/*
 * Holds a list of catalog entries with a count and splits the entries' lid values by entry type.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;

import java.util.ArrayList;

public class UnitGroup {
	public ArrayList<CommonEntry> units;
	public int count;
	
	public UnitGroup(ArrayList<CommonEntry> units, int count) {
		this.units = units;
		this.count = count;
	}
	
	/**
	 * Returns the lid of each Equipment entry in list order, keeping duplicates; the array is
	 * empty if there are none.
	 */
	public String[] getEquipmentNames() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0, n = units.size(); i < n; i++) {
			CommonEntry unit = units.get(i);
			if (unit instanceof Equipment) {
				list.add(unit.lid);
			}
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * Same filter for Hero entries.
	 */
	public String[] getHeroNames() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0, n = units.size(); i < n; i++) {
			CommonEntry unit = units.get(i);
			if (unit instanceof Hero) {
				list.add(unit.lid);
			}
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * Same filter for UnitData entries.
	 */
	public String[] getUnitNames() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0, n = units.size(); i < n; i++) {
			CommonEntry unit = units.get(i);
			if (unit instanceof UnitData) {
				list.add(unit.lid);
			}
		}
		return list.toArray(new String[0]);
	}
}
