/*
 * Applies one fixed set of options to a libGDX Json instance: plain JSON output, no type names,
 * unknown fields ignored, no prototypes.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class JsonConfigurer {

    public static Json configure(Json mJson) {
        mJson.setOutputType(JsonWriter.OutputType.json);
        mJson.setTypeName(null);
        mJson.setIgnoreUnknownFields(true);
        mJson.setUsePrototypes(false);
        return mJson;
    }

}
