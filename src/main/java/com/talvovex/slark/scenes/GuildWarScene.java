/*
 * Shows a popup list of opponent guilds from the game server and starts a battle against one of
 * them. create puts a wait label in a scroll pane, then sends the search request. The callback
 * either shows an error toast or passes the returned array to showOpponents, which replaces the
 * wait label with one row per guild. A row's button calls pickHeroAndFight, which pushes a hero
 * picker as a result scene. When the picker returns a hero id, pickHeroAndFight switches to
 * BattleScene3 with that hero against the guild's donated heroes.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GuildWarSearchOpponenstHttp;
import com.talvovex.slark.http.model.GuildWarSearchOpponenstHttp.GuildWarOpponentHttp;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.Toast2;

/**
 * The guild war: asks the server for opponent guilds and lists each with its donated heroes; a
 * fight pits the player's picked hero against those heroes in BattleScene3, whose result scene
 * reports the win or loss against that guild id.
 */
public class GuildWarScene extends TablePopupScene {

    /**
     * Holds the rows. create fills it with the wait label, and showOpponents empties it and adds
     * the guild rows.
     */
    private Table list;

    public GuildWarScene() {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.85f);
    }

    @Override
    public void create() {
        super.create();
        list = Game.uiController.createTable();
        list.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));
        table.add(Game.uiController.createFadeScrollPane(false, list)).expand().fill();

        GameServerApi.searchGuildWarOpponents(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // A failed request and any status other than 200 are handled the same way: a toast
                // is shown and the wait label stays.
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    return;
                }
                GuildWarSearchOpponenstHttp res = GameServerApi.parseJson(GuildWarSearchOpponenstHttp.class, body);
                // A 200 reply can still carry a server error code, so only errorcode 0 leads to
                // the list.
                if (res.errorcode != 0) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    return;
                }
                showOpponents(res.list_opponents);
            }
        });
    }

    private void showOpponents(GuildWarOpponentHttp[] opponents) {
        // Removes the wait label. Each loop pass then adds three cells (name, hero count, button)
        // and ends the row with row().
        list.clearChildren();
        for (final GuildWarOpponentHttp opponent : opponents) {
            list.add(Game.uiController.createNormalLabel(opponent.guild_name)).expandX().left().pad(5);
            list.add(Game.uiController.createNormalLabel(TextFormat.format(opponent.donated_heroes.length))).pad(5);
            Actor fight = Game.uiController.createTextButton(Game.tModel.go);
            // A guild with no donated heroes gets a hidden button, so no battle can start against
            // an empty side. For example, a length of 0 hides the button and a length of 3 shows
            // it.
            fight.setVisible(opponent.donated_heroes.length > 0);
            fight.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    pickHeroAndFight(opponent);
                }
            });
            // Registered with the navigator so that focus navigation can reach the button.
            navigator.addFocusable(fight);
            list.add(fight).pad(5).row();
        }
    }

    private void pickHeroAndFight(final GuildWarOpponentHttp opponent) {
        Game.sceneManager.pushResultScene(new HeroSelectScene2(), new Listener2<String>() {
            @Override
            public void accept(Object sender, String heroId) {
                // A null id means the picker was closed without a choice, so nothing happens.
                if (heroId == null) {
                    return;
                }
                // Copies each donated hero's lid in order. For example, three donated heroes give
                // a three-element array.
                String[] opponentHeroIds = new String[opponent.donated_heroes.length];
                for (int i = 0; i < opponentHeroIds.length; i++) {
                    opponentHeroIds[i] = opponent.donated_heroes[i].lid;
                }
                // The player's hero fights with the profile's upgrade data, while the guild's
                // heroes get a new UpgradeData. The battle seed is the guild id.
                Game.sceneManager.gotoScene(new BattleScene3(Side.Left, new String[] {heroId},
                        Game.profile.upgradeData, opponentHeroIds, new UpgradeData())
                        .withSeed(opponent.guild_id));
            }
        });
    }
}
