package com.talvovex.slark.ingame.model;

/**
 * Flags per type. The one-argument constructor fills in the other two, so only Once_One, LongLast
 * and LongLast_All set them explicitly.
 */
public enum DamageType {

    None(false),
    Once_One(true, false, false),
    Once_Aoe(true),
    LongLast(false, true, true),
    Once_All(true),
    LongLast_All(true, true, true),
    Dead_Aoe(false),
    Stay_Once_Aoe(true),
    ;

    /**
     * This damage will be delete after done
     */
    public final boolean deleteAfterDone;

    /**
     * If this damage cause some hp damage, play dead animation
     */
    public final boolean playDeadIfCausedDamage;

    public final boolean useDamageCycle;

    /**
     * Shorthand that plays the dead animation and skips the damage cycle, so Once_Aoe is (true,
     * true, false).
     */
    DamageType(boolean deleteAfterDone) {
        this(deleteAfterDone, true, false);
    }

    DamageType(boolean deleteAfterDone, boolean playDeadIfCausedDamage, boolean useDamageCycle) {
        this.deleteAfterDone = deleteAfterDone;
        this.playDeadIfCausedDamage = playDeadIfCausedDamage;
        this.useDamageCycle = useDamageCycle;
    }

}
