/*
 * A popup that fetches the player guild's war battle logs from the game server and shows them as a
 * table. `getResources` adds the guild war background to the popup's resource batch, so `create`
 * can load it for the nine-patch frame. `create` builds the empty `contentTable` inside a scroll
 * pane and then calls `refreshLogs`. The HTTP callback parses the response and hands the list to
 * `populateLogs`, which rebuilds the table from scratch.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GuildWarBattleLogsHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.Toast2;

public class GuildWarLogScene extends TablePopupScene {
	/**
	 * Assigned in `create` before the first request is sent, so the HTTP callback always finds it
	 * set.
	 */
	private Table contentTable;

	public GuildWarLogScene() {
		super(GameConfig.viewportWidth * .65f, GameConfig.viewportHeight * .75f, true);
	}

	private void refreshLogs() {
        requestBattleLogs();
	}

	private void requestBattleLogs() {
        GameServerApi.getGuildWarBattleLogs(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    AppLog.info(body);
                    try {
                        // Any exception from parsing or from building the rows is only printed,
                        // and the table keeps whatever rows were already added.
                        GuildWarBattleLogsHttp response = GameServerApi.parseJson(GuildWarBattleLogsHttp.class, body);
                        populateLogs(response.list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast2.showToast("cant connect");
                }
            }
        });
    }
	
	private void populateLogs(GuildWarBattleLogsHttp.GuildWarBattleLog[] logs) {
		// The table is cleared first, so each refresh replaces all rows instead of adding to them.
		contentTable.clear();
		// row 0 is the header, rows 1..n show the logs
		for (int i = 0; i <= logs.length; i++) {
			if (i == 0) {
				contentTable.add(Game.uiController.createNormalLabel("Opponent Guild")).spaceLeft(10);
				contentTable.add().spaceLeft(10);
				contentTable.add(Game.uiController.createNormalLabel("Result")).spaceLeft(10);
				contentTable.add(Game.uiController.createNormalLabel("Attack time")).spaceLeft(10).row();
				Image separator = new Image(Game.uiController.createBlankDrawable());
				separator.setColor(Color.DARK_GRAY);
				// The separator spans all four columns of the header: opponent, action text,
				// result and time.
				contentTable.add(separator).fill().expandX().height(1).colspan(4).row();
			} else {
				contentTable.add(Game.uiController.createNormalLabel(logs[i - 1].attacker_guild_name)).expandX();
				contentTable.add(Game.uiController.createNormalLabel("attacked your guild")).expandX().spaceLeft(10);
				// Any nonzero `win` counts as a win, shown in green, and zero is a loss, shown in
				// red.
				Actor resultLabel = Game.uiController.createNormalLabel(logs[i - 1].win != 0 ? "WIN" : "LOSE");
				resultLabel.setColor(logs[i - 1].win != 0 ? Color.GREEN : Color.RED);
				contentTable.add(resultLabel).spaceLeft(10);
				// Both times come from the same log entry, so the age is measured against the
				// server's `now` and the device clock plays no part.
				long now = DateUtils.parseDateTime(logs[i - 1].now);
				long at = DateUtils.parseDateTime(logs[i - 1].attack_time);
				// The age is in whole seconds, and each unit below uses integer division, which
				// rounds down. For example, a gap of 7,500,000 ms gives 7500 s. That is 125
				// minutes, which is not under 60, so the row shows "2 hours ago".
				long diff = (now - at) / 1000;
				String timeDesc;
				// A negative difference, where the attack time is after `now`, also falls into
				// this first branch.
				if (diff < 5) {
					timeDesc = "a few seconds ago";
				} else if (diff < 60){
					timeDesc = String.format("%d seconds ago", diff);
				} else if (diff / 60 < 60) {
					timeDesc = String.format("%d minutes ago", diff / 60);
				} else if (diff / 60 / 60 < 24) {
					timeDesc = String.format("%d hours ago", diff / 60 / 60);
				} else {
					timeDesc = String.format("%d days ago", diff / 60 / 60 / 24);
				}
				contentTable.add(Game.uiController.createNormalLabel(timeDesc)).expandX().spaceLeft(10);
				contentTable.row();
			}
		}
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag defaultResources = super.getResources();
		PointerGroup group = new PointerGroup();
		group.addPointer(Game.services.guildWarBg);
		return Game.resources.addGroupToBatch(defaultResources, group);
	}

	@Override
	public void create() {
		super.create();

		contentTable = Game.uiController.createTable().top();

		Container container = new Container<>(
				Game.uiController.createFadeScrollPane(false, contentTable))
				.fill();
		container.setBackground(new NinePatchDrawable(new NinePatch(
				bagReader.load(Game.services.guildWarBg, TextureRegion.class), 50, 50, 50, 50)));
		container.pad(15);

		table.add(container).expand().fill();
		
		refreshLogs();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Hides the HUD's left panel elements while this popup has focus.
		Game.hudView.leftPanel.hideElements();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("NEWS_SCENE");
	}

	@Override
	public boolean handleBack() {
		// Returns true so the back press counts as handled after the popup closes.
		close();
		return true;
	}

}
