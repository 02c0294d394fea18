package services;

/**
 * Schedules the game's local notifications on the platform.
 */
public abstract class NotificationScheduler {

    public abstract void schedule(int timeFromNowInSeconds, String title, String message, String payload);

    /**
     * Cancels the notifications that schedule set up.
     */
    public abstract void cancelScheduled();

    /**
     * Removes every notification of the app that is showing.
     */
    public abstract void cancelAll();
}
