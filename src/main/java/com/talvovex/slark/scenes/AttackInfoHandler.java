/*
 * Handles the server's reply to an attack notice on one opponent. On a parsed reply with errorcode
 * 0 it stores the change id, builds the opponent's hero list and per-hero and per-skill upgrade
 * levels, and spends one attack chance if any remain. It then either starts the battle through
 * GameServerApi.updateProfile with a StartBattleRunnable, or, when the opponent has no usable
 * heroes, closes the scene and opens the result screen as a finished battle. A failed request or
 * an unparsable body only shows a toast.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;
import com.talvovex.slark.http.model.PvInfomAttackHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.Toast2;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Keeps the scene and the chosen opponent so that StartBattleRunnable and the result scene can
 * read them after the reply arrives.
 */
class AttackInfoHandler extends HttpCallback {
    final OpponentsScene scene;
    final PvHousesToAttackHttp.PvHouseToAttackHttp target;

    AttackInfoHandler(final OpponentsScene scene, final TaskExecutor requestGroup,
            final PvHousesToAttackHttp.PvHouseToAttackHttp target) {
        super(requestGroup);
        this.scene = scene;
        this.target = target;
    }

    @Override
    protected void execute() {
        if (success && responseCode == HttpURLConnection.HTTP_OK) {
            try {
                PvInfomAttackHttp httpResult = GameServerApi.parseJson(PvInfomAttackHttp.class, body);
                // With a nonzero errorcode nothing below runs and no message is shown.
                if (httpResult.errorcode == 0) {
                    AppLog.info(TextFormat.join("change_id: ", httpResult.change_id));
                    AppLog.info(TextFormat.join("response: ", body));
                    // The change id is kept in session state, not on this handler, so it outlives
                    // the scene.
                    Game.SessionState.pvChangeId = httpResult.change_id;
                    // Heroes come from the opponent record already shown on the card, not from
                    // this reply.
                    PvHouseHttp.PvHeroDetailsHttp[] heroLevels = target.details.heroes;
                    final ArrayList<String> heroNames = new ArrayList<String>();
                    final UpgradeData upgrades = new UpgradeData();
                    // process upgrades
                    if (heroLevels != null) {
                        for (int i = 0; i < heroLevels.length; ++i) {
                            if (heroLevels[i] == null)
                                continue;
                            // Entries whose hero is null or the literal text "null" are skipped
                            // and add nothing to heroNames.
                            if (heroLevels[i].hero == null || heroLevels[i].hero.equals("null"))
                                continue;

                            // Each kept entry is read as a hero with at least four skills and at
                            // least four skill levels. skill_level[0] serves as both the hero's
                            // own level and its first skill's level, keyed by hero.lid and
                            // skills[0].lid.
                            final DynamicIndex.Hero hero = Game.dynamicData.getHero(heroLevels[i].hero);
                            final DynamicIndex.Skill[] skills = hero.loadDetails().skills;

                            heroNames.add(hero.lid);
                            upgrades.putUpgrade(hero.lid, heroLevels[i].skill_level[0]);
                            upgrades.putUpgrade(skills[0].lid, heroLevels[i].skill_level[0]);
                            upgrades.putUpgrade(skills[1].lid, heroLevels[i].skill_level[1]);
                            upgrades.putUpgrade(skills[2].lid, heroLevels[i].skill_level[2]);
                            upgrades.putUpgrade(skills[3].lid, heroLevels[i].skill_level[3]);
                        }
                    }

                    // The chance count is checked before it is read and re-hashed after it
                    // changes, as the scene's other chance updates also do. One chance is spent
                    // only if one remains; the battle below starts either way, and the profile is
                    // saved right after the spend.
                    scene.userData.checkHashAttackChances();
                    if (scene.userData.attackChances.reveal() > 0) {
                        scene.userData.attackChances.subtract(1);
                        scene.userData.makeHashAttackChances();
                        Game.profile.increaseSaveCount(100);
                        Game.profileStore.save();
                    }

                    // heroNames is empty when heroLevels is null or every entry was skipped. Then
                    // the attacker wins at once: a BattleContext for Side.Left is marked finished
                    // and passed to PvBattleResultScene2 without a battle.
                    if (heroNames.size() > 0) {
                        GameServerApi.updateProfile(
                                true,
                                new StartBattleRunnable(this, heroNames, upgrades),
                                null,
                                true);
                    } else {
                        Toast2.showToast("Enemy has no heroes, you are win by default");
                        scene.close();
                        final BattleContext bc = new BattleContext(Side.Left, null);
                        bc.finished = true;
                        Game.sceneManager.pushScene(new PvBattleResultScene2(
                                scene.house, target, bc));
                    }

                }
            } catch (Exception e) {
                // Any exception from parsing, a hero lookup or an index into the skill arrays
                // lands here and only shows a toast.
                AppLog.errorWithThrowable("Error parsing result", e);
                Toast2.showToast("error parsing result from server.");
            }
        } else {
            Toast2.showToast(Game.tModel.error_processing_server);
        }
    }
}
