package com.talvovex.warcry;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.RunConfigData;

/**
 * The desktop start: a RunConfig for Platform.Desktop (no ads, no purchases, no device identity)
 * and the game in an LWJGL3 window. The game server's address comes from the "warcry.server"
 * setting and defaults to this machine.
 */
public class WarCryDesktop {

    public static RunConfigData createRunData(String[] args) {
        String server = System.getProperty("warcry.server", "http://127.0.0.1:8080/");
        RunConfigData data = new RunConfigData();
        data.args = args;
        data.platform = RunConfig.Platform.Desktop;
        data.store = RunConfig.StoreChannel.Development;
        data.language = RunConfig.Language.English;
        data.partner = RunConfig.Partner.None;
        data.http_api_prefix = server + "api/";
        data.http_dynamic_data_versions = server + "dynamic-data-versions/versions.txt";
        data.http_news = server + "news/news.txt";
        // Mobile-card top-up, checked with the server as the method asks; the stand-in refuses every card.
        data.otherPurchasingMethod = RunConfig.PurchasingMethod.MobileCard_CheckToServer;
        data.http_check_use_mobile_card = server + "api/checkUseMobileCard";
        data.http_pay_with_mobile_card = server + "api/payWithMobileCard";
        data.enableAds = false;
        data.enableGameServices = false;
        return data;
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("WarCry");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new WarCryGame(new RunConfig(createRunData(args))), config);
    }
}
