/*
 * Shows a first-run popup in which the player picks a starting hero from the ids in
 * constants.firstHero, and returns the chosen id as the popup result. getLoadProgress(true)
 * batches each starting hero's resources, the profile's current hero if one is set, and a discount
 * title image. create then draws a full-screen background and builds the shared nine-patch card
 * background. It then builds one card per hero and a header, all of which read loadedResources, so
 * loading must come before create. Back is swallowed, so the popup ends only when a hero's select
 * button is pressed.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.PopupScene;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.Arrays;

public class HeroSelectScene extends PopupScene<String> {

    /**
     * Nine-patch background shared by every hero card; create assigns it before any card is built.
     */
    private Drawable background;
    /**
     * Holds the hero resources and the discount title read by createHeroCard and createHeader.
     */
    private ResourceBag loadedResources;

    public HeroSelectScene() {
        super(GameConfig.viewportWidth * 0.65f, GameConfig.viewportHeight * 0.75f, false);
    }

    /**
     * Builds one column: a card holding the hero name above a 150-unit PrototypeStack of the
     * hero's effect entity, then a skill grid, then a select button.
     */
    private Table createHeroCard(final String heroId) {
        Table box = Game.uiController.createTable();
        // The loaded details supply the skills shown in the grid and passed to the skill listener.
        final Hero hero = Game.dynamicData.getHero(heroId);
        HeroDetails details = hero.loadDetails();

        Table card = Game.uiController.createTable();
        card.setBackground(background);

        card.pad(10);

        card.add(Game.uiController.createNormalLabel(hero.name, 1)).top();
        card.row();

        ComponentCollectingPrototype p = loadedResources.getResourceTyped(hero.effectEntity, ComponentCollectingPrototype.class);
        p = loadedResources.getResourceTyped(hero.effectEntity, ComponentCollectingPrototype.class);

        PrototypeStack stack = new PrototypeStack(p);

        card.add(stack).size(150).expand();
        // toBack gives the stack the lowest z-index in the card, so the name label is drawn over
        // it.
        stack.toBack();

        box.add(card).expand().fill().row();

        // Each skill cell is 48 units with 1 unit of spacing, and the grid is tied to the scene
        // navigator for focus movement.
        UnitGrid skillGrid = new UnitGrid(false, this.navigator).setItemSpacing(1);
        skillGrid.setItemSize(48);
        skillGrid.setItemsArray(
                loadedResources,
                details.skills,
                Game.profile.upgradeData,
                Toast2.createSkillSelectListener(details.skills,
                        1,
                        Game.profile.upgradeData,
                        null,
                        true)
        );

        box.add(skillGrid).row();

        Actor select = Game.uiController.createTextButtonLarge(Game.tModel.select);
        select.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The position in firstHero picks the tracking event. Index 0 and index 1 each
                // fire their own event, while a later index or an id not in the array (indexOf
                // gives -1) fires none. For example, with three starting heroes, picking the third
                // gives 2 and no event.
                int index = Arrays.asList(Game.dynamicData.constants.firstHero).indexOf(heroId);
                if (index == 0) {
                    Game.sessionApi.appsFlyerEvent_StartHero1();
                } else if (index == 1) {
                    Game.sessionApi.appsFlyerEvent_StartHero2();
                }
                // result is set before close so the caller of the popup receives the chosen id.
                result = heroId;
                close();
            }
        });
        
        box.add(select).expandX().fill();
        return box;
    }

    @Override
    public float getLoadProgress(boolean isInit) {
        // The group is built and batched only on the init call, and later calls just poll its
        // progress.
        if (isInit) {
            PointerGroup group = new PointerGroup();
            Hero[] list = GameDataUtils.toUnitArrayFromNames(Game.dynamicData.constants.firstHero);
            for (Hero u : list)
                ResourceCollector.addHeroResources(group, u, true);
            String selectedHeroId = Game.profile.hero;
            // A new profile has no hero yet, so only the starting heroes and the discount title
            // are loaded.
            if (selectedHeroId != null) {
                Hero u = Game.dynamicData.getHero(selectedHeroId);
                ResourceCollector.addHeroResources(group, u, true);
            }
            group.addPointer(Game.dynamicData.discount.title);
            loadedResources = Game.sharedResources.batchOf(group);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Scene-level assets read through assets in create and createHeader: the panel and scene
        // backgrounds and the header title.
        ResourceBag g = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.panelBackground);
        group.addPointer(Game.services.headerTitle);
        group.addPointer(Game.services.sceneBackground);
        return Game.resources.addGroupToBatch(g, group);
    }

    @Override
    public boolean handleBack() { return true; }

    /**
     * Stacks the header title over the discount title image; the header stays unscaled and sits 32
     * units below the stack top.
     */
    protected Stack createHeader() {
        Stack stack = new Stack();
        {
            Image img = new Image(loadedResources.getResourceTyped(Game.dynamicData.discount.title, TextureRegion.class));
            stack.add(img);
        }
        {
            Image img = new Image(assets.getResourceTyped(Game.services.headerTitle, TextureRegion.class));
            img.setScaling(Scaling.none);
            Container<Image> container = new Container<Image>(img);
            container.padTop(32);
            stack.add(container);

        }
        return stack;
    }

    @Override
    public void create() {
        super.create();
        {
            // The background goes straight onto the stage and is sent to the back, so it fills the
            // screen behind the popup table.
            Image background = new Image(assets.getResourceTyped(Game.services.sceneBackground, TextureRegion.class));
            background.setFillParent(true);
            stage.addActor(background);
            background.toBack();
        }
        {
            // The 50-unit borders on each side keep the corners fixed while the middle stretches
            // to fit each card.
            NinePatch np = new NinePatch(assets.getResourceTyped(Game.services.panelBackground, TextureRegion.class), 50, 50, 50, 50);
            this.background = new NinePatchDrawable(np);
        }
        Table packs = Game.uiController.createTable();
        {
            String[] heroNames = Game.dynamicData.constants.firstHero;
            // No row() call is made inside the loop, so all cards sit in one row with 50 units of
            // space between cells.
            for (int i = 0; i < heroNames.length; i++) {
                Table box = createHeroCard(heroNames[i]);
                packs.add(box).expand().fill().space(50);
            }
        }
        // The negative top pad lifts the header above the popup edge, and the negative bottom pad
        // pulls the welcome text up under it.
        table.add(createHeader()).padTop(-95).padBottom(-20).row();
        table.add(Game.uiController.createNormalLabel("Welcome new Hero!")).row();
        table.add(Game.uiController.createNormalLabel("Please select your favourite character")).row();
        table.add(packs).expand().fill();
        table.padLeft(50).padRight(50);
    }

}
