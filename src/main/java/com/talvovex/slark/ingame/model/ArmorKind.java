package com.talvovex.slark.ingame.model;

/**
 * Kind of an armor and of the hits it takes. causeHurtEffect marks the hits that start the hurt
 * flash; None is the kind of hits that only set health, such as attribute changes.
 */
public enum ArmorKind {
    None(false),
    Hero(true),
    Tower(true),
    UnitA(true),
    UnitB(true),
    UnitC(true),
    ;

    public final boolean causeHurtEffect;

    ArmorKind(boolean causeHurtEffect) {
        this.causeHurtEffect = causeHurtEffect;
    }
}
