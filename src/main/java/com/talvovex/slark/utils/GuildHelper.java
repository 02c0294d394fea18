/*
 * Handles the client side of guilds: hero donations, the guild boss cycle, boss rewards, and
 * syncing guild membership with the game server. The boss cycle runs on server time.
 * tryFindGuildBoss or tryFightGuildBoss fetches that time, and isGuildBossReady checks whether the
 * current boss's escape window is still open. When it is not, settleGuildBossFight closes the old
 * boss by moving its level up on a win or down otherwise, then promotes the boss that
 * rollGuildBossLid picked. Membership calls query the server, and refreshGuildProfile rewrites the
 * local guild fields, saves the profile and switches scenes. Most state lives on Game.profile and
 * is written back through Game.profileStore.save().
 */
package com.talvovex.slark.utils;
import com.badlogic.gdx.net.HttpStatus;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.GuildRankingUserData;
import com.talvovex.slark.dynamic.DynamicIndex.Guild;
import com.talvovex.slark.dynamic.DynamicIndex.Guild.GuildBoss;
import com.talvovex.slark.dynamic.DynamicIndex.Guild.GuildBossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildInfoHttp;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.scenes.BossCountdownScene;
import com.talvovex.slark.scenes.DefaultScene2;
import com.talvovex.slark.scenes.GuildScene;
import com.talvovex.slark.scenes.GuildSearchScene;
import com.talvovex.slark.scenes.MainMenuScene2;

import java.util.Random;

public class GuildHelper {

    /**
     * Gathers the basic resources of every member's donated hero into one pointer group and queues
     * it on the shared resource bag. It then blocks until the bag reports loaded, so those
     * resources are ready when this returns; an empty array queues an empty group.
     */
    public static void grantDonatedHeroes(GuildMembersHttp.UserHttp[] userHttps, ResourceBag resourceBag) {
        PointerGroup pointerGroup = new PointerGroup();
        for (GuildMembersHttp.UserHttp userHttp: userHttps) {
            ResourceCollector.addHeroBasicResources(pointerGroup, Game.dynamicData.getHero(userHttp.donate_hero.lid));
        }
        Game.sharedResources.addGroupToBatch(resourceBag, pointerGroup);
        resourceBag.waitUntilLoaded();
    }

    /**
     * Returns the seconds left before the current guild boss escapes, counted from the stored
     * found time. The user's level for that boss picks the escape time and is clamped to the last
     * configured level.
     */
    public static float getRemainingBossTime(long now) {
        long foundTime = Game.profile.lastGuildBossFoundTime.reveal();
        int bossLevel = Game.profile.getUserGuildBossLevel(Game.profile.currentGuildBossLid);
        if (bossLevel >= Game.dynamicData.guild.bossLevels.length) {
            bossLevel = Game.dynamicData.guild.bossLevels.length - 1;
        }
        GuildBossLevel bossLevelInfo = Game.dynamicData.guild.bossLevels[bossLevel];
        int escapeTime = bossLevelInfo.escapeTime.reveal();
        // The sum is in milliseconds and is divided as a long, so fractions are dropped before the
        // float conversion. Found 10,000, escape 60 s and now 25,500 give 44,500 / 1000 = 44.0.
        // Any result of zero or less fails the readiness check.
        float remainingTime = (foundTime + escapeTime * 1000 - now) / 1000;
        return remainingTime;
    }

    /**
     * Picks the next boss and parks it in currentGuildBossLidTemp until settleGuildBossFight
     * promotes it. It then rolls against that boss's level rate to decide whether an encounter
     * happens.
     */
    public static boolean rollGuildBossEncounter() {
        String bossLid = rollGuildBossLid();
        Game.profile.currentGuildBossLidTemp = bossLid;
        Guild guild = Game.dynamicData.guild;
        {
            int bossLevel = Game.profile.getUserGuildBossLevel(bossLid);
            bossLevel = Math.min(bossLevel, guild.bossLevels.length - 1);
            Float chance = guild.bossLevels[bossLevel].rate.reveal();
            // check if encounter or not
            Random rand = new Random();
            // The roll runs from 1 to 100 and is compared with the rate. A rate of 25 passes on
            // rolls 1 through 25, which is 25 chances in 100.
            int roll = rand.nextInt(100) + 1;
            if (roll <= chance) {
                return true;
            }
            return false;
        }
    }

    /**
     * A boss counts as ready only while its escape window is still open and the last fight against
     * it was not won.
     */
    public static boolean isGuildBossReady(long serverTime) {
        float remainTime = getRemainingBossTime(serverTime);
        return (remainTime > 0) && !Game.profile.lastGuildBossWin;
    }

