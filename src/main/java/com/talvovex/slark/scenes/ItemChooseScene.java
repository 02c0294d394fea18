/*
 * Shows a popup grid of hero portraits, five per row, inside a fading scroll pane. Only the first
 * hero of each run of same-family heroes in heroList is shown. Tapping a portrait opens a preview
 * for that hero. getLoadProgress loads resources for every hero, getResources supplies the cell
 * panel texture, and create turns that texture into cellBackground before any cell is built.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;

public class ItemChooseScene extends TablePopupScene {

    // //////////////////////////////
    // Resources
    // //////////////////////////////

    private ResourceBag loadedResources;

    // //////////////////////////////
    // UI
    // //////////////////////////////

    private Drawable cellBackground;
    /**
     * Passed to createSlotTable only; the row break in create uses its own literal 5, so changing
     * this field does not change the grid width.
     */
    private Integer columns = 5;

    // //////////////////////////////
    // Constructor
    // //////////////////////////////

    public ItemChooseScene() {
        super(GameConfig.viewportWidth * 0.86f, GameConfig.viewportHeight * 0.85f);
    }

    // //////////////////////////////
    // UI
    // //////////////////////////////

    private Actor buildCell(final Hero hero) {
        // Reads loadedResources and cellBackground, so it works only after getLoadProgress(true)
        // has run and create has set the background.
        Table cell = Game.uiController.createTable();
        Actor portrait = Game.uiController.createSlotTable(loadedResources, hero, null, null, columns);
        portrait.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Pushed on top, so this popup stays beneath the preview and is shown again when
                // the preview closes.
                Game.sceneManager.pushScene(new HeroPreviewScene(hero));
            }
        });
        Label name = Game.uiController.createNormalLabel(
                hero.name);

        // Portrait is 96 pixels square inside a cell that create sizes to 150 by 150.
        cell.add(portrait).size(96).row();
        cell.add(name);

        cell.setBackground(cellBackground);
        cell.pad(10);

        return cell;
    }

    // //////////////////////////////
    // LoadableScene interface
    // //////////////////////////////

    @Override
    public float getLoadProgress(boolean requestResources) {
        if (requestResources) {
            PointerGroup myPointers = new PointerGroup();

            for (Hero hero : Game.dynamicData.heroList) {
                // Loads resources for every hero, including heroes that create will skip.
                ResourceCollector.addHeroResources(myPointers, hero, false);
            }

            loadedResources = Game.sharedResources.batchOf(myPointers);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        // A fresh LoadingScene is shown as the overlay while resources load.
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag parentRes = super.getResources();
        PointerGroup myPointers = new PointerGroup();
        // Requested here so that bagReader.get in create can read the cell panel texture.
        myPointers.addPointer(Game.services.heroCellPanel);
        return Game.resources.addGroupToBatch(parentRes, myPointers);
    }

    // //////////////////////////////
    // Initiate
    // //////////////////////////////

    @Override
    public void create() {
        super.create();

        // Shifts the whole popup table 25 units down.
        this.table.moveBy(0, -25);

        cellBackground = new NinePatchDrawable(new NinePatch(
                bagReader.get(Game.services.heroCellPanel, TextureRegion.class),
                15, 15, 15, 15));

        Table subTable = Game.uiController.createTable().top();
        // Counts only the cells that are shown, not the heroes that are skipped.
        int count = 0;
        CommonEntry prevHero = null;
        // The skip test compares only with the previous hero. prevHero updates even for skipped
        // heroes, so a run of same-family heroes shows only its first member. For example, A1, A2,
        // A3 shows just A1. This relies on heroList listing family members next to each other. An
        // id starting with "b" is shown only when it is first in the list.
        for (Hero hero : Game.dynamicData.heroList) {
            if ((prevHero != null)
                    && (GameDataUtils.isSameHeroFamily(prevHero.lid, hero.lid) || hero.lid
                            .startsWith("b"))) {
                // Skip heroes of the previous hero's family and "b" entries
            } else if (prevHero == null) {
                // The first hero always lands here, so count is at least 1 before the else branch
                // runs.
                subTable.add(buildCell(hero)).width(150).height(150)
                        .space(5);
                ++count;
            } else {
                // Starts a new row when five cells are already placed: with count 5, the sixth
                // cell opens row two; with count 10, the eleventh opens row three.
                if ((count > 0) && (count % (5) == 0)) {
                    subTable.row();
                }
                subTable.add(buildCell(hero)).width(150).height(150)
                        .space(5);
                ++count;
            }
            prevHero = hero;
        }

        // The grid sits in a scroll pane that expands to fill the popup, so a long hero list
        // scrolls instead of overflowing.
        table.add(Game.uiController.createFadeScrollPane(true, subTable))
                .expand().fill();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Assumes getLoadProgress(true) ran. Otherwise loadedResources is null here.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // Resets the left HUD panel to its default state each time this scene gains focus.
        Game.hudView.leftPanel.showDefault();
    }

}
