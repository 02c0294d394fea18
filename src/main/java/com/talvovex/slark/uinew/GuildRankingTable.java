/*
 * Shows a guild leaderboard inside a framed container that starts empty and is filled by
 * showRanking or showRankingError. Each showRanking call builds a fresh, vertically scrolling list
 * with one row per ranking entry, plus the caller's own guild when it ranks below tenth, and
 * replaces whatever the container held. Rows register their guild icon, and an apply button when
 * an apply listener was given, with the focus navigator, so setNavigator must be called before
 * showRanking. requestRanking queries the current guild season and reports failures with toasts.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.net.HttpStatus;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GuildRankingHttp;
import com.talvovex.slark.http.model.GuildSeasonHttp;
import com.talvovex.slark.scenes.GuildInfoScene;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.jarvis.http.HttpCallback;

public class GuildRankingTable extends Table {

    /**
     * Holds the current list or the error label; each show call replaces its actor.
     */
    private Container<Actor> container;
    private FocusNavigator navigator;
    private ResourceBag avatarResources;
    private ResourceBag rankIconResources;
    /**
     * Optional; when null, rows get no apply button. One listener serves all rows and reads the
     * guild id from the button's user object.
     */
    private ChangeListener applyListener;

    public GuildRankingTable(ResourceBag rankIconResources,
            ResourceBag avatarResources) {
        this(rankIconResources, avatarResources, null);
    }

    public GuildRankingTable(ResourceBag rankIconResources,
            ResourceBag avatarResources,
            ChangeListener applyListener) {
        this.avatarResources = avatarResources;
        this.rankIconResources = rankIconResources;
        this.applyListener = applyListener;
        initLayout();
    }

    /**
     * Builds one row from left to right: a rank badge or number, a guild avatar that opens the
     * guild's info scene when clicked, the name and score, then an optional apply column.
     */
    private Actor createGuildRow(final GuildRankingHttp.GuildScoreInfo info) {
        Table table = Game.uiController.createTable();

        // Ranks 1 to 3 get a medal texture in a fixed 80 px cell, and other ranks get a centered
        // number in an 80 px wide cell, so the avatars line up in one column either way.
        if (info.rank <= 3) {
            Image rankIcon = null;
            if (info.rank == 1) {
                rankIcon = new Image(rankIconResources.getResourceTyped(Game.services.guildNo1, TextureRegion.class));
            } else if (info.rank == 2) {
                rankIcon = new Image(rankIconResources.getResourceTyped(Game.services.guildNo2, TextureRegion.class));
            } else if (info.rank == 3) {
                rankIcon = new Image(rankIconResources.getResourceTyped(Game.services.guildNo3, TextureRegion.class));
            }
            // Scaling.none draws the medal at its texture size inside the 80 px cell.
            rankIcon.setScaling(Scaling.none);
            table.add(rankIcon).size(80).space(10);
        } else {
            Label rankLabel = Game.uiController.createNormalLabel(info.rank.toString(),
                    Align.center);
            table.add(rankLabel).space(10).width(80);
        }

        // info.icon indexes the guild icon resource array, so it must be a valid index there.
        TextureRegion image = avatarResources.getResourceTyped(
                Game.dynamicData.guild.iconResources[info.icon], TextureRegion.class);

        Image guildIcon = new Image(image);
        guildIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.sceneManager.pushScene(
                        new GuildInfoScene(info));
            }
        });
        guildIcon.setScaling(Scaling.fit);
        navigator.addFocusable(guildIcon);
        table.add(guildIcon).size(78).space(10);

        Table tableInfo = Game.uiController.createTable();
        tableInfo.add(Game.uiController.createNormalLabel(TextFormat.ellipsize(info.name, 12))).space(5).colspan(2).expandX().left().row();
        tableInfo.add(Game.uiController.createNormalLabel(TextFormat.join(Game.tModel.guild_score, ": ", info.score))).expandX().left();
        table.add(tableInfo).expand().fill();

        if (applyListener != null) {
            Table tableApply = Game.uiController.createTable();
            TextButton apply = Game.uiController.createTextButton(Game.tModel.apply);
            // The guild id travels on the button so the shared applyListener can tell which row
            // fired.
            apply.setUserObject(info.id);
            apply.addListener(applyListener);
            navigator.addFocusable(apply);
            tableApply.add(Game.uiController.createNormalLabel(TextFormat.join("(",
                    Game.tModel.a_splash_b_btmp(info.numMember, info.max_members),
                    ")"))).row();
            tableApply.add(apply);

            // A full guild, for example 30 of 30 members, keeps its button visible but disabled.
            if (info.numMember >= info.max_members) {
                apply.setDisabled(true);
            }

            table.add(tableApply);
        }

        return table;
    }

    /**
     * Each entry is followed by a separator image. The caller's guild is appended once at the end
     * only when its rank is greater than 10: rank 42 adds a final row, while rank 7 adds none.
     */
    private Actor createRankingList(GuildRankingHttp.GuildScoreInfo[] ranking, GuildRankingHttp.GuildScoreInfo myGuildInfo) {
        Table content = Game.uiController.createTable();
        content.top();
        for (int i = 0; i < ranking.length; i++) {
            content.add(createGuildRow(ranking[i])).space(10).expandX().fill().row();
            content.add(new Image(Game.uiController.getDrawableTabK())).expandX().fillX().row();
        }
        if (myGuildInfo != null && myGuildInfo.rank > 10) {
            content.add(createGuildRow(myGuildInfo)).space(10).expandX().fill().row();
        }
        ScrollPane scrollPane = Game.uiController.createFadeScrollPane(false, content);
        // Horizontal scrolling is off, so the list scrolls only vertically.
        scrollPane.setScrollingDisabled(true, false);
        return scrollPane;
    }

    /**
     * Collects the textures this table and SeasonCountdownTable read from their resource bags, so
     * they can be loaded before either is built.
     */
    public static PointerGroup buildAssetList() {
        PointerGroup group = new PointerGroup();

        group.addPointer(Game.services.rankingPanelBackground);
        group.addPointer(Game.services.seasonBarFrame);
        group.addPointer(Game.services.seasonBarBase);
        group.addPointer(Game.services.guildNo1);
        group.addPointer(Game.services.guildNo2);
        group.addPointer(Game.services.guildNo3);

        return group;
    }

    private void initLayout() {
        container = new Container<Actor>().fill();

        // The panel background is a nine-patch with 50 px fixed borders on all four sides, so only
        // its middle stretches.
        NinePatch ninePatch = new NinePatch(rankIconResources.getResourceTyped(Game.services.rankingPanelBackground, TextureRegion.class), 50, 50, 50, 50);
        container.setBackground(new NinePatchDrawable(ninePatch));
        container.pad(10);

        add(container).expand().fill().space(10);
    }

    public void requestRanking() {
        GameServerApi.getGuildCurrentSeason(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // Transport failures and non-200 responses both take the else branch, which also
                // refreshes the guild profile; a 200 with a nonzero errorcode only shows the
                // generic error toast.
                if (success && responseCode == HttpStatus.SC_OK) {
                    GuildSeasonHttp parsed = GameServerApi.parseJson(GuildSeasonHttp.class, body);
                    if (parsed.errorcode == 0) {
                        // The current time and the season end are read only once the season has
                        // started.
                        if (parsed.season_start <= parsed.current_time) {
                            long now = parsed.current_time;
                            long end = parsed.season_end;
                        }
                    } else {
                        Toast2.showToast(Game.tModel.error);
                    }
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    GuildHelper.refreshGuildProfile();
                }
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor; it must come before
     * showRanking.
     */
    public GuildRankingTable setNavigator(FocusNavigator navigator) {
        this.navigator = navigator;
        return this;
    }

    /**
     * Rebuilds the whole list on each call and swaps it into the container.
     */
    public void showRanking(GuildRankingHttp.GuildScoreInfo[] ranking, GuildRankingHttp.GuildScoreInfo myGuildInfo) {
        container.setActor(createRankingList(ranking, myGuildInfo));
    }

    public void showRankingError() {
        container.setActor(Game.uiController.createNormalLabel("Could not get ranking list",
                Align.center));
    }
}
