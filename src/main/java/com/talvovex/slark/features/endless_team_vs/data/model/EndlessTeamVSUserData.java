/*
 * Holds the player's saved state in the mode: the current level, a three-slot team, and the data
 * of the level in play. Each guarded value is paired with a transient check string from
 * CheckHashUtils. That string is rebuilt whenever the value is set through SetProgress or a make
 * method, and it is compared by the verify and check methods before the value is used. Since the
 * check strings are transient, makeHashAll rebuilds all of them in one call, covering the level
 * data and every member of both teams.
 */
package com.talvovex.slark.features.endless_team_vs.data.model;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.utils.CheckHashUtils;

import java.util.ArrayList;
import java.util.List;

public class EndlessTeamVSUserData {

    public SecureInt CurrentLevel;
    public ArrayList<TeamMember> MyTeam;
    public EndlessTeamVSLevelData LevelData;

    public transient String hashedLevel;

    public EndlessTeamVSUserData() {
        MyTeam = new ArrayList<TeamMember>();
        LevelData = new EndlessTeamVSLevelData();

        // Creates three empty members, so the team always starts with three slots whose Hero is an
        // empty string.
        for (int i = 0; i < 3; i++) {
            MyTeam.add(new TeamMember());
        }

        CurrentLevel = new SecureInt(0);
        // The check string is built right after the value, so GetCurrentProgress verifies on
        // freshly created data.
        hashedLevel = CheckHashUtils.reversedValueOf(CurrentLevel);
    }

    public int GetCurrentProgress() {
        // Checks the stored level against its check string before revealing it. The handling of a
        // mismatch belongs to CheckHashUtils.
        CheckHashUtils.verifyHash(CurrentLevel, hashedLevel);

        return CurrentLevel.reveal();
    }

    /**
     * Returns the heroes of members whose Hero is non-null and not blank, in team order, keeping
     * duplicates. For example, the heroes "a", "" and " " give just ["a"].
     */
    public List<String> GetSelectedHeroes()
    {
        List<String> selectedHeroes = new ArrayList<String>();

        for (int i = 0; i < MyTeam.size(); i++) {
            TeamMember member = MyTeam.get(i);
            if (member.Hero != null && !member.Hero.trim().isEmpty()) {
                selectedHeroes.add(member.Hero);
            }
        }
        return selectedHeroes;
    }

    public void ResetProgress() {
        SetProgress(0);
    }

    /**
     * Stores the level first and then refreshes its check string, so later verification matches.
     * The argument is returned unchanged.
     */
    public int SetProgress(int val) {
        CurrentLevel.store(val);
        hashedLevel = CheckHashUtils.reversedValueOf(CurrentLevel);

        return val;
    }

    public void makeHashAll() {
        hashedLevel = CheckHashUtils.reversedValueOf(CurrentLevel);

        if (LevelData != null) {
            LevelData.makeHashAll();
        }
        // Covers only the player's team here; the enemy team's members are refreshed through
        // LevelData.makeHashAll above.
        for (TeamMember member : MyTeam) {
            member.makeHashHero();
            member.makeHashEquipments();
        }
    }


    //----- Classes -----

    public static class TeamMember {

        public String Hero;
        public ArrayList<String> Equipments;
        private transient String heroHash;
        private transient String equipmentsHash;

        public TeamMember() {
            this("", new ArrayList<String>());
        }

        /**
         * Keeps the given list itself rather than a copy, and builds both check strings
         * immediately from the initial values.
         */
        public TeamMember(String heroId, ArrayList<String> equipmentIds) {
            Hero = heroId;
            Equipments = equipmentIds;

            makeHashHero();
            makeHashEquipments();
        }

        public void checkHashEquipments() {
            CheckHashUtils.verifyReversed(CheckHashUtils.joinList(Equipments), equipmentsHash);
        }

        public void checkHashHero() {
            CheckHashUtils.verifyReversed(Hero, heroHash);
        }

        public void makeHashEquipments() {
            String equipmentStr = CheckHashUtils.joinList(Equipments);
            equipmentsHash = CheckHashUtils.reverse(equipmentStr);

            AppLog.info("equipment hash: ", equipmentsHash);
        }

        /**
         * A null Hero is passed to reverse as is; the constructors here always supply a value.
         */
        public void makeHashHero() {
            String heroStr = Hero;
            heroHash = CheckHashUtils.reverse(heroStr);
        }

    }

    // store data in current level
    public static class EndlessTeamVSLevelData {
        public SecureInt Level;
        public ArrayList<TeamMember> EnemyTeam;
        public SecureInt TeamLevel;
        public RewardText Reward;

        public transient String hashedLevel;
        public transient String hashedTeamLevel;
        private transient String hash_reward = null;

        /**
         * Level starts at -1 and TeamLevel at 0. No check strings are built here, so they stay
         * null until makeHashAll runs.
         */
        public EndlessTeamVSLevelData() {
            this.EnemyTeam = new ArrayList<TeamMember>();
            this.TeamLevel = new SecureInt(0);
            this.Level = new SecureInt(-1);
        }

        /**
         * Concatenates the reward fields into one string. For example, 5 gems, 100 gold, 2 tickets
         * and no heroes or equipment give "gem5gold100tickets2". It returns null when there is no
         * reward.
         */
        public String getHashStringReward() {
            if (Reward == null) return null;
            String hash_hero = CheckHashUtils.joinComma(Reward.heroes);
            String hash_equipment = CheckHashUtils.joinComma(Reward.equipments);
            return new StringBuilder()
                    .append("gem").append(Reward.gems)
                    .append("gold").append(Reward.gold)
                    .append("tickets").append(Reward.tickets)
                    .append(Reward.heroes == null ? "" : hash_hero)
                    .append(Reward.equipments == null ? "" : hash_equipment)
                    .toString();
        }

        private void makeHashReward() {
            String hashString = getHashStringReward();
            hash_reward = CheckHashUtils.reverse(hashString);
        }

        public void checkHashReward() {
            String hashString = getHashStringReward();
            CheckHashUtils.verifyReversed(hashString, hash_reward);
        }

        /**
         * The reward string is built first, then the two level values, then every enemy member.
         */
        public void makeHashAll() {
            makeHashReward();
            hashedLevel = CheckHashUtils.reversedValueOf(Level);
            hashedTeamLevel = CheckHashUtils.reversedValueOf(TeamLevel);

            for (TeamMember member : EnemyTeam) {
                member.makeHashHero();
                member.makeHashEquipments();
            }
        }
    }


}
