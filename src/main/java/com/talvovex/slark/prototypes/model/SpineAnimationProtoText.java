/*
 * Describes a Spine animation from atlas and skeleton names, with name and loop-time maps and
 * three sets of offset and scale: base, ui_ and custom_ui_. Unset offsets default to 0, unset
 * scales to 1, and start_play defaults to null.
 */
package com.talvovex.slark.prototypes.model;

import java.util.HashMap;

public class SpineAnimationProtoText implements ComponentProtoText {

    public String atlas;
    public String skeleton;
    public String[] stays;
    public HashMap<String, String> name_map;
    public HashMap<String, Float> loop_time_factor_map;

    public Float delta_x = 0f;
    public Float delta_y = 0f;
    public Float scale = 1f;


    public String start_play = null;
    public Float start_play_time = 1.0f;

    public Float ui_scale = 1f;
    public Float ui_delta_x = 0f;
    public Float ui_delta_y = 0f;

    public Float custom_ui_scale = 1f;
    public Float custom_ui_delta_x = 0f;
    public Float custom_ui_delta_y = 0f;
}
