/*
 * Shows a popup with a guild ranking list, fetching either the guild war ranking or the guild boss
 * ranking depending on the constructor flag. The first getLoadProgress(true) call batches the
 * guild icon resources, and create later hands that bag to a GuildRankingTable. create then builds
 * the banner, the title label and the table, and only then sends the HTTP request. The request's
 * callback fills the table, or shows an error row or a toast. Because create and dispose both use
 * loadedResources, loading must run before create.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GuildRankingHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.GuildRankingTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.Toast2;

public class GuildRankingScene extends TablePopupScene {

    /**
     * Chosen once in the constructor; it picks both the title text and which endpoint create
     * calls.
     */
    private boolean war = false;

    // View
    private ResourceBag loadedResources;
    /**
     * Assigned in create before any request is sent, because both HTTP callbacks write into it.
     */
    private GuildRankingTable rankingTable;

    /**
     * Advanced every frame in updateScene and disposed with the scene.
     */
    private final TaskExecutor timeline = new TaskExecutor();

    public GuildRankingScene(boolean war) {
        // The popup is half the viewport wide and 80% of it tall; a 1280 x 720 viewport would give
        // 640 x 576.
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, true);
        this.war = war;
    }

    @Override
    public float getLoadProgress(boolean isInit) {
        // The bag is created only on the init call, and later calls poll that same bag, so the
        // first call must pass true.
        if (isInit) {
            PointerGroup g = new PointerGroup();
            g.addPointers(Game.dynamicData.guild.iconResources);
            this.loadedResources = Game.sharedResources.batchOf(g);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // The parent bag is merged with the table's own assets plus the banner and panel
        // background; create reads the banner through assets.
        ResourceBag g = super.getResources();
        PointerGroup group = GuildRankingTable.buildAssetList();
        group.addPointer(Game.services.rankingBanner);
        group.addPointer(Game.services.panelBackground);
        return Game.resources.addGroupToBatch(g, group);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // The parent update runs first, then the timeline ticks by the same frame delta.
        timeline.update(delta);
    }

    /**
     * Runs only the parent reset. It skips the top bar, ads and analytics steps in this class's
     * onFocusGained.
     */
    public void reenter() {
        super.onFocusGained();
    }

    /**
     * Builds the cup-style badge for a rank through the UI controller; subclasses can override it
     * to change the badge.
     */
    protected LabelledTable createRankLabel(Integer rank) {
        return Game.uiController.createCupLabel(rank);
    }

    public void requestBossRanking() {
        // A transport failure or any status other than 200 only shows a toast. A parsed reply with
        // errorcode 0 and a non-null rank_list fills the table along with your_guild. Every other
        // parsed reply switches the table to its error state.
        GameServerApi.getGuildRanking(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                } else {
                    try {
                        GuildRankingHttp rankingHttp = GameServerApi.parseJson(GuildRankingHttp.class, body);
                        // The body is logged only after parsing succeeds, so a body that fails to
                        // parse reaches only the debug log, through the exception message.
                        AppLog.info(body);
                        if (rankingHttp.errorcode == 0) {
                            if (rankingHttp.rank_list != null) {
                                rankingTable.showRanking(rankingHttp.rank_list, rankingHttp.your_guild);
                            } else {
                                rankingTable.showRankingError();
                            }
                        } else {
                            rankingTable.showRankingError();
                        }
                    } catch (Exception e) {
                        AppLog.debug(e.getMessage());
                        Toast2.showToast("error parsing result from server");
                    }
                }
            }
        });
    }

    /**
     * Same handling as the boss request, but it calls the guild war ranking endpoint.
     */
    public void requestWarRanking() {
        GameServerApi.getGuildWarRanking(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                } else {
                    try {
                        GuildRankingHttp rankingHttp = GameServerApi.parseJson(GuildRankingHttp.class, body);
                        AppLog.info(body);
                        if (rankingHttp.errorcode == 0) {
                            if (rankingHttp.rank_list != null) {
                                rankingTable.showRanking(rankingHttp.rank_list, rankingHttp.your_guild);
                            } else {
                                rankingTable.showRankingError();
                            }
                        } else {
                            rankingTable.showRankingError();
                        }
                    } catch (Exception e) {
                        AppLog.debug(e.getMessage());
                        Toast2.showToast("error parsing result from server");
                    }
                }
            }
        });
    }

    @Override
    public void create() {
        super.create();
        // The whole content table is shifted down 25 units, and the banner's negative top pad
        // below then pulls the banner up over the popup edge.
        this.table.moveBy(0, -25);

        Image banner = new Image(this.assets.getResourceTyped(Game.services.rankingBanner, TextureRegion.class));

        // The table gets both the scene resources and the separately loaded guild icons, plus the
        // navigator for focus movement.
        this.rankingTable = new GuildRankingTable(sceneResources, this.loadedResources).setNavigator(this.navigator);

        this.table.add(banner).padTop(-60).size(340, 80);

        this.table.row().padTop(-5);
        this.table.add(Game.uiController.createNormalLabel(this.war ? "Guild War Ranking" : "Guild Boss Ranking")).row();

        this.table.add(this.rankingTable).expand().fill().padLeft(5).padRight(5);

        // The request is sent last so rankingTable is already set when the callback runs.
        if (this.war) {
            this.requestWarRanking();
        } else {
            this.requestBossRanking();
        }

    }

    @Override
    public void dispose() {
        super.dispose();
        this.loadedResources.dispose();
        this.timeline.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Only the sixth row flag of the left panel is switched on while this popup has focus.
        Game.hudView.leftPanel.setRowState(false, false, false, false, false, true);

        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("AD_TOP_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Back always closes the popup and reports the event as handled.
        this.close();
        return true;
    }

}
