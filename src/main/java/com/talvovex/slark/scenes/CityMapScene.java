/*
 * Shows the nation-war city map: a scrollable stack of a tinted fill, background strips and one
 * animated button per configured city, with menu buttons at the bottom right.
 * getLoadProgress(true) must run before create, because create and createHeroGroup read the
 * backgrounds and city sprite sheets from loadedResources. create builds the stage and ends in
 * syncServerData, which writes each city's name into cityLabels. It also drops team heroes the
 * player no longer owns and asks the server for the player's rank, which goes into placeLabel.
 * userData, cityLabels and placeLabel are shared by the layout code, the refresh code and the
 * server callback.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.AnimatedImage;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.utils.TextureSplitter;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.NwGetInfoHttp;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class CityMapScene extends NavigatingScene {

    /**
     * Holds the background and city sprite-sheet batch; assigned only in getLoadProgress(true) and
     * disposed in dispose.
     */
    protected ResourceBag loadedResources;

    /**
     * Map layout (backgrounds, city positions, frames, names), read once when the scene is
     * constructed.
     */
    private DynamicIndex.NationWar stageConfig = Game.dynamicData.nationWar;

    /**
     * Advanced every frame in updateScene and disposed with the scene.
     */
    protected TaskExecutor effects = new TaskExecutor() ;
    private Label debugXLabel;
    private Label debugYLabel;
    /**
     * Captured at construction; syncServerData and onFocusGained call Game.profile.nwData directly
     * instead of this field.
     */
    private NwUserData userData = Game.profile.nwData;
    protected boolean loaded = false;
    /**
     * Shows "-" until a successful server reply writes the rank; it is placed in the first city's
     * group.
     */
    private Label placeLabel =  Game.uiController.createSmallLabel("-"); ;
    /**
     * One name label per configured city, in config order, so index i here matches cityIds[i] in
     * refreshCityNames.
     */
    ArrayList<Label> cityLabels = new ArrayList<Label>();


    private void initHook() {


    }

    /**
     * Adds three placeholder heroes, all four levels 0, to each of the first five cities. It then
     * serializes userData, parses that JSON back and serializes again, logging both strings so a
     * serialization round trip can be compared by eye. It changes the real teams in userData.
     */
    private void logTestTeams() {
        Integer level = 0;
        for (int i = 0; i < 5; i++) {
            NwUserData.NwCity city = userData.GetCity(NwUserData.cityIds[i]);
            city.team.add(new NwUserData.NwHero("abc",new Integer[] { level, level, level, level }, new String[] { "abc", "xyz" }));
            city.team.add(new NwUserData.NwHero("abc",new Integer[] { level, level, level, level }, new String[] { "abc", "xyz" }));
            city.team.add(new NwUserData.NwHero("abc",new Integer[] { level, level, level, level }, new String[] { "abc", "xyz" }));

        }

        String json = GameServerApi.toJsonString(userData);
        String roundTripJson = GameServerApi.toJsonString(NwUserData.fromJson(json));
        AppLog.info(json);
        AppLog.info("=======");
        AppLog.info(roundTripJson);
    }

    /**
     * City index 0 counts as the capital; true only when its team exists and has at least one
     * hero.
     */
    private boolean hasCapitalTeam(){
        NwUserData.NwCity city = userData.GetCityByIndex(0);
        ArrayList<NwUserData.NwHero> team = city.team;
        return  team!=null && team.size() > 0;
    }
    /**
     * Returns false when any equipped hero id appears twice, or is neither the profile's main hero
     * nor in profile.heroes. A missing userData counts as valid. Example: ["a","b","a"] matches at
     * i=0, j=2, so the result is false even if both ids are owned.
     */
    private boolean areEquipedHeroesValid(){
        NwUserData userData = this.userData;
        if(userData == null) return true;
        ArrayList<String> list = userData.getAllEquipedHero();
        boolean hasDupicated = false;
        // Pairwise check over every later index; the outer loop stops as soon as one duplicate is
        // found.
        if(list.size() > 1){
            for (int i = 0; i < list.size() - 1 && !hasDupicated; i++) {
                for (int j = i+1; j < list.size(); j++) {
                    if(i != j && list.get(i) != null && list.get(j) != null && list.get(i).equals(list.get(j))){
                        hasDupicated = true;
                        break;
                    }
                }
            }
        }

        // Second pass: each id must be owned, and the first unowned id ends the scan.
        boolean hasAllHero = true;
        for (int i = 0; i < list.size(); i++) {
            boolean found = false;
            if(list.get(i).equals(Game.profile.hero)){
                found = true;
            } else {
                //tim trong danh sach hero
                for (int j = 0; j < Game.profile.heroes.size(); j++) {
                    String heroID = Game.profile.heroes.get(j);
                    if(list.get(i).equals(heroID)){
                        found = true;
                        break;
                    }
                }
            }
            if(!found){
                hasAllHero = false;
                break;
            }
        }
        return hasAllHero && !(hasDupicated);
    }

    private Table createMenuButtons() {

        // Play button
        Button playButton = Game.uiController.createTintedButton(bagReader.get(Game.services.levelStartButtonFight, TextureRegion.class));
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // With a capital team and valid equipment, opens opponent search; with invalid
                // equipment, nothing happens. With no capital team, it sends the player to team
                // setup and explains why in a toast.
                if(hasCapitalTeam()){
                    //check if all equiped heroes available?
                    if(!areEquipedHeroesValid()){
                        return;
                    }

                    Game.sceneManager.pushScene(new OpponentSearchScene());
                } else {
                    Game.sceneManager.pushScene(new CityTeamScene());
                    Toast2.showToast(Game.tModel.nw_no_hero_in_capital);
                }
            }
        });
        // Each button is registered with the navigator for focus movement, in the order play,
        // manage, shop, history.
        navigator.addFocusable(playButton);

        Button managementButton = Game.uiController.createTextButtonLarge(Game.tModel.nw_mange);
        managementButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new CityTeamScene());
            }
        });
        navigator.addFocusable(managementButton);
        Button shopButton = Game.uiController.createTextButtonLarge(Game.tModel.shop);
        shopButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new ShopScene());
            }
        });
        navigator.addFocusable(shopButton);

        Button historyButton = Game.uiController.createTextButtonLarge(Game.tModel.history);
        historyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new HouseHistoryScene());
            }
        });
        navigator.addFocusable(historyButton);


        // Row order left to right: history, shop, manage, a 20-unit gap, then the larger play
        // button.
        Table buttonsTable = Game.uiController.createTable();
        buttonsTable.add(historyButton).prefWidth(120f).height(60f).bottom();
        buttonsTable.add(shopButton).prefWidth(120f).height(60f).bottom();
        buttonsTable.add(managementButton).prefWidth(120f).height(60f).bottom();
        buttonsTable.add().width(20);
        buttonsTable.add(playButton).size(180f, 100f);
        // Filling the stage and aligning bottom-right pins the row to the screen corner, outside
        // the scroll pane.
        buttonsTable.setFillParent(true);
        buttonsTable.bottom().right();

        return buttonsTable;
    }

    /**
     * Builds one child group per configured city, positioned at its posX/posY. Each holds the city
     * button centred on the group's origin and the name label offset by nameDy. The first city
     * also holds the rank row, 210 units above. Each button gets a click listener that opens team
     * setup for that city's index.
     */
    private Group createHeroGroup() {
        Group group = new Group();

        for (int i = 0, n = stageConfig.cities.length; i < n; i++) {
            DynamicIndex.NationWar.NationWarCity data = stageConfig.cities[i];

            Group childGroup = new Group();
            // The child is a 1x1 anchor; its children are laid out around its origin, so posX/posY
            // mark the city's centre.
            childGroup.setSize(1, 1);

            TextureRegion sheet = loadedResources.getResourceTyped(data.spriteSheet, TextureRegion.class);
            // split is read as rows then columns, and the sheet is cut into that grid of frames.
            int cols = data.split[1];
            int rows = data.split[0];
            TextureRegion[] frames = TextureSplitter.splitRegion(sheet, cols, rows);

            HeroButton heroButton;
            // Open cities get a pressed animation; closed cities pass null, so pressing them keeps
            // the closed animation.
            if (data.open) {
                heroButton = createHeroButton(frames, data.floorOpen, data.floorOpenTime, data.floorOpenLoop, data.floorPressed, data.floorPressedTime,
                        data.floorPressedLoop);
            } else {
                heroButton = createHeroButton(frames, data.floorClosed, data.floorClosedTime, data.floorClosedLoop, null, 0, false);
            }
            navigator.addFocusable(heroButton);
            // Shifts the button by half its size so its centre sits on the anchor.
            heroButton.setPosition(-heroButton.getWidth()  / 2, 0 - heroButton.getHeight() / 2);
            childGroup.addActor(heroButton);

            Table textTable = Game.uiController.createTable();
            Label baseNameLabel = Game.uiController.createSmallLabel(data.baseName);
            baseNameLabel.setTouchable(Touchable.disabled);
            baseNameLabel.setColor(UiSkinFactory.COLOR_GREEN);

            Label nameLabel = Game.uiController.createTinyLabel(data.name.toUpperCase());
            nameLabel.setTouchable(Touchable.disabled);
            nameLabel.setColor(UiSkinFactory.COLOR_WHITE);
            cityLabels.add(nameLabel);

            baseNameLabel.setVisible(false);
            textTable.add(nameLabel).row();
            textTable.setPosition(-textTable.getWidth() / 2, 0 + data.nameDy);

            childGroup.addActor(textTable);

            // The rank row is attached only to the first city.
            if(i == 0){
                placeLabel.setColor(UiSkinFactory.COLOR_GREEN);
                Table placeTable = Game.uiController.createTable();
                placeTable.add(Game.uiController.createSmallLabel(Game.tModel.rank)).space(5);
                placeTable.add(placeLabel);
                placeTable.setPosition(-placeTable.getWidth() / 2, 0 + 210);
                childGroup.addActor(placeTable);
            }

            childGroup.setPosition(data.posX, data.posY);

            group.addActor(childGroup);

            this.setHeroClickListener(data, heroButton, i);
            group.toBack();
        }

        return group;
    }

    /**
     * Adds two labels at stage position 100,100 showing the mouse position in stage coordinates,
     * rounded to whole units. The same Vector2 is reused on every move, and returning false lets
     * other input processors still receive the event.
     */
    private void setupCoordinateDebug() {
        debugXLabel = Game.uiController.createEmptyLabel();
        debugYLabel = Game.uiController.createEmptyLabel();

        Table table = new Table();
        table.add(debugXLabel).row();
        table.add(debugYLabel);
        stage.addActor(table);

        ActorLayout.placeAtInStage(table, stage, 100, 100);

        final Vector2 point = new Vector2();
        this.addInputProcessor(new InputAdapter() {
            @Override
            public boolean mouseMoved(int x, int y) {
                stage.screenToStageCoordinates(point.set(x, y));
                debugXLabel.setText(TextFormat.joinToString("x: ", MathUtils.round(point.x)));
                debugYLabel.setText(TextFormat.joinToString("y: ", MathUtils.round(point.y)));
                return false;
            }
        });
    }
    /**
     * Plays the normal animation, switches to the alternate one while pressed and back on release,
     * restarting time on each switch. It is untouchable and sized to the first normal frame, so
     * its listener only fires once it is attached to another actor.
     */
    private static class AnimationToggleActor extends AnimatedImage {

        public AnimationToggleActor(final Animation normal, final Animation alternate) {
            super(normal);
            TextureRegion frame = (TextureRegion) normal.getKeyFrame(0);
            this.setTouchable(Touchable.disabled);
            this.setSize(frame.getRegionWidth(), frame.getRegionHeight());

            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A null alternate, as for closed cities, leaves the normal animation playing
                    // while pressed.
                    if (alternate != null) {
                        setAnimation(alternate);
                        resetTime();
                    }
                    // The ClickListener result decides whether this listener receives the matching
                    // touchUp.
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (getAnimation() != normal) {
                        setAnimation(normal);
                        resetTime();
                    }
                    super.touchUp(event, x, y, pointer, button);
                }

            });
        }
    }
    /**
     * Table showing the city animation, with an invisible 200x300 button laid over it. The button
     * is added with addActor rather than a cell, so the table layout ignores it.
     */
    private static class HeroButton extends Table {
        public AnimationToggleActor actor;
        public Button button;

        public HeroButton (Animation normalAnim, Animation alternativeAnim) {
            TextureRegionDrawable bg = Game.uiController.createBlankDrawable();

            actor = new AnimationToggleActor(normalAnim, alternativeAnim);
            button = new Button(bg);
            // Alpha 0 hides the button while leaving it touchable.
            button.setColor(0, 0, 0, 0);
            button.setSize(200, 300);
            // Centres the hit area on the table's origin.
            button.setPosition(0 - button.getWidth() / 2, 0 - button.getHeight() / 2);
            // The untouchable actor's pressed-animation listener is driven by the button on top.
            button.addListener(actor.getListeners().first());

            add(actor).size(actor.getWidth(), actor.getHeight());
            this.addActor(button);

        }

        public void addClickListener(ClickListener listener) {
            button.addListener(listener);
        }
    }
    /**
     * Builds animations from indexes into frames; the frame duration is the total time divided by
     * the frame count. Example: normalTime 1.2 over 6 indexes gives 0.2 seconds per frame. NORMAL
     * plays once and holds the last frame. A null clickedFrames gives no pressed animation.
     */
    private static HeroButton createHeroButton(TextureRegion[] frames, int[] normalFrames, float normalTime, boolean normalLoop, int[] clickedFrames, float clickedTime, boolean clickedLoop) {
        TextureRegion[] normalRegions = new TextureRegion[normalFrames.length];
        for (int i = 0, n = normalFrames.length; i < n; i++) {
            normalRegions[i] = frames[normalFrames[i]];
        }
        Animation normalAnim = new Animation(normalTime / normalRegions.length, normalRegions);
        normalAnim.setPlayMode(normalLoop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);

        Animation clickedAnim = null;
        if (clickedFrames != null) {
            TextureRegion[] clickedRegions = new TextureRegion[clickedFrames.length];
            for (int i = 0, n = clickedFrames.length; i < n; i++) {
                clickedRegions[i] = frames[clickedFrames[i]];
            }
            clickedAnim = new Animation(clickedTime / clickedRegions.length, clickedRegions);
            clickedAnim.setPlayMode(clickedLoop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
        }

        return new HeroButton(normalAnim, clickedAnim);
    }

    /**
     * The viewport is 85% of the scaled width wide, and ExtendViewport extends the world on the
     * other axis instead of letting the view letterbox.
     */
    @Override
    public void create() {
        // USE SPECIFIED VIEWPORT
        super.createStage(new ExtendViewport(GameConfig.scaledWidth * 0.85f, GameConfig.scaledHeight));

        // INIT HOOK
        initHook();

        // BACKGROUND
        Image bgFill = new Image(bagReader.get(Game.services.whiteImage, TextureRegion.class));
        // The int is read as an RGBA8888 colour.
        bgFill.setColor(new Color(0x445B9BFF));

        Container<Image> bgContainer = new Container<Image>(bgFill);
        bgContainer.fill();
        bgContainer.setFillParent(true);
        bgContainer.setSize(1600, 640);

        // BACKGROUND GROUP
        Table bgGroup = Game.uiController.createTable();
        bgGroup.bottom().left();
        for (int i = 0, n = stageConfig.backgrounds.length; i < n; i++) {
            Image item = new Image(loadedResources.getResourceTyped(stageConfig.backgrounds[i], TextureRegion.class));
            // Each strip is forced to height 640 and its width scaled by the same factor as
            // heroGroup, so the city positions in config stay aligned with the strips.
            bgGroup.add(item).height(640).width(item.getWidth() * 0.8333333f).bottom();
        }

        // HERO GROUP
        Group heroGroup = createHeroGroup();
        heroGroup.setScale(0.8333333f);

        // SCROLL PANE
        Stack stackPane = new Stack();
        stackPane.add(bgContainer);
        stackPane.add(bgGroup);
        stackPane.add(heroGroup);
        final ScrollPane scroller = new ScrollPane(stackPane);
        scroller.setFillParent(true);
        // Both axes scroll, and disabled overscroll stops the map at its edges.
        scroller.setScrollingDisabled(false, false);
        scroller.setOverscroll(false, false);
        stage.addActor(scroller);

        // MENU BUTTONS
        stage.addActor(createMenuButtons());

        // AD
        ParticleActor mapAdEffect = new ParticleActor(bagReader.get(Game.services.mapAdEffect, ParticleEffectPool.class).obtain());
        stage.addActor(mapAdEffect);
        ActorLayout.alignVerticalCenterInStage(mapAdEffect, stage, -50);

        // MAP AD BUTTON
        Actor mapAdBtn = new Actor();
        mapAdBtn.setSize(108, 108);
        stage.addActor(mapAdBtn);
        ActorLayout.alignTopLeftInStage(mapAdBtn,stage, 0, 0);
        // validate lays the pane out so its scroll limits are known; smooth scrolling off makes
        // later position changes immediate.
        scroller.validate();
        scroller.setSmoothScrolling(false);

        // Runs last because refreshCityNames writes into the labels built by createHeroGroup.
        syncServerData();
    }

    /**
     * Profiles flagged as hacked get a ban message; otherwise the city's index opens its team
     * setup.
     */
    protected void setHeroClickListener(final DynamicIndex.NationWar.NationWarCity city, final HeroButton heroButton, final int cityIndex) {
        heroButton.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(GameCommonUtil.isHackedProfile()){
                    Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
                    return;
                }

                Game.sceneManager.pushScene(new CityTeamScene(cityIndex));
            }
        });
    }

    /**
     * After a 0.2 second delay, turns smooth scrolling on and scrolls to the middle of both axes,
     * so the move is animated.
     */
    protected void scrollPaneToCenter(final ScrollPane scroller) {
        scroller.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                scroller.setSmoothScrolling(true);
                scroller.setScrollPercentX(0.5f);
                scroller.setScrollPercentY(0.5f);
            }
        })));
    }

    /**
     * loadedResources is only created when firstTimeCheck is true, so the first call must pass true or
     * the update below hits a null bag. Later calls just advance the same load and report its
     * progress.
     */
    @Override
    public float getLoadProgress(boolean firstTimeCheck) {
        // Pointer group: every background, plus each city's sprite sheet, taken from
        // Game.sharedResources.
        if (firstTimeCheck) {
            PointerGroup pg = new PointerGroup();
            pg.addPointers(stageConfig.backgrounds);
            for (int i = 0, n = stageConfig.cities.length; i < n; i++) {
                pg.addPointer(stageConfig.cities[i].spriteSheet);
            }
            loadedResources = Game.sharedResources.batchOf(pg);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // UI assets for the scene from Game.resources; create reads the white image, fight button
        // and map effect from this bag.
        PointerGroup pg = new PointerGroup();
        pg.addPointers(new ResourcePointer[] { Game.services.attackDefendLvDown,
                Game.services.attackDefendFirstPlaceCircle });

        pg.addPointers(new ResourcePointer[] { Game.services.attackDefendBoostIcon,
                Game.services.attackDefendProgressBar });
        pg.addPointer(Game.services.mapAdEffect);
        pg.addPointer(Game.services.levelStartButtonFight);
        pg.addPointer(Game.services.whiteImage);
        return Game.resources.batchOf(pg);
    }

    @Override
    public void updateScene(float delta) {
        // effects is advanced after the base scene update.
        super.updateScene(delta);
        effects.update(delta);
    }

    /**
     * Walks each city's team backwards so that removing index j does not skip the next hero. A
     * hero with no hero_id after checkHashHero is kept. A hero the player no longer owns has its
     * equipment returned to the inventory and is removed. When isDirty is set, including from
     * earlier changes, the profile is saved and sent to the server.
     */
    private void removeInvalidHeroes(){
        for (int i = 0; i < NwUserData.cityIds.length; i++) {
            NwUserData.NwCity city = getCity(i);
            for (int j = city.team.size()-1; j >= 0; j--) {
                NwUserData.NwHero h = city.team.get(j);
                h.checkHashHero();
                if(h.hero_id == null){
                    continue;
                }
                if(!RewardUtils.hasHeroMatch(h.hero_id, true)){
                    userData.isDirty = true;
                    if(h.getEquipment() != null){
                        Game.profile.inventory.addAll(h.getEquipment());
                    }
                    city.team.remove(j);
                }
            }
        }
        if(userData.isDirty){
            Game.profileStore.save();
            GameServerApi.updateProfile();
        }
    }
    /**
     * Maps a city index to its id through cityIds; index 0 is the capital.
     */
    private NwUserData.NwCity getCity(int index) {
        return userData.GetCity(NwUserData.cityIds[index]);
    }

    /**
     * Uses the player's city name when set, otherwise the configured default, with either cut to
     * 30 characters.
     */
    private void refreshCityNames() {
        for (int i = 0; i < cityLabels.size(); i++) {
            NwUserData.NwCity city = getCity(i);
            String name = city.name;
            if(name == null || name.equals("")){
                String defaultName = Game.dynamicData.nationWar.cities[i].name;
                cityLabels.get(i).setText(TextFormat.truncate(defaultName,30));
            } else {
                cityLabels.get(i).setText(TextFormat.truncate(city.name,30));
            }
        }
    }


    /**
     * Local fixes run before the request. In the callback, only a successful 200 reply is parsed;
     * any other reply is ignored. Errorcode 0 fills the rank and clears the first-visit flag,
     * saving once. A non-zero errorcode shows an error toast. checkHashAllEquipments runs right
     * after the request is issued, not inside the callback.
     */
    protected void syncServerData() {
        refreshCityNames();
        removeInvalidHeroes();
        GameServerApi.getNwInfo(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if(success && responseCode == 200) {
                    NwGetInfoHttp r = GameServerApi.parseJson(NwGetInfoHttp.class, body);
                    if(r.errorcode.intValue() == 0) {
                        placeLabel.setText(TextFormat.format(r.place.intValue()));
                        Profile profile = Game.profile;
                        if(profile.nwFirstTime) {
                            profile.nwFirstTime = false;
                            Game.profileStore.save();
                            GameServerApi.updateProfile();
                        }
                    } else {
                        Toast2.showToast("Error getting info from server.");
                    }
                }
            }
        });
        Game.profile.nwData.checkHashAllEquipments();
    }
    /**
     * Releases the map batch and the effects executor after the base scene cleanup.
     */
    @Override
    public void dispose() {
        super.dispose();
        loadedResources.dispose();
        effects.dispose();
    }

    /**
     * Each time the scene regains focus, city names and equipment hashes are refreshed again.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(true, false, false, false, false, false, false, false, false, true, 0f, false, false, false);

        refreshCityNames();
        Game.profile.nwData.checkHashAllEquipments();
    }

    /**
     * Back opens the pause scene; returning true marks the back action as handled.
     */
    @Override
    public boolean handleBack() {
        Game.sceneManager.pushScene(new PauseScene());
        return true;
    }

}
