/*
 * Shows the player's guild as a popup, with a members panel on the left and a tabbed boss and war
 * panel on the right, all filled from server responses. getLoadProgress first batches every guild
 * icon into guildResources, and getResources adds the scene's textures. create then builds the
 * layout and finally calls loadGuildData, which starts the member, join-request, boss-timer,
 * season and reward steps. The HTTP callbacks write into containers, labels and cells that the
 * build methods stored in fields, so those must exist before any request is sent. Hero icons and
 * the boss entity are added to guildResources on demand and waited for synchronously, and two
 * public static fields are read in onFocusGained to reload guild info or swap the boss model.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.GuildRankingUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildInfoHttp;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.http.model.GuildSeasonHttp;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.GuildRankingTable;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.SeasonCountdownTable;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

/**
 * Builds on the layout that TablePopupScene supplies: table, stage, resources and navigator are
 * inherited and used throughout without being declared here.
 */
public class GuildScene extends TablePopupScene {

    /**
     * Every HttpCallback in this scene, except the one in loadSeason, is handed this executor.
     * updateScene ticks it and dispose releases it.
     */
    private TaskExecutor taskExecutor = new TaskExecutor();

    /**
     * Holds the inner members-list table. The local of the same name inside buildMembersPanel is
     * the outer panel and does not write this field.
     */
    private Table membersTable;
    /**
     * Shown in requestsCell only while the latest request list response carries a non-null list.
     */
    private Table requestsTable;

    /**
     * Wraps the scrolling members and requests content with the panel background and 10 units of
     * padding.
     */
    private Container<Actor> teamContainer;

    /**
     * Stays null until buildBossPanel first runs. onFocusGained treats a non-null value as proof
     * that a boss panel exists before it swaps the model.
     */
    private PrototypeStack bossPrototype;

    /**
     * guildIcon and noticeLabel are created by buildGuildHeader and later rewritten by
     * loadGuildInfo.
     */
    private Image guildIcon;
    private Label membersCountLabel;
    /**
     * membersListContainer and requestsListContainer are created in buildMembersPanel. The list
     * callbacks only replace their actor, so building must come first.
     */
    private Container<Actor> membersListContainer;
    private Container<Actor> requestsListContainer;
    private Label noticeLabel;

    /**
     * Starts as the constructor argument and is replaced wholesale by loadGuildInfo. Its id,
     * leaderId, icon index and max_members are read by the builders and callbacks at the moment
     * they run.
     */
    private GuildListHttp.GuildInfo guildInfo;
    private SeasonCountdownTable seasonTable;

    /**
     * Set through setRankings. When it is still null at create time, sendRankingRewards does
     * nothing.
     */
    private GuildRankingUserData[] rankings;
    /**
     * Created by getLoadProgress(true), grown later with hero icons and the boss entity, and
     * disposed in dispose.
     */
    private ResourceBag guildResources;
    /**
     * Built in create before any build method runs, because the ranking, war and team panels all
     * set it as their background.
     */
    NinePatchDrawable panelBackground;

    /**
     * Empty expanding cell made in buildBossTab. Each timer tick puts either the boss panel or the
     * cached summon panel into it.
     */
    private Cell<Actor> bossCell;
    /**
     * Only assigned for the guild leader. loadRequests returns early for anyone else, so the
     * callbacks that use it only run when both checks against guildInfo.leaderId agree.
     */
    private Cell requestsCell;
    /**
     * Read through reveal() and never changed in this class. Its value 20 is shown in the diamond
     * label and passed to both cost calls in the summon flow.
     */
    private SecureInt summonCounter = new SecureInt(20);
    /**
     * Cached so the summon panel and its listeners are built once. Later ticks reuse the same
     * actor.
     */
    private Actor summonPanel = null;
    /**
     * Static, so every instance shares it, and each constructor overwrites it. It is the delay, in
     * seconds as Actions.delay takes it, between repeated request-list loads.
     */
    protected static float refreshDelay = 0;

    /**
     * Static hand-off read by onFocusGained. It is only used when GameConfig.skipIntro is set and a boss
     * panel has already been built. Nothing here clears it.
     */
    public static String pendingBossLid;
    /**
     * Static flag read by onFocusGained, which reloads the guild info once and then clears it.
     */
    public static boolean bossRefreshPending = false;

    /**
     * Sizes the popup from the scaled screen. For example, a scaled width of 1280 gives 1216 and a
     * scaled height of 720 gives 612.
     */
    public GuildScene(GuildListHttp.GuildInfo guildInfo) {
        super(GameConfig.scaledWidth * 0.95f, GameConfig.scaledHeight * 0.85f, false, false);
        this.guildInfo = guildInfo;
        // Copies the configured auto-refresh interval into the shared static before any request
        // polling can start.
        refreshDelay = Game.dynamicData.guild.autoRefreshInterval;
    }

    /**
     * Both tab bodies are built here up front. This means buildBossTab has already created
     * bossCell before loadGuildData starts the boss timer.
     */
    private Actor buildActionPanel() {
        TabPanel panel = new TabPanel(TabPanel.TabType.Shop, navigator);
        panel.addButton("Guild Boss", buildBossTab());
        panel.addButton("Guild War", buildWarTab());
        return panel;
    }