    /**
     * Syncs server time first. onFlush runs when the current boss is still ready or when the time
     * request fails. Otherwise a new boss is rolled, the old one is settled with that time, and
     * onSucess runs.
     */
    public static void tryFindGuildBoss(final Runnable onSucess, final Runnable onFlush) {
        GameServerApi.syncServerTime(Game.core, new TimeListener() {

            @Override
            public void onTick(long serverTime) {
                if (!isGuildBossReady(serverTime)) {
                    // Rolling must come before settling, because settleGuildBossFight copies the
                    // temp lid chosen here into currentGuildBossLid.
                    rollGuildBossEncounter();
                    settleGuildBossFight(serverTime);
                    onSucess.run();
                } else {
                    onFlush.run();
                }
            }

            @Override
            public void onFinish() {
                onFlush.run();
                Toast2.showToast("Error getting server time");
            }
        });
    }

    /**
     * Uses the same time check as tryFindGuildBoss but rolls no new boss. When no boss is ready,
     * onSucess runs, the previous fight is settled, and a countdown scene opens with the time
     * left.
     */
    public static void tryFightGuildBoss(final Runnable onSucess, final Runnable onFlush) {
        GameServerApi.syncServerTime(Game.core, new TimeListener() {
            @Override
            public void onTick(long serverTime) {
                if (!isGuildBossReady(serverTime)) {
                    onSucess.run();
                    settleGuildBossFight(serverTime);
                    // This runs after settleGuildBossFight stored serverTime as the found time.
                    // The countdown therefore starts from the full escape time, in whole seconds,
                    // of the boss that has just become current.
                    Game.sceneManager.pushScene(
                            new BossCountdownScene(getRemainingBossTime(serverTime)));
                } else {
                    onFlush.run();
                }
            }

            @Override
            public void onFinish() {
                onFlush.run();
                Toast2.showToast("Error getting server time");
            }
        });
    }

    /**
     * Returns the win points for the current boss at the user's level for it, by way of
     * getBossRewards.
     */
    public static SimpleSecureInt getCurrentBossRewards() {
        String bossLid = Game.profile.currentGuildBossLid;
        int bossLevel = Game.profile.getUserGuildBossLevel(bossLid);
        return getBossRewards(bossLid, bossLevel);
    }

    /**
     * Rewards are laid out per level and then per boss. The level, clamped to the last configured
     * level, picks a row of winPoints, and the boss's position in bossList picks the entry in that
     * row. With 5 levels, a level of 7 reads row 4.
     */
    public static SimpleSecureInt getBossRewards(String bossLid, Integer bossLevel) {
        Guild guild = Game.dynamicData.guild;
        GuildBoss boss = guild.bossesById.get(bossLid);
        int bossLevelInt = bossLevel;
        if (bossLevelInt >= Game.dynamicData.guild.bossLevels.length) {
            bossLevelInt = Game.dynamicData.guild.bossLevels.length - 1;
        }
        int bossIndex = Game.dynamicData.guild.bossList.indexOf(boss);
        return guild.bossLevels[bossLevelInt].winPoints[bossIndex];
    }

    /**
     * Takes a 1-based level: level 1 reads index 0 of top10RankingRewardPoints.
     */
    public static SecureInt getUpgradeLevel(int level) {
        return Game.dynamicData.guild.top10RankingRewardPoints[level - 1];
    }

    /**
     * Asks the server whether the user is still in a guild. Errorcode 0 opens DefaultScene2. Any
     * other errorcode shows a notice and calls refreshGuildProfile to rebuild local guild state
     * from the server. A failed request only shows an error toast.
     */
    public static void requestGuildList() {
        GameServerApi.checkStillInGuild(
                new HttpCallback(Game.core) {

                    @Override
                    protected void execute() {
                        if (success && responseCode == HttpStatus.SC_OK) {
                            ErrorableHttp error = GameServerApi.parseJson(ErrorableHttp.class, body);
                            if (error.errorcode == 0) {
                                Game.sceneManager.pushScene(new DefaultScene2());
                            } else {
                                Toast2.showToast(Game.tModel.you_are_not_in_guild);
                                refreshGuildProfile();
                            }
                        } else {
                            Toast2.showToast(Game.tModel.error_processing_server);
                        }
                    }

                });
    }

    /**
     * Raises the stored level by one unless it already sits at the last configured index. The cap
     * is read for currentGuildBossLid while bossLid is the one raised; settleGuildBossFight passes
     * currentGuildBossLid, so the two match.
     */
    private static void increaseBossLevel(String bossLid) {
        int bossLevel = Game.profile.getUserGuildBossLevel(Game.profile.currentGuildBossLid);
        if (bossLevel < Game.dynamicData.guild.bossLevels.length - 1) {
            Game.profile.increaseUserGuildBossLevel(bossLid);
        }
    }

