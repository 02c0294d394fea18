/*
 * Shows a popup listing guild members' donated heroes so the player can pick one for a slot;
 * pressing a row's button stores that member as the scene result and closes the popup. create()
 * builds an empty container and syncs server time, and each time tick then re-requests the member
 * list and rebuilds the container's content. The resource batch from getLoadProgress(true) is used
 * by row building, the disposal checks and dispose(). Each row's button reflects whether the
 * member already fills this slot or another slot, and whether the hero's borrow cooldown is still
 * running.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.scenes.basic.PopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

public class GuildMembersDialog extends PopupScene<GuildMembersHttp.UserHttp> {
    private ResourceBag loadedResources;

    private Container<Actor> contentContainer;
    private int selectedIndex;
    private GuildMembersHttp.UserHttp[] members;
    private boolean warMode = false;
    /**
     * Last synced server time; it is divided by 1000 after subtracting a stored borrow time, so it
     * is compared in milliseconds against cooldownSeconds.
     */
    private long serverTime;
    /**
     * Borrow cooldown length in seconds, read once from dynamic guild data in the constructor.
     */
    private int cooldownSeconds;

    public GuildMembersDialog(GuildMembersHttp.UserHttp[] members, int selectedIndex) {
        super(GameConfig.viewportWidth * 0.65f, GameConfig.viewportHeight * 0.65f);
        this.members = members;
        this.selectedIndex = selectedIndex;
        cooldownSeconds = Game.dynamicData.guild.heroCooldownTime.reveal();
    }

    /**
     * Each onTick stores the time and, unless the batch was disposed because the popup closed,
     * reloads the list so cooldowns are rebuilt against the new time.
     */
    private void syncServerTime() {
        GameServerApi.syncServerTime(Game.core, new TimeListener() {
            @Override
            public void onTick(long time) {
                serverTime = time;
                if (!loadedResources.isDisposed())
                    loadGuildMembers();
            }

            @Override
            public void onFinish() {
                contentContainer.setActor(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
            }
        });
    }

    // Returns null if the member is the currently selected one, true if selected in another slot, false otherwise.
    private Boolean getMembershipStatus(final GuildMembersHttp.UserHttp m) {
        // Members are matched by membership_id, empty slots are skipped, and the first matching
        // slot decides the result.
        for (int i = 0; i < members.length; i++) {
            GuildMembersHttp.UserHttp mm = members[i];
            if (mm != null) {
                if (m.membership_id.equals(mm.membership_id)) {
                    if (selectedIndex == i)
                        return null;
                    else
                        return true;
                }
            }
        }
        return false;
    }

    private Table createMemberRow(final GuildMembersHttp.UserHttp member, Integer index) {
        Table t = Game.uiController.createTable();

        DynamicIndex.Hero data = Game.dynamicData.getHero(member.donate_hero.lid);

        ContentButtonStack contentButtonStack = Game.uiController.createSlotTable(
                loadedResources,
                data, member.donate_hero.level + 1,
                null
        );

        Label label = Game.uiController.createNormalLabel(member.username);

        final TextButton button = Game.uiController.createTextButton(Game.tModel.select);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                result = member;
                handleBack();
            }
        });
        Toast2.disableIfPressedTooFast(button);
        Stack buttonStack = new Stack();
        buttonStack.add(button);

        // A null status, meaning this slot, leaves the button enabled with the unselect text, and
        // pressing it still returns the member. True disables it as current, and false keeps the
        // default select text.
        Boolean status = getMembershipStatus(member);
        if (status != null) {
            if (status) {
                button.setDisabled(true);
                button.setText(Game.tModel.current);
            }
        } else {
            button.setText(Game.tModel.unselect);
        }

        // War mode reads a separate borrow-time map; both maps are keyed by the member id as a
        // string.
        Long borrowedTime = (!warMode
                ? Game.profile.borrowedGuildHeroesTime
                : Game.profile.borrowedGuildWarHeroesTime).get(member.id.toString());
        if (borrowedTime != null) {
            // For example, serverTime 100000 and borrowedTime 40000 give 60 seconds; with a 300
            // second cooldown the button is disabled, its text cleared and a 240 second countdown
            // stacked over it.
            long borrowed = (serverTime - borrowedTime) / 1000;
            // Hero still on borrow cooldown: show remaining time instead of the button text
            if (borrowed < cooldownSeconds) {
                button.setDisabled(true);
                button.setText(null);
                TimerLabel countdownLabel = new TimerLabel(null);
                countdownLabel.reset(cooldownSeconds - borrowed);
                countdownLabel.setAlignment(Align.center);
                buttonStack.add(countdownLabel);
            }
        }

        t.add(contentButtonStack).size(64).space(10);
        t.add(label).expandX().left();
        t.add(buttonStack).width(200);
        return t;
    }

    private Actor createMemberList(GuildMembersHttp.UserHttp[] members) {
        Table t = Game.uiController.createTable().top();

        // Runs over the whole list with the popup's resource batch before any row is built.
        GuildHelper.grantDonatedHeroes(members, loadedResources);

        for (int i = 0; i < members.length; i++) {
            GuildMembersHttp.UserHttp member = members[i];
            // The player's own entry gets no row; every other row is followed by a separator
            // image.
            if (member.id == Game.profile.getUserId()) continue;
            t.add(createMemberRow(member, i)).expandX().fill().row();
            t.add(new Image(Game.uiController.getDrawableTabK())).expandX().fill().row();
        }
        return Game.uiController.createFadeScrollPane(true, t);
    }

    private void loadGuildMembers() {
        GameServerApi.getGuildMembers(Game.profile.getGuildId(), new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        // The response can arrive after the popup closed, so nothing is parsed or
                        // built once the batch is disposed.
                        if (loadedResources.isDisposed()) return;
                        GuildMembersHttp http = GameServerApi.parseJson(GuildMembersHttp.class, body);

                        if (http.list != null) {
                            // Fewer than two entries shows the no-member label; a null list leaves
                            // the container unchanged.
                            if (http.list.length >= 2)
                                contentContainer.setActor(createMemberList(http.list));
                            else
                                contentContainer.setActor(Game.uiController.createNormalLabel(Game.tModel.guild_has_no_member, Align.center));
                        }
                    } catch (Exception e) {
                        // Parse or build failures are only logged, and the previous content stays.
                        AppLog.info(e.getMessage());
                    }
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                }
            }
        });
    }

    @Override
    public float getLoadProgress(boolean start) {
        // Only the first call with start true creates the batch; later calls just advance loading
        // and report progress.
        if (start) {
            loadedResources = Game.sharedResources.newBatch();
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    /**
     * Returns this for chaining. It only affects rows built after it is set, so it should be
     * called before the first time tick.
     */
    public GuildMembersDialog enableWarMode() {
        warMode = true;
        return this;
    }

    @Override
    public void create() {
        super.create();
        // The container must exist before syncServerTime, because both time callbacks and the list
        // callback write into it.
        contentContainer = new Container<Actor>().fill();
        table.add(contentContainer).expand().fill();
        syncServerTime();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposing the batch is what makes the isDisposed checks stop further reloads and
        // rebuilding.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
    }
}
