package com.talvovex.slark.ingame.model;

/**
 * When the AI should use a skill; read from the skill data and kept on Skill2, which no rule reads yet.
 */
public enum SuggestSituation {
}
