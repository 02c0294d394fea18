package com.talvovex.warcry;

import com.talvovex.slark.common.RunConfig;

/**
 * The run data of this Android build: the English Google Play store. The game server's address
 * comes from the "warcry.server" setting and defaults to this machine.
 */
public class GameConfig extends AndroidRunData {

    public GameConfig() {
        String server = System.getProperty("warcry.server", "http://127.0.0.1:8080/");
        platform = RunConfig.Platform.Android;
        store = RunConfig.StoreChannel.GooglePlay_EN;
        language = RunConfig.Language.English;
        partner = RunConfig.Partner.None;
        http_api_prefix = server + "api/";
        http_dynamic_data_versions = server + "dynamic-data-versions/versions.txt";
        http_news = server + "news/news.txt";
        // The store products of the shipped cash shop's packs, under their in-game ids.
        for (String lid : new String[] {"cp001", "cp002", "cp003"})
            inGameLid2iabProductId.put(lid, lid);
    }
}
