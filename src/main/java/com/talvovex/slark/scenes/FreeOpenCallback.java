/*
 * Decides, each time a server-time sync answers, whether a pack's free open is available, and sets
 * the button, daily-count label and countdown to match. It reads the pack rules and the user's
 * free-open record through its FreeOpenRunnable owner. It writes the shared freeReady flag, which
 * PackOpenCallback later reads to skip payment. A free open needs the interval to have elapsed
 * and, when a daily cap is set, the cap not yet reached for the current day; otherwise the button
 * shows stored opens or the price and the countdown runs.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.jarvis.text.TextFormat;

import java.util.concurrent.TimeUnit;

class FreeOpenCallback implements TimeListener {
    final FreeOpenRunnable owner;

    FreeOpenCallback(FreeOpenRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onTick(long serverTimeAtIssue) {
        // Every time comparison below uses this value derived from the server's time.
        long limit = DateUtils.toLocalMillis(serverTimeAtIssue);

        owner.button.setDisabled(false);

        // Without freeOpenAtFirstTime, a never-used record is stamped with now, so the first free
        // open waits one full interval instead of being available at once.
        if (owner.userData.lastFreeOpenTime <= 0 && !owner.pack.freeOpenAtFirstTime) {
            // setup first time cooldown
            owner.userData.lastFreeOpenTime = limit;
        }

        // Seconds elapsed since the last free open; a last open 90,000 ms ago gives 90.
        long countdownTo = TimeUnit.MILLISECONDS.toSeconds(limit - owner.userData.lastFreeOpenTime);
        boolean countedSameDay = DateUtils.isSameDay(owner.userData.lastFreeOpenTime, limit);

        if (countdownTo >= owner.pack.freeOpenInterval
                && (owner.pack.maxFreeOpenPerDay <= 0 || !countedSameDay || owner.userData.freeOpenCountToday < owner.pack.maxFreeOpenPerDay)) {

            if (owner.pack.maxFreeOpenPerDay > 0) {
                if (!countedSameDay) {
                    // reset to very beginning
                    owner.userData.freeOpenCountToday = 0;
                }
                owner.label.setVisible(true);
                // With a cap of 3 and one free open used today this reads 2/3 followed by the
                // per-day text; the label is never null here because createPackRow creates it
                // whenever the pack has both an interval and a cap.
                owner.label.setText(TextFormat.joinToString(owner.pack.maxFreeOpenPerDay
                        - owner.userData.freeOpenCountToday, "/",
                        owner.pack.maxFreeOpenPerDay,
                        Game.tModel.space_free_open_per_day));
            }

            owner.freeReady.set(true);
            owner.button.setText(Game.tModel.free_open_UP);
            owner.button.setValues(0, 0, 0);
        } else {
            owner.freeReady.set(false);

            if (owner.userData.paidUnusedOpens.reveal() > 0) {
                owner.button.setText(Game.tModel.open_left(owner.userData.paidUnusedOpens.reveal()));
                owner.button.setValues(0, 0, 0);
            } else {
                owner.button.setText(Game.tModel.open_UP);
                owner.button.setValuesFrom(owner.pack.price);
            }
            owner.countdown.setVisible(true);
            // With a cap of 3, counts of 0 to 2 wait out the interval; a count of 3 or more waits
            // for the next day.
            if (owner.pack.maxFreeOpenPerDay <= 0
                    || !countedSameDay
                    || owner.userData.freeOpenCountToday < owner.pack.maxFreeOpenPerDay) {
                owner.countdown.reset(owner.pack.freeOpenInterval - countdownTo);
            } else {
                // Days are whole 86,400,000 ms blocks of the converted time: a time of 1.5 days
                // gives currentDay 1, and 43,200 seconds remain until day 2 starts.
                long currentDay = TimeUnit.MILLISECONDS.toDays(limit);
                long nextDay = currentDay + 1;
                long nextDayAtMilis = TimeUnit.DAYS.toMillis(nextDay);
                long secondsLeftToNextDay = TimeUnit.MILLISECONDS.toSeconds(nextDayAtMilis - limit);
                // wait the next day
                owner.countdown.reset((int) secondsLeftToNextDay);
            }
        }
    }

    @Override
    public void onFinish() {
        // Leaves the button disabled and blank with freeReady cleared, so no open can start from
        // it until another sync runs.
        owner.freeReady.set(false);
        owner.button.setDisabled(true);
        owner.button.setText(null);
        owner.button.setValues(0, 0, 0);
    }
}
