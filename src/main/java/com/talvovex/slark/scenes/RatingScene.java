package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.MessageDialogScene;
import com.talvovex.slark.utils.GameCommonUtil;

/**
 * The rating prompt that the home screen pushes at start: its button opens either the platform's
 * own review dialog or the store review page (with the one-time vote reward).
 */
public class RatingScene extends MessageDialogScene {

    private static final long DAY_MS = 1000L * 60 * 60 * 24;
    private static final int MAX_SHOWS = 3;

    public RatingScene(final boolean nativeReview) {
        super(Game.tModel.vote, Game.tModel.vote_us_to_receive_tmp(Game.sessionApi.gemsVote.reveal()),
                new Runnable() {
                    @Override
                    public void run() {
                        Game.profile.hasReviewed = true;
                        if (nativeReview) {
                            Game.sessionApi.showNativeRating();
                        } else {
                            GameCommonUtil.showVoteReward();
                        }
                    }
                });
        Game.profile.lastTimeRateShow = System.currentTimeMillis();
        Game.profile.rateShowedTimes++;
    }

    /**
     * Due when the player has neither reviewed nor voted, the prompt was shown fewer than
     * MAX_SHOWS times, and not within the last day.
     */
    public static boolean shouldShowRating() {
        return !Game.profile.hasReviewed && !Game.profile.voted
                && Game.profile.rateShowedTimes < MAX_SHOWS
                && System.currentTimeMillis() - Game.profile.lastTimeRateShow > DAY_MS;
    }
}
