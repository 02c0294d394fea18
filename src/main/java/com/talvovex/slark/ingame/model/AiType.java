package com.talvovex.slark.ingame.model;

/**
 * AI kinds named by the level and hero data; BaseAiController.createController maps the hero ones to
 * controllers, UnitAiController uses None and Simple.
 */
public enum AiType {
    None,
    Simple,
    Achilles,
    Anubis,
    Bastet,
    BigBoss,
    DefendTower,
    Leonidas,
    Odysseus,
    Offensive,
    Party,
    Thanatos,
    Tyr,
    Ymir,
    Test0,
}
