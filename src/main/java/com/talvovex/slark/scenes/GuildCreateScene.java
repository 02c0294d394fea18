/*
 * Shows a popup form for founding a guild and sends it to the game server: a name, an icon chosen
 * from a horizontal strip, a hero to donate, and free-form info text. getLoadProgress must run
 * with firstTime true before create, because create and the icon picker draw from the
 * loadedResources bag it builds. That bag later grows as donated hero icons are added, and dispose
 * releases it. The icon strip writes selectedHeroIndex, the donate slot writes selectedHeroId, and
 * the create button passes both to createGuild. createButton is disabled while a request is
 * pending and re-enabled on the retryable failures described in createGuild.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

public class GuildCreateScene extends TablePopupScene {
    /**
     * Index into guild.iconResources; it starts at 0, so the first icon shows until the user picks
     * another.
     */
    private int selectedHeroIndex = 0;
    /**
     * Holds the JSON form of the donated hero's DonateHeroHttp record rather than a bare id. Null
     * means no hero has been chosen yet, and that blocks creation.
     */
    private String selectedHeroId = null;
    /**
     * Filled on the first getLoadProgress call with all guild icons; donated hero icons are added
     * to it later.
     */
    private ResourceBag loadedResources;
    private Container<Actor> heroContainer;
    private Container<Actor> donateContainer;
    Button createButton;

    public GuildCreateScene() {
        super(GameConfig.scaledWidth * 0.65f, GameConfig.scaledHeight * 0.75f);
    }

    /**
     * Validates the input, checks the fee, then posts the request. A blank or whitespace-only name
     * returns before the button is touched, while a missing hero re-enables it. The fee's gold and
     * gem amounts are checked with canAfford before any network call; if they fall short, the
     * button is re-enabled and nothing is sent.
     */
    private void createGuild(final String guildName, Integer selectedHeroIndex, String guildInfo) {
        if (guildName == null || guildName.trim().equals("")) {
            Toast2.showToast("Guild name must not be empty");
            return;
        }
        if (selectedHeroId == null) {
            Toast2.showToast("You must select a hero to donate for the guild");
            createButton.setDisabled(false);
            return;
        }

        createButton.setDisabled(true);

        final DynamicIndex.PriceData createGuildFee = Game.dynamicData.guild.createGuildFee;
        int golds = createGuildFee.gold.reveal();
        int gems = createGuildFee.gems.reveal();

        // sufficient or not
        if (CostUtils.canAfford(golds, gems, 0, 0)) {
            GameServerApi.createGuild(guildName, guildInfo, selectedHeroIndex, selectedHeroId, new HttpCallback(Game.core) {
                @Override
                protected void execute() {
                    // Each known errorcode maps to its own toast. Codes 1, 2 and -1 re-enable the
                    // button for another try. Success and code 3 instead refresh the guild profile
                    // and leave the button disabled. Any other code changes nothing. A failed or
                    // non-200 reply, or an exception while parsing, re-enables the button.
                    if (success && responseCode == 200) {
                        try {
                            ErrorableHttp resp = GameServerApi.parseJson(ErrorableHttp.class, body);

                            if (resp.errorcode == 0) {
                                Toast2.showToast("Create guild success");
                                GuildHelper.refreshGuildProfile();
                                CostUtils.canAffordPrice(createGuildFee);
                            } else if (resp.errorcode == 1) {
                                Toast2.showToast("Guild name already existed");
                                createButton.setDisabled(false);
                            } else if (resp.errorcode == 2) {
                                Toast2.showToast("error adding membership");
                                createButton.setDisabled(false);
                            } else if (resp.errorcode == 3) {
                                Toast2.showToast("You are already in a guild. Cant create guild.");
                                GuildHelper.refreshGuildProfile();
                            } else if (resp.errorcode == -1) {
                                Toast2.showToast("error invalid input");
                                createButton.setDisabled(false);
                            }
                        } catch (Exception ex) {
                            createButton.setDisabled(false);
                            Toast2.showFormattedToast(ex);
                        }
                    } else {
                        Toast2.showToast(Game.tModel.error_processing_server);
                        createButton.setDisabled(false);
                    }
                }
            });
        } else {
            createButton.setDisabled(false);
        }
    }

    /**
     * Builds the hidden strip of guild icons, one 75-pixel image per icon resource, inside a
     * scroll pane. Clicking an icon copies its image into heroContainer, stores its index in
     * selectedHeroIndex and hides the strip again.
     */
    private Table buildHeroPicker() {
        final DynamicIndex.Guild guild = Game.dynamicData.guild;
        final Table container = Game.uiController.createTable();

        final Table heroTable = Game.uiController.createTable();
        for (int i = 0; i < guild.iconResources.length; i++) {
            final Image heroIcon = new Image(loadedResources.getResourceTyped(guild.iconResources[i], TextureRegion.class));
            // The loop variable changes on each pass, so each listener needs its own final copy of
            // the index to capture.
            final int iconIndex = i;
            heroIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // heroContainer is assigned in create only after this method returns; the
                    // field is read at click time, by which point it is set.
                    heroContainer.setActor(new Image(loadedResources.getResourceTyped(guild.iconResources[iconIndex], TextureRegion.class)));
                    selectedHeroIndex = iconIndex;
                    container.setVisible(false);
                }
            });
            navigator.addFocusable(heroIcon);
            heroTable.add(heroIcon).size(75).spaceRight(10);
        }

        ScrollPane scrollPane = Game.uiController.createFadeScrollPane(false, heroTable);
        // The arguments are (x, y): horizontal scrolling stays on and vertical scrolling is
        // disabled.
        scrollPane.setScrollingDisabled(false, true);

        container.add(scrollPane).expand().fill();
        return container;
    }

    @Override
    public float getLoadProgress(boolean firstTime) {
        // Only the first call builds the bag of guild icons. Every call then blocks in
        // waitUntilLoaded before reading the progress.
        if (firstTime) {
            PointerGroup pgp = new PointerGroup();

            for (ResourcePointer ptr : Game.dynamicData.guild.iconResources) {
                pgp.addPointer(ptr);
            }

            loadedResources = Game.sharedResources.batchOf(pgp);
        }
        loadedResources.waitUntilLoaded();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag baseResources = super.getResources();
        PointerGroup mgp = new PointerGroup();
        // create reads guildNinePatch through bagReader, so it must be listed here.
        mgp.addPointer(Game.services.guildNinePatch);
        return Game.resources.addGroupToBatch(baseResources, mgp);
    }

    @Override
    public void create() {
        super.create();

        table.moveBy(0, -25);
        table.pad(30);
        // The same nine-patch, with 10-pixel borders on each side, is the background of both the
        // icon strip and the selected-icon box.
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(
                new NinePatch(bagReader.getResourceTyped(Game.services.guildNinePatch, TextureRegion.class), 10, 10, 10, 10));

        // Build guild icon
        Table iconPartTable = Game.uiController.createTable();
        final Table heroPicker = buildHeroPicker();
        heroPicker.setVisible(false);
        heroPicker.setBackground(ninePatchDrawable);

        // Packing sizes the strip to its icons while it is still hidden.
        heroPicker.pack();

        // Shows the icon at selectedHeroIndex, so a new scene opens on the first icon.
        Image heroIcon = new Image(loadedResources.getResourceTyped(
                Game.dynamicData.guild.iconResources[selectedHeroIndex], TextureRegion.class));
        heroContainer = new Container(heroIcon).fill();

        // Build hero picker table
        iconPartTable.add(heroContainer).size(100).expand().fill().spaceRight(5);
        iconPartTable.add(heroPicker).expand().fill();

        heroContainer.setBackground(ninePatchDrawable);
        heroContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clicking the selected-icon box toggles the strip; picking an icon inside the
                // strip hides it again.
                heroPicker.setVisible(!heroPicker.isVisible());
            }
        });
        navigator.addFocusable(heroContainer);
        // Guild name field
        final TextField guildNameInput = Game.uiController.createTextField();
        guildNameInput.setMessageText("Guild Name");

        Toast2.bindTextInput(guildNameInput, Game.tModel.ok, null);

        final TextArea guildInfoInput = Game.uiController.createTextArea();
        guildInfoInput.setMessageText("Guild Info");
        Toast2.bindTextInput(guildInfoInput, Game.tModel.ok, null);
        guildInfoInput.setAlignment(Align.top);

        navigator.addFocusable(guildNameInput);
        navigator.addFocusable(guildInfoInput);

        // build hero to donate table
        donateContainer = new Container(Game.uiController.createSlotTable(loadedResources, null, null))
                .size(75);
        // Opens HeroSelectScene2 limited by the guild's donate level border. When a hero id comes
        // back, its DonateHeroHttp record is built and its icon is added to loadedResources. The
        // icon is loaded synchronously before the slot is rebuilt, and the record's JSON is stored
        // in selectedHeroId. A null result keeps the previous choice.
        donateContainer.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushResultScene(new HeroSelectScene2(false, false, false, false, true,
                        Game.dynamicData.guild.donateHeroLevelBorder.reveal()), new Listener2<String>() {
                    @Override
                    public void accept(Object source, String selectedHeroId) {
                        if (selectedHeroId != null) {
                            GuildMembersHttp.DonateHeroHttp donated = GuildHelper.createDonateHeroHttp(selectedHeroId);
                            DynamicIndex.CommonEntry heroDef = Game.dynamicData.getHero(selectedHeroId);
                            Game.sharedResources.addPointerToBatch(loadedResources, heroDef.icon);
                            loadedResources.waitUntilLoaded();
                            GuildCreateScene.this.selectedHeroId = GameServerApi.toJsonString(donated);
                            donateContainer.setActor(Game.uiController.createSlotTable(loadedResources, heroDef, donated.level + 1));
                        }
                    }
                });
            }
        });
        navigator.addFocusable(donateContainer);

        // build myTable
        table.add(Game.uiController.createNormalLabel(Game.tModel.guild_name))
                .spaceRight(10).right();
        table.add(guildNameInput).space(5).fillX().expandX().row();

        table.add(Game.uiController.createNormalLabel(Game.tModel.guild_icon))
                .spaceRight(10).right();
        table.add(iconPartTable).space(5).expandX().fill().left().row();

        table.add(Game.uiController.createNormalLabel(Game.tModel.hero_to_donate)).spaceRight(10).right();
        table.add(donateContainer).size(75).left().row();

        table.add(Game.uiController.createNormalLabel(Game.tModel.guild_info))
                .spaceRight(10).top().right();
        table.add(guildInfoInput).space(5).expand().fill().row();

        // The button is given the same createGuildFee that createGuild checks before sending.
        createButton = new ValueButton(Game.tModel.create_guild, Game.dynamicData.guild.createGuildFee);
        createButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String guildName = guildNameInput.getText();
                // The fields are read at click time, so the current text and icon choice are what
                // gets sent.
                createGuild(guildName, selectedHeroIndex, guildInfoInput.getText());
            }
        });
        navigator.addFocusable(createButton);
        table.add(createButton).colspan(2).right();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the bag from getLoadProgress, including donated hero icons added to it
        // afterwards.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the HUD left panel each time this scene regains focus.
        Game.hudView.leftPanel.hideElements();
    }
}