    /**
     * Runs on every timer tick that finds the boss ready, building a fresh panel each time. It
     * returns without touching bossCell when the profile has no boss lid or the dynamic data has
     * no hero for it.
     */
    private void buildBossPanel(float bossRemainingTime) {
        String lid = Game.profile.currentGuildBossLid;
        if (lid == null) {
            return;
        }

        DynamicIndex.Hero d = Game.dynamicData.getHero(lid);
        if (d == null) {
            return;
        }

        // The bordered panel is added to the stack after the stretched background, so it draws on
        // top of it.
        Container<Actor> panel = new Container<Actor>().fill();
        panel.setBackground(new NinePatchDrawable(
                new NinePatch(resources.getResourceTyped(Game.services.guildKhungBoss, TextureRegion.class), 5, 5, 5, 5)));
        Image bg = new Image(resources.getResourceTyped(Game.services.guildBossMiniBg, TextureRegion.class));
        bg.setScaling(Scaling.stretch);
        Stack stack = new Stack();
        stack.add(bg);
        stack.add(panel);

        // Adds the boss effect entity to the guild batch and blocks until it loads, so the typed
        // lookup below can find the prototype.
        Game.sharedResources.addPointerToBatch(guildResources, d.effectEntity);
        guildResources.waitUntilLoaded();

        // Overwrites the field on each call, so onFocusGained always works with the most recently
        // built model.
        bossPrototype = new PrototypeStack().withCustomScale();
        bossPrototype.apply(guildResources.getResourceTyped(d.effectEntity, EntityPrototype.class));

        TimerLabel lb = new TimerLabel(Game.tModel.guild_boss_escape_time_colon + "\n");
        // The float remaining time is cast to long, which drops the fraction, so 59.9 starts the
        // label at 59.
        lb.reset((long) bossRemainingTime);
        lb.setStyle(Game.uiController.getLabelStyleLarge());
        lb.setAlignment(Align.center);

        Actor fightButton = Game.uiController.createButton(resources.getResourceTyped(Game.services.guildBoss, TextureRegion.class),
                resources.getResourceTyped(Game.services.guildBossOn, TextureRegion.class));
        fightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Re-checks guild membership with the server before entering the fight. Error code
                // 0 pushes DefaultScene2, any other code shows an error and refreshes the guild
                // profile, and a failed request only shows a toast.
                GameServerApi.checkStillInGuild(new HttpCallback(taskExecutor) {
                    @Override
                    protected void execute() {
                        if (!success || responseCode != 200) {
                            Toast2.showToast(Game.tModel.error_processing_server);
                        }
                        else {
                            ErrorableHttp res = GameServerApi.parseJson(ErrorableHttp.class, body);
                            if (res.errorcode == 0) {
                                Game.sceneManager.pushScene(new DefaultScene2());
                            } else {
                                Toast2.showToast(Game.tModel.error);
                                GuildHelper.refreshGuildProfile();
                            }
                        }
                    }

                });
            }
        });
        // Registers the button with the inherited navigator so it can take focus.
        navigator.addFocusable(fightButton);

        Table bossTable = new Table();
        bossTable.add(lb).expand().top().row();
        bossTable.add(fightButton);

        Table containerTable = new Table();
        // The boss model gets a fixed 125-unit cell on the left, and the timer and fight button
        // fill the rest.
        containerTable.add(bossPrototype).size(125).expand().left().fill();
        containerTable.add(bossTable).fill();

        panel.setActor(containerTable);
        // Clipping keeps the prototype's drawing inside the bordered panel.
        panel.setClip(true);
        // Replaces whatever bossCell held before, whether the summon panel or an earlier boss
        // panel.
        bossCell.setActor(stack).expand().fill().space(5);
    }

    /**
     * Only the first call builds the panel. Every call then puts the cached actor back into
     * bossCell.
     */
    private void buildSummonPanel() {
        if (summonPanel == null) {
            Container<Actor> basePanel = new Container<Actor>().fill();
            basePanel.setBackground(new NinePatchDrawable(
                    new NinePatch(resources.getResourceTyped(Game.services.guildKhungBoss, TextureRegion.class), 5, 5, 5, 5)));
            Image bg = new Image(resources.getResourceTyped(Game.services.guildBossMiniBg, TextureRegion.class));
            bg.setScaling(Scaling.stretch);
            Stack stack = new Stack();
            stack.add(bg);
            stack.add(basePanel);

            Actor findButton = Game.uiController.createTextButton("Find Boss");
            findButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The first runnable restarts the server time sync, whose next tick chooses
                    // between boss and summon panels.
                    GuildHelper.tryFindGuildBoss(new Runnable() {
                        @Override
                        public void run() {
                            // The found boss is shown by the timer's next tick.
                            startBossTimer();
                        }
                    }, new Runnable() {
                        // This runnable does nothing, so the summon panel stays as it is whenever
                        // GuildHelper runs it.
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            navigator.addFocusable(findButton);
            Button summonButton = Game.uiController.createButtonMain();
            summonButton.add(Game.uiController.createNormalLabel("Summon Boss")).row();
            // Shows the summonCounter value, 20, next to the diamond label.
            summonButton.add(Game.uiController.createDiamondLabel(summonCounter.reveal()));
            summonButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // If canAfford returns false for the amount in the second of its four slots,
                    // the handler stops before any confirmation is shown.
                    if (!CostUtils.canAfford(0, summonCounter.reveal(), 0, 0)) {
                        return;
                    }
                    GuildHelper.confirmSummon(new Runnable() {
                        @Override
                        public void run() {
                            // After confirmation, this runs the two-argument cost call with the
                            // same amount, then restarts the timer so the boss panel can appear on
                            // the next tick.
                            CostUtils.canAffordGoldGems(0, summonCounter.reveal());
                            startBossTimer();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            navigator.addFocusable(summonButton);

            Table table = Game.uiController.createTable();
            // Find and summon buttons sit side by side at 160 by 80 each, inside 20 units of
            // padding.
            table.add(findButton).height(80).width(160).fill();
            table.add(summonButton).height(80).width(160).fill();
            table.pad(20);

            basePanel.setActor(table);
            basePanel.fill();

            // Caches the outer stack, not basePanel, because the stack is what goes into bossCell.
            summonPanel = stack;
        }
        bossCell.setActor(summonPanel).expand().fill().space(5);
    }

    /**
     * Shows a loading label first. On success with a non-null list, it replaces the label with the
     * rows and sets the count text from the list length and guildInfo.max_members inside
     * parentheses. A failed connection leaves the scene through handleBack. Codes -1 and 1 show
     * toasts, other codes are silent, and a null list keeps the loading label.
     */
    private void loadMembers() {
        membersListContainer.setActor(Game.uiController.createNormalLabel(Game.tModel.loading_dot));
        GameServerApi.getGuildMembers(guildInfo.id, new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    handleBack();
                } else {
                    try {
                        GuildMembersHttp res = GameServerApi.parseJson(GuildMembersHttp.class, body);
                        if (res.errorcode == 0) {
                            if (res.list != null) {
                                // buildMemberList blocks while it loads the donated hero icons, so
                                // the rows appear in a single step.
                                membersListContainer.setActor(buildMemberList(res.list, false));
                                membersCountLabel.setText(TextFormat.join(
                                    "(",
                                    Game.tModel.a_splash_b_btmp(res.list.length, guildInfo.max_members),
                                    ")"
                                ));
                            }

                        } else if (res.errorcode == -1) {
                            Toast2.showToast("data error");
                        } else if (res.errorcode == 1) {
                            Toast2.showToast("error!");
                        }
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                        AppLog.errorWithThrowable("Error parsing retrive profile result", e);
                    }
                }
            }
        });
    }

    /**
     * Makes a one-off load with repeat off. It is used after approve, reject and promote, so it
     * never starts a second polling chain.
     */
    private void refreshRequests() {
        loadRequests(false);
    }

    /**
     * Only the guild leader loads requests. With repeat set, every response that parses schedules
     * the next load refreshDelay seconds later on the stage root, whatever its error code. The
     * chain ends on a connection failure, which also calls handleBack, or when parsing throws.
     * Only loadGuildData starts it with repeat set.
     */
    private void loadRequests(final boolean repeat) {
        if (Game.profile.getUserId() != guildInfo.leaderId) {
            return;
        }
        GameServerApi.getGuildRequestList(guildInfo.id, new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    handleBack();
                } else {
                    try {
                        GuildMembersHttp res = GameServerApi.parseJson(GuildMembersHttp.class, body);
                        if (res.errorcode == 0) {
                            if (res.list != null) {
                                // A non-null list, even an empty one, shows the requests table. A
                                // null list clears both the container and the leader's cell so the
                                // cell collapses.
                                requestsListContainer.setActor(buildMemberList(res.list, true));
                                requestsCell.setActor(requestsTable);
                            } else {
                                requestsListContainer.setActor(null);
                                requestsCell.setActor(null);
                            }

                        } else if (res.errorcode == -1) {
                            Toast2.showToast("data error");
                        } else if (res.errorcode == 1) {
                            Toast2.showToast("error!");
                        }

                        // Keep polling the request list while repeating
                        if (repeat) {
                            // The action sits on the stage root, so the delay counts down only
                            // while that stage is acted.
                            stage.getRoot().addAction(Actions.delay(refreshDelay,
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadRequests(true);
                                    }
                                })));
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("Error parsing retrive profile result", e);
                    }
                }
            }
        });
    }

    /**
     * Matches each server ranking against the profile's reward history by season id. It collects
     * only stored records for the same guild whose reward has not been received, and pushes one
     * reward scene holding all of them.
     */
    private void sendRankingRewards() {
        if (rankings == null) {
            return;
        }
        ArrayList<GuildRankingUserData> receipts = new ArrayList<GuildRankingUserData>();
        for (int i = 0; i < rankings.length; i++) {
            Profile profile = Game.profile;
            GuildRankingUserData duser = rankings[i];
            // For example, a ranking for season 7, guild 42 and rank 3, against a stored entry
            // under "7" for guild 42 with receivedReward false, has its rank set to 3 and is added
            // to the receipts.
            String seasonId = duser.seasonId.toString();
            GuildRankingUserData old = profile.guildRankingRewardHistory.get(seasonId);
            if (old != null
                    && old.guildId.equals(duser.guildId)
                    && !old.receivedReward) {
                // Writes the server rank into the stored record object itself, so the profile's
                // history entry changes too.
                old.rank = duser.rank;
                receipts.add(old);
            }
        }
        if (receipts.size() > 0) {
            Game.sceneManager.pushScene(new GuildRankingRewardScene(receipts));
        }
    }

    /**
     * Refetches the guild and replaces guildInfo, then updates only the notice label and the icon.
     * The name label and member rows keep their old content.
     */
    private void loadGuildInfo() {
        GameServerApi.getGuildInfo(new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                }
                else {
                    try {
                        GuildInfoHttp info = GameServerApi.parseJson(GuildInfoHttp.class, body);
                        if (info.errorcode == 0) {
                            guildInfo = info.info;
                            noticeLabel.setText(TextFormat.join(
                                    Game.tModel.guild_notice, ": ", guildInfo.notice));
                            // The icon index selects from iconResources, and getLoadProgress put
                            // every entry of that array into guildResources.
                            guildIcon.setDrawable(new TextureRegionDrawable(
                                    guildResources.getResourceTyped(Game.dynamicData.guild.iconResources[guildInfo.icon],
                                            TextureRegion.class)));
                        } else {
                            Toast2.showToast("something wrong");
                        }

                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                    }
                }
            }
        });
    }

    /**
     * Adds the whole pointer group to the guild batch and blocks until it has loaded.
     */
    private void loadResources(PointerGroup icons) {
        Game.sharedResources.addGroupToBatch(guildResources, icons);
        guildResources.waitUntilLoaded();
    }

    /**
     * Called once at the end of create, after every container and cell exists. sendRankingRewards
     * can push a reward scene straight away on top of this one.
     */
    private void loadGuildData() {
        loadMembers();
        loadRequests(true);
        startBossTimer();
        loadSeason();
        if (Game.profile.shouldUpdateGuildScoreToServer) GuildHelper.pushGuildScore();
        sendRankingRewards();
    }

    /**
     * Starts a server time sync tied to taskExecutor. Each tick picks the boss panel when
     * GuildHelper reports the boss ready, and the summon panel otherwise.
     */
    private void startBossTimer() {
        GameServerApi.syncServerTime(taskExecutor, new TimeListener() {
            @Override
            public void onTick(long remainingSeconds) {
                if (GuildHelper.isGuildBossReady(remainingSeconds)) {
                    // Converts the tick's remaining seconds into the float that buildBossPanel
                    // hands to the timer label.
                    float r = GuildHelper.getRemainingBossTime(remainingSeconds);
                    buildBossPanel(r);
                }
                else {
                    buildSummonPanel();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Updates the season countdown only when the server time lies inside the season, bounds
     * included. With start 1000 and end 2000, a current time of 2000 updates it and 2001 leaves it
     * unchanged. A non-zero error code shows an error, and a failed request also refreshes the
     * guild profile.
     */
    private void loadSeason() {
        GameServerApi.getGuildCurrentSeason(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    GuildSeasonHttp seasonHttp = GameServerApi.parseJson(GuildSeasonHttp.class, body);
                    if (seasonHttp.errorcode == 0) {
                        if (seasonHttp.season_start <= seasonHttp.current_time && seasonHttp.current_time <= seasonHttp.season_end) {
                            seasonTable.updateCountdown(seasonHttp.season_start, seasonHttp.current_time, seasonHttp.season_end);
                        }
                    }
                    else {
                        Toast2.showToast(Game.tModel.error);
                    }
                }
                else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    GuildHelper.refreshGuildProfile();
                }
            }
        });
    }

    /**
     * Builds the header row of icon, name and notice, and leave button, and stores guildIcon and
     * noticeLabel for loadGuildInfo to update later.
     */
    private Table buildGuildHeader() {
        Table t = Game.uiController.createTable();
        DynamicIndex.Guild config = Game.dynamicData.guild;
        guildIcon = new Image(guildResources.getResourceTyped(config.iconResources[guildInfo.icon], TextureRegion.class));
        guildIcon.setScaling(Scaling.fit);
        guildIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Reads the guildInfo field at click time, so the edit scene gets whatever
                // loadGuildInfo last stored.
                Game.sceneManager.pushScene(new GuildEditScene(guildInfo));
            }
        });
        navigator.addFocusable(guildIcon);

        Actor exitButton = Game.uiController.createTextButton(Game.tModel.leave_guild);
        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Leaves the guild only when the yes/no dialog returns true. Any other answer does
                // nothing.
                Game.sceneManager.pushResultScene(new YesNoDialogScene(null, Game.tModel.leave_guild_confirmation)
                        .withRemember(),
                    new Listener2<Boolean>() {
                        @Override
                        public void accept(Object source, Boolean userData) {
                            if (userData == true) {
                                leaveGuild();
                            }
                        }
                    });
            }
        });
        navigator.addFocusable(exitButton);

        Table infoTable = Game.uiController.createTable();
        noticeLabel = Game.uiController.createNormalLabel(
            TextFormat.join(
                Game.tModel.guild_notice, ": ", guildInfo.notice));
        noticeLabel.setWrap(true);
        // The filled, top-aligned container lets the wrapping notice take the full width and start
        // at the top of its cell.
        Container<Label> noticeContainer = new Container<Label>(noticeLabel).fill();
        noticeContainer.top();

        String nameText = TextFormat.join(Game.tModel.guild_name, " ", guildInfo.name);
        Label guildNameLabel = Game.uiController.createNormalLabel(nameText);
        infoTable.add(guildNameLabel).left().row();
        infoTable.add(noticeContainer).expand().fill();
        // Fixes the icon at 85 units square, aligned to the top, with 10 units before the info
        // column.
        t.add(guildIcon).size(85).top().spaceRight(10);
        t.add(infoTable).expandX().fill();
        t.add(exitButton);
        return t;
    }

    /**
     * Builds a ranking row above a logs and war button row. Both rows use panelBackground, so
     * create must have set it first.
     */
    private Table buildWarTab() {
        Table t = Game.uiController.createTable();

        Actor logButton = Game.uiController.createTextButton("Logs");
        logButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GuildWarLogScene());

            }
        });
        navigator.addFocusable(logButton);

        Actor warButton = Game.uiController.createTintedButton(resources.getResourceTyped(Game.services.levelStartButtonFight, TextureRegion.class));
        warButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GuildWarScene());
            }
        });
        navigator.addFocusable(warButton);

        Actor rankingButton = Game.uiController.createTintedButton(resources.getResourceTyped(Game.services.guildRanking, TextureRegion.class));
        rankingButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Opens the ranking scene with true, while the boss tab opens it with false.
                Game.sceneManager.pushScene(new GuildRankingScene(true));
            }
        });
        navigator.addFocusable(rankingButton);

        Table rankingTable = Game.uiController.createTable();
        rankingTable.add(rankingButton);
        rankingTable.setBackground(panelBackground);
        rankingTable.pad(10);
        t.add(rankingTable).expandX().fillX().row();

        Table warTable = Game.uiController.createTable();
        warTable.add(logButton).width(150).height(70);
        warTable.add(warButton).width(150).height(70);
        warTable.setBackground(panelBackground);
        warTable.pad(10);

        t.add(warTable).expand().fill().row();
        t.pad(10f);

        return t;
    }

    /**
     * Builds the left half and assigns seasonTable, the membersTable field, membersCountLabel,
     * both list containers, requestsTable, teamContainer and, for the leader only, requestsCell.
     * The count label reads "(-/-)" until loadMembers fills it.
     */
    private Table buildMembersPanel() {
        seasonTable = new SeasonCountdownTable(resources);
        Actor shopButton = Game.uiController.createButton(
            resources.getResourceTyped(Game.services.guildShop, TextureRegion.class),
            resources.getResourceTyped(Game.services.guildShopOn, TextureRegion.class));
        shopButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GuildShopScene());
            }
        });
        navigator.addFocusable(shopButton);
        Table seasonTableWrapper = Game.uiController.createTable();
        seasonTableWrapper.add(shopButton);
        seasonTableWrapper.add(seasonTable);

        membersTable = Game.uiController.createTable();
        membersCountLabel = Game.uiController.createNormalLabel("(-/-)");
        membersListContainer = new Container<Actor>().fill().top();
        membersTable.add(Game.uiController.createNormalLabel(Game.tModel.members_colon));
        membersTable.add(membersCountLabel).expandX().left().row();
        membersTable.add(membersListContainer).colspan(2).expand().fill();

        requestsTable = Game.uiController.createTable();
        requestsListContainer = new Container<Actor>().fill().top();
        requestsTable.add(Game.uiController.createNormalLabel(Game.tModel.requests_list_colon)).expandX().left().row();
        requestsTable.add(requestsListContainer).colspan(2).expand().fill();

        // The top-aligned table keeps the rows at the top of the scroll area when the list is
        // short.
        Table membersTab = Game.uiController.createTable().top();
        // Only the guild leader gets a cell for the join requests
        if (Game.profile.getUserId() == guildInfo.leaderId) {
            requestsCell = membersTab.add().expandX().fill();
            membersTab.row();
        }

        membersTab.add(membersTable).expandX().fill().row();

        teamContainer = new Container<Actor>().fill();
        teamContainer.setBackground(panelBackground);
        // The requests cell and the members table share one scroll pane, so they scroll together.
        teamContainer.setActor(Game.uiController.createFadeScrollPane(true, membersTab));
        teamContainer.pad(10f);

        // This local shadows the membersTable field and holds the whole left panel: header,
        // scrolling team area and season row.
        Table membersTable = Game.uiController.createTable();
        membersTable.add(buildGuildHeader()).colspan(2).expandX().fill().row();
        membersTable.add(teamContainer).colspan(2).expand().fill().row();
        membersTable.add(seasonTableWrapper).expandX();

        return membersTable;
    }

    /**
     * Picks the row's buttons by case, in this order: request rows get approve and decline; the
     * leader sees promote and kick on everyone else; the viewer's own row gets change-hero; any
     * other viewer sees a leader badge on the leader's row. A leader viewing their own row
     * therefore gets change-hero and no badge.
     */
    private Table buildMemberRow(final GuildMembersHttp.UserHttp user, boolean isRequesting) {
        Table infoRow = Game.uiController.createTable();
        DynamicIndex.Hero donateHero = Game.dynamicData.getHero(user.donate_hero.lid);
        // The slot shows the donated hero at level + 1, so a stored level of 4 is drawn as 5.
        ContentButtonStack heroButton = Game.uiController.createSlotTable(guildResources, donateHero, user.donate_hero.level + 1);
        navigator.addFocusable(heroButton);
        infoRow.add(heroButton).size(76).space(5);
        Table infoBar = Game.uiController.createTable();
        // Usernames are cut to 16 characters by TextFormat.truncate. Only member rows get the
        // score line under the name.
        infoBar.add(Game.uiController.createNormalLabel(TextFormat.truncate(user.username, 16))).expandX().left();
        if (!isRequesting) {
            infoBar.row();
            infoBar.add(Game.uiController.createNormalLabel(TextFormat.join(Game.tModel.guild_score, ": ", user.score))).expandX().left();
        }

        infoRow.add(infoBar).expandX().fill();

        if (isRequesting) {
            final Button acceptBtn = Game.uiController.createTextButton(Game.tModel.approve);
            acceptBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    approveRequest(user, acceptBtn);
                }
            });
            navigator.addFocusable(acceptBtn);

            final Button declineBtn = Game.uiController.createTextButton(Game.tModel.cancel);
            declineBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    rejectRequest(user, declineBtn);
                }
            });
            navigator.addFocusable(declineBtn);

            Table buttonTable = Game.uiController.createTable();
            buttonTable.add(acceptBtn).row();
            buttonTable.add(declineBtn);
            infoRow.add(buttonTable);
        } else if (Game.profile.getUserId() == guildInfo.leaderId
                && Game.profile.getUserId() != user.id) {
            Table buttonTable = Game.uiController.createTable();
            final TextButton promoteBtn = Game.uiController.createTextButton(Game.tModel.promote);
            promoteBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Disabled while the dialog is open. A "no" answer re-enables it, and after a
                    // "yes", promoteMember re-enables it once the response arrives.
                    promoteBtn.setDisabled(true);
                    Game.sceneManager.pushResultScene(new YesNoDialogScene(null, Game.tModel.guild_promo_comfirmation(user.username))
                            .withRemember(),
                        new Listener2<Boolean>() {
                            @Override
                            public void accept(Object source, Boolean userData) {
                                if (userData == true) {
                                    promoteMember(user.membership_id, promoteBtn);
                                } else {
                                    promoteBtn.setDisabled(false);
                                }
                            }
                        });

                }
            });

            navigator.addFocusable(promoteBtn);

            final TextButton kickBtn = Game.uiController.createTextButton(Game.tModel.kick);
            kickBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Same disable-and-restore pattern as promote, with kickMember re-enabling the
                    // button when the response arrives.
                    kickBtn.setDisabled(true);
                    Game.sceneManager.pushResultScene(new YesNoDialogScene(null, Game.tModel.guild_kick_comfirmation(user.username))
                            .withRemember(),
                        new Listener2<Boolean>() {
                            @Override
                            public void accept(Object source, Boolean userData) {
                                if (userData == true) {
                                    kickMember(user.membership_id, kickBtn);
                                } else {
                                    kickBtn.setDisabled(false);
                                }
                            }
                        });

                }
            });

            navigator.addFocusable(kickBtn);

            buttonTable.add(promoteBtn).expand().fill().row();
            buttonTable.add(kickBtn).expand().fill();
            infoRow.add(buttonTable).width(100);
        } else if (Game.profile.getUserId() == user.id) {
            Table buttonTable = Game.uiController.createTable();
            Actor btn = Game.uiController.createTextButton(Game.tModel.change_guild_hero);
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    changeHero();
                }
            });
            navigator.addFocusable(btn);

            buttonTable.add(btn);
            infoRow.add(buttonTable).prefWidth(150);
        } else {
            // Compares the unboxed int values, so two different Integer objects holding the same
            // id still match.
            if (guildInfo.leaderId.intValue() == user.id.intValue()) {
                Table buttonTable = Game.uiController.createTable();
                Image icon = new Image(resources.getResourceTyped(Game.services.guildIconLeader, TextureRegion.class));
                icon.setScaling(Scaling.fit);
                buttonTable.add(icon);
                infoRow.add(buttonTable).size(40).padRight(20);
            }
        }
        return infoRow;
    }

    /**
     * Opens hero selection limited by donateHeroLevelBorder. A null result means no hero was
     * chosen, and nothing is sent.
     */
    protected void changeHero() {
        Game.sceneManager.pushResultScene(new HeroSelectScene2(false, false, false, false,
                true, Game.dynamicData.guild.donateHeroLevelBorder.reveal()),
            new Listener2<String>() {
                @Override
                public void accept(Object source, final String heroId) {
                    if (heroId == null) return;
                    // Sends the chosen hero as JSON. Code 0 and code 2 both refresh the guild
                    // profile after their toast, and other codes only show an error. A parse
                    // failure logs the raw body.
                    GameServerApi.updateMemberHero(
                        GameServerApi.toJsonString(GuildHelper.createDonateHeroHttp(heroId)),
                        new HttpCallback(taskExecutor) {
                            @Override
                            protected void execute() {
                                if (!success || responseCode != 200) {
                                    Toast2.showToast(Game.tModel.error_processing_server);
                                } else {
                                    try {
                                        ErrorableHttp errorable =
                                                GameServerApi.parseJson(ErrorableHttp.class, body);
                                        if (errorable.errorcode == 0) {
                                            Toast2.showToast("change hero success");
                                            GuildHelper.refreshGuildProfile();
                                        } else if (errorable.errorcode == 2) {
                                            Toast2.showToast(Game.tModel.you_are_not_in_guild);
                                            GuildHelper.refreshGuildProfile();
                                        } else {
                                            Toast2.showToast("Error getting result");
                                        }
                                    } catch (Exception e) {
                                        Toast2.showToast("Error parsing response");
                                        AppLog.info(body);
                                    }
                                }
                            }
                        });
                }
            });
    }

    /**
     * First collects every user's donated hero icon into one group and loads it synchronously,
     * then builds the rows, so each slot's icon is ready when the row is created. An empty array
     * returns an empty table.
     */
    private Actor buildMemberList(final GuildMembersHttp.UserHttp[] users, boolean isRequesting) {
        TextureRegionDrawable bg = Game.uiController.createBlankDrawable();

        Table list = Game.uiController.createTable().top();

        // Prepare resources
        PointerGroup icons = new PointerGroup();
        for (GuildMembersHttp.UserHttp user : users) {
            // Every user's donated hero lid must resolve in the dynamic data, because its icon is
            // read straight away.
            DynamicIndex.Hero d = Game.dynamicData.getHero(user.donate_hero.lid);
            icons.addPointer(d.icon);
        }
        loadResources(icons);

        for (GuildMembersHttp.UserHttp user : users) {
            Table row = buildMemberRow(user, isRequesting);
            Image lineX = new Image(bg);
            // Each separator is a 1-unit line from a blank drawable at a quarter of full opacity.
            lineX.getColor().a = 0.25f;
            list.add(row).expandX().fill().space(10f).row();
            list.add(lineX).height(1).expandX().fill().row();
        }

        return list;

    }

    /**
     * Holds the ranking button row and an expanding empty cell. Until the first timer tick fills
     * that cell, the tab shows only the ranking row.
     */
    private Table buildBossTab() {
        Table bossTableTab = Game.uiController.createTable();

        Actor ranking = Game.uiController.createTintedButton(resources.getResourceTyped(Game.services.guildRanking, TextureRegion.class));
        ranking.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GuildRankingScene(false));
            }
        });
        navigator.addFocusable(ranking);

        Table rankingTable = Game.uiController.createTable();
        rankingTable.add(ranking);
        rankingTable.setBackground(panelBackground);
        rankingTable.pad(10);
        bossTableTab.add(rankingTable).expandX().fillX().row();

        bossCell = bossTableTab.add().expand().fill();
        bossTableTab.row();

        return bossTableTab;
    }

    /**
     * Re-enables the button as soon as any response arrives. Only code 0 shows a toast, and the
     * member list is reloaded in every case, including failures.
     */
    protected void kickMember(final Integer membership_id, final Button button) {
        GameServerApi.kickPlayer(membership_id, new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                button.setDisabled(false);
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    AppLog.info(Game.tModel.error_processing_server);
                } else {
                    try {
                        ErrorableHttp errorable =
                                GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (errorable.errorcode == 0) {
                            Toast2.showToast(Game.tModel.player_has_been_kicked);
                        }
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                    }
                }
                loadMembers();
            }
        });
    }

    /**
     * Code 6 shows the must-promote message and returns without refreshing. Code 0 and every other
     * code refresh the guild profile after their toast.
     */
    protected void leaveGuild() {
        GameServerApi.leaveGuild(Game.profile.getGuildMembershipId(), new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    AppLog.info(Game.tModel.error_processing_server);
                } else {
                    try {
                        AppLog.info(body);
                        ErrorableHttp errorable =
                                GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (errorable.errorcode == 6) {
                            Toast2.showToast(Game.tModel.must_promote_before_leave_guild);
                            return;
                        }
                        if (errorable.errorcode == 0) {
                            Toast2.showToast(Game.tModel.leave_guild_success);
                        } else {
                            Toast2.showToast(Game.tModel.error_processing_server);
                        }
                        GuildHelper.refreshGuildProfile();
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                    }
                }
            }
        });
    }

    /**
     * A call with go set creates the guild batch from all guild icons. Every call then advances
     * loading and reports progress. The first call must pass true, because until then
     * guildResources is null.
     */
    @Override
    public float getLoadProgress(boolean go) {
        if (go) {
            PointerGroup icons = new PointerGroup();
            icons.addPointers(Game.dynamicData.guild.iconResources);
            guildResources = Game.sharedResources.batchOf(icons);
        }
        guildResources.update();
        return guildResources.getProgress();
    }

    /**
     * Re-enables the button when the response arrives. Code 0 refreshes the guild profile, and
     * other codes reload the request and member lists instead.
     */
    protected void promoteMember(final Integer membership_id, final Button button) {
        GameServerApi.promoteGuildMember(membership_id, new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                button.setDisabled(false);
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    AppLog.info(Game.tModel.error_processing_server);
                } else {
                    try {
                        ErrorableHttp errorable =
                                GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (errorable.errorcode == 0) {
                            Toast2.showToast(Game.tModel.player_is_promoted_to_leader);
                            GuildHelper.refreshGuildProfile();
                        } else {
                            refreshRequests();
                            loadMembers();
                        }
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                    }
                }
            }
        });
    }

    /**
     * Adds the textures this scene draws directly to the bag from the superclass, including the
     * ranking table's own asset list.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag ear;
        ear = super.getResources();
        PointerGroup icons = GuildRankingTable.buildAssetList();
        icons.addPointer(Game.services.commonHeroBorderFill);
        // The campaign background pointer added here is the same one create draws behind the
        // popup.
        icons.addPointer(Toast2.currentCampaignBackground());
        icons.addPointers(Game.services.guildShop, Game.services.guildShopOn);
        icons.addPointers(Game.services.guildBossMiniBg, Game.services.guildKhungBoss);
        icons.addPointers(Game.services.guildBoss, Game.services.guildBossOn);
        icons.addPointer(Game.services.guildIconLeader);
        icons.addPointer(Game.services.guildRanking);
        icons.addPointer(Game.services.levelStartButtonFight);
        icons.addPointer(Game.services.commonGeneralButtonOn);
        return Game.resources.addGroupToBatch(ear, icons);
    }

    /**
     * Returns this so it can be chained onto the constructor. It must run before create, since
     * create ends by checking the rankings for rewards.
     */
    public GuildScene setRankings(GuildRankingUserData[] rankings) {
        this.rankings = rankings;
        return this;
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Ticking the executor here is what lets the HTTP callbacks tied to it run with the scene.
        taskExecutor.update(delta);
    }

    /**
     * Draws the full-screen background, builds the nine-patch, lays out the two halves and, only
     * when the config flag is set, adds a test button. The data loads start last.
     */
    @Override
    public void create() {
        super.create();
        Image bgImage = new Image(resources.getResourceTyped(Toast2.currentCampaignBackground(), TextureRegion.class));
        bgImage.setFillParent(true);
        bgImage.setScaling(Scaling.fill);
        stage.addActor(bgImage);

        // Moves the background behind the popup table, which the superclass adds to the stage
        // first.
        bgImage.toBack();

        // A nine-patch with 50-unit borders on every side, so corners keep their size while the
        // middle stretches.
        panelBackground = new NinePatchDrawable(
                new NinePatch(resources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 50, 50));

        // Shifts the popup 25 units down.
        table.moveBy(0, -25);
        // The members panel takes half the table's width. For example, a 1216-unit table gives
        // 608, and the action panel expands into the rest.
        table.add(buildMembersPanel()).width(table.getWidth() / 2f).fill().space(10);
        table.add(buildActionPanel()).expand().fill().space(10);

        if (GameConfig.showGuildBossTestButton) {
            Actor test = Game.uiController.createTextButton("Test Guild Boss");
            test.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new GuildBossTeamScene());
                }
            });
            table.addActor(test);
            // Centers the test button along the table's top edge with a -50 offset.
            ActorLayout.alignCenterTop(test, table, -50);
        }

        // Must stay last, because the callbacks it starts write into fields that the build calls
        // above assign.
        loadGuildData();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the guild batch and the executor after the superclass has disposed its own
        // resources.
        guildResources.dispose();
        taskExecutor.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Sets the HUD's left panel row state with six flags each time this scene regains focus.
        Game.hudView.leftPanel.setRowState(true, false, false, false, false, true);
        if (bossRefreshPending) {
            loadGuildInfo();
            // Cleared right after the request is sent, so one request of the flag triggers one
            // reload.
            bossRefreshPending = false;
        }
        // Only with skipIntro set, and only once a boss panel exists, loads the entity for
        // pendingBossLid synchronously and applies it to the current boss model.
        if (GameConfig.skipIntro) {
            if (bossPrototype != null && pendingBossLid != null) {
                DynamicIndex.Hero d = Game.dynamicData.getHero(pendingBossLid);
                Game.sharedResources.addPointerToBatch(guildResources, d.effectEntity);
                guildResources.waitUntilLoaded();
                EntityPrototype prototype = guildResources.getResourceTyped(d.effectEntity, EntityPrototype.class);
                bossPrototype.apply(prototype);
            }
        }
    }

    /**
     * Disables the button and sends the request id, guild id, user id and the donated hero as
     * JSON. Code 0, code 3 and any other code each show their own toast. The button is re-enabled
     * only on a connection or parse failure, and both lists are reloaded in every case.
     */
    protected void approveRequest(final GuildMembersHttp.UserHttp user, final Button button) {
        button.setDisabled(true);
        GameServerApi.approveGuildRequest(user.request_id, guildInfo.id, user.id, GameServerApi.toJsonString(user.donate_hero),
            new HttpCallback(taskExecutor) {
                @Override
                protected void execute() {
                    if (!success || responseCode != 200) {
                        Toast2.showToast(Game.tModel.error_processing_server);
                        AppLog.info(Game.tModel.error_processing_server);
                        button.setDisabled(false);
                    } else {
                        try {
                            ErrorableHttp errorable =
                                    GameServerApi.parseJson(ErrorableHttp.class, body);
                            if (errorable.errorcode == 0) {
                                Toast2.showToast(Game.tModel.player_is_accepted_to_join_guild);
                            } else {
                                if (errorable.errorcode == 3) {
                                    Toast2.showToast("Max requests reached");
                                }
                                else {
                                    Toast2.showToast(Game.tModel.player_is_in_another_guild);
                                }
                            }
                        } catch (Exception e) {
                            Toast2.showToast("error parsing result");
                            button.setDisabled(false);
                        }
                    }
                    // Rebuilding the request list replaces this row, so a button that stays
                    // disabled after success goes away with it.
                    refreshRequests();
                    loadMembers();
                }
            });
    }

    /**
     * Disables the button and sends the rejection. Any parsed code reloads the request list after
     * its toast, while a connection or parse failure re-enables the button without reloading.
     */
    protected void rejectRequest(final GuildMembersHttp.UserHttp user, final Button button) {
        button.setDisabled(true);
        GameServerApi.rejectGuildRequest(user.request_id, guildInfo.id, user.id, new HttpCallback(taskExecutor) {
            @Override
            protected void execute() {
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    AppLog.info(Game.tModel.error_processing_server);
                    button.setDisabled(false);
                } else {
                    try {
                        ErrorableHttp errorable =
                                GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (errorable.errorcode == 0) {
                            Toast2.showToast(Game.tModel.player_is_not_accepted_to_join_guild);
                            refreshRequests();
                        } else {
                            Toast2.showToast(Game.tModel.player_request_not_found);
                            refreshRequests();
                        }
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                        button.setDisabled(false);
                    }
                }
            }
        });

    }

    /**
     * Goes straight to the main menu and reports the back press as handled. The member and request
     * loaders also call it on a connection failure, which closes the guild screen.
     */
    @Override
    public boolean handleBack() {
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }
}
