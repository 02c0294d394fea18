/*
 * Handles the server's reply to an attack on one chosen house and starts the fight. A good reply
 * with errorcode 0 first stores the returned change id. It then turns the house's hero details
 * into a defender list and per-hero upgrade levels, and spends one attack chance if any remain.
 * With defenders it refreshes the profile, and a StartBattleRunnable2 launches the battle; without
 * them it closes the popup and opens an ArenaHouseScene with a finished battle. It runs through
 * the scene's taskQueue, which HouseAttackScene2.startAttack passes in.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;
import com.talvovex.slark.http.model.PvInfomAttackHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

class AttackResponseHandler extends HttpCallback {

	final HouseAttackScene2 scene;
	final PvHousesToAttackHttp.PvHouseToAttackHttp house;

	AttackResponseHandler(HouseAttackScene2 scene, TaskExecutor executor,
			PvHousesToAttackHttp.PvHouseToAttackHttp house) {
		super(executor);
		this.scene = scene;
		this.house = house;
	}

	@Override
	protected void execute() {
		// A failed request or a non-200 status only shows a toast; chances and profile stay
		// untouched.
		if (!success || this.responseCode != 200) {
			Toast2.showToast(Game.tModel.error_processing_server);
		} else {
			try {
				// Parse errors, null fields and short arrays below all end in the catch at the
				// bottom, which logs the error and shows a toast.
				PvInfomAttackHttp response = GameServerApi.parseJson(
						PvInfomAttackHttp.class, body);

				if (response.errorcode.intValue() == 0) {
					AppLog.info(TextFormat.join("change_id: ",
							response.change_id));
					AppLog.info(TextFormat.join("response: ", body));
					Game.SessionState.adChangeId = (response.change_id);

					// Defenders come from the house data held since its card was built, not from
					// this response.
					PvHouseHttp.PvHeroDetailsHttp[] heroesData = house.details.heroes;

					final ArrayList<String> defenderHeroes = new ArrayList<String>();
					UpgradeData defendUpgrades = new UpgradeData();

					if (heroesData != null) {
						for (int i = 0; i < heroesData.length; i++) {
							// Skips null entries, a null hero id and the literal text "null".
							if (heroesData[i] == null
									|| heroesData[i].hero == null
									|| heroesData[i].hero.equals("null")) {
								continue;
							}

							// Each listed hero needs four skills, and skill_level needs four
							// entries; otherwise the indexing throws into the catch.
							Hero unitInfo = Game.dynamicData
									.getHero(heroesData[i].hero);

							DynamicIndex.Skill[] skills = unitInfo
									.loadDetails().skills;

							defenderHeroes.add(unitInfo.lid);
							// The hero and its first skill both take skill_level[0].
							defendUpgrades.putUpgrade(unitInfo.lid,
									heroesData[i].skill_level[0]);
							defendUpgrades.putUpgrade(skills[0].lid,
									heroesData[i].skill_level[0]);
							defendUpgrades.putUpgrade(skills[1].lid,
									heroesData[i].skill_level[1]);
							defendUpgrades.putUpgrade(skills[2].lid,
									heroesData[i].skill_level[2]);
							defendUpgrades.putUpgrade(skills[3].lid,
									heroesData[i].skill_level[3]);
						}
					}

					// The chance count is checked before it is read and rehashed after it changes,
					// the same pairing ChanceRenewCallback and the buy button use.
					scene.userData.checkHashAttackChances();

					// Only the deduction and the save depend on this test; the code after it runs
					// either way.
					if (scene.userData.attackChances.reveal() > 0) {
						scene.userData.attackChances.subtract(1);
						scene.userData.makeHashAttackChances();

						Game.profile.increaseSaveCount(100);
						Game.profileStore.save();
					}

					// With defenders, the battle starts from StartBattleRunnable2 via
					// updateProfile.
					if (defenderHeroes.size() > 0) {
						GameServerApi.updateProfile(true,
								new StartBattleRunnable2(this, defenderHeroes,
										defendUpgrades), null, true);

					} else {
						// No hero can be used
						Toast2.showToast("Enemy has no heroes, you are win by default");
						// The battle context is for the left side and marked finished, so the
						// arena scene opens on a battle that is already over.
						scene.close();
						BattleContext bc = new BattleContext(Side.Left, null);
						bc.finished = true;
						Game.sceneManager.pushScene(new ArenaHouseScene(
								scene.houseInfo, house, bc));
					}
				}
			} catch (Exception e) {
				AppLog.errorWithThrowable("Error parsing result", e);
				Toast2.showToast("error parsing result from server.");
			}
		}
	}

}
