package com.talvovex.slark.ingame.model;

/**
 * What one side takes into a battle: its hero, equipment and unit ids, and an optional cosmetic.
 */
public class PickData {
    public String hero;
    public String[] equipments;
    public String[] units;
    public String cosmetic;

    public PickData() {
    }

    public PickData(String hero, String[] equipments, String[] units) {
        this(hero, equipments, units, null);
    }

    public PickData(String hero, String[] equipments, String[] units, String cosmetic) {
        this.hero = hero;
        this.equipments = equipments;
        this.units = units;
        this.cosmetic = cosmetic;
    }

    @Override
    public PickData clone() {
        return new PickData(hero, equipments != null ? equipments.clone() : null,
                units != null ? units.clone() : null, cosmetic);
    }
}
