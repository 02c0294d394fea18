/*
 * Adds nothing to LevelInGameDetailsText, so it holds exactly the background, music and structure
 * fields.
 */
package com.talvovex.slark.dynamic.model;

public class OnlineLevelInGameDetailsText extends LevelInGameDetailsText {
}
