package com.talvovex.slark.common.t.model;

/**
 * The type of the game's text model (Game.tModel); each language class under common.texts.model
 * extends it.
 */
public class T_ extends TextStrings {
}
