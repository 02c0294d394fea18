package com.talvovex.jarvis.localsaving.model;

/**
 * Base of the data that a LocalSavingManager reads and writes; its hooks run around each load and
 * save.
 */
public class JLocalSaving {

    /** Called after the data is read, or created when there was none. */
    public void loaded() {
    }

    /** Called before the data is written. */
    public void beforeSave() {
    }

    /** Called after the data is written, also when writing failed. */
    public void afterSave() {
    }

    /**
     * Given the copy read from the other save file, returns true when that copy should be used
     * instead of this one.
     */
    public boolean fixWithOtherSaving(JLocalSaving otherSaving) {
        return false;
    }
}
