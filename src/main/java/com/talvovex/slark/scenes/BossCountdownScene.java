/*
 * Popup scene that shows the current guild boss's model beside a bar counting down the time until
 * the boss escapes, plus a back button that checks guild membership with the server before
 * leaving. getLoadProgress with reload builds the resource bag for the boss's effect entity, and
 * create() must run after it, because create() uses that bag, builds the layout and ends by
 * calling refreshTimer. The fields loadedResources, progressBar, countdownLabel and bossView are
 * set during loading and create(), and refreshTimer and loadBoss read them later. When
 * GameConfig.skipIntro is set, a select box lets the user switch bosses, which loads the chosen
 * boss into the same bag and view.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.SideFillBar;
import com.talvovex.slark.uinew.SideFillBarDecorated;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

public class BossCountdownScene extends TablePopupScene {

    /**
     * Bag holding boss effect entities; assigned only in getLoadProgress when reload is true, then
     * extended by create() and loadBoss.
     */
    private ResourceBag loadedResources;

    /**
     * These three are assigned in create() and are null before it runs, so refreshTimer and
     * loadBoss must not be called earlier.
     */
    private SideFillBarDecorated progressBar;
    private TimerLabel countdownLabel;
    private PrototypeStack bossView;

    // ----- DATA -----

    private float escapeTime = 1E9f;

    // ----- CONSTRUCTOR -----

    public BossCountdownScene(float escapeTime) {
        // The popup takes 70% of the viewport on each axis.
        super(GameConfig.viewportWidth * 0.7f, GameConfig.viewportHeight * 0.7f);
        // Seconds left before the boss escapes; refreshTimer uses it both for the label and as the
        // fill numerator.
        this.escapeTime = escapeTime;
    }

    // ----- PRIVATE METHODS -----

    private Table createBossSelector() {

        // Captured as final so the listener reads the same bossList the items were built from.
        final DynamicIndex.Guild guild = Game.dynamicData.guild;

        Table container = Game.uiController.createTable();

        Array<String> items = new Array<>();

        SlotCell<DynamicIndex.Hero> temp = new SlotCell<>(null, 0);
        temp.setResourceManager(loadedResources);

        // One item per boss in list order, so select-box index i always matches bossList index i;
        // the listener depends on this.
        for (int i = 0; i < guild.bossList.size(); i++) {
            DynamicIndex.Guild.GuildBoss bi = guild.bossList.get(i);
            DynamicIndex.Hero hi = Game.dynamicData.getHero(bi.lid);
            items.add(hi.name);
        }

        final SelectBox<String> selectBox = new SelectBox<String>(Game.uiController.selectBoxStyle);
        // At most five entries are shown in the open list.
        selectBox.setMaxListCount(5);
        selectBox.setItems(items);
        selectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent bb, Actor aa) {
                // Maps the selected row back to its boss by that shared index and swaps the
                // displayed model.
                loadBoss(guild.bossList.get(selectBox.getSelectedIndex()).lid);
            }
        });
        container.add(selectBox).space(10f);
        return container;
    }

    private Actor createEscapeTimeRow() {

        // ----- 2. Build progress bar -----

        NinePatch middlePatch = new NinePatch(bagReader.get(Game.services.bossPartyKhungBaoWeekTime, TextureRegion.class), 25, 25, 11, 11);
        // The middle patch keeps 25px left and right and 11px top and bottom unstretched; the left
        // patch keeps only 25px on its right edge.
        NinePatch leftPatch = new NinePatch(bagReader.get(Game.services.bossPartyThanhWeekTime, TextureRegion.class), 0, 25, 0, 0);

        SideFillBar.SideImages barImages = new SideFillBar.SideImages(new Image(new NinePatchDrawable(leftPatch)), null, new Image(new NinePatchDrawable(middlePatch)));
        // Bar anchored on Side.Left; refreshTimer later sets its target fill.
        progressBar = new SideFillBarDecorated(Side.Left, barImages);

        countdownLabel = new TimerLabel(null, null, true);
        countdownLabel.setCompact(true);
        countdownLabel.setAlignment(Align.center);

        // Build bar
        Stack barContainer = new Stack();
        // A Stack draws children in add order, so the timer label is drawn over the bar.
        barContainer.add(progressBar);
        barContainer.add(countdownLabel);

        // Build top row
        Table container = Game.uiController.createTable();
        container.add(Game.uiController.createNormalLabel(Game.tModel.guild_boss_escape_time_colon));
        container.add(barContainer).height(50f);

        // Finish
        return container;
    }

    private void refreshTimer() {
        // The cast drops the fraction, e.g. 299.7 becomes 299 seconds on the label.
        countdownLabel.reset((long) escapeTime);
        DynamicIndex.Guild guild = Game.dynamicData.guild;
        // The user's boss level is clamped to the last table index; for example, level 7 with 5
        // entries reads bossLevels[4].
        long maxEscapeSeconds = guild.bossLevels[Math.min(Game.profile.getUserGuildBossLevel(Game.profile.currentGuildBossLid), guild.bossLevels.length-1)].escapeTime.reveal();
        // Fill is the share of the escape window still left.
        // For example, escapeTime 300 and maxEscapeSeconds 600 give 300 / 600 =
        // 0.5. Because escapeTime is a float, the division is in floating point.
        progressBar.setTargetFill(escapeTime / maxEscapeSeconds);
    }

    private void loadBoss(String lid) {
        final DynamicIndex.Hero hi = Game.dynamicData.getHero(lid);

        Game.sharedResources.addPointerToBatch(loadedResources, hi.effectEntity);
        // Blocks until loading finishes so getResourceTyped below can return the prototype.
        loadedResources.waitUntilLoaded();
        bossView.apply(loadedResources.getResourceTyped(hi.effectEntity, EntityPrototype.class));
    }

    // ----- LOADING -----

    @Override
    public float getLoadProgress(boolean reload) {
        // The bag is rebuilt only on reload; otherwise the existing bag is reused. create() relies
        // on loadedResources already having been set here.
        if (reload) {
            PointerGroup allEffectEntities = new PointerGroup();

            DynamicIndex.Hero hi = Game.dynamicData.getHero(Game.profile.currentGuildBossLid);
            // Without a hero for the current boss id, the group stays empty and the bag has
            // nothing to load.
            if (hi != null) allEffectEntities.addPointer(hi.effectEntity);
            loadedResources = Game.sharedResources.batchOf(allEffectEntities);
        }

        // Blocks here, so the returned progress reflects a finished load.
        loadedResources.waitUntilLoaded();

        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Starts from the popup's base resources and adds the background, back-button and bar
        // textures that create() reads through bagReader.
        ResourceBag baseResources = super.getResources();
        PointerGroup myResources = new PointerGroup();
        myResources.addPointer(Game.services.guildBossMiniBg);
        myResources.addPointers(
                Game.services.bossPartyBack,
                Game.services.bossPartyBackTouch,
                Game.services.bossPartyKhungBaoWeekTime,
                Game.services.bossPartyThanhWeekTime);
        return Game.resources.addGroupToBatch(baseResources, myResources);
    }

    @Override
    public void create() {
        super.create();

        // fill() makes the content table take the whole container inside the stack.
        Container<Actor> centerContainer = new Container<>().fill();

        Image image = new Image(bagReader.get(Game.services.guildBossMiniBg, TextureRegion.class));
        image.setScaling(Scaling.stretch);

        Stack stck = new Stack();
        stck.add(image);
        stck.add(centerContainer);

        // ----- x. Prepare boss view -----

        DynamicIndex.Hero hi = Game.dynamicData.getHero(Game.profile.currentGuildBossLid);

        // Adds the entity to the bag and waits, so the lookup below can find it in the bag.
        if (hi != null) Game.sharedResources.addPointerToBatch(loadedResources, hi.effectEntity);
        loadedResources.waitUntilLoaded();

        // Save boss's views for later using
        bossView = new PrototypeStack().withCustomScale();
        // With no hero found, bossView is created but nothing is applied to it.
        if (hi != null) bossView.apply(loadedResources.getResourceTyped(hi.effectEntity, EntityPrototype.class));

        // ----- y. Prepare escape time row -----

        Actor escapeTimeRow = createEscapeTimeRow();

        // ----- z. Prepare right column -----

        // Build bottom row
        Actor backButton = Game.uiController.createButton(bagReader.get(Game.services.bossPartyBack, TextureRegion.class), bagReader.get(Game.services.bossPartyBackTouch, TextureRegion.class));

        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent bb, Actor aa) {
                GameServerApi.checkStillInGuild(new HttpCallback(Game.core) {
                    @Override
                    protected void execute() {
                        // A failed request or any status other than 200 shows an error toast and
                        // stays on this popup.
                        if (!success || responseCode != 200) {
                            Toast2.showToast(Game.tModel.error_processing_server);
                            return;
                        }

                        ErrorableHttp json = GameServerApi.parseJson(ErrorableHttp.class, body);

                        // Error code 0 opens DefaultScene2; any other code shows the
                        // kicked-from-guild toast and refreshes the guild profile.
                        if (json.errorcode == 0) {
                            Game.sceneManager.pushScene(new DefaultScene2());
                            return;
                        }

                        Toast2.showToast(Game.tModel.you_were_kicked_from_the_guild);
                        GuildHelper.refreshGuildProfile();
                    }
                });
            }
        });
        // Registered so focus navigation can reach the back button.
        navigator.addFocusable(backButton);

        Table rightPart = new Table();
        // expand().top() pins the escape row to the top and pushes the back button to the bottom
        // right.
        rightPart.add(escapeTimeRow).expand().top().row();
        rightPart.add(backButton).right();

        // ----- 4. Assemble and add -----

        Table content = new Table();
        // The boss model gets a fixed 250 size cell on the left; the right column takes the
        // remaining width.
        content.add(bossView).size(250f).expand().left().fill();
        content.add(rightPart).fill();

        centerContainer.setActor(content);
        // Clipping keeps an oversized boss model from drawing outside the background image.
        centerContainer.setClip(true);
        table.add(stck).expand().fill();

        // ----- z. Create debug components -----

        if (GameConfig.skipIntro) {
            // The debug selector is only built when skipIntro is set, and it is laid over the
            // table's top-left corner.
            Table bossSelector = createBossSelector();
            table.addActor(bossSelector);
            ActorLayout.alignTopLeftOf(bossSelector, table, 0, 0);
        }

        // Must come after createEscapeTimeRow, because it writes to countdownLabel and
        // progressBar.
        refreshTimer();
    }

    // ----- OVERRIDE METHODS OF TablePopupScene -----

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the HUD's left panel elements each time this popup gains focus.
        Game.hudView.leftPanel.hideElements();
    }
}
