package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;

/**
 * The player's picks for the boss challenge: the solo hero with its equipment, the party team,
 * and the best damage dealt alone and as a team.
 */
public class DummyUserData {

    public String dummySoloHeroLid;
    public ArrayList<String> soloEquipmentsList = new ArrayList<String>();
    public ArrayList<String> dummyTeam = new ArrayList<String>();
    public SecureLong maxDamageSolo;
    public SecureLong maxDamageTeam;

    /**
     * A leaderboard entry's hero as the server stores it: its id and skill levels.
     */
    public static class SoloHeroDeserialized {
        public String hero;
        public Integer[] skill_levels;
    }

    /**
     * Saves made before the damage records existed load them as null.
     */
    public void ensureMaxDamageInitialize() {
        if (maxDamageSolo == null)
            maxDamageSolo = new SecureLong(0);
        if (maxDamageTeam == null)
            maxDamageTeam = new SecureLong(0);
    }

    /**
     * Puts the picked hero in the slot of the previous one; picking the slot's own hero again
     * empties the slot, and a pick for an empty slot joins the team.
     */
    public void manageTeam(String selectedHeroId, String previousHeroId) {
        if (previousHeroId != null) {
            int index = dummyTeam.indexOf(previousHeroId);
            if (selectedHeroId == null || selectedHeroId.equals(previousHeroId) || dummyTeam.contains(selectedHeroId))
                dummyTeam.remove(previousHeroId);
            else if (index >= 0)
                dummyTeam.set(index, selectedHeroId);
        } else if (selectedHeroId != null && !dummyTeam.contains(selectedHeroId)) {
            dummyTeam.add(selectedHeroId);
        }
    }

    /**
     * Drops the team heroes that the profile no longer owns.
     */
    public void syncTeamHeroesWithProfile() {
        for (int i = dummyTeam.size() - 1; i >= 0; i--)
            if (!RewardUtils.hasHeroMatch(dummyTeam.get(i), true))
                dummyTeam.remove(i);
    }
}