    /**
     * Pulls guild info and syncs the profile with it. When info is present, the guild fields are
     * copied, a newer season resets scores and boss levels, this season's ranking entry is created
     * or updated, and GuildScene opens. When info is missing, every guild field is cleared and the
     * search scene is pushed on top of the main menu.
     */
    public static void refreshGuildProfile() {
        GameServerApi.getGuildInfo(
            new HttpCallback(Game.core) {

            @Override
            protected void execute() {
                if (success && responseCode == HttpStatus.SC_OK) {
                    try {
                        GuildInfoHttp guildMessageHttp = GameServerApi.parseJson(
                                GuildInfoHttp.class, this.body);
                        if (guildMessageHttp.errorcode == 0) {
                            if (guildMessageHttp.info != null) {
                                Game.profile.setGuildId(guildMessageHttp.info.id);
                                Game.profile.setGuildMembershipId(guildMessageHttp.info.membership_id);
                                Game.profile.donatedGuildHero = guildMessageHttp.info.donate_hero.lid;
                                Game.profile.donatedGuildHeroForApplying.clear();

                                // Only a season id above the stored one triggers the reset, so
                                // repeated refreshes within one season keep scores and boss
                                // levels.
                                if (Game.profile.guildSeasonId.reveal() < guildMessageHttp.info.season_id) {
                                    Game.profile.guildScores.store(0);
                                    Game.profile.makeHashGuildScores();
                                    Game.profile.guildSeasonId.store(guildMessageHttp.info.season_id);
                                    Game.profile.shouldUpdateGuildScoreToServer = false;
                                    Game.profile.userGuildBossLevel.clear();

                                }
                                // Ranking history is keyed by the season id as a string. An
                                // existing entry keeps its receivedReward value and only has its
                                // guild details refreshed. A new entry starts with receivedReward
                                // set to false.
                                GuildRankingUserData ranking = Game.profile.guildRankingRewardHistory.get(guildMessageHttp.info.season_id.toString());
                                if (ranking != null) {
                                    ranking.seasonId = guildMessageHttp.info.season_id;
                                    ranking.guildId = guildMessageHttp.info.id;
                                    ranking.guildName = guildMessageHttp.info.name;
                                } else {
                                    ranking = new GuildRankingUserData();
                                    ranking.seasonId = guildMessageHttp.info.season_id;
                                    ranking.guildId = guildMessageHttp.info.id;
                                    ranking.guildName = guildMessageHttp.info.name;
                                    ranking.receivedReward = false;
                                    Game.profile.guildRankingRewardHistory.put(
                                            ranking.seasonId.toString(), ranking);
                                }

                                Game.profileStore.save();

                                GameServerApi.updateProfile();
                                Game.sceneManager.gotoScene(new GuildScene(guildMessageHttp.info)
                                        .setRankings(guildMessageHttp.previous_ranking));
                            } else {
                                Game.profile.setGuildId(0);
                                Game.profile.setGuildMembershipId(0);
                                Game.profile.donatedGuildHero = null;
                                Game.profile.donatedGuildHeroForApplying.clear();
                                Game.profile.guildScores.store(0);
                                Game.profile.makeHashGuildScores();
                                Game.profile.guildSeasonId.store(0);
                                Game.profile.lastGuildBossWin = false;
                                Game.profile.lastGuildBossFoundTime.store(0L);
                                Game.profile.borrowedGuildHeroesTime.clear();

                                Game.profileStore.save();
                                GameServerApi.updateProfile();
                                // go to Guild Search Scene
                                if (!(Game.sceneManager.getCurrentScene() instanceof MainMenuScene2)) {
                                    Game.sceneManager.gotoScene(
                                            new MainMenuScene2());
                                }
                                Game.sceneManager
                                        .pushScene(new GuildSearchScene());

                            }

                        } else {
                            Toast2.showFormattedToast("error: ",
                                    guildMessageHttp.message);
                        }
                    } catch (Exception e) {
                        // An exception from parsing or from any step above is only logged here,
                        // and no scene change follows.
                        AppLog.errorWithThrowable(
                                "Error parsing retrive profile result", e);
                    }
                } else {
                    // A failed or non-200 request shows the response code and returns to the main
                    // menu.
                    AppLog.info("Cannot request to retrive profile");
                    Toast2.showToast(Game.tModel.can_not_connect_to_server
                            + ", responseCode: "
                            + responseCode);
                    Game.sceneManager
                            .gotoScene(new MainMenuScene2());
                }
            }

        });
    }

