/*
 * Shows a popup for one guild: its icon, name and member count on top, and tabs below for members,
 * about and notice. The first getLoadProgress(true) call loads the guild icon into iconResources;
 * create() then reads that icon, builds the layout and asks the server for the member list. When
 * the reply arrives, the leader is moved to the top, the icons of donated heroes are loaded into
 * the same bag, and a scrolling list of member rows replaces the contents of the members tab.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class GuildInfoScene extends TablePopupScene {

    /**
     * Created by the first getLoadProgress call with only the guild icon; donated-hero resources
     * are added to it each time the member list loads.
     */
    private ResourceBag iconResources;
    /**
     * Starts empty and is filled later by the member-list callback.
     */
    private Container<Actor> membersContainer;
    private GuildListHttp.GuildInfo guildInfo;

    public GuildInfoScene(GuildListHttp.GuildInfo guildInfo) {
        super(GameConfig.viewportWidth * 0.65f, GameConfig.viewportHeight * 0.85f);
        this.guildInfo = guildInfo;
    }

    private void refreshMembers() {
        requestMembers();
    }

    /**
     * Gathers the resources of every donated hero first and blocks until they load, so each row's
     * slot can draw its icon at once.
     */
    private Actor buildMembersTable(GuildMembersHttp.UserHttp[] list) {
        Table table = Game.uiController.createTable().top();
        PointerGroup resGroup = new PointerGroup();
        for (GuildMembersHttp.UserHttp member : list) {
            DynamicIndex.Hero hero = null;
            if (member.donate_hero != null) {
                // A null, empty or all-whitespace lid is skipped, and no hero resources are queued
                // for it.
                if (member.donate_hero.lid != null && !member.donate_hero.lid.trim().equals("")) {
                    hero = Game.dynamicData.getHero(member.donate_hero.lid);
                }
            }
            if (hero != null) {
                ResourceCollector.addHeroResources(resGroup, hero, false);
            }
        }
        Game.sharedResources.addGroupToBatch(iconResources, resGroup);
        iconResources.waitUntilLoaded();
        for (GuildMembersHttp.UserHttp member : list) {
            Actor actor = buildMemberRow(member);
            table.add(actor).expandX().fillX().row();
        }
        // The rows sit in a scroll pane so a long list stays inside the tab.
        return Game.uiController.createFadeScrollPane(false, table);
    }

    private Actor buildMemberRow(GuildMembersHttp.UserHttp member) {
        Table table = Game.uiController.createTable();
        if (member.donate_hero != null) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(member.donate_hero.lid);
            // The level shown is one higher than the stored one; a stored level of 4 shows as 5.
            table.add(Game.uiController.createSlotTable(
                    iconResources, hero, member.donate_hero.level + 1
            )).size(72).space(10);
        } else {
            // An empty 72-unit cell keeps the name column lined up for members with no donated
            // hero.
            table.add().size(72).space(10);
        }

        // Usernames are cut to 32 characters.
        table.add(Game.uiController.createNormalLabel(
                TextFormat.ellipsizeShared(member.username, 32)
        )).expandX().left();

        int colspan;
        // The leader's row has an extra icon column, so the divider below spans 3 columns instead
        // of 2.
        if (member.id.equals(guildInfo.leaderId)) {
            Image image = new Image(sceneResources.getResourceTyped(Game.services.guildIconLeader, TextureRegion.class));
            image.setScaling(Scaling.fit);
            table.add(image).size(64).row();
            colspan = 3;
        } else {
            table.row();
            colspan = 2;
        }
        table.add(new Image(
                Game.uiController.getDrawableTabK()
        )).expandX().fillX().colspan(colspan);

        return table;
    }

    private void requestMembers() {
        GameServerApi.getGuildMembers(guildInfo.id, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        GuildMembersHttp result = GameServerApi.parseJson(
                                GuildMembersHttp.class, body);

                        if (result.errorcode == 0) {
                            if (result.list != null) {
                                // Runs before the rows are built, so the leader is listed first.
                                moveLeaderFirst(result.list);
                                membersContainer.setActor(buildMembersTable(result.list));
                            } else {
                                // A null list clears the tab rather than leaving older rows in
                                // place.
                                membersContainer.setActor(null);
                            }
                        } else {
                            // failed
                            Toast2.showFormattedToast(
                                    Game.tModel.error, "failed to get members list");
                        }
                    } catch (Exception e) {
                        // Parse errors, and any other exception from building the rows, are shown
                        // in a toast.
                        Toast2.showFormattedToast(Game.tModel.error, e);
                    }
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                }
            }
        });
    }

    /**
     * Swaps the leader with the first entry instead of shifting the others: [A, B, L, C] becomes
     * [L, B, A, C]. If no id matches, the array is left as it is.
     */
    private void moveLeaderFirst(GuildMembersHttp.UserHttp[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].id.equals(guildInfo.leaderId)) {
                GuildMembersHttp.UserHttp tmp = list[0];
                list[0] = list[i];
                list[i] = tmp;
                return;
            }
        }
    }

    @Override
    public float getLoadProgress(boolean firstTime) {
        if (firstTime) {
            PointerGroup resGroup = new PointerGroup();
            // guildInfo.icon is used as an index into the guild icon table.
            resGroup.addPointer(Game.dynamicData.guild.iconResources[guildInfo.icon]);
            this.iconResources = Game.sharedResources.batchOf(resGroup);
        }
        // Returns the fraction of the icon bag loaded so far.
        return iconResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag resources = super.getResources();
        PointerGroup resGroup = new PointerGroup();
        resGroup.addPointer(Game.services.guildPanelBackground);
        resGroup.addPointer(Game.services.guildIconLeader);
        return Game.resources.addGroupToBatch(resources, resGroup);
    }

    @Override
    public void create() {
        super.create();

        // Moves the popup's table 25 units down.
        table.moveBy(0, -25);

        NinePatchDrawable background = new NinePatchDrawable(
                new NinePatch(sceneResources.getResourceTyped(Game.services.guildPanelBackground, TextureRegion.class),
                        30, 30, 30, 30));

        // This local table shadows the scene's table field, which receives it at the end of this
        // method.
        Table table = Game.uiController.createTable();

        // Guild icon
        DynamicIndex.Guild guild = Game.dynamicData.guild;
        Image iconImage = new Image(this.iconResources.getResourceTyped(
                guild.iconResources[guildInfo.icon],
                TextureRegion.class));

        Table infoTable = makeGuildInfoTable();

        TabPanel tabPanel = new TabPanel(TabPanel.TabType.Shop, navigator);

        Table aboutTable = Game.uiController.createTable();
        Table noticeTable = Game.uiController.createTable();

        membersContainer = new Container<Actor>().fill().top();
        membersContainer.setBackground(background);
        aboutTable.setBackground(background);
        noticeTable.setBackground(background);

        // The tabs are added in this order: members, about, notice.
        tabPanel.addButton(Game.tModel.guild_members, membersContainer);
        tabPanel.addButton(Game.tModel.guild_about, aboutTable);
        tabPanel.addButton(Game.tModel.guild_notice, noticeTable);

        Label aboutLabel = Game.uiController.createNormalLabel(guildInfo.about);
        aboutLabel.setWrap(true);
        aboutLabel.setAlignment(Align.topLeft);
        Label noticeLabel = Game.uiController.createNormalLabel(guildInfo.notice);
        noticeLabel.setWrap(true);
        noticeLabel.setAlignment(Align.topLeft);

        aboutTable.add(Game.uiController.createFadeScrollPane(true, aboutLabel))
                .expand().fill().row();
        noticeTable.add(Game.uiController.createFadeScrollPane(true, noticeLabel))
                .expand().fill().row();

        // Icon and name/count sit side by side; the tab panel spans both columns below them.
        table.add(iconImage).size(92);
        table.add(infoTable).expandX().fill().row();
        table.add(tabPanel).colspan(2).expand().fill().row();

        this.table.add(table).fill().expand();

        // Runs last, because the callback writes into membersContainer, which must exist by then.
        refreshMembers();
    }

    // Guild name and "members: count/max" line
    private Table makeGuildInfoTable() {
        Table table = Game.uiController.createTable();
        Label nameLabel = Game.uiController.createNormalLabel(
                guildInfo.name
        );
        table.add(nameLabel)
                .space(10).expandX().fill().row();

        String countStr = "";

        // The count appears only when both numbers are present; otherwise the label shows just the
        // members prefix.
        if (guildInfo.numMember != null && guildInfo.max_members != null) {
            countStr = Game.tModel.a_splash_b_btmp(
                    guildInfo.numMember,
                    guildInfo.max_members);
        }

        Label memberCountLabel = Game.uiController.createNormalLabel(
                TextFormat.join(Game.tModel.members_colon, countStr));

        table.add(memberCountLabel).left();

        return table;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the elements of the HUD's left panel while this popup has focus.
        Game.hudView.leftPanel.hideElements();
    }

}
