/*
 * Popup for viewing and editing a guild's icon, about text and notice. The fields are editable
 * only when the current profile's user id matches the guild's leader id. A blocking
 * getLoadProgress call batches every guild icon texture into assets, and create builds the form
 * from them, so loading must finish before create runs. Picking an icon updates selectedIcon and
 * the shown image, while the two text areas hold the edited texts. submitGuildInfo sends all of
 * them with the guild's unchanged id and name. Non-leaders see read-only text blocks and an OK
 * button that only closes the popup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildListHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.Toast2;

public class GuildEditScene extends TablePopupScene {

    // ===========
    // == FIELD ==
    // ===========

    private ResourceBag assets;

    /**
     * Guild being shown: its leaderId decides edit rights, and its id and name are sent back
     * unchanged on submit.
     */
    private GuildListHttp.GuildInfo guildInfo;

    /**
     * Both areas are created for every viewer, because submitGuildInfo and the navigator read
     * them, but they are placed in the layout only for the leader.
     */
    private TextArea aboutArea;
    private TextArea noticeArea;
    /**
     * Holds the icon image currently shown; picker clicks swap its actor, and clicking it toggles
     * the picker.
     */
    private Container<Actor> iconContainer;

    /**
     * Index into the guild iconResources array that gets submitted; it starts at the guild's
     * current icon, so submitting without picking keeps that icon.
     */
    private int selectedIcon;

    // =================
    // == CONSTRUCTOR ==
    // =================

    public GuildEditScene(GuildListHttp.GuildInfo info) {
        // The popup takes 85% of the viewport in each dimension.
        super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.85f);
        this.guildInfo = info;
        this.selectedIcon = info.icon;
    }

    private Table buildIconSection() {

        // Nine-patch with fixed 10-unit borders on every side, shared as background by the picker
        // and the icon box.
        NinePatchDrawable iconNinepatch = new NinePatchDrawable(new NinePatch(loader.load(Game.services.commonChatBorder, TextureRegion.class),
                10, 10, 10, 10));

        Table result = Game.uiController.createTable();

        // The picker starts hidden and is shown or hidden by clicks on the icon box.
        final Table picker = buildIconPicker();
        picker.setVisible(false);
        picker.setBackground(iconNinepatch);
        picker.pack();

        // guildInfo.icon must be a valid index into iconResources, or this lookup throws.
        Image iconImage = new Image(assets.getResourceTyped(Game.dynamicData.guild.iconResources[guildInfo.icon], TextureRegion.class));
        iconContainer = new Container<>(iconImage);
        iconContainer.fill();
        // The icon box is fixed at 100 units square, and the picker takes the remaining width.
        result.add(iconContainer).size(100f).expand().fill().spaceRight(5f);
        result.add(picker).expand().fill();

        iconContainer.setBackground(iconNinepatch);

        iconContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                picker.setVisible(!picker.isVisible());
            }
        });
        navigator.addFocusable(iconContainer);

        // For non-leaders the box ignores touches and loses its border, so it reads as a plain
        // image.
        if (!isLeader()) {
            iconContainer.setTouchable(Touchable.disabled);
            iconContainer.setBackground(null);
        }

        return result;
    }

    private Table buildIconPicker() {
        final Table result = Game.uiController.createTable();
        Table pane = Game.uiController.createTable();
        DynamicIndex.Guild g = Game.dynamicData.guild;
        for (int i = 0; i < g.iconResources.length; i++) {
            // Per-iteration copy of the index for the click listener, because the changing loop
            // variable can't be captured.
            final int iconIndex = i;
            Image icon = new Image(assets.getResourceTyped(g.iconResources[iconIndex], TextureRegion.class));
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // A fresh Image is built because a scene2d actor has only one parent; putting
                    // this picker icon into the box would remove it from the picker.
                    Image iconImage = new Image(assets.getResourceTyped(g.iconResources[iconIndex], TextureRegion.class));
                    // iconContainer is assigned in buildIconSection only after this method
                    // returns, which works because the field is read only when a click happens.
                    iconContainer.setActor(iconImage);
                    selectedIcon = iconIndex;
                    // Hides the whole picker after a choice, matching the toggle in
                    // buildIconSection.
                    result.setVisible(false);
                }
            });
            navigator.addFocusable(icon);
            pane.add(icon).size(75).spaceRight(10f);
        }
        ScrollPane scrollPane = Game.uiController.createFadeScrollPane(false, pane);
        // Horizontal scrolling only; the second argument disables vertical scrolling.
        scrollPane.setScrollingDisabled(false, true);
        result.add(scrollPane).expand().fill();
        return result;
    }

    /**
     * Read-only replacement for a text area: a wrapped label aligned top-left on the mission
     * nine-patch background.
     */
    private Container<Actor> createTextBlock(String text) {
        Container<Actor> result = new Container<Actor>();
        result.setBackground(new NinePatchDrawable(new NinePatch(loader.load(Game.services.commonMissionBg, TextureRegion.class), 10, 10, 10, 10)));
        result.setActor(Game.uiController.createNormalLabel(text, Align.topLeft, true));
        result.fill();
        return result;
    }

    private boolean isLeader() {
        // Leadership is a plain comparison of the profile's user id with the guild's leaderId.
        return Game.profile.getUserId() == guildInfo.leaderId;
    }

    private void submitGuildInfo() {
        // The guild's existing id and name go out with the edited texts and selectedIcon; the name
        // can't be edited in this popup.
        GameServerApi.updateGuildInfo(guildInfo.id,
                guildInfo.name,
                aboutArea.getText(),
                noticeArea.getText(),
                selectedIcon,
                new HttpCallback(Game.core) {

                    @Override
                    protected void execute() {
                        // Success needs three things: the transport succeeds, HTTP 200 comes back,
                        // and the JSON body has errorcode 0. Each failure level shows its own
                        // toast and leaves the popup open.
                        if (success && responseCode == 200) {
                            try {
                                ErrorableHttp callbackData = GameServerApi.parseJson(
                                        ErrorableHttp.class, body);
                                if (callbackData.errorcode == 0) {
                                    // Only on full success is GuildScene.bossRefreshPending set
                                    // and the popup closed.
                                    GuildScene.bossRefreshPending = true;
                                    Toast2.showToast(Game.tModel.update_guild_info_successfully);
                                    close();
                                } else {
                                    Toast2.showToast(Game.tModel.update_guild_info_failed);
                                }
                            } catch (Exception e) {
                                Toast2.showToast(Game.tModel.update_data_error);
                            }
                        } else {
                            Toast2.showToast(Game.tModel.error_processing_server);
                        }
                    }

                });
    }

    // ============================
    // == PUBLIC OVERRIDE METHODS ==
    // ============================

    @Override
    public float getLoadProgress(boolean isBlocking) {
        // Only a blocking call builds the batch; later calls just advance it. A blocking call must
        // therefore come first, or assets is still null.
        if (isBlocking) {
            PointerGroup pointerGroup = new PointerGroup();
            // Every guild icon is loaded because the picker shows all of them.
            for (ResourcePointer p : Game.dynamicData.guild.iconResources) {
                pointerGroup.addPointer(p);
            }
            assets = Game.sharedResources.batchOf(pointerGroup);
        }
        assets.update();
        return assets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the two nine-patch textures that create loads to the base popup resources.
        ResourceBag parent = super.getResources();
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.commonChatBorder, Game.services.commonMissionBg});
        return Game.resources.addGroupToBatch(parent, pointerGroup);
    }

    @Override
    public void create() {
        // Runs before any widget is built, since the builders below use the inherited table,
        // loader and navigator.
        super.create();
        // Shifts the popup 25 units down.
        table.moveBy(0, -25);

        Table iconSection = buildIconSection();

        aboutArea = Game.uiController.createTextArea();
        Toast2.bindTextInput(aboutArea, Game.tModel.ok, null);
        // The areas are pre-filled with the current texts, so the leader edits them rather than
        // retypes them.
        aboutArea.setText(guildInfo.about);
        Actor aboutActor = isLeader() ? aboutArea : createTextBlock(guildInfo.about);

        noticeArea = Game.uiController.createTextArea();
        Toast2.bindTextInput(noticeArea, Game.tModel.ok, null);
        noticeArea.setText(guildInfo.notice);
        Actor noticeActor = isLeader() ? noticeArea : createTextBlock(guildInfo.notice);

        // Two-column grid, with labels on the left (right and top aligned) and content on the
        // right.
        Table infoSection = Game.uiController.createTable().top();
        infoSection.add(Game.uiController.createNormalLabel(Game.tModel.guild_icon)).spaceRight(5f);
        infoSection.add(iconSection).expandX().fill().row();

        infoSection.add(Game.uiController.createNormalLabel(TextFormat.join(Game.tModel.guild_about, ":"))).space(5f).right().top();
        infoSection.add(aboutActor).expand().fill().space(5f);
        infoSection.row();

        infoSection.add(Game.uiController.createNormalLabel(TextFormat.join(Game.tModel.guild_notice, ":"))).space(5f).right().top();
        infoSection.add(noticeActor).expand().fill().space(5f);

        Actor submitButton = Game.uiController.createTextButton(Game.tModel.ok);

        // Same check as isLeader: the leader's OK submits, and anyone else's OK just closes.
        if (Game.profile.getUserId() == guildInfo.leaderId) {
            submitButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    submitGuildInfo();
                }
            });
        } else {
            submitButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    close();
                }
            });
            // Non-leaders also get touch disabled on the icon section and on both text areas.
            iconSection.setTouchable(Touchable.disabled);
            aboutArea.setTouchable(Touchable.disabled);
            noticeArea.setTouchable(Touchable.disabled);
        }
        navigator.addFocusable(submitButton);

        navigator.addFocusable(aboutArea);
        navigator.addFocusable(noticeArea);

        table.add(infoSection).expand().fill().pad(10f).row();

        // The OK button is fixed at 150 by 80 units below the info grid.
        table.add(submitButton).size(150f, 80f);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the left HUD panel's elements while this popup has focus.
        Game.hudView.leftPanel.hideElements();
    }

}
