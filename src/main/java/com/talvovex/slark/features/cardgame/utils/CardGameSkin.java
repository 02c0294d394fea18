/*
 * Builds the card-game UI skin: board and icon drawables, four coloured button styles, a mission
 * progress-bar style and a click sound, all taken from one ResourceBag. Use takes two phases.
 * The constructor registers the Actor tween accessor and queues every asset with the global
 * resource manager through addResources. Later, init reads each asset back from the group and
 * wraps it, filling the public fields, which stay null until then. The create* helpers build
 * labels, icon labels and buttons from those fields, and dispose releases FontStyles.
 */
package com.talvovex.slark.features.cardgame.utils;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.features.cardgame.components.tween_accessors.ActorTweenAccessor;
import com.talvovex.slark.utils.SoundPlayer;
import com.talvovex.slark.utils.TintedNinePatchDrawable;

public class CardGameSkin implements Disposable {

    /**
     * Assets are appended to this group in addResources and read back from it in init.
     */
    private ResourceBag resources;
    public Drawable mainBoardDrawable;
    public TextureRegionDrawable menuBGDrawable;
    public Drawable menuSplitterDrawable;
    public Drawable menuTabDrawable;
    public Drawable missionBoardDrawable;
    public Drawable cardSlotDrawable;
    public Drawable secondBoardDrawable;
    public Drawable green_tick_drawable;

    public TextureRegion iconBack;
    public TextureRegion iconHome;
    public TextureRegion iconCampaign;
    public TextureRegion iconCollection;
    public TextureRegion iconChallenge;
    public TextureRegion iconShop;

    public TextButton.TextButtonStyle textButtonStyle;

    public Button.ButtonStyle blueButtonStyle;
    public Button.ButtonStyle yellowButtonStyle;
    public Button.ButtonStyle orangeButtonStyle;
    public Button.ButtonStyle greenButtonStyle;

    public ProgressBar.ProgressBarStyle missionProgressBarStyle;
    public Drawable separatorDrawable;

    public Drawable iconGemDrawable;
    public Drawable iconGoldDrawable;
    public Drawable iconGoldPackageDrawable;
    public Drawable iconGemPackageDrawable;
    public Drawable iconGemBarDrawable;
    public Drawable iconGoldBarDrawable;
    /**
     * One drawable per entry of the cardGame_pack_icon pointer array, in the same order.
     */
    public Drawable[] pack_icons_drawables;
    public Drawable random_card_icon_drawables;

    public SoundPlayer clickSound;

    public CardGameSkin(ResourceBag resources) {

        // The accessor is registered for the Actor class, so Tween animations on actors go through
        // ActorTweenAccessor; each new skin registers it again.
        Tween.registerAccessor(Actor.class, new ActorTweenAccessor());

        this.resources = resources;
        addResources();
    }

