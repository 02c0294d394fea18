/*
 * Parses a JSON string into an NwUserData object using the game server API's shared JSON parser.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.http.GameServerApi;

public class NwUserDataFetcher {

    public static NwUserData fetchNwUserData(String strJson) {
        NwUserData result = null;
        result = GameServerApi.parseJson(NwUserData.class, strJson);
        return result;
    }

}
