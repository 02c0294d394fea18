/*
 * Assembles the two sides of one endless team-vs battle. The player's team and upgrades are read
 * from the shared profile, and the enemy team is read from the given level data. The constructor
 * builds a fresh upgrade table for the enemy. After construction, both sides are read through the
 * four getters.
 */
package com.talvovex.slark.features.endless_team_vs.data;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.LevelInGameDetailsText;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.ArrayList;

public class EndlessTeamVsBattle extends DynamicIndex.LevelInGameBase {
    private final ArrayList<EndlessTeamVSUserData.TeamMember> myTeam;
    private final UpgradeData myUpgradeData;
    private final ArrayList<EndlessTeamVSUserData.TeamMember> enemyTeam;
    private final UpgradeData enemyUpgradeData;

    public EndlessTeamVsBattle(LevelInGameDetailsText text, EndlessTeamVSUserData.EndlessTeamVSLevelData levelData) {
        super(text);
        // Holds the profile's own list rather than a copy, so later edits to the profile's team
        // show through getMyTeam.
        myTeam = Game.profile.endlessTeamVsUserData.MyTeam;
        myUpgradeData = Game.profile.upgradeData;
        enemyTeam = levelData.EnemyTeam;
        // Starts empty and is filled only by the loop below, so enemy entries never mix with the
        // player's upgrades.
        enemyUpgradeData = new UpgradeData();
        // every enemy hero and its skills are upgraded to the team level
        for (int i = 0; i < this.enemyTeam.size(); i++) {
            EndlessTeamVSUserData.TeamMember teamMember = this.enemyTeam.get(i);
            DynamicIndex.Hero hero = Game.dynamicData.getHero(teamMember.Hero);
            // Keyed by the hero's lid. With a team level of 5, the hero and each of its skills are
            // all stored with 5.
            this.enemyUpgradeData.putUpgrade(hero.lid, levelData.TeamLevel.reveal());
            DynamicIndex.HeroDetails details = hero.loadDetails();
            for (int j = 0; j < details.skills.length; j++) {
                this.enemyUpgradeData.putUpgrade(details.skills[j].lid, levelData.TeamLevel.reveal());
            }
        }
    }

    public ArrayList<EndlessTeamVSUserData.TeamMember> getEnemyTeam() {
        return enemyTeam;
    }

    public UpgradeData getEnemyUpgradeData() {
        return this.enemyUpgradeData;
    }

    public ArrayList<EndlessTeamVSUserData.TeamMember> getMyTeam() {
        return myTeam;
    }

    public UpgradeData getMyUpgradeData() {
        return this.myUpgradeData;
    }
}
