package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.DummyUserData.SoloHeroDeserialized;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.DummyLeaderBoardHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.Toast2;

/**
 * Popup that fetches the solo or team leaderboard and lists each entry's rank, hero, name and max
 * damage.
 */
public class DamageLeaderBoardScene extends TablePopupScene {

    /**
     * Created on the first getLoadProgress call and extended with hero icons in populateTable. It
     * is disposed with the scene.
     */
    private ResourceBag loadedResources;
    /**
     * The HTTP callback is built on this executor, which advances only from updateScene.
     */
    private final TaskExecutor timer = new TaskExecutor();
    private final boolean solo;

    private class HeroEntry {
        public final Hero hero;
        public final Integer skillLevel;

        public HeroEntry(Hero hero, int skillLevel) {
            this.hero = hero;
            // Stored one higher than given, so a server value of 0 is shown as level 1.
            this.skillLevel = skillLevel + 1;
        }
    }

    public DamageLeaderBoardScene(boolean solo) {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f,
                true);
        this.solo = solo;
    }

    private void addDivider(Table table) {
        table.row();
        Image center = new Image(Game.uiController.getDrawableTabK());
        center.setColor(0, 0, 0, 0.4f);
        table.add(center).height(2).expandX().fill().pad(5)
                .colspan(4);
        table.row();
    }

    /**
     * Only the first skill level of the parsed hero is used.
     */
    private HeroEntry toHeroEntry(DummyLeaderBoardHttp.UserInfo element) {
        SoloHeroDeserialized deserialized = parseHero(element);
        if (deserialized == null) {
            return new HeroEntry(null, 0);
        }
        Hero hero = Game.dynamicData.getHero(deserialized.hero);
        Integer skillLevel = deserialized.skill_levels[0];
        return new HeroEntry(hero, skillLevel);
    }

    /**
     * Solo info holds a single hero object. Team info holds an array, and only its first element
     * is used. Any parse failure yields null.
     */
    private SoloHeroDeserialized parseHero(
            DummyLeaderBoardHttp.UserInfo element) {
        if (solo) {
            try {
                return GameServerApi.parseJson(SoloHeroDeserialized.class, element.info);
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                SoloHeroDeserialized[] arr = GameServerApi.parseJson(SoloHeroDeserialized[].class, element.info);
                return arr[0];
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public float getLoadProgress(boolean isLoadFirstTime) {
        // The first call creates the bag from an empty group. Later calls only advance its
        // loading, so the first call must pass true.
        if (isLoadFirstTime) {
            PointerGroup pg = new PointerGroup();
            loadedResources = Game.sharedResources.batchOf(pg);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();

        {
            PointerGroup pg = new PointerGroup();
            pg.addPointer(Game.services.regionTopTitle);
            pg.addPointer(Game.services.panelBackground);
            pg.addPointer(Game.services.rankFirstIcon);
            pg.addPointer(Game.services.rankSecondIcon);
            pg.addPointer(Game.services.rankThirdIcon);
            bag = Game.resources.addGroupToBatch(bag, pg);
        }

        return bag;
    }

    @Override
    public void updateScene(float deltaTime) {
        super.updateScene(deltaTime);
        timer.update(deltaTime);
    }

    /**
     * Resets the base scene without the ad reload done in onFocusGained.
     */
    public void cleanup() {
        super.onFocusGained();
    }

    protected LabelledTable createLevelBadge(Integer level) {
        return Game.uiController.createCupUpLabel(level);
    }

    protected void requestLeaderboard(HttpCallback callback) {
        GameServerApi.fetchLeaderboard(solo, callback);
    }

    protected void populateTable(DummyLeaderBoardHttp.UserInfo[] detail,
            final Table resultTable, final int maxDisplay) {

        // Replaces the "please wait" label or any earlier rows.
        resultTable.clear();
        resultTable.padTop(15);
        resultTable.top();

        PointerGroup heroIcons = new PointerGroup();

        // Additional resources
        for (DummyLeaderBoardHttp.UserInfo element : detail) {
            HeroEntry entry = toHeroEntry(element);
            CommonEntry hero = entry.hero;
            if (hero != null)
                heroIcons.addPointer(hero.icon);
        }

        Game.sharedResources.addGroupToBatch(loadedResources, heroIcons);
        loadedResources.waitUntilLoaded();

        int userId = Game.profile.getUserId();
        int totalElements = detail.length;
        for (int i = 0; i < totalElements; i++) {
            DummyLeaderBoardHttp.UserInfo element = detail[i];

            Widget position;
            // The top three rows use rank images. Other rows get a numeric label, blank at or
            // beyond maxDisplay, and only that label turns red for the current user.
            if (i < 3) {
                Image igPos;
                if (i == 0) {
                    igPos = new Image(sceneResources.getResourceTyped(Game.services.rankFirstIcon,
                            TextureRegion.class));
                } else if (i == 1) {
                    igPos = new Image(sceneResources.getResourceTyped(Game.services.rankSecondIcon,
                            TextureRegion.class));
                } else {
                    igPos = new Image(sceneResources.getResourceTyped(Game.services.rankThirdIcon,
                            TextureRegion.class));
                }
                igPos.setScaling(Scaling.fit);
                igPos.setWidth(48);
                igPos.setHeight(48);
                position = igPos;
            } else {
                Label lbPos = Game.uiController.createNormalLabel("");
                position = lbPos;
                if (i >= maxDisplay) {
                    lbPos.setText("");
                } else {
                    // One-based rank: index 3 shows "4".
                    lbPos.setText(TextFormat.formatGrouped(i + 1));
                }
                if (element.user_id == userId) {
                    position.setColor(Color.RED);
                }
                lbPos.setAlignment(Align.center);
            }

            HeroEntry heroEntry = toHeroEntry(element);
            Hero hero = heroEntry.hero;
            ContentButtonStack heroButton = Game.uiController.createSlotTable(
                    loadedResources, hero, heroEntry.skillLevel);
            Actor name =
                    Game.uiController.createNormalLabel(TextFormat.ellipsizeShared(
                            element.user_name, 16));
            if (element.user_id == userId) {
                name.setColor(Color.RED);
            }
            Label damage = Game.uiController.createEmptyLabel();
            damage.setText(TextFormat.formatGrouped(element.damage));

            Table detailTable = Game.uiController.createTable();
            detailTable.add(name).colspan(2).expand().left();
            detailTable.row().expandY();
            detailTable.add(Game.uiController.createNormalLabel("Max Damage:")).left();
            detailTable.add(damage).expand().right().spaceLeft(10);

            resultTable.add(position).center().size(64);
            resultTable.add(heroButton).size(64).spaceLeft(10);
            resultTable.add(detailTable).expandX().fill().spaceLeft(10);

            navigator.addFocusable(position);
            navigator.addFocusable(heroButton);
            navigator.addFocusable(detailTable);

            // Dividers go between rows, not after the last. After row maxDisplay, an ellipsis row
            // follows when more entries exist. For example, with maxDisplay 50 and 52 entries,
            // rows 51 and 52 come after "..." without rank numbers.
            if (i < totalElements - 1) {
                addDivider(resultTable);
                if (i == maxDisplay - 1 && maxDisplay != detail.length) {
                    resultTable.add(
                            Game.uiController.createNormalLabel(". . ."))
                            .colspan(4);
                    addDivider(resultTable);
                }
            }
        }
    }

    @Override
    public void create() {
        super.create();

        // Shifts the panel down so the logo, pulled up by padTop(-60), overhangs its top edge.
        table.moveBy(0, -25);

        final TextureRegion logo = sceneResources.getResourceTyped(Game.services.regionTopTitle,
                TextureRegion.class);

        Image igLogo = new Image(logo);
        Label lbTitle = Game.uiController.createNormalLabel(Game.tModel
                .region_top(solo ? "Solo" : "Team"));

        final Table resultTable = Game.uiController.createTable().pad(0, 10,
                0, 10);
        final AutoScrollPane resultScrollPane =
                Game.uiController.createFadeScrollPane(true, resultTable);

        Container<AutoScrollPane> scrollContainer =
                new Container<AutoScrollPane>(resultScrollPane).fill();
        {
            // Nine-patch borders: 45 left and right, 25 top and bottom.
            NinePatch dicePad =
                    new NinePatch(sceneResources.getResourceTyped(Game.services.panelBackground,
                            TextureRegion.class), 45, 45, 25, 25);
            scrollContainer.setBackground(new NinePatchDrawable(dicePad));
            scrollContainer.pad(10, 10, 10, 10);
        }

        table.add(igLogo).padTop(-60).size(340, 80);
        table.row().padTop(-5);
        table.add(lbTitle);
        table.row().spaceTop(0);
        table.add(scrollContainer).expand().fill().padLeft(5).padRight(5);

        resultTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        requestLeaderboard(new HttpCallback(timer) {
            @Override
            protected void execute() {
                // Only a 200 response with errorcode 0 fills the table. Another errorcode shows a
                // toast. A parse or populate exception is only logged and leaves the wait label.
                // Any other response replaces the content with a connection error.
                if (success && responseCode == 200) {
                    try {
                        DummyLeaderBoardHttp result = GameServerApi.parseJson(DummyLeaderBoardHttp.class,
                                body);
                        if (result.errorcode == 0) {
                            // At most 50 positions are numbered.
                            populateTable(result.result, resultTable, 50);
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(
                                    Game.tModel.unknown_return_code(result.errorcode));
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing region top", e);
                    }
                } else {
                    resultTable.clear();
                    resultTable.center();
                    resultTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                }
            }
        });

        navigator.addFocusable(resultScrollPane);

        navigator.focusActor(resultScrollPane);
    }

    @Override
    public void dispose() {
        super.dispose();
        loadedResources.dispose();
        timer.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Ads are reloaded each time the popup is reset.
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        close();
        return true;
    }
}