    /**
     * The up state uses the background nine-patch with 30-pixel borders on every side, and the
     * down state is the same patch tinted dark gray. Every colour shares the one disabled texture.
     * Font and colour come from the first FontStyles label style, so FontStyles.init must already
     * have run; init calls it before building any style.
     */
    private TextButton.TextButtonStyle createButtonStyle(TextureRegion buttonBG) {
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = new NinePatchDrawable(new NinePatch(buttonBG, 30, 30, 30, 30));
        btnStyle.down = new TintedNinePatchDrawable(new NinePatch(buttonBG, 30, 30, 30, 30)).setTintColor(Color.DARK_GRAY);
        btnStyle.disabled = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_disableBtn, TextureRegion.class), 30, 30, 30, 30));
        btnStyle.font = FontStyles.getLblStyle(0).font;
        btnStyle.fontColor = FontStyles.getLblStyle(0).fontColor;
        return btnStyle;
    }

    /**
     * Only queues the pointers with the resource manager; nothing is read here. The pack icons are
     * added in a separate call because cardGame_pack_icon is an array of pointers.
     */
    public void addResources() {
        SlarkCommonResources r = Game.services;
        PointerGroup resourceList = new PointerGroup();
        ResourcePointer[] pointers = new ResourcePointer[]{
                r.cardGame_mainBoard,
                r.cardGame_menuBG,
                r.cardGame_menuSplitter,
                r.cardGame_menuTab,
                r.cardGame_blueBtn,
                r.cardGame_yellowBtn,
                r.cardGame_greenBtn,
                r.cardGame_orangeBtn,
                r.cardGame_disableBtn,
                r.cardGame_iconBack,
                r.cardGame_iconCampaign,
                r.cardGame_iconChallenge,
                r.cardGame_iconHome,
                r.cardGame_iconShop,
                r.cardGame_iconCollection,
                r.cardGame_missionBtn,
                r.cardGame_missionProgressBarBG,
                r.cardGame_missionProgressBarFG,
                r.cardGame_horBarrier,
                r.cardGame_gold_icon,
                r.cardGame_gold_package,
                r.cardGame_gold_bar,
                r.cardGame_gem_icon,
                r.cardGame_gem_package,
                r.cardGame_gem_bar,
                r.cardGame_random_card_icon,
                r.cardGame_missionBoard,
                r.cardGame_card_slot,
                r.cardGame_second_board,
                r.cardgame_click_sound,
                r.cardGame_green_tick
        };
        resourceList.addPointers(pointers);
        resourceList.add(r.cardGame_pack_icon);
        Game.resources.addGroupToBatch(resources, resourceList);
    }

    /**
     * The icon comes from a field set in init, so calling this earlier passes a null icon.
     */
    public LabelledTable createGemIconLabel(int amount) {
        return new LabelledTable(Integer.toString(amount), Game.uiController.getLabelStyleSmall(), this.iconGemDrawable
                , 32);
    }

    public LabelledTable createGoldIconLabel(int amount) {
        return new LabelledTable(Integer.toString(amount), Game.uiController.getLabelStyleSmall(), this.iconGoldDrawable
                , 32);
    }

    public Label createLabel(String text) {
        return createLabel(text, false);
    }

    /**
     * Every label uses the first FontStyles style scaled to 0.3 with height 50; wrap lets the text
     * break across lines at the label's width.
     */
    public Label createLabel(String text, boolean wrap) {
        Label lbl = new Label(text, FontStyles.getLblStyle(0));
        lbl.setFontScale(0.3f);
        lbl.setHeight(50);
        lbl.setWrap(wrap);
        return lbl;
    }

    public TextButton createTextButton(String text) {
        // The cast works because createButtonStyle always builds TextButtonStyle instances, even
        // though the field is declared as ButtonStyle.
        TextButton btn = new TextButton(text, (TextButton.TextButtonStyle) blueButtonStyle);
        btn.pad(5);
        btn.getLabel().setFontScale(0.3f);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // ClickListener's own handling runs first, then the sound plays. clickSound is
                // read at click time, so init must have run by the first click.
                super.clicked(event, x, y);
                clickSound.play();
            }
        });
        return btn;
    }

    @Override
    public void dispose() {
        // Only FontStyles is released; the drawables here only wrap regions from the resource
        // group, which this method leaves alone.
        FontStyles.dispose();
    }

    public void init() {
        // FontStyles comes first because createButtonStyle below reads its label style.
        FontStyles.init();

        // The main board's nine-patch uses 50-pixel borders; the tab, mission board, card slot and
        // second board use 20.
        mainBoardDrawable = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_mainBoard, TextureRegion.class), 50, 50, 50, 50));
        menuBGDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_menuBG, TextureRegion.class));
        menuSplitterDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_menuSplitter, TextureRegion.class));
        menuTabDrawable = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_menuTab, TextureRegion.class), 20, 20, 20, 20));
        missionBoardDrawable = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_missionBoard, TextureRegion.class), 20, 20, 20, 20));
        cardSlotDrawable = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_card_slot, TextureRegion.class), 20, 20, 20, 20));
        secondBoardDrawable = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_second_board, TextureRegion.class), 20, 20, 20, 20));
        ((NinePatchDrawable)secondBoardDrawable).setMinHeight(0);

        green_tick_drawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_green_tick, TextureRegion.class));

        iconBack = resources.get(Game.services.cardGame_iconBack, TextureRegion.class);
        iconHome = resources.get(Game.services.cardGame_iconHome, TextureRegion.class);
        iconCampaign = resources.get(Game.services.cardGame_iconCampaign, TextureRegion.class);
        iconCollection = resources.get(Game.services.cardGame_iconCollection, TextureRegion.class);
        iconChallenge = resources.get(Game.services.cardGame_iconChallenge, TextureRegion.class);
        iconShop = resources.get(Game.services.cardGame_iconShop, TextureRegion.class);
        blueButtonStyle = createButtonStyle(resources.get(Game.services.cardGame_blueBtn, TextureRegion.class));
        yellowButtonStyle = createButtonStyle(resources.get(Game.services.cardGame_yellowBtn, TextureRegion.class));
        orangeButtonStyle = createButtonStyle(resources.get(Game.services.cardGame_orangeBtn, TextureRegion.class));
        greenButtonStyle = createButtonStyle(resources.get(Game.services.cardGame_greenBtn, TextureRegion.class));

        missionProgressBarStyle = new ProgressBar.ProgressBarStyle();

        missionProgressBarStyle.background = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_missionProgressBarBG, TextureRegion.class), 10, 10, 10, 10));
        // Dropping the background's left and right widths removes the horizontal inset the bar
        // would otherwise keep for the knob.
        missionProgressBarStyle.background.setLeftWidth(0);
        missionProgressBarStyle.background.setRightWidth(0);
        missionProgressBarStyle.knobBefore = new NinePatchDrawable(new NinePatch(resources.get(Game.services.cardGame_missionProgressBarFG, TextureRegion.class), 10, 10, 10, 10));
        // The filled segment's minimum width is set to 40, twice its two 10-pixel ends combined.
        missionProgressBarStyle.knobBefore.setMinWidth(40);

        separatorDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_horBarrier, TextureRegion.class));

        iconGoldDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_gold_icon, TextureRegion.class));
        iconGoldPackageDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_gold_package, TextureRegion.class));
        iconGemDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_gem_icon, TextureRegion.class));
        iconGemPackageDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_gem_package, TextureRegion.class));
        iconGoldBarDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_gold_bar, TextureRegion.class));
        iconGemBarDrawable = new TextureRegionDrawable(resources.get(Game.services.cardGame_gem_bar, TextureRegion.class));

        random_card_icon_drawables = new TextureRegionDrawable(resources.get(Game.services.cardGame_random_card_icon, TextureRegion.class));

        // Sized from the pointer array, so pack icon i here matches cardGame_pack_icon[i].
        pack_icons_drawables = new Drawable[Game.services.cardGame_pack_icon.length];
        for (int i = 0; i < pack_icons_drawables.length; i++) {
            pack_icons_drawables[i] = new TextureRegionDrawable(resources.get(Game.services.cardGame_pack_icon[i], TextureRegion.class));
        }

        // The sound is fetched untyped and cast to Sound, then wrapped in the SoundPlayer that the
        // listeners from createTextButton play.
        clickSound = new SoundPlayer((Sound) resources.getResource(Game.services.cardgame_click_sound));
    }

}
