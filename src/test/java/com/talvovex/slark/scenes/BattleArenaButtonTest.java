package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.warcry.WarCryDesktop;
import com.talvovex.warcry.WarCryGame;

import gameserver.BattleServer;
import gameserver.HttpApi;

import org.junit.Test;

import java.net.DatagramSocket;
import java.net.ServerSocket;

/**
 * The home screen's Battle arena button in a real LWJGL3 window (under Xvfb), against the server
 * stand-in: a player who logs in after the home screen's first visit, having won the level that
 * opens online play, is connected to the battle server when the button opens the lobby.
 */
public class BattleArenaButtonTest {

    @Test
    public void theButtonConnectsAPlayerWhoLoggedInAfterTheFirstHomeVisit() throws Exception {
        int tcp, udp;
        try (ServerSocket t = new ServerSocket(0); DatagramSocket u = new DatagramSocket(0)) {
            tcp = t.getLocalPort();
            udp = u.getLocalPort();
        }
        BattleServer battles = new BattleServer(new String[] { "ol001" }, 60000);
        battles.start(tcp, udp);
        HttpApi api = new HttpApi(1, tcp, udp);
        api.start(0);
        System.setProperty("warcry.server", "http://127.0.0.1:" + api.getPort() + "/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final boolean[] connected = new boolean[1];
        final long deadline = System.currentTimeMillis() + 60000;
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            MainMenuScene2 home;
            boolean tapped, won;

            @Override
            public void render() {
                super.render();
                Scene top = Game.sceneManager.getCurrentScene();
                if (home == null && (top instanceof StoryScene2 || top instanceof MainMenuScene)) {
                    // the session's first home visit is past; the player logs in and has won the level
                    Game.SessionState.soundOn = false;
                    Game.profile.setUserId(7);
                    won = level().win;
                    level().win = true;
                    Game.sceneManager.gotoScene(home = new MainMenuScene2());
                } else if (home != null && !tapped && get(home, "onlineBattleButton") != null) {
                    ((Button) get(home, "onlineBattleButton")).fire(new ChangeListener.ChangeEvent());
                    tapped = true;
                }
                connected[0] = Game.network.isConnected();
                if (connected[0] || System.currentTimeMillis() > deadline) {
                    // the saved profile stays as the other tests find it
                    Game.profile.setUserId(0);
                    level().win = won;
                    Game.profileStore.save();
                    Gdx.app.exit();
                }
            }

            CampaignLevelUserData level() {
                return Game.profile.getCampaignUserData(Game.dynamicData.constants.winCampaignLevelToJoinOnline);
            }
        }, config);
        battles.stop();
        api.stop();

        assertTrue(connected[0]);
    }
}
