/*
 * Builds and drives the in-battle scene2d overlay, which has side panels with portraits, health
 * bars and kill counts, a bottom strip of movement, unit, item and hero-skill buttons, and mana
 * and food bars. A caller wires it up through the GameView methods: bindController, registerBag,
 * setImageResources and, optionally, setHeroState and setBottomPanelVisible, all before create(),
 * which assembles the tables into rootTable. After that, battle code pushes entities and events in
 * through setSideEntities, setHeroEntity, onUnitGenerated and onEquipmentUsed. Each act() frame
 * then pulls health, mana, food, kill and timer values from the stored entities, PlayerController,
 * BattleFieldSystem and BattleSideController into the widgets.
 */
package com.talvovex.slark.ingame;

import com.artemis.Entity;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.PlayerController.UnitCastResult;
import com.talvovex.slark.ingame.PlayerController.HeroSkillCastResult;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.uinew.SideFillBar;
import com.talvovex.slark.uinew.SkillButton;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.KeyboardShortcuts;
import com.talvovex.slark.utils.SoundPlayer;
import com.talvovex.slark.utils.Toast2;

public class IngameStage extends Stage implements GameView {

    /**
     * Pixel size of each unit cell laid out in center().
     */
    private static final int UNIT_BUTTON_SIZE = 69;
    /**
     * Number of unit cells per row in center(). A row break and an extra left gap go after every
     * third cell.
     */
    private static final int UNIT_ROW_SIZE = 3;
    /**
     * Pixel size of each hero-skill cell in buildLayout. createHeroSkillButtons also uses it as
     * the button size.
     */
    private static final int HERO_BUTTON_SIZE = 85;
    /**
     * Pixel size of each of the six item buttons, which sit in a grid two columns wide.
     */
    private static final int ITEM_BUTTON_SIZE = 48;
    private static final int TEAM_COUNT = 2;
    private static final int SIDE_COUNT = 2;
    /**
     * Edge length of a fading status icon, and of the controller command icon drawn over each
     * hero-skill button.
     */
    private static final int ICON_SIZE = 48;
    /**
     * How long a status icon takes to fade out under pow4In before addFadingIcon's sequence
     * removes it from its group.
     */
    private static final float ICON_FADE_SECONDS = 3;

    // ======================================================
    // Helper methods
    // ======================================================

    private class ToggleInputListener extends InputListener {
        private int state = 0; // [-1,0,1] => [left, in between, right]
        /**
         * Optional button whose checked flag mirrors whether a touch is held, so the arrow image
         * shows pressed while the player moves.
         */
        private Button button = null;

        /**
         * Returns this listener so it can be built and attached in one expression in buildLayout.
         */
        public ToggleInputListener setButton(Button b) {
            this.button = b;
            return this;
        }