    /**
     * Snapshots a hero for donation: the hero's own level index plus one level index per skill.
     */
    public static GuildMembersHttp.DonateHeroHttp createDonateHeroHttp(String lid) {
        GuildMembersHttp.DonateHeroHttp result = new GuildMembersHttp.DonateHeroHttp();
        // loadDetails supplies the skill list, and skill_level gets one slot per skill in that
        // list's order.
        Skill[] skils = Game.dynamicData.getHero(lid).loadDetails().skills;
        result.lid = lid;
        result.skill_level = new Integer[skils.length];
        result.level = Game.profile.upgradeData.getLevelIndexOf(lid);
        for (int i = 0; i < skils.length; i++) {
            result.skill_level[i] = Game.profile.upgradeData.getLevelIndexOf(skils[i].lid);
        }
        return result;
    }

    /**
     * Closes out the previous boss. It stores serverTime as the new found time and moves the old
     * boss's level up on a win (capped at the top) or down otherwise (floored at 0). It then
     * clears the win flag, promotes the rolled temp lid and saves. For example, a loss at level 3
     * gives 2, and a loss at level 0 stays at 0.
     */
    private static void settleGuildBossFight(long serverTime) {
        Game.profile.lastGuildBossFoundTime.store(serverTime);
        if(Game.profile.lastGuildBossWin) {
            increaseBossLevel(Game.profile.currentGuildBossLid);
        } else{
            int bossLevel = Game.profile.getUserGuildBossLevel(Game.profile.currentGuildBossLid);
            if (bossLevel > 0) {
                Game.profile.decreaseUserGuildBossLevel(Game.profile.currentGuildBossLid);
            }
        }
        // The win flag is cleared only after it has decided the level change.
        Game.profile.lastGuildBossWin = false;
        Game.profile.currentGuildBossLid = Game.profile.currentGuildBossLidTemp;
        Game.profileStore.save();
    }

    /**
     * Picks a boss with a roll of 1 to 100 against cumulative rates over bossList. With rates 30,
     * 50 and 20, a roll of 65 is above 30 but at most 80, so the second boss is chosen. If all the
     * rates add up to less than the roll, the first boss is returned.
     */
    public static String rollGuildBossLid() {
        // check what boss can be rolled
        Random rand = new Random(System.currentTimeMillis());
        int roll = rand.nextInt(100) + 1;
        Guild guild = Game.dynamicData.guild;
        Float finalRate = 0f;
        int size = guild.bossList.size();
        // fallback is the first boss in the boss list
        String nextClueId = guild.bossList.get(0).lid;
        for (int i = 0; i < size; i++) {
            GuildBoss boss = guild.bossList.get(i);
            if (roll <= finalRate + boss.rate.reveal()) {
                return boss.lid;
            } else {
                finalRate += boss.rate.reveal();
            }
        }
        return nextClueId;
    }

    /**
     * Sends the member's guild score and records the outcome in shouldUpdateGuildScoreToServer,
     * saving it every time. The flag becomes false on success, false with a profile refresh on
     * errorcode 2 (not in a guild), and true on any other errorcode or a failed request.
     */
    public static void pushGuildScore() {
        GameServerApi.updateMemberGuildScore(
                new HttpCallback(Game.core) {

                    @Override
                    protected void execute() {
                        if (success && responseCode == HttpStatus.SC_OK) {
                            ErrorableHttp error = GameServerApi
                                    .parseJson(ErrorableHttp.class, body);
                            if (error.errorcode == 0) {
                                AppLog.info("push guild score success");
                                Game.profile.shouldUpdateGuildScoreToServer = false;
                                Game.profileStore.save();
                            } else if (error.errorcode == 2) {
                                Toast2
                                        .showToast(Game.tModel.you_are_not_in_guild);
                                Game.profile.shouldUpdateGuildScoreToServer = false;
                                Game.profileStore.save();
                                refreshGuildProfile();
                            } else {
                                Toast2
                                        .showToast(Game.tModel.error);
                                Game.profile.shouldUpdateGuildScoreToServer = true;
                                Game.profileStore.save();
                            }
                        } else {
                            Toast2.showToast(Game.tModel.error_processing_server);
                            Game.profile.shouldUpdateGuildScoreToServer = true;
                            Game.profileStore.save();
                        }
                    }
                });
    }


    /**
     * Asks before a guild boss is summoned: onConfirm runs on yes, onCancel on no.
     */
    public static void confirmSummon(final Runnable onConfirm, final Runnable onCancel) {
        Game.sceneManager.pushResultScene(new YesNoDialogScene(null, Game.tModel.are_you_sure_question),
                new Listener2<Boolean>() {
                    @Override
                    public void accept(Object sender, Boolean yes) {
                        // A null answer is treated the same as no.
                        if (yes != null && yes) {
                            onConfirm.run();
                        } else {
                            onCancel.run();
                        }
                    }
                });
    }
}
