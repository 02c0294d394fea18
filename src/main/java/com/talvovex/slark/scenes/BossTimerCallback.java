/*
 * Decides, for one boss place on the campaign map, whether its node opens now or how long until it
 * does, from a server time it is handed. A closed place gets a countdown label whose finish
 * runnable asks the scene to run the same check again, so the node can open without leaving the
 * scene. It may also schedule one local notification per place for the opening moment, and it
 * keeps the place's navigator button in step with the node.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap.BossPlace;
import com.talvovex.slark.dynamic.DynamicIndex.TimeRange;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.DateUtils;

import java.util.concurrent.TimeUnit;

class BossTimerCallback implements TimeListener {
	
	final CampaignMapScene2 outer;
	final BossPlace place;
	final CampaignMapScene2.MapNode node;
	/**
	 * The countdown label from the previous round, or null on the first check; it is removed
	 * before a new label is added.
	 */
	final Actor marker;
	final Group group;
	final BossLevel level;

	BossTimerCallback(CampaignMapScene2 outer, BossPlace place, CampaignMapScene2.MapNode node, Actor marker,
			Group group, BossLevel level) {
		this.outer = outer;
		this.place = place;
		this.node = node;
		this.marker = marker;
		this.group = group;
		this.level = level;
	}

	@Override
	public void onTick(long time) {
		long millis = DateUtils.toLocalMillis(time);

		TimeRange activeRange = DateUtils.findActiveWindow(millis, place.openTimeRanges);
		Long lastFightTime = Game.profile.lastBossPlaceFightTimeMap.get(place.lid);
		// A place never fought counts as last unlocked at 0.
		long lastUnlockTime = lastFightTime == null ? 0 : lastFightTime;

		if (activeRange != null && DateUtils.shouldRefresh(millis, lastUnlockTime, activeRange)) {
			node.setUnlocked(true);
		} else {
			long secs = DateUtils.secondsUntilNextSlot(millis, place.openTimeRanges);

			// A closed place with no upcoming slot gets no label and no notification.
			if (secs > 0) {
				if (marker != null) {
					marker.remove();
				}

				TimerLabel cdLabel = new TimerLabel(Game.tModel.available_after_enter, null,
						true);
				cdLabel.setColor(UiSkinFactory.COLOR_WHITE);
				cdLabel.setAlignment(Align.center | Align.top);
				cdLabel.setWidth(200);
				cdLabel.setTouchable(Touchable.disabled);
				// Width 200 at x -100 centres the label on the place's origin.
				cdLabel.setPosition(-100, 8);
				// When the countdown ends, the runnable calls checkBossAvailability with this
				// label, which becomes the marker removed in the next round.
				cdLabel.setFinishListener(new BossTimerRunnable(this, cdLabel));
				cdLabel.reset(secs);

				group.addActor(cdLabel);

				if (Game.config.enableNotification) {
					Long lastTime = Game.config.campaignBossPlaceLastNotificationTimeMap
							.get(place.lid);
					// The stored value is the pending fire time, so a tick before that time
					// schedules nothing new for this place.
					if (lastTime == null || lastTime < millis) {
						boolean canScheduleAlarm = false;
						if (outer.campaignData.openDaysText != null) {
							if (outer.campaignData.isOpenOn(millis + TimeUnit.SECONDS.toMillis(secs))) {
								canScheduleAlarm = true;
							}
						} else {
							canScheduleAlarm = true;
						}

						if (!canScheduleAlarm) {
							// do nothing
						} else {
							// Example: at millis T with secs 90, T + 90000 is stored and the
							// notification fires 90 s later.
							Game.config.campaignBossPlaceLastNotificationTimeMap.put(place.lid,
									millis + TimeUnit.SECONDS.toMillis(secs));
							int seconds = (int) secs;
							Game.sessionApi.scheduleLocalNotification(seconds,
									Game.tModel.campaign_boss_open, level.name,
									TextFormat.joinToString("campaign_boss ", level.lid));
							AppLog.info("Schedule notification for campaign boss: ", level.lid,
									" after ", Integer.valueOf(seconds), "s");
						}
					}
				}
			}
		}

		// Runs on every tick, so the button's disabled state follows the node.
		CampaignMapScene2.LevelButton levelButton = outer.levelButtons.get(place.lid);
		if (levelButton != null) {
			levelButton.setEnabledAnim(node.isUnlocked());
		}
	}

	@Override
	public void onFinish() {
	}
}
