/*
 * Result screen for a damage challenge, where the damage dealt is the negated battle runningTime.
 * settleBossResults stores it as a personal best, kept separately for solo and team. Both layouts
 * replace the content with a damage label, and back always returns to BossChallengeScene.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.BattleContext;

public class TotalDamageScene extends BossLevelCompletedScene {

    /**
     * Chooses whether the best-damage record is the solo one or the team one.
     */
    private final boolean solo;

    public TotalDamageScene(BattleContext battleResult, boolean solo) {
        super(battleResult);
        // Gives the layout builders their own table, which they clear and refill.
        this.contentTable = Game.uiController.createTable();
        this.solo = solo;
    }


    private void recordMaxDamage() {
        Game.profile.dummyUserData.ensureMaxDamageInitialize();
        if (solo) {
            long maxDamage = Game.profile.dummyUserData.maxDamageSolo.reveal();
            // Keeps the larger of the stored best and this battle's damage. For example, a
            // runningTime of -1500 with a stored best of 1200 stores 1500.
            maxDamage = Math.max(maxDamage, -battleResult.runningTime.reveal());
            Game.profile.dummyUserData.maxDamageSolo.store(maxDamage);
        } else {
            long maxDamage = Game.profile.dummyUserData.maxDamageTeam.reveal();
            maxDamage = Math.max(maxDamage, -battleResult.runningTime.reveal());
            Game.profile.dummyUserData.maxDamageTeam.store(maxDamage);
        }
        // Saves the profile and sends the battle log update, whether or not the best changed.
        Game.profileStore.save();
        GameServerApi.dummyUpdateBattleLog();
    }

    @Override
    protected void buildDefeatLayout() {
        super.buildDefeatLayout();
        // Clears whatever the parent layout put in the content table; on defeat the damage label
        // is pushed to the bottom.
        contentTable.clear();
        contentTable.add(Game.uiController.createCenteredLabel(TextFormat.join(
                "Total damage dealt: ", -battleResult.runningTime.reveal()))).expand().bottom();
    }

    @Override
    protected void buildVictoryLayout() {
        super.buildVictoryLayout();
        contentTable.clear();
        contentTable.add(Game.uiController.createCenteredLabel(TextFormat.join(
                "Total damage dealt: ", -battleResult.runningTime.reveal()))).expandX().center();
    }

    @Override
    protected void settleBossResults() {
        recordMaxDamage();
    }

    @Override
    public boolean handleBack() {
        // Goes to BossChallengeScene with gotoScene instead of returning to the previous scene.
        Game.sceneManager.gotoScene(new BossChallengeScene());
        return true;
    }


}
