/*
 * Shows a popup for finding and joining guilds, with a ranking panel beside a search panel and
 * guild list. getLoadProgress must batch-load the guild icons into assets before create builds
 * rows from them. create lays out both panels and requests the applied guild ids, the full guild
 * list and the current season; the season reply loads the ranking only during a season.
 * refreshApplyButtons recomputes every apply button from the static appliedGuildIds and the member
 * counts. Applying goes through a confirmation, hero selection via DonateHeroPicker and a donate
 * request, whose success calls fetchAppliedGuilds.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.http.model.GuildListHttp.GuildInfo;
import com.talvovex.slark.http.model.GuildRankingHttp;
import com.talvovex.slark.http.model.GuildSeasonHttp;
import com.talvovex.slark.scenes.basic.MessageDialogScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.GuildRankingTable;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuildSearchScene extends TablePopupScene {

    /**
     * Static, so the applied ids outlive this scene and are shared by every instance. Entries are
     * id strings so they match the applyButtons keys, and fetchAppliedGuilds replaces them only on
     * a good reply.
     */
    public static ArrayList<String> appliedGuildIds = new ArrayList<>();
    /**
     * When set, the next onFocusGained reloads the applied ids and the full guild list, then clears this
     * flag.
     */
    public static boolean needsRefresh = false;
    /**
     * Apply buttons of the last built list, keyed by guild id string. buildGuildList clears the
     * map before adding rows, so refreshApplyButtons only touches buttons from that list.
     */
    private HashMap<String, Button> applyButtons = new HashMap<>();
    /**
     * Batch holding the guild icons, created by getLoadProgress(true) and released in dispose.
     * buildGuildRow and the ranking table read textures from it, so it must be loaded before
     * create.
     */
    private ResourceBag assets;
    /**
     * queryGuilds swaps this container's actor between a searching label, the guild list and
     * message labels.
     */
    private Container<Actor> guildListContainer;
    private Container<Actor> rankContainer;
    private GuildRankingTable rankView;
    private Button searchButton;
    /**
     * Nine-patch border made in create; it must exist before buildSearchPanel sets it on
     * guildListContainer.
     */
    Drawable background;

    public GuildSearchScene() {
        // Uses the full scaled width and 85% of the scaled height (for example, 1080 tall gives
        // 918); the true flag is passed through to TablePopupScene.
        super(GameConfig.scaledWidth, GameConfig.scaledHeight * 0.85f, true);
    }

    /**
     * Fires three independent requests. fetchAppliedGuilds and loadAllGuilds both end in
     * refreshApplyButtons, so whichever of those two replies arrives second sees both the new
     * buttons and the new ids.
     */
    private void loadInitialData() {
        fetchAppliedGuilds();
        loadAllGuilds();
        checkGuildSeason();
    }

    /**
     * Shared end point of both apply paths. It opens hero selection limited by the guild
     * donate-hero level border, and DonateHeroPicker then sends the join request with the chosen
     * hero and this value.
     */
    final void sendApplyWithHero(int guildIndex) {
        Game.sceneManager.pushResultScene(
                new HeroSelectScene2(false, false, false, false, true, Game.dynamicData.guild.donateHeroLevelBorder.reveal()),
                new DonateHeroPicker(this, guildIndex));
    }

    private void applyToGuild(Actor actor) {
        // Used by the ranking panel. The actor's user object is cast to Integer, so it must hold
        // one.
        int guildIndex = (Integer) actor.getUserObject();
        sendApplyWithHero(guildIndex);
    }

    private void checkGuildSeason() {
        // Loads the ranking only when current_time lies between season_start and season_end, both
        // ends included: with start 100 and end 200, a current time of 200 loads it and 201 shows
        // nothing. A non-zero errorcode shows a generic error, and a failed request also refreshes
        // the guild profile.
        HttpCallback callback = new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    GuildSeasonHttp lRet = GameServerApi.parseJson(
                            GuildSeasonHttp.class, body);
                    if (lRet.errorcode == 0) {
                        if (lRet.season_start <= lRet.current_time &&
                                lRet.current_time <= lRet.season_end) {
                            // now is season time
                            loadRanking();
                        }
                    } else {
                        // Unknown error
                        Toast2.showToast(Game.tModel.error);
                    }
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    GuildHelper.refreshGuildProfile();
                }
            }
        };

        GameServerApi.getGuildCurrentSeason(callback);
    }

    /**
     * Rebuilds applyButtons from scratch, so buttons from an earlier list are dropped. Each row is
     * followed by a separator image, and the table sits in a fade scroll pane. An empty array
     * gives an empty scroll pane rather than the not-found label.
     */
    private Actor buildGuildList(GuildInfo[] guildInfos) {
        applyButtons.clear();
        Table result = Game.uiController.createTable();
        result.top();

        for (GuildInfo guildInfo : guildInfos) {
            result.add(buildGuildRow(guildInfo)).expandX().fill().spaceTop(10f).row();
            result.add(new Image(Game.uiController.getDrawableTabK())).expandX().fillX().row();
        }
        return Game.uiController.createFadeScrollPane(false, result);
    }

    private Table buildGuildRow(final GuildInfo guildInfo) {
        Table result = Game.uiController.createTable();

        DynamicIndex.Guild guild = Game.dynamicData.guild;

        // Icon indices past the end of iconResources fall back to icon 0; for example, with 4
        // icons, icon 6 uses icon 0.
        ResourcePointer res = guild.iconResources[(guildInfo.icon >= guild.iconResources.length ? 0
                : guildInfo.icon)];
        Actor guildIcon = new Image(assets.getResourceTyped(res, TextureRegion.class));
        guildIcon.addListener(
                new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Tapping the icon opens the guild details instead of applying.
                        Game.sceneManager.pushScene(new GuildInfoScene(guildInfo));
                    }
                }
        );

        navigator.addFocusable(guildIcon);
        result.add(guildIcon).size(64).spaceRight(10);

        TextButton applyButton = Game.uiController.createTextButtonLarge(Game.tModel.apply);
        applyButton.addListener(new ApplyClickListener(this, guildInfo));

        navigator.addFocusable(applyButton);
        // refreshApplyButtons casts this user object back to GuildInfo to recheck the member
        // count.
        applyButton.setUserObject(guildInfo);
        // Full guilds start disabled, for example 30 of 30 members.
        if (guildInfo.numMember >= guildInfo.max_members) {
            applyButton.setDisabled(true);
        }

        // Keyed by id.toString() so the key matches the strings in appliedGuildIds.
        applyButtons.put(guildInfo.id.toString(), applyButton);

        Table textInfo = Game.uiController.createTable();
        // The name is cut by TextFormat.ellipsize with limit 12; the second line shows text built
        // from numMember and max_members, inside parentheses.
        textInfo.add(Game.uiController.createNormalLabel(TextFormat.ellipsize(guildInfo.name, 12), Align.left)).expand().fill();
        textInfo.row();
        String infoStr = TextFormat
                .join("(", Game.tModel.a_splash_b_btmp(guildInfo.numMember, guildInfo.max_members), ")");
        textInfo.add(Game.uiController.createNormalLabel(infoStr))
                .left();
        result.add(textInfo).spaceRight(5).expand().fill();
        result.add(applyButton).width(120);
        result.pad(10);
        return result;
    }

    private Table buildRankPanel() {
        Table result = Game.uiController.createTable();

        rankContainer = new Container<>();

        // Unlike ApplyClickListener, this confirmation has no withRemember. It applies through
        // applyToGuild with the actor passed to the listener.
        ChangeListener applyListener = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                Game.sceneManager.pushResultScene(
                        new YesNoDialogScene(null, Game.tModel.apply_guild_description),
                        new Listener2<Boolean>() {
                            @Override
                            public void accept(Object sender, Boolean arg) {
                                if (arg) {
                                    applyToGuild(actor);
                                }
                            }
                        }
                );
            }
        };

        // The ranking table gets both the scene's resources and the icon batch, and the same
        // navigator so its buttons join focus navigation.
        rankView = new GuildRankingTable(resources, assets, applyListener).setNavigator(navigator);
        rankContainer.setActor(rankView);
        rankContainer.fill();
        result.add(rankContainer).expand().fill();
        return result;
    }

    private Table buildSearchPanel() {
        Table result = Game.uiController.createTable();

        final TextField textField = Game.uiController.createTextField();

        // Submitting from the text input runs the same search as the search button, using the
        // field's text at that moment.
        Toast2.bindTextInput(
                textField, Game.tModel.search,
                new Runnable() {

                    @Override
                    public void run() {
                        searchGuild(textField.getText());
                    }
                });

        textField.setMessageText(Game.tModel.type_guild_name);

        searchButton = Game.uiController.createButton(resources.getResourceTyped(Game.services.guildSearch, TextureRegion.class),
                resources.getResourceTyped(Game.services.guildSearchOn, TextureRegion.class));
        searchButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                searchGuild(textField.getText());
            }
        });
        navigator.addFocusable(searchButton);

        final Actor createButton = Game.uiController.createButton(resources.getResourceTyped(Game.services.guildCreate, TextureRegion.class),
                resources.getResourceTyped(Game.services.guildCreateOn, TextureRegion.class));
        createButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GuildCreateScene());
            }
        });
        navigator.addFocusable(createButton);

        Actor applyButton = Game.uiController.createTextButtonLarge("Applied guilds");
        applyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GuildListScene());
            }
        });

        Table searchPart = Game.uiController.createTable();
        searchPart.add(textField).expandX().fill();
        searchPart.add(searchButton).fillY().row();


        guildListContainer = new Container<Actor>().fill();
        guildListContainer.setBackground(background);
        guildListContainer.pad(10);

        // Two-column grid: the search row and the guild list span both columns, and the
        // applied-guilds and create buttons share the bottom row.
        result.add(searchPart).expandX().fill().colspan(2).row();
        result.add(guildListContainer).expand().fill().colspan(2).row();
        result.add(applyButton).expandX().fillY().width(150);
        result.add(createButton).expandX();

        return result;
    }

    private void loadAllGuilds() {
        // A null name with showInfo true passes the empty-name check in queryGuilds and requests
        // every guild.
        queryGuilds(null, true);
    }

    final void fetchAppliedGuilds() {
        // Replaces appliedGuildIds only when errorcode is 0 and a list is present; otherwise the
        // old ids stay, but the buttons are still refreshed. Parse errors and failed requests are
        // only logged.
        HttpCallback callback = new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        AppLog.info(body);
                        GuildListHttp lRet = GameServerApi.parseJson(
                                GuildListHttp.class, body);
                        if (lRet.errorcode == 0 && lRet.list != null) {
                            appliedGuildIds.clear();
                            for (int i = 0; i < lRet.list.length; i++) {
                                appliedGuildIds.add(lRet.list[i].id.toString());
                            }
                        }
                        refreshApplyButtons();
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("Error parsing retrive profile result", ex);
                    }
                } else {
                    AppLog.info("Cannot request to retrive profile");
                }
            }
        };
        GameServerApi.getAppliedGuilds(callback);
    }

    private void refreshApplyButtons() {
        // Each button is enabled unless its guild id is in appliedGuildIds, then disabled anyway
        // if the guild is full; for example, a guild not applied to with 10 of 10 members ends up
        // disabled.
        for (Map.Entry<String, Button> entry : applyButtons.entrySet()) {
            if (appliedGuildIds.contains(entry.getKey())) {
                entry.getValue().setDisabled(true);
            } else {
                entry.getValue().setDisabled(false);
            }
            GuildInfo guildInfo = (GuildInfo) entry.getValue().getUserObject();
            if (guildInfo.numMember >= guildInfo.max_members) {
                entry.getValue().setDisabled(true);
            }
        }
    }

    private void searchGuild(final String text) {
        // Passes showInfo true, so empty text still sends a request instead of showing the
        // enter-a-name dialog.
        queryGuilds(text, true);
    }

    private void queryGuilds(String name, boolean showInfo) {
        // Sends a request when the name is non-empty or showInfo is set; otherwise it only shows a
        // dialog asking for a name.
        if ((name != null && !name.equals("")) || showInfo) {
            guildListContainer.setActor(
                    Game.uiController.createNormalLabel(Game.tModel.searching_dot, Align.center));
            // The list, ranking panel and search button are locked while the request runs. The
            // callback unlocks them before checking the outcome, so every reply, even a failed
            // one, restores input.
            guildListContainer.setTouchable(Touchable.disabled);
            rankContainer.setTouchable(Touchable.disabled);
            searchButton.setDisabled(true);
            GameServerApi.searchGuild(name, new HttpCallback(Game.core) {

                @Override
                protected void execute() {
                    rankContainer.setTouchable(Touchable.enabled);
                    guildListContainer.setTouchable(Touchable.enabled);
                    searchButton.setDisabled(false);
                    if (success && responseCode == 200) {
                        try {
                            GuildListHttp lRet = GameServerApi.parseJson(
                                    GuildListHttp.class, body);
                            // Errorcode 0 with no list shows not-found, and any other code shows
                            // an error label. refreshApplyButtons then applies the applied ids to
                            // the newly built buttons.
                            if (lRet.errorcode == 0) {
                                if (lRet.list != null) {
                                    guildListContainer.setActor(buildGuildList(lRet.list));
                                } else {
                                    guildListContainer.setActor(Game.uiController.createNormalLabel(
                                            Game.tModel.guild_not_found, 1));
                                }
                            } else {
                                guildListContainer.setActor(Game.uiController.createNormalLabel(
                                        Game.tModel.error, 1));
                            }
                            refreshApplyButtons();
                        } catch (Exception ex) {
                            AppLog.errorWithThrowable("Error parsing retrive profile result", ex);
                            guildListContainer.setActor(Game.uiController.createNormalLabel(
                                    Game.tModel.error_processing_server, 1));
                        }
                    } else {
                        AppLog.info("Cannot request to retrive profile");
                        guildListContainer.setActor(Game.uiController.createNormalLabel(
                                Game.tModel.error_processing_server, 1));
                    }
                }
            });
        } else {
            // Cannot search
            Game.sceneManager.pushScene(new MessageDialogScene("Search Guild", "Enter Guild name to search"));
        }
    }

    @Override
    public float getLoadProgress(boolean startLoad) {
        // A call with startLoad true builds the icon batch. Every call advances loading and
        // reports its progress, so assets must already exist before a call with false.
        if (startLoad) {
            PointerGroup groups = new PointerGroup();

            ResourcePointer[] iconPointers = Game.dynamicData.guild.iconResources;
            for (ResourcePointer p : iconPointers) {
                groups.addPointer(p);
            }

            assets = Game.sharedResources.batchOf(groups);
        }
        assets.update();
        return assets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the search, ranking, create and border textures, plus the ranking table's own asset
        // list, to the base bag.
        ResourceBag bag = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.commonHeroBorder);
        group.addPointers(Game.services.guildSearch, Game.services.guildSearchOn);
        group.addPointer(Game.services.guildRanking);
        group.addPointer(Game.services.guildRankingOn);
        group.addPointer(Game.services.guildCreate);
        group.addPointer(Game.services.guildCreateOn);
        group.addGroup(GuildRankingTable.buildAssetList());
        return Game.resources.addGroupToBatch(bag, group);
    }

    @Override
    public void create() {
        super.create();

        // Nine-patch with 50-unit borders on all four sides, made before buildSearchPanel uses it
        // as the list background.
        background = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 50, 50));


        table.moveBy(0, -25);
        // Both panels are built before loadInitialData because queryGuilds and the season callback
        // use rankContainer, rankView, guildListContainer and searchButton.
        table.add(buildRankPanel()).expand().fill().spaceRight(10);
        table.add(buildSearchPanel()).expand().fill();

        loadInitialData();
    }

    @Override
    public void dispose() {
        super.dispose();
        // assets comes from getLoadProgress, so dispose expects that load to have run.
        assets.dispose();
    }

    /**
     * Cancels the request using request_id and id, and on errorcode 0 refetches the applied ids.
     * refreshApplyButtons runs at once with the current ids, so the refetch's own refresh is what
     * shows the cancellation.
     */
    protected void cancelApply(final GuildInfo guildInfo) {
        HttpCallback callback = new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        ErrorableHttp lRet = GameServerApi.parseJson(
                                ErrorableHttp.class, body);
                        if (lRet.errorcode == 0) {
                            Toast2.showToast("Cancel request successfully.");
                            fetchAppliedGuilds();
                        } else if (lRet.errorcode == 1) {
                            Toast2.showToast("Cancel request failed.");
                        } else if (lRet.errorcode == -1) {
                            Toast2.showToast("Something wrong");
                        }
                        refreshApplyButtons();
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("Error parsing response", ex);
                    }
                } else {
                    Toast2.showToast("cannot connect");
                }
            }
        };
        GameServerApi.cancelGuildRequest(guildInfo.request_id, guildInfo.id, callback);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (needsRefresh) {
            fetchAppliedGuilds();
            loadAllGuilds();
            needsRefresh = false;
        }
        // Runs on every focus gain, so the buttons resync with appliedGuildIds when scenes such as
        // GuildListScene return. The left HUD panel is hidden each time.
        refreshApplyButtons();
        Game.hudView.leftPanel.hideElements();
    }

    public void loadRanking() {
        // Shows the ranking and your_guild when errorcode is 0 and rank_list is present; otherwise
        // the panel shows a ranking error. Parse failures and failed requests only show a toast.
        GameServerApi.getGuildRanking(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        GuildRankingHttp http = GameServerApi.parseJson(GuildRankingHttp.class, body);
                        AppLog.info(body);
                        if (http.errorcode == 0) {
                            if (http.rank_list != null) {
                                rankView.showRanking(http.rank_list, http.your_guild);
                            } else {
                                rankView.showRankingError();
                            }
                        } else {
                            rankView.showRankingError();
                        }
                    } catch (Exception ex) {
                        AppLog.debug(ex.getMessage());
                        Toast2.showToast("error parsing result from server");
                    }
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                }
            }
        });
    }
}
