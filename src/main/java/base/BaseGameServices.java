package base;

import com.talvovex.jarvis.core.ExecutorTask;

/**
 * The platform's game services: sign-in, achievements, events and leaderboards.
 */
public abstract class BaseGameServices {

    public abstract void connect();

    public abstract boolean isSignedIn();

    /**
     * Schedules signedInCallback once the player is signed in, or signInFailedCallback when
     * sign-in fails.
     */
    public abstract void signIn(ExecutorTask signedInCallback, ExecutorTask signInFailedCallback);

    public abstract void signOut();

    public abstract String getPlayerName();

    public abstract String getPlayerId();

    public abstract void unlockAchievement(String achievementKey);

    public abstract void incrementAchievement(String achievementKey, int step);

    public abstract void incrementEvent(String eventKey, int step);

    public abstract void submitScore(String idLeaderboard, long score);

    public abstract void showAchievements();

    public abstract void showLeaderboard(String idLeaderboard);

    /** The saved state and progress that the game hands back; kept for the platform to read. */
    protected String state;
    protected int progress;

    public void setState(String state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
