package com.talvovex.slark.ingame.model;

/**
 * Entity attributes that AttributeModifiers change; AttributeSystem reads and writes each one.
 */
public enum AttributeName {
    UnitDamage,
    UnitAttackDelayTime,
    ReflectDamageRatio,
    Speed,
    Health,
    ScaleX,
    ScaleY,
    Armor,
}