        /**
         * Handles the first contact like a drag, so a press on either half starts movement at
         * once. Returning true makes scene2d route the later touchDragged and touchUp calls for
         * this pointer to this listener.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y,
                int pointer, int button) {
            touchDragged(event, x, y, pointer);
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // The midpoint is worked out from the actor the listener is attached to, the padded
            // container, so its left half means back and its right half means forward.
            float width = event.getListenerActor().getWidth();
            float middleX = width / 2;
            // The state guard sends a command only when the touch crosses into the other half. For
            // example, with width 100 the midpoint is 50: touching x=70 from state 0 sets state 1
            // and calls moveForward, dragging to 80 sends nothing, and dragging to 30 sets state
            // -1 and calls moveBack.
            if (x >= middleX && state <= 0) {
                state = 1;
                playerManager.moveForward();
            } else if (x < middleX && state >= 0) {
                state = -1;
                playerManager.moveBack();
            }
            if (button != null) {
                button.setChecked(true);
            }
        }

        /**
         * Release resets state to 0, so the next touch on either half sends a command again. It
         * also stops movement and unchecks the button.
         */
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer,
                int button) {
            state = 0;
            playerManager.stopMoving();
            if (this.button != null) {
                this.button.setChecked(false);
            }
        }
    }

    // ============================================================
    // UI component
    // ============================================================

    protected Table mainTable;

    public Actor toggleButton;
    public Actor firstSkillButton;
    public Actor firstUnitButton;
    public Actor fifthUnitButton;
    public Actor pauseButton;
    /**
     * Filled by center() while buildLayout runs. The keyboard listener indexes it directly, so
     * slots 0 to 5 must exist; createUnitButtons makes at least six.
     */
    public SkillButton[] unitButtons;

    /**
     * Created only when create() finds gameClock waiting. act() skips the timer update while it is
     * null.
     */
    private Label timerLabel;

    protected ResourceBag resources;
    protected ResourceBag imageResources;
    protected SoundPlayer skillSoundPlayer;
    protected SoundPlayer comboSoundPlayer;
    protected SoundPlayer endSoundPlayer;

    protected Table innerTable;
    /**
     * Must be set through bindController before create(). create() throws otherwise, and buttons,
     * listeners and act() all call it without null checks.
     */
    protected PlayerController playerManager;
    protected BattleFieldSystem battleStats;
    protected BattleSideController gameClock;

    /**
     * Read once in create(). Setting it later does not add or remove an already built bottom
     * panel.
     */
    private boolean showBottomPanel = true;

    protected final PickData pickData;
    protected final BattleContext battleContext;

    /**
     * Per-side arrays indexed by side.index.reveal(). When a side has entities, act() sums their
     * health instead of showing the single hero entity.
     */
    protected Entity[][] sideEntities;
    protected Health[][] sideStats;
    /**
     * Single hero entity and its cached Health per side. act() falls back to these when
     * sideEntities for that side is null.
     */
    protected Entity[] heroEntities;
    protected Health[] heroStats;
    protected Image[] portraitImages;
    protected Image[] portraitOverlays;
    protected Stack[] overlayStacks;
    protected Label[] cooldownLabels;
    protected Label[] nameLabels;
    protected SideFillBar[] progressBars;
    protected Label[] killLabels;
    /**
     * One group per side that holds the fading unit and equipment icons. Index 1 is reversed in
     * buildSidePanels.
     */
    protected HorizontalGroup[] statusIconGroups;

    protected Table rootTable;
    /**
     * Both bars are created in the constructor, so buildLayout and center() can place them and
     * act() can update them every frame.
     */
    protected SideFillBar manaBar;
    protected SideFillBar foodBar;

    // ======================================================
    // Class code
    // ======================================================

    public IngameStage(Batch batch, PickData pickData, BattleContext ctx) {
        // Uses a viewport from Toast2 and the caller's batch. Only storage and the root table are
        // set up here; the widgets wait for create().
        super(Toast2.createScreenViewport(), batch);

        this.pickData = pickData;
        this.battleContext = ctx;

        // Every per-side array has SIDE_COUNT slots. The inner entity and Health arrays are
        // supplied later by setSideEntities.
        sideEntities = new Entity[SIDE_COUNT][];
        sideStats = new Health[SIDE_COUNT][];
        heroEntities = new Entity[SIDE_COUNT];
        heroStats = new Health[SIDE_COUNT];
        portraitImages = new Image[SIDE_COUNT];
        portraitOverlays = new Image[SIDE_COUNT];
        overlayStacks = new Stack[SIDE_COUNT];
        cooldownLabels = new Label[SIDE_COUNT];
        nameLabels = new Label[SIDE_COUNT];
        progressBars = new SideFillBar[SIDE_COUNT];
        killLabels = new Label[SIDE_COUNT];
        statusIconGroups = new HorizontalGroup[SIDE_COUNT];

        // Root table fills the stage, padded by the configured screen offsets and anchored
        // top-left. create() later adds rows to it in order: side panels, optional timer, hero
        // panel, bottom layout.
        rootTable = Game.uiController.createTable();
        rootTable.pad(GameConfig.offsetY, GameConfig.offsetX,
                GameConfig.offsetY, GameConfig.offsetX);
        rootTable.top().left();
        rootTable.setFillParent(true);

        addActor(rootTable);

        // Both bars get null as their side, unlike the side health bars in buildSidePanels, which
        // get Side.getByIndex(i).
        manaBar = new SideFillBar(null);
        foodBar = new SideFillBar(null);
    }

    /**
     * Adds a bordered icon for a unit or item event to a side's status group. The icon then fades
     * and removes itself, so the group only holds icons from the last few seconds.
     */
    private void addFadingIcon(Side side, TextureRegion icon, int border) {
        HorizontalGroup group = statusIconGroups[side.index.reveal()];

        Stack stack = new Stack(); // Border + Image

        Image img = new Image(icon);
        stack.add(img);

        // The frame drawable is picked by the same count value used for button styles, so the
        // icon's frame matches the button rarity style.
        Drawable borderDrawable = Game.uiController.getUpDrawableForCount(border);
        Image borderImage = new Image(borderDrawable);
        stack.add(borderImage);

        Container<Stack> iconContainer = new Container<Stack>(stack);
        iconContainer.size(ICON_SIZE);

        // Fade and removal run as one sequence on the container, so the actor is detached only
        // once it is fully transparent.
        iconContainer.addAction(Actions.sequence(
                Actions.fadeOut(ICON_FADE_SECONDS, Interpolation.pow4In),
                Actions.removeActor()));

        // Inserting at index 0 puts the newest icon first. On the left side that is the far left;
        // the right group is reversed, so there it is the far right.
        group.addActorAt(0, iconContainer);
        group.pack();
    }

    /**
     * Builds the bottom strip of left arrow, center unit and item panel, and right hero-skill
     * panel, then adds the keyboard listener. It needs resources, imageResources and playerManager
     * to be set already. In controller mode only the right wrapper joins the layout, and the hero
     * skills go in a single row.
     */
    private void buildLayout() {
        boolean controllerMode = InputBindings.isControllerEnabled();

        Table layout = Game.uiController.createTable();

        Table leftPanel = Game.uiController.createTable();
        Table centerPanel = Game.uiController.createTable();
        Table rightPanel = Game.uiController.createTable().right().bottom();

        // Panel layout
        if (!controllerMode) {
            // The touch arrow panel is left out entirely under a controller, because the D-pad and
            // keys handle movement there.
            layout.add(leftPanel).left().bottom();
        }

        Table wrapper = new Table();
        wrapper.add(centerPanel).expand().fill().bottom().padTop(80);
        // The center and right panels are made touch blockers, so taps on their background are not
        // passed to whatever lies beneath.
        Toast2.makeTouchBlocker(centerPanel);

        if (!controllerMode) {
            layout.add(wrapper).expandX().fill();
        }

        Table rightWrapper = new Table();
        rightWrapper.bottom();
        rightWrapper.add(rightPanel).expand().fill().padTop(50);
        Toast2.makeTouchBlocker(rightPanel);

        // The right wrapper is added in both modes, so the hero skills and mana bar are always
        // present.
        layout.add(rightWrapper).fill();

        // Left panel
        Button.ButtonStyle style = new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(
                        Game.services.inBattleArrowButtonOff, TextureRegion.class)),
                new TextureRegionDrawable(resources.getResourceTyped(
                        Game.services.inBattleArrowButtonOn, TextureRegion.class)), null);
        // Pointing checked at the down image lets ToggleInputListener and the key handler show the
        // pressed arrow by calling setChecked.
        style.checked = style.down;

        Button toggleButton = new Button(style);
        Container<Button> container = new Container<Button>(toggleButton);
        // The container needs to be touchable because the ToggleInputListener is attached to it,
        // not to the button, and its width sets the left and right split.
        container.setTouchable(Touchable.enabled);
        container.padTop(20);
        container.addListener(new ToggleInputListener().setButton(toggleButton));
        this.toggleButton = toggleButton;

        leftPanel.setBackground(new TextureRegionDrawable(resources
                .getResourceTyped(Game.services.bottomLeft, TextureRegion.class)));
        leftPanel.pad(0);
        // A negative top pad lets the background art reach upward past the table's cell bounds.
        leftPanel.padTop(-25);
        leftPanel.add(container).expand().fill().padTop(60);

        // Center panel
        centerPanel.add().colspan(2).expand().fill();
        centerPanel.row();
        // center() also assigns the unitButtons field, which the key listener below depends on.
        Group unitPanel = center();
        // Under a controller, a half-transparent black layer and a centered label are stacked over
        // the unit grid. Their right pad of 85 leaves part of the grid uncovered.
        if (InputBindings.isControllerEnabled()) {
            Drawable dim = Game.uiController.createBlankDrawable();
            Actor dimImage = new Image(dim);
            dimImage.setColor(0f, 0f, 0f, 0.5f);

            Label overlayLabel = Game.uiController.createTinyLabel(
                    Game.tModel.auto_enter_generate, Align.center, true);
            overlayLabel.setColor(UiSkinFactory.COLOR_WHITE);

            Stack stack = new Stack();
            stack.add(unitPanel);
            stack.add(new Container<Actor>(dimImage).pad(25, 0, 0, 85).fill());
            stack.add(new Container<Label>(overlayLabel).pad(25, 0, 0, 85)
                    .fill());

            unitPanel = stack;
        }
        centerPanel.add(unitPanel).bottom().left().padLeft(40).padBottom(30);
        centerPanel.add().expand();

        Table itemPanel = Game.uiController.createTable();
        SkillButton itemButtons[] = createItemButtons();
        int i = 0;
        // Six item buttons in pairs: a row break after every second one gives three rows of two.
        for (SkillButton button : itemButtons) {
            itemPanel.add(button).spaceRight(5f).spaceTop(5f)
                    .size(ITEM_BUTTON_SIZE);
            i++;
            if (i % 2 == 0) {
                itemPanel.row();
            }
        }
        itemPanel.pack();

        // The nine-patch stretches only the middle of the bottom art and keeps 30 pixels at each
        // side edge fixed.
        NinePatch patch = new NinePatch(resources.getResourceTyped(
                Game.services.bottomMid, TextureRegion.class), 30, 30, 0, 0);
        centerPanel.setBackground(new NinePatchDrawable(patch));
        centerPanel.pad(0);

        centerPanel.add(itemPanel).right().bottom().padRight(30).padBottom(32);

        // Hero panel

        Table heroSkillPanel = Game.uiController.createTable().bottom().right();
        // Slot order matches the key bindings below: J or Z casts 0, H or X casts 1, U or C casts
        // 2, Y or V casts 3.
        SkillButton heroSkillButtons[] = createHeroSkillButtons();

        // Without a controller, the loop walks backwards with rows of two. With four skills that
        // gives 3,2 over 1,0, so the grid lines up with the Y U over H J keys. With a controller
        // it walks forwards in one row.
        int first, last, discrete;
        if (controllerMode) {
            first = 0;
            last = heroSkillButtons.length;
            discrete = 1;
        } else {
            first = heroSkillButtons.length - 1;
            last = -1;
            discrete = -1;
        }

        int count = 0;
        for (i = first; i != last; i += discrete) {
            SkillButton button = heroSkillButtons[i];
            // The command icon frame is picked by skill slot i, not by loop position, so each icon
            // stays with its skill in either order. The frames are only loaded in controller mode,
            // see getResourceManager.
            if (InputBindings.isControllerEnabled()) {
                // Add command indicator (for pc-like cmd key)

                Image cmdIcon = new Image(resources.getResourceTyped(
                        Game.services.joystickFrames[i], TextureRegion.class));
                cmdIcon.setSize(ICON_SIZE, ICON_SIZE);

                Container<Image> cmdIconContainer = new Container<Image>(cmdIcon);
                cmdIconContainer.align(Align.top);
                cmdIconContainer.padTop(-24);
                button.addActor(cmdIconContainer);
            }
            heroSkillPanel.add(heroSkillButtons[i]).space(10)
                    .size(HERO_BUTTON_SIZE);
            // Row breaks count placed buttons, not slot indexes, so in reverse order every second
            // placed button still ends a row.
            if (!controllerMode) {
                count++;
                if (count % 2 == 0) {
                    heroSkillPanel.row();
                }
            }
            // firstSkillButton is always slot 0, wherever the loop order puts it on screen.
            if (i == 0) {
                firstSkillButton = heroSkillButtons[i];
            }
        }
        heroSkillPanel.pack();
        
        // In touch mode the mana bar sits above the skills over the bottom-right art. In
        // controller mode it sits below them, stretched to the full width.
        if (!controllerMode) {
            rightPanel.setBackground(new TextureRegionDrawable(resources
                    .getResourceTyped(Game.services.bottomRight, TextureRegion.class)));
            rightPanel.pad(0);
            rightPanel.add(manaBar).colspan(2).center().maxWidth(150)
                    .height(20).padRight(30).padBottom(5);
            rightPanel.row();
            rightPanel.add(heroSkillPanel).right().bottom().padRight(25)
                    .padBottom(35);
        } else {
            rightPanel.add(heroSkillPanel).padBottom(5);
            // Modify mana bar
            rightPanel.row();
            rightPanel.add(manaBar).colspan(2).center().expandX().fill()
            .height(20).padBottom(45);
        }

        // Negative bottom and right pads push the strip slightly off-screen at those edges, so the
        // art sits flush.
        rootTable.add(layout).bottom().left().expandX().fill()
                .padBottom(-25)
                .padRight(-10);

        // Keyboard shortcuts added to the stage. The unit keys mirror the on-screen grid from
        // center(): 1,2,3 trigger slots 0,2,4 on the top row and Q,W,E trigger slots 1,3,5 on the
        // bottom row.
        addListener(new InputListener() {

            @Override
            public boolean keyDown(InputEvent event, int code) {
                // A and D, and the D-pad arrows, drive movement like the touch arrow and keep the
                // arrow button checked while the key is held.
                if (code == Keys.A || code == Keys.DPAD_LEFT) {
                    playerManager.moveBack();
                    toggleButton.setChecked(true);
                } else if (code == Keys.D || code == Keys.DPAD_RIGHT) {
                    playerManager.moveForward();
                    toggleButton.setChecked(true);
                } else if (code == Keys.J || code == Keys.Z) {
                    playerManager.castHeroSkill(0);
                } else if (code == Keys.H || code == Keys.X) {
                    playerManager.castHeroSkill(1);
                } else if (code == Keys.Y || code == Keys.V) {
                    playerManager.castHeroSkill(3);
                } else if (code == Keys.U || code == Keys.C) {
                    playerManager.castHeroSkill(2);
                } else if (code == Keys.NUM_1) {
                    // Takes the button's first listener as a ClickListener and calls clicked with
                    // a null event, so the same code runs as a tap. A first listener of any other
                    // type would throw ClassCastException.
                    ClickListener listener = (ClickListener) unitButtons[0]
                            .getListeners().get(0);
                    listener.clicked(null, 0, 0);
                } else if (code == Keys.NUM_2) {
                    ClickListener listener = (ClickListener) unitButtons[2]
                            .getListeners().get(0);
                    listener.clicked(null, 0, 0);
                } else if (code == Keys.NUM_3) {
                    ClickListener listener = (ClickListener) unitButtons[4]
                            .getListeners().get(0);
                    listener.clicked(null, 0, 0);
                } else if (code == Keys.Q) {
                    ClickListener listener = (ClickListener) unitButtons[1]
                            .getListeners().get(0);
                    listener.clicked(null, 0, 0);
                } else if (code == Keys.W) {
                    ClickListener listener = (ClickListener) unitButtons[3]
                            .getListeners().get(0);
                    listener.clicked(null, 0, 0);
                } else if (code == Keys.E) {
                    ClickListener listener = (ClickListener) unitButtons[5]
                            .getListeners().get(0);
                    listener.clicked(null, 0, 0);
                }
                // Returning false means the key event is not reported as handled.
                return false;
            }

            @Override
            public boolean keyUp(InputEvent event, int code) {
                // Releasing any of the four movement keys stops movement, even if the other
                // direction key is still held.
                if (code == Keys.A || code == Keys.DPAD_LEFT || code == Keys.D
                        || code == Keys.DPAD_RIGHT) {
                    playerManager.stopMoving();
                    toggleButton.setChecked(false);
                }
                return false;
            }
        });
    }

    /**
     * Always returns exactly six item buttons. Picked items beyond six are ignored, and slots with
     * no picked item get a disabled blank button.
     */
    private SkillButton[] createItemButtons() {
        DynamicIndex.Equipment[] items = GameDataUtils.getPickItems(pickData);
        SkillButton[] itemButtons = new SkillButton[6];

        for (int i = 0; i < 6; i++) {
            // ======================================================
            // Create skill button
            // ======================================================

            SkillButton button;
            // Guards against a picked list shorter than six, and against null entries in it.
            DynamicIndex.Equipment item = i < items.length ? items[i] : null;
            if (item != null) {
                TextureRegion icon = (TextureRegion) imageResources
                        .getResource(item.icon);
                // Each action captures its own slot index, so playerManager is asked about the
                // slot the button was built for.
                final int slot = i;
                button = new SkillButton(icon, Game.uiController
                        .getButtonStyleForCount(item.getCount()), 0,
                        new SkillButton.SkillAction() {

                            @Override
                            public void onUse(SkillButton button) {
                                // On success the icon is cleared and the style dropped to that of
                                // count 1, marking the item as used. A refused use only logs a
                                // warning.
                                if (!playerManager.useEquipment(slot)) {
                                    AppLog.warning(
                                            "Clicked when can not use equipment");
                                } else {
                                    button.setContent(null);
                                    button.getButton().setStyle(
                                            Game.uiController
                                                    .getButtonStyleForCount(1));
                                }
                            }

                            @Override
                            public void onCancel() {
                                Toast2.showToast(
                                        Game.tModel.cant_use_unconsumable);
                            }

                            // Availability is asked fresh through hasEquipment rather than stored,
                            // so it tracks the controller's current state.
                            @Override
                            public boolean isAvailable() {
                                return playerManager.hasEquipment(slot);
                            }
                        });
            } else {
                // Empty slot: no icon, style for count 0, cost 0 and the shared DISABLED action.
                button = new SkillButton(null,
                        Game.uiController.getButtonStyleForCount(0), 0,
                        SkillButton.DISABLED);
            }
            button.getContainer().pad(3);
            button.setSize(ITEM_BUTTON_SIZE, ITEM_BUTTON_SIZE);

            itemButtons[i] = button;
        }
        return itemButtons;
    }

    /**
     * Makes one button per skill of the picked hero, in skill slot order. The level-gate check
     * runs once, here, so a skill locked by hero level at creation stays a blank disabled button
     * for the whole battle.
     */
    private SkillButton[] createHeroSkillButtons() {
        DynamicIndex.Skill[] skills = Game.dynamicData
                .getHero(pickData.hero).loadDetails().skills;
        SkillButton[] skillButtons = new SkillButton[skills.length];

        for (int i = 0, l = skillButtons.length; i < l; i++) {
            // ======================================================
            // Find level for this skill button
            // ======================================================

            int level;
            // A null skill entry gets level 0, which selects the count-0 button style.
            if (skills[i] != null) {
                level = skills[i].getCount();
            } else {
                level = 0;
            }

            // ======================================================
            // Create skill button
            // ======================================================

            SkillButton button;
            TextureRegion icon = skills[i] != null
                    ? (TextureRegion) imageResources.getResource(skills[i].icon) : null;
            // Only NotMeetRequiredHeroLevel disables the button at build time. Every other result
            // still gets a live action, checked again through isAvailable.
            if (playerManager.getHeroSkillCastResult(i) == HeroSkillCastResult.NotMeetRequiredHeroLevel) {
                button = new SkillButton(null, Game.uiController
                        .getButtonStyleForCount(level), 0, SkillButton.DISABLED);
            } else {
                final int slot = i;
                // The third argument is the skill's cost from getHeroSkillCost; the action's
                // getCost below returns the skill's cooldown instead.
                button = new SkillButton(icon,
                        Game.uiController.getButtonStyleForCount(level),
                        playerManager.getHeroSkillCost(i),
                        new SkillButton.SkillAction() {

                            @Override
                            public void onUse(SkillButton button) {
                                playerManager.castHeroSkill(slot);
                            }

                            @Override
                            public void onCancel() {
                                HeroSkillCastResult castResult = playerManager
                                        .getHeroSkillCastResult(slot);
                                if (castResult == HeroSkillCastResult.NotEnoughMana) {
                                } else if (castResult == HeroSkillCastResult.HeroIsBusy) {
                                }
                            }

                            @Override
                            public float getCost() {
                                // Reports getHeroSkillCooldown through the SkillAction getCost
                                // hook, so the button reads the cooldown live.
                                return playerManager.getHeroSkillCooldown(slot);
                            }

                            @Override
                            public boolean isAvailable() {
                                // A skill counts as castable when the result is OK or when the
                                // hero is busy with another skill's attack. Mana shortage and
                                // HeroIsBusy make it unavailable.
                                HeroSkillCastResult result = playerManager
                                        .getHeroSkillCastResult(slot);
                                return result == HeroSkillCastResult.OK
                                        || result == HeroSkillCastResult.HeroIsAttackingOtherSkill;
                            }
                        });
            }
            button.getContainer().pad(3);
            button.setSize(HERO_BUTTON_SIZE, HERO_BUTTON_SIZE);

            skillButtons[i] = button;
        }
        return skillButtons;
    }

    /**
     * Makes at least six unit buttons, one per picked unit plus disabled blanks. When keyboard
     * shortcuts are not supported, it moves portable units into the last two slots.
     */
    private SkillButton[] createUnitButtons() {
        // The floor of six keeps indexes 0 to 5 valid for the keyboard listener and for the
        // six-slot mapping in center().
        int unitCount = Math.max(6, pickData.units.length);

        // Create individual button
        SkillButton[] unitButtons = new SkillButton[unitCount];
        DynamicIndex.UnitData[] unitDatas = new DynamicIndex.UnitData[unitCount];
        for (int i = 0; i < unitCount; i++) {
            String unit = i < pickData.units.length ? pickData.units[i] : null;

            // Load unit data
            SkillButton button;
            DynamicIndex.UnitData unitData = null;
            if (unit != null) {
                unitData = Game.dynamicData.getUnit(unit);
                final boolean portable = unitData.portable;
                TextureRegion icon = (TextureRegion) imageResources.getResource(unitData.icon);
                // The captured slot is the original pick index, so a button keeps calling
                // generateUnit with that index even after the reordering below moves it to another
                // array slot.
                final int slot = i;
                button = new SkillButton(icon,
                        Game.uiController.getButtonStyleForCount(unitData.getCount()),
                        playerManager.getUnitCost(i),
                        new SkillButton.SkillAction() {

                            @Override
                            public void onUse(SkillButton button) {
                                // Only portable units consume their button: after a successful
                                // generate, the icon is cleared and the style dropped to count 1.
                                // Non-portable units keep their icon.
                                if (playerManager.generateUnit(slot)) {
                                    if (portable) {
                                        button.setContent(null);
                                        button.getButton().setStyle(
                                                Game.uiController
                                                        .getButtonStyleForCount(
                                                                1));
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                // NOOP
                            }

                            @Override
                            public float getCost() {
                                // Shows the unit's cooldown through the getCost hook, read live
                                // from the controller.
                                return playerManager
                                        .getUnitCooldown(slot);
                            }

                            @Override
                            public boolean isAvailable() {
                                // Available only when the controller reports OK; any other cast
                                // result makes the button unavailable.
                                return playerManager
                                        .getUnitCastResult(slot) == UnitCastResult.OK;
                            }
                        });
            } else {
                // Padding slot past the picked units, or a null pick entry: a disabled blank with
                // count-0 style.
                button = new SkillButton(null,
                        Game.uiController.getButtonStyleForCount(0), 0,
                        SkillButton.DISABLED);
            }
            button.getContainer().pad(3);
            unitButtons[i] = button;
            unitDatas[i] = unitData;
        }

        // Example with unitCount 6 and five picks where slot 0 is portable: the free slots
        // searched are 4 and 5. Slot 4 holds a unit, so spareA becomes 1, and the portable unit
        // moves to slot 5 while slot 0 takes the blank button.
        if (!KeyboardShortcuts.isKeyboardSupported()) {
            // Move portable units into the free slots after the first
            // (count - 2) buttons
            int spareA = 0;
            // Only slots before the last two are scanned, so portable units already in the last
            // two stay put.
            for (int i = 0, l = unitCount - 2; i < l; i++) {
                DynamicIndex.UnitData dataA = unitDatas[i];
                if (dataA != null && dataA.portable) {
                    // spareA is not reset between units, so each later portable unit continues the
                    // search from the last free slot found.
                    while (unitCount - 2 + spareA < unitCount
                            && unitDatas[unitCount - 2 + spareA] != null) {
                        spareA++;
                    }
                    // Once both target slots are taken, the loop stops and any remaining portable
                    // units keep their slots.
                    if (unitCount - 2 + spareA >= unitCount) {
                        break;
                    }
                    // unitDatas is moved along with the buttons so the emptiness check above sees
                    // the new occupancy for later units.
                    unitDatas[unitCount - 2 + spareA] = unitDatas[i];
                    unitDatas[i] = null;

                    // Swaps rather than overwrites, so the blank button that was in the target
                    // slot takes the portable unit's old place.
                    SkillButton x = unitButtons[i];
                    unitButtons[i] = unitButtons[unitCount - 2 + spareA];
                    unitButtons[unitCount - 2 + spareA] = x;
                }
            }
        }

        return unitButtons;
    }

    /**
     * Builds the unit grid: the food bar across the top, then the unit buttons in rows of
     * UNIT_ROW_SIZE. It also sets the unitButtons, firstUnitButton and fifthUnitButton fields.
     */
    private Group center() {
        Table rscTable = Game.uiController.createTable();

        // Spans three columns, so the bar centers over one row of the grid.
        rscTable.add(foodBar).colspan(3).center().maxWidth(150).height(20);

        rscTable.row();

        // The loop below reads the unitButtons field itself; buttons is used only for its length.
        SkillButton[] buttons = unitButtons = createUnitButtons();
        // With exactly six buttons, display positions 0 to 5 show slots 0,2,4 on the first row and
        // 1,3,5 on the second. With more than six, buttons appear in array order.
        int[] unitIndex = new int[] { 0, 2, 4, 1, 3, 5 };
        for (int i = 0; i < buttons.length; i++) {
            Cell<?> cell = rscTable.add(
                    unitButtons[6 == unitButtons.length ? unitIndex[i] : i]).space(5f)
                    .size(UNIT_BUTTON_SIZE);
            // The third cell of each row gets a wider left gap and ends the row.
            if ((i + 1) % UNIT_ROW_SIZE == 0) {
                cell.spaceLeft(15f);
                rscTable.row();
            }
            // Both fields are set from raw array slots 0 and 4, not from the display mapping
            // above.
            if (i == 0) {
                firstUnitButton = unitButtons[i];
            }
            if (i == 4) {
                fifthUnitButton = unitButtons[i];
            }
        }
        return rscTable;
    }

    /**
     * Takes a particle effect from the pooled resource, wraps it in a ParticleActor on this stage,
     * and centers it.
     */
    private void spawnParticleEffect(ResourcePointer eff) {
        ParticleEffectPool pool = (ParticleEffectPool) resources
                .getResource(eff);
        Actor p = new ParticleActor(pool.obtain());
        addActor(p);
        ActorLayout.centerInStage(p, this);
        // Stage coordinates grow upward, so this shifts the effect 50 pixels above center.
        p.moveBy(0, 50);
    }

    /**
     * Sets a side's name label and hero portrait. nameLabels is filled in buildSidePanels, so this
     * needs create() to have run first.
     */
    private void setPortrait(Side side, String name,
            ResourcePointer heroIcon) {
        nameLabels[side.index.reveal()].setText(name);
        if (portraitImages[side.index.reveal()] != null) {
            // Looks the texture up in imageResources first and falls back to the main bag when it
            // is absent there.
            TextureRegion tex = imageResources.findResource(heroIcon,
                    TextureRegion.class);
            if (tex == null) {
                tex = (TextureRegion) resources.getResource(heroIcon);
            }
            portraitImages[side.index.reveal()]
                    .setDrawable(new TextureRegionDrawable(tex));

            // Mirror the portrait on the right side
            if (side == Side.Right) {
                // Flipping scaleX around the horizontal center makes the right-side hero face the
                // left-side hero.
                Actor img = portraitImages[side.index.reveal()];
                img.setScaleX(-1);
                img.setOrigin(img.getWidth() / 2, 0);
            }
        }
    }

    /**
     * Greys the side's overlay portrait and shows a countdown while cooldown is positive. Zero or
     * a negative value restores full color and hides the label.
     */
    public void showCooldown(Side side, float cooldown) {
        Label label = cooldownLabels[side.index.reveal()];
        // The 0.4 grey tint is written to the overlay's color, which scene2d multiplies into its
        // drawing.
        if (cooldown > 0) {
            portraitOverlays[side.index.reveal()].setColor(0.4f, 0.4f, 0.4f, 1f);
            label.setText(TextFormat.join(TextFormat.round(cooldown, 1)));
            label.setVisible(true);
        } else {

            portraitOverlays[side.index.reveal()].setColor(Color.WHITE);
            label.setVisible(false);
        }
    }

    /**
     * Switches a side's health bar to the combined health of a group of entities and sets the
     * portrait. The entities array must not be null or contain nulls, since each element's
     * getComponent is called.
     */
    public void setSideEntities(Side side, String name,
            ResourcePointer heroIcon, Entity[] entities) {
        sideEntities[side.index.reveal()] = entities;

        // Health components are cached once here so act() does not look them up every frame.
        // Entities without a Health component leave null entries, which act() skips.
        Health[] healthCmps = new Health[entities.length];

        for (int i = 0, l = entities.length; i < l; i++) {
            healthCmps[i] = entities[i].getComponent(Health.class);
        }
        sideStats[side.index.reveal()] = healthCmps;

        setPortrait(side, name, heroIcon);
    }

    /**
     * Lists every resource pointer this view reads from the bag, covering the panel art, avatar
     * frames, effects and sounds. Joystick frames are added only in controller mode, matching the
     * only branch in buildLayout that reads them.
     */
    @Override
    public PointerGroup getResourceManager() {
        PointerGroup manager = new PointerGroup();
        manager.addPointer(Game.services.inBattlePauseOn);
        manager.addPointer(Game.services.inBattlePauseOff);
        manager.addPointers(new ResourcePointer[] {
                Game.services.inBattleAvatarFrameLeft,
                Game.services.inBattleAvatarFrameRight,
                Game.services.inBattleAvatarMask });
        manager.addPointer(Game.services.topCutLeft);
        manager.addPointer(Game.services.topCutMid);
        manager.addPointer(Game.services.topCutRight);
        manager.addPointer(Game.services.bottomLeft);
        manager.addPointer(Game.services.bottomMid);
        manager.addPointer(Game.services.bottomRight);
        manager.addPointer(Game.services.inBattleArrowButtonOff);
        manager.addPointer(Game.services.inBattleArrowButtonOn);
        manager.addPointers(Game.services.commonPointers);
        manager.addPointer(Game.services.inBattleUnitIcon);
        manager.addPointers(new ResourcePointer[] {
                Game.services.battleBeginEffect, Game.services.victory2Effect,
                Game.services.youloseEffect });
        manager.addPointers(new ResourcePointer[] {
                Game.services.battleStartSound, Game.services.battleWinSound,
                Game.services.battleLoseSound });
        if (InputBindings.isControllerEnabled()) {
            manager.addPointers(Game.services.joystickFrames);
        }
        return manager;
    }

    /**
     * Runs the normal stage actions, then refreshes every bar and label from the live game state
     * each frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // For each side, group health takes priority. The hero's health is used only when no
        // entities are set, and the bar shows 0 with null text when neither applies.
        for (int i = 0; i < SIDE_COUNT; i++) {
            SideFillBar bar = progressBars[i];
            Entity[] entities = sideEntities[i];

            float fill = 0;
            String text = null;
            // Sums current and max over all cached Health entries in long variables. Two units at
            // 300/500 and 200/500 give 500 of 1000, so fill 0.5 and text for 500.
            if (entities != null) {
                Health[] stats = sideStats[i];
                int count = entities.length;
                long current = 0;
                long max = 0;
                for (int j = 0; j < count; j++) {
                    Health entityStats = stats[j];
                    if (entityStats != null) {
                        max += entityStats.max.reveal();
                        current += entityStats.current.reveal();
                    }
                }
                fill = current * 1f / max;
                text = TextFormat.formatGrouped(current);
            } else {
                // The hero bar updates only while the entity is active and has Health. Otherwise
                // fill stays 0 and text null.
                Entity heroEntity = heroEntities[i];
                Health heroStat = heroStats[i];
                if (heroEntity != null && heroEntity.isActive()
                        && heroStat != null) {
                    fill = heroStat.current.reveal() * 1f / heroStat.max.reveal();
                    text = TextFormat.formatGrouped(heroStat.current.reveal());
                }
            }
            bar.setTargetFill(fill);
            bar.setText(text);
        }
        // Mana and food come from playerManager every frame, with ratio as fill and amount over
        // maximum as text.
        manaBar.setTargetFill(playerManager.getManaRatio());
        manaBar.setText(Game.tModel.a_splash_b_btmp(
                playerManager.getManaAmount(), playerManager.getMaxMana()));
        foodBar.setTargetFill(playerManager.getFoodRatio());
        foodBar.setText(Game.tModel.a_splash_b_btmp(
                playerManager.getFoodAmount(), playerManager.getMaxFood()));

        // Kill counts update only after setSystems has given a BattleFieldSystem.
        if (battleStats != null) {
            killLabels[Side.Left.index.reveal()].setText(
                    TextFormat.joinToString(battleStats.getSideCount(Side.Left)));
            killLabels[Side.Right.index.reveal()].setText(
                    TextFormat.joinToString(battleStats.getSideCount(Side.Right)));
        }
        // The remaining delay is truncated to whole units before formatting.
        if (timerLabel != null) {
            timerLabel.setText(DateUtils.formatDuration((int) gameClock.getDelay()));
        }
    }

    /**
     * Stores the main bag used for panel art and effects, and builds the three sound players. It
     * must run before create(), which reads panel art from this bag.
     */
    @Override
    public void registerBag(ResourceBag bag) {
        this.resources = bag;

        // The start sound feeds skillSoundPlayer, the win sound comboSoundPlayer and the lose
        // sound endSoundPlayer; the show*Effect methods play them.
        skillSoundPlayer = new SoundPlayer(
                bag.getResourceTyped(Game.services.battleStartSound, Sound.class));
        comboSoundPlayer = new SoundPlayer(
                resources.getResourceTyped(Game.services.battleWinSound, Sound.class));
        endSoundPlayer = new SoundPlayer(
                resources.getResourceTyped(Game.services.battleLoseSound, Sound.class));
    }

    /**
     * Assembles the UI into rootTable, one row after another. Its calls read imageResources,
     * resources, gameClock and showBottomPanel, so those setters must come first.
     */
    @Override
    public void create() {
        // Fails fast when called before bindController, because the bottom panel buttons and act()
        // call playerManager without checks.
        if (playerManager == null) {
            throw new RuntimeException(
                    "Can not create ui when not have player manager");
        }

        buildSidePanels();
        rootTable.row();
        // The timer row exists only if the clock was waiting when create() ran; a clock supplied
        // later gets no label.
        if (gameClock != null && gameClock.isWaiting()) {
            timerLabel = Game.uiController.createNormalLabel("");
            rootTable.add(timerLabel).padTop(-50).row();
        }

        buildHeroPanel();
        rootTable.row();

        // When hidden, the unit, item and skill buttons are never built, so unitButtons stays null
        // and the key listener is not added either.
        if (showBottomPanel) {
            buildLayout();
        }

        // Lays out the whole tree once so sizes exist before the first frame.
        rootTable.validate();
    }

    /**
     * Stores the controller that every button action and act() use. It must be called before
     * create().
     */
    @Override
    public void bindController(PlayerController playerManager) {
        this.playerManager = playerManager;
    }

    @Override
    public void draw() {
        Toast2.updateStageDebug(this);
        super.draw();
    }

    /**
     * Shows the generated unit's icon on the spawning side, with a border matching its count. A
     * sound plays only for non-portable units spawned by this player's own side.
     */
    @Override
    public void onUnitGenerated(Side side, String unitId, int cooldown) {
        DynamicIndex.UnitData unitData = Game.dynamicData.getUnit(unitId);

        addFadingIcon(side,
                (TextureRegion) imageResources.getResource(unitData.icon),
                unitData.getCount());

        // Play generate sound
        if (!unitData.portable) {
            // Details and sound are looked up only inside the non-portable branch; portable units
            // never reach getDetails here.
            DynamicIndex.UnitDetails unitDetails = unitData.getDetails();
            // Sides are compared by reference with the controller's side, so the opponent's spawns
            // stay silent.
            if (side == playerManager.side) {
                ResourcePointer sound = unitDetails.generateSound;
                if (sound != null) {
                    Sound n = (Sound) imageResources.getResource(sound);
                    Game.audio.playSound(n);
                }
            }
        }
    }

    /**
     * Shows the used item's icon on the acting side, with its border from the details'
     * borderLevel. Like unit spawns, it plays the use sound only for this player's side.
     */
    @Override
    public void onEquipmentUsed(Side side, String id) {
        DynamicIndex.Equipment equipmentData = Game.dynamicData
                .getEquipment(id);
        DynamicIndex.Equipment2 equipmentDetails = equipmentData
                .getDetails();
        addFadingIcon(side,
                (TextureRegion) imageResources.getResource(equipmentData.icon),
                equipmentDetails.borderLevel);

        if (side == playerManager.side) {
            ResourcePointer sound = equipmentDetails.useSound;
            if (sound != null) {
                Sound n = (Sound) imageResources.getResource(sound);
                Game.audio.playSound(n);
            }
        }
    }

    @Override
    public void onRoundEnd() {

    }

    @Override
    public void setSystems(BattleFieldSystem bc) {
        this.battleStats = bc;
    }

    /**
     * Always returns true and changes no state. The pause button's listener calls it.
     */
    @Override
    public boolean pause() {
        return true;
    }

    /**
     * Bag for unit, item, skill and hero icons and for spawn and use sounds. It must be set before
     * create(), because the button builders read it.
     */
    public void setImageResources(ResourceBag bag) {
        this.imageResources = bag;

    }

    /**
     * Gives a side a single hero entity and caches its Health for act(). The entity must not be
     * null because getComponent is called on it.
     */
    public void setHeroEntity(Side side, String portrait,
            ResourcePointer heroIcon, Entity entity) {
        heroEntities[side.index.reveal()] = entity;
        heroStats[side.index.reveal()] = entity.getComponent(Health.class);
        setPortrait(side, portrait, heroIcon);
    }

    /**
     * Uses the hero's circle icon as the portrait image.
     */
    public void setHeroInfo(Side side, String name,
            DynamicIndex.Hero hero, Entity entity) {
        setHeroEntity(side, name, hero.circleIcon, entity);
    }

    /**
     * Only takes effect if called before create().
     */
    public void setBottomPanelVisible(boolean visible) {
        this.showBottomPanel = visible;

    }

    /**
     * Shows the overlay stack with a hero's circle icon, mirrored on the right side, or hides the
     * stack when there is no hero or no overlay image.
     */
    public void updatePortrait(Side side, DynamicIndex.Hero playerHeroSlot) {
        if (portraitOverlays[side.index.reveal()] != null && playerHeroSlot != null) {
            portraitOverlays[side.index.reveal()]
                    .setDrawable(new TextureRegionDrawable(imageResources
                            .getResourceTyped(playerHeroSlot.circleIcon,
                                    TextureRegion.class)));
            overlayStacks[side.index.reveal()].setVisible(true);
            if (side == Side.Right) {
                mirrorPortrait(side);
            }
        }
        // Hide
        if (portraitOverlays[side.index.reveal()] == null
                || playerHeroSlot == null) {
            // Hidden whenever the overlay image or the hero is missing, so a null hero clears a
            // previously shown overlay.
            overlayStacks[side.index.reveal()].setVisible(false);
        }
    }

    /**
     * Same mirroring as setPortrait, applied to the overlay image.
     */
    private void mirrorPortrait(Side side) {
        Actor img = portraitOverlays[side.index.reveal()];

        img.setScaleX(-1);
        img.setOrigin(img.getWidth() / 2, 0);
    }

    /**
     * An empty top-left table that expands to fill the space between the side panels and the
     * bottom strip, pushing the strip to the screen bottom. It is exposed as innerTable.
     */
    protected void buildHeroPanel() {
        Table heroPanel = Game.uiController.createTable().top()
                .left();
        innerTable = heroPanel;
        rootTable.add(heroPanel).expand().top().left().fill();
    }

    /**
     * Stores the clock whose waiting state create() checks and whose delay act() shows. It must
     * come before create() for the timer to appear.
     */
    @Override
    public void setHeroState(BattleSideController gameClock) {
        this.gameClock = gameClock;
    }

    /**
     * Builds the top band: a portrait panel on each side and a central area with names, health
     * bars, kill counts, status icons and the pause button between them. Index 0 is laid out as
     * the left side and index 1 as its mirror image.
     */
    protected void buildSidePanels() {
        mainTable = Game.uiController.createTable();
        Table[] sidePanels = new Table[SIDE_COUNT];
        Table[] killPanels = new Table[SIDE_COUNT];
        int i;
        // heroEntities has SIDE_COUNT slots, so this makes exactly one left and one right panel.
        for (i = 0; i < heroEntities.length; i++) {
            Table sidePanel = Game.uiController.createTable();

            killLabels[i] = Game.uiController.createNormalLabel(null);
            killLabels[i].setColor(Color.BLACK);

            Image portrait = new Image();
            Image portraitBorder = new Image();
            Image portraitOverlay = new Image();
            Image overlayBorder = new Image();

            Label cooldownLabel = Game.uiController.createNormalLabel(null,
                    Align.center);

            // The overlay stack starts hidden and stays that way until updatePortrait gives it a
            // hero.
            Stack overlayStack = new Stack();
            overlayStack.setVisible(false);
            Container<Image> container = new Container<Image>(
                    portraitOverlay);
            container.fill().pad(2);
            overlayStack.add(container);
            overlayStack.add(overlayBorder);
            overlayStack.add(cooldownLabel);

            portraitImages[i] = portrait;
            portraitOverlays[i] = portraitOverlay;
            overlayStacks[i] = overlayStack;
            cooldownLabels[i] = cooldownLabel;

            Stack stack = new Stack();
            Drawable borderDrawable;
            TextureRegion background;
            // The left side aligns top-left with its kill label text to the right. The right side
            // uses the mirrored alignment and frame art, plus a small negative left pad on the
            // portrait.
            if (i == 0) {
                stack.add(new Container<Image>(portrait).size(101));
                sidePanel.defaults().top().left();
                killLabels[i].setAlignment(Align.right);
                borderDrawable = new TextureRegionDrawable(
                        resources.getResourceTyped(Game.services.inBattleAvatarFrameLeft,
                                TextureRegion.class));
                portraitBorder.setDrawable(borderDrawable);
                overlayBorder.setDrawable(borderDrawable);
                background = resources.getResourceTyped(
                        Game.services.topCutLeft, TextureRegion.class);
            } else {
                stack.add(new Container<Image>(portrait).size(101)
                        .padLeft(-5));
                sidePanel.defaults().top().right();
                killLabels[i].setAlignment(Align.left);
                borderDrawable = new TextureRegionDrawable(
                        resources.getResourceTyped(Game.services.inBattleAvatarFrameRight,
                                TextureRegion.class));
                portraitBorder.setDrawable(borderDrawable);
                overlayBorder.setDrawable(borderDrawable);
                background = resources.getResourceTyped(
                        Game.services.topCutRight, TextureRegion.class);
            }
            stack.add(portraitBorder);

            // The portrait sits in a container over the side's top art. Negative pads let the
            // frame spill slightly past its cell toward the center and bottom.
            Container<Container<Stack>> backgroundContainer = new Container<Container<Stack>>();
            Container<Stack> portraitContainer = new Container<Stack>(stack)
                    .padBottom(-10);
            if (i == 0) {
                portraitContainer.padRight(-5);
            } else {
                portraitContainer.padLeft(-5);
            }
            backgroundContainer.setActor(portraitContainer);
            backgroundContainer.setBackground(new TextureRegionDrawable(background));

            sidePanel.add(backgroundContainer).pad(-10);

            sidePanel.row();

            // The negative bottom pad pulls the following content up under the small overlay
            // portrait.
            sidePanel.add(overlayStack).padBottom(-36)
                    .size(60, 64);

            // Each side's health bar gets its own side, unlike the side-less mana and food bars
            // from the constructor.
            SideFillBar progressBar = new SideFillBar(Side.getByIndex(i));
            progressBars[i] = progressBar;

            statusIconGroups[i] = new HorizontalGroup();

            // The right group is reversed so its newest icon, at index 0, appears at the far right
            // edge.
            statusIconGroups[i].reverse(i == 1);
            statusIconGroups[i].space(5);

            killLabels[i].setWidth(20);

            HorizontalGroup killPanel = new HorizontalGroup();
            Table killSidePanel = Game.uiController.createTable();

            killPanel.addActor(new Image(resources.getResourceTyped(
                    Game.services.inBattleUnitIcon, TextureRegion.class)));
            killPanel.addActor(killLabels[i]);
            
            // The left kill panel is reversed so its label comes before the icon. Name, bar and
            // icon rows are then aligned toward the center from each side, with matching pads.
            if (i == 0) {
                killPanel.reverse();
                killSidePanel.add(nameLabels[i] = Game.uiController.createNormalLabel(null))
                .height(20).left();
                killSidePanel.row().spaceTop(5);
                killSidePanel.add(progressBar).expandX().fill().left().height(20).padLeft(5);
                killSidePanel.row().spaceTop(15);
                killSidePanel.add(killPanel).right().padRight(15);
                killSidePanel.row();
                killSidePanel.add(statusIconGroups[i]).left().padLeft(30).colspan(2);
            } else {
                killSidePanel.add(nameLabels[i] = Game.uiController.createNormalLabel(null))
                .height(20).right();
                killSidePanel.row().spaceTop(5);
                killSidePanel.add(progressBar).expandX().fill().right().height(20).padRight(5);
                killSidePanel.row().spaceTop(15);
                killSidePanel.add(killPanel).left().padLeft(15);
                killSidePanel.row();
                killSidePanel.add(statusIconGroups[i]).right().padRight(30);
            }
            
            sidePanels[i] = sidePanel;
            killPanels[i] = killSidePanel;
        }
        Button.ButtonStyle style = new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(
                        Game.services.inBattlePauseOff, TextureRegion.class)),
                new TextureRegionDrawable(resources.getResourceTyped(
                        Game.services.inBattlePauseOn, TextureRegion.class)), null);
        final Button pause = new Button(style);
        // The change fires when the button is tapped. pause() here is this stage's pause(), which
        // only returns true.
        pause.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                pause();
            }
        });

        pauseButton = pause;

        // The kill area holds the left block, then the pause button, then the right block. The
        // side blocks share the extra width, so the button stays between them.
        Table killArea = Game.uiController.createTable().top();
        killArea.add(killPanels[0]).top().left().expandX().fillX().padTop(5);

        killArea.add(pause).top();
        killArea.add(killPanels[1]).top().right().expandX().fillX().padTop(5);

        TextureRegion tex = resources.getResourceTyped(Game.services.topCutMid,
                TextureRegion.class);

        // This nine-patch keeps 50 pixels fixed on the left and right and stretches the middle
        // across the expanding kill area.
        NinePatch patch = new NinePatch(tex, 50, 50, 0, 0);
        killArea.setBackground(new NinePatchDrawable(patch));
        killArea.pad(0);
        mainTable.add(sidePanels[0]).top().left();
        mainTable.add(killArea).expand().fill().top();
        mainTable.add(sidePanels[1]).top().right();

        // Raising the kill area draws it over the side panels where their negative pads overlap
        // it.
        killArea.toFront();

        // The whole top band takes the full width at a fixed height of 150.
        rootTable.add(mainTable).expandX().fill().height(150);
    }

    /**
     * Hides the food bar, which center() places above the unit grid.
     */
    public void hideFoodBar() {
        this.foodBar.setVisible(false);
    }

    /**
     * Each show method spawns its centered particle effect and plays the matching sound, so
     * registerBag must have run first.
     */
    public void showEndEffect() {
        spawnParticleEffect(Game.services.youloseEffect);
        endSoundPlayer.play();
    }

    public void showIntroEffect() {
        spawnParticleEffect(Game.services.battleBeginEffect);
        skillSoundPlayer.play();
    }

    public void showComboEffect() {
        spawnParticleEffect(Game.services.victory2Effect);
        comboSoundPlayer.play();
    }
}
