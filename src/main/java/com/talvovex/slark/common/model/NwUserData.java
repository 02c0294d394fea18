/*
 * Keeps a nations-war city record for each id in cityIds, each with a team of NwHero entries and
 * an optional guardian, along with the guardians owned and the defence mode. Each NwHero stores
 * its id with a derived string and its equipment with a derived list. makeHashAll and
 * checkHashAllEquipments walk every team hero in every city. Cities are created on demand by
 * GetCity.
 */
package com.talvovex.slark.common.model;

import com.badlogic.gdx.utils.Json;
import com.talvovex.slark.utils.CheckHashUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's nations-war setup: a team of up to three heroes and a guardian for each city, the
 * guardians owned, and the defence mode.
 */
public class NwUserData {

    /**
     * GetCityByIndex maps 0 to 4 onto these ids and gives null from 5 up. A negative index passes
     * the length test, then throws when the array is read.
     */
    public static final String[] cityIds = new String[] { "city0", "city1", "city2", "city3", "city4" };

    public HashMap<String, NwCity> cities = new HashMap<String, NwCity>();
    public ArrayList<String> guardians = new ArrayList<String>();
    public int defenseMode = 0;
    // set when a team lost a hero, so that the profile is saved and sent again
    public transient boolean isDirty = false;

    public static class NwHero {
        public String hero_id;
        /**
         * Only setHeroLid sets this. Assigning hero_id directly keeps the old hash, and
         * checkHashHero then clears the id.
         */
        private String hero_id_hash;
        public Integer[] skills_level = new Integer[] { 0, 0, 0, 0 };
        private ArrayList<String> equipments = new ArrayList<String>();
        private ArrayList<String> equipmentsHashed = new ArrayList<String>();

        public NwHero() {
        }

        /**
         * Copies the equipment ids into the hero's own list and hashes them, but keeps the skill
         * level array as given. A null equipment array throws in the loop.
         */
        public NwHero(String heroId, Integer[] skillsLevel, String[] equipments) {
            setHeroLid(heroId);
            this.skills_level = skillsLevel;
            for (String e : equipments)
                this.equipments.add(e);
            makeHashEquipments();
        }

        public void setHeroLid(String heroId) {
            hero_id = heroId;
            hero_id_hash = heroId == null ? null : CheckHashUtils.reverse("nwHero" + heroId);
        }

        /**
         * Returns the live list. Call makeHashEquipments after changing it, or checks run against
         * the old hashed list.
         */
        public ArrayList<String> getEquipment() {
            return equipments;
        }

        /**
         * A hero whose id does not match its hash is dropped from the slot.
         */
        public void checkHashHero() {
            if (hero_id != null && !CheckHashUtils.reverse("nwHero" + hero_id).equals(hero_id_hash))
                hero_id = null;
        }

        public void makeHashEquipments() {
            equipmentsHashed = CheckHashUtils.reverseList(equipments);
        }

        public void checkHashEquipments() {
            for (String e : equipments)
                CheckHashUtils.verifyAt(equipments, equipmentsHashed, e);
        }
    }

    public static class NwCity {
        public String name;
        public ArrayList<NwHero> team = new ArrayList<NwHero>();
        public NwHero guardian;

        /**
         * A guardian whose id was cleared by checkHashHero counts as none.
         */
        public boolean hasGuardian() {
            return guardian != null && guardian.hero_id != null;
        }
    }

    /**
     * Even a lookup stores a new empty city when the id is missing, so cities grows with each new
     * id asked for.
     */
    public NwCity GetCity(String cityId) {
        NwCity city = cities.get(cityId);
        if (city == null) {
            city = new NwCity();
            cities.put(cityId, city);
        }
        return city;
    }

    public NwCity GetCityByIndex(int index) {
        return index < cityIds.length ? GetCity(cityIds[index]) : null;
    }

    public void addGuardian(String heroId) {
        if (!guardians.contains(heroId))
            guardians.add(heroId);
    }

    public boolean hasGuardian(String heroId) {
        return guardians.contains(heroId);
    }

    /**
     * The guardians that guard no city yet.
     */
    public ArrayList<String> getSelectedGuardians() {
        // Removes one occurrence per guarding city from a copy. For example, guardians [g1, g2,
        // g3] with g2 guarding city0 gives [g1, g3].
        ArrayList<String> free = new ArrayList<String>(guardians);
        for (NwCity city : cities.values())
            if (city.hasGuardian())
                free.remove(city.guardian.hero_id);
        return free;
    }

    /**
     * The heroes placed in any city's team.
     */
    public ArrayList<String> getAllEquipedHero() {
        // Guardians are left out, and each id appears once. The order follows HashMap iteration,
        // which is unspecified.
        ArrayList<String> heroes = new ArrayList<String>();
        for (NwCity city : cities.values())
            for (NwHero hero : city.team)
                if (hero.hero_id != null && !heroes.contains(hero.hero_id))
                    heroes.add(hero.hero_id);
        return heroes;
    }

    /**
     * Covers team heroes only. Guardians' equipment is hashed neither here nor in
     * checkHashAllEquipments, and fromJson runs no check.
     */
    public void makeHashAll() {
        for (NwCity city : cities.values())
            for (NwHero hero : city.team)
                hero.makeHashEquipments();
    }

    public void checkHashAllEquipments() {
        for (NwCity city : cities.values())
            for (NwHero hero : city.team)
                hero.checkHashEquipments();
    }

    public static NwUserData fromJson(String json) {
        return new Json().fromJson(NwUserData.class, json);
    }
}
