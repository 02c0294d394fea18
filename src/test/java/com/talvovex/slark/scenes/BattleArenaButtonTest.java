package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.warcry.DesktopGame;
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
 * opens online play, is connected to the battle server when the button opens the lobby; and the
 * lobby's server boss tab shows a boss whose hero the client's data lacks as the built-in boss.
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

    @Test
    public void aServerBossWhoseHeroTheDataLacksShowsAsTheBuiltInBoss() {
        DesktopGame.play(BattleArenaScene::new, arena -> {
            Group root = ((Stage) get(arena, "stage")).getRoot();
            // the server's answer to getServerBoss, its boss hero one that the shipped data lacks
            String boss = "{errorcode:0,id:1,now:\"2030-01-02 00:00:00\",start_date:\"2030-01-01 00:00:00\","
                    + "due_date:\"2030-01-08 00:00:00\",reward_due_date:\"2030-01-09 00:00:00\",health:100,damaged:0,"
                    + "info:{time_ranges:[{start:\"00:00\",end:\"23:59\"}],top_size:10},"
                    + "in_game_details:{hero:{hero:\"b099\",ai_type:BigBoss},waves:[],equipments:[]}}";
            for (EventListener l : label(root, Game.tModel.retry).getParent().getListeners()) {
                if (l.getClass().getEnclosingClass() == BattleArenaScene.class) {
                    HttpCallback next = (HttpCallback) get(l, "val$nextCallback");
                    next.onResult(true, 200, boss);
                    DesktopGame.call(next, "execute");
                }
            }
            assertNotNull(label(root, "Bahamut"));
        });
    }

    private static Label label(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text))
                return (Label) a;
            Label found = a instanceof Group ? label((Group) a, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
