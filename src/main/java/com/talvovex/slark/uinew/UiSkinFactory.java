/*
 * Builds and hands out the shared UI look for scene2d screens: fonts, nine-patches, drawables,
 * widget styles, sounds and a particle pool, all read from one resource batch. The constructor
 * registers every asset pointer and creates the batch. isResourcesReady can poll it. init must
 * then run once; it waits for loading to end, fills the regions, builds styles from them and
 * registers default styles in a Skin. After init, the create and get methods turn those shared
 * pieces into widgets: labels tinted COLOR_TAN, buttons, badges, icon-and-text tables, and slot
 * buttons whose frame style is picked by a clamped count. dispose releases the whole batch.
 */
package com.talvovex.slark.uinew;
import com.talvovex.slark.features.cardgame.utils.CardGameSkin;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.AlignedLabel;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicToggle;
import com.talvovex.slark.ingame.ConditionChecker.Condition.ConditionType;
import com.talvovex.slark.utils.SoundPlayer;
import com.talvovex.slark.utils.TintedTextureRegionDrawable;

public class UiSkinFactory implements Disposable {

    /**
     * Channels are written as n/255 fractions. createLabel tints every factory label with this
     * colour. The label styles use a white fontColor, and white times this tint leaves the tint,
     * so the text shows this colour unchanged.
     */
    public final static Color COLOR_TAN = new Color(217f / 255f, 148f / 255f, 100f / 255f, 1);
    /**
     * Unlike COLOR_YELLOW and COLOR_GREEN, this is the Color.WHITE object itself, not a copy, so
     * changing its components would change the libGDX constant for the whole program.
     */
    public final static Color COLOR_WHITE = Color.WHITE;
    public final static Color COLOR_PALE_YELLOW = new Color(225f / 255f, 215f / 255f, 108f / 255f, 1);
    public final static Color COLOR_RED = new Color(250f / 255f, 20f / 255f, 20f / 255f, 1);
    public final static Color COLOR_SHADOW = new Color(0.5f, 0.5f, 0.5f, 0.2f);
    /**
     * Copies of the libGDX constants, so setting components on these leaves Color.YELLOW and
     * Color.GREEN alone.
     */
    public final static Color COLOR_YELLOW = new Color(Color.YELLOW);
    public final static Color COLOR_GREEN = new Color(Color.GREEN);


    // ------------------------------------------------------------
    // Individual resources
    // ------------------------------------------------------------

    TextureRegion     regionPixel;

    /**
     * Four health-bar patches that loadRegions fills; the createHealth*Drawable methods read them
     * by index. Null until init runs.
     */
    private NinePatch[]         patchesPanel;
    /**
     * Two patches from the food regions, full at index 0 and empty at index 1, handed out by
     * createTabPatchZero and createTabPatchOne.
     */
    private NinePatch[]         patchesTab;
    /**
     * Scroll knob patch with 1 px fixed edges. buildStyles wraps it in one drawable that serves as
     * both knobs of scrollPaneStyle.
     */
    private NinePatch           patchScrollKnob;
    /**
     * The dot image behind badges. getRedTabDrawable returns this shared instance, while
     * createTextBadge wraps it in a new drawable for each badge.
     */
    private TextureRegionDrawable drawableRedTab;
    /**
     * Built from the sticker region with 10 px fixed on all four sides. It is the background of
     * labelStyleBackground, and createPanelPatch returns it as is, so every caller shares one
     * instance.
     */
    private NinePatch           patchPanel;
    private NinePatch           patchRounded;
    /**
     * Patch with all four edges at 0, so the whole region stretches as its centre; only
     * createDarkPatchDrawable reads it.
     */
    private NinePatch           patchDark;
    /**
     * Patch with 50 px fixed on each side. getHeaderPatch returns it and createFramePatchDrawable
     * wraps it.
     */
    private NinePatch           patchHeader;
    /**
     * Read from the batch as an untyped resource and cast; createSpeakerDrawable wraps it in a new
     * drawable on each call.
     */
    private TextureRegion      regionSpeaker;
    /**
     * One icon region per ConditionType that getStarIcon handles. Each is read once in loadRegions
     * and wrapped in a fresh drawable on every getStarIcon call.
     */
    private TextureRegion      regionWinLose;
    private TextureRegion      regionUseHero;
    private TextureRegion      regionHeroHealth;
    private TextureRegion      regionBattleEndBefore;
    private TextureRegion      regionBattleEndAfter;
    private TextureRegion      regionUnitsKilled;
    private TextureRegion      regionUnitsGenerated;
    private TextureRegion      regionNotUseConsumable;
    private TextureRegion      regionNotCarry;
    private TextureRegion      regionNotGenerate;
    private TextureRegion      regionOnlyNormal;

    // ------------------------------------------------------------
    // Styles
    // ------------------------------------------------------------

    // Standard fonts at different sizes
    BitmapFont fontSmall;
    /**
     * Filled from FontManager in loadRegions, not from the batch: normal is the plain font, large
     * the outline font, small the bordered font and tiny the shadow font.
     */
    BitmapFont fontTiny;
    BitmapFont fontNormal;
    BitmapFont fontLarge;

    // Label styles
    Label.LabelStyle labelStyleNormal;
    /**
     * All label styles use a white fontColor, so the visible colour of a factory label comes from
     * the actor colour that createLabel sets.
     */
    Label.LabelStyle labelStyleSmall;
    Label.LabelStyle labelStyleTiny;
    Label.LabelStyle labelStyleLarge;
    /**
     * Normal font on the shared panel patch. createBackgroundLabel and every createValueCell
     * overload use it.
     */
    Label.LabelStyle labelStyleBackground;

    // Buttons
    TextButton.TextButtonStyle buttonStyleMain;
    /**
     * Copies of buttonStyleMain that only swap the font. buttonStyleChecked also gains a checked
     * drawable.
     */
    TextButton.TextButtonStyle buttonStyleSmall;
    TextButton.TextButtonStyle buttonStyleLarge;
    TextButton.TextButtonStyle buttonStyleTiny;
    TextButton.TextButtonStyle buttonStyleChecked;
    /**
     * Has no drawables at all, so a button in this style shows only its tan text and takes its
     * size from it.
     */
    TextButton.TextButtonStyle buttonStyleText;
    /**
     * Up and down images from the free-gems button regions with no checked image. Unlike most
     * styles, it is built in loadRegions rather than in buildStyles.
     */
    Button.ButtonStyle buttonStylePlain;

    // Skin
    public Skin skin;

    // ScrollPane
    ScrollPane.ScrollPaneStyle scrollPaneStyle;

    // TextField
    TextField.TextFieldStyle textFieldStyle;

    // SelectBox
    public SelectBox.SelectBoxStyle selectBoxStyle;

    /**
     * 20 px fixed on each side. createHighlightPatch copies it before tinting, so this instance
     * keeps its own colour.
     */
    NinePatch patchBlueA;

    /**
     * Same 20 px edge layout as patchBlueA, built from the highlighter region instead of the
     * navigator region.
     */
    NinePatch patchBlueB;

    /**
     * imageStar1 to imageStar4 are Image actors over commonGoldBarSus, commonDiamondBar,
     * commonTicketsBar and commonAdPointBar, in that order. Because each is one actor, adding it
     * to a second parent removes it from the first.
     */
    Image imageStar1;

    Image imageStar2;

    Image imageStar3;

    Image imageStar4;

    /**
     * imageIconA to imageIconE wrap commonGuildPointBar, commonPvPointBar, commonGaPointBar,
     * commonStellaBar and commonNwCoinBar, in that order. Like the star images, each is a single
     * actor instance.
     */
    Image imageIconA;

    Image imageIconB;

    Image imageIconC;

    Image imageIconD;

    Image imageIconE;

    /**
     * drawableTabJ wraps commonRedline. drawableTabK wraps commonTabLine and is the one
     * getDrawableTabK hands out.
     */
    Drawable drawableTabJ;
    Drawable drawableTabK;
    
    /**
     * drawableTagA to drawableTagH wrap commonTien48, commonKimcuong48, commonTicket,
     * commonAdPoint, commonGuildPoint, commonPvPoint, commonGaPoint and commonStella, in that
     * order. The matching create*Label methods pass the same instance to every LabelledTable they
     * build.
     */
    Drawable drawableTagA;

    Drawable drawableTagB;

    Drawable drawableTagC;

    Drawable drawableTagD;

    Drawable drawableTagE;

    Drawable drawableTagF;

    Drawable drawableTagG;

    Drawable drawableTagH;
    
    /**
     * drawableTabA to drawableTabG wrap the cup, cup-up, shield, sword, commonDiemBoss, small key
     * and guild boss key icons. drawableTabH wraps commonNwCoin, drawableTabI the quick-pass icon
     * and drawableTabL the green up arrow.
     */
    Drawable drawableTabA;
    
    Drawable drawableTabB;
    
    Drawable drawableTabC;
    
    Drawable drawableTabD;
    
    Drawable drawableTabE;
    
    Drawable drawableTabF;
    
    Drawable drawableTabG;
    
    Drawable drawableTabH;

    Drawable drawableTabI;

    Drawable drawableTabL;

    /**
     * Tooltip region with 10 px fixed sides. getFrameDrawable returns this single instance, so a
     * caller who changes its sizes changes them for every other user.
     */
    NinePatchDrawable drawableFrame;

    /**
     * Wraps the check-sign region. drawableBoxed wraps the check frame as a patch with 5 px fixed
     * on each side.
     */
    Drawable drawableRibbon;

    Drawable drawableBoxed;

    /**
     * A plain drawable over the same white region as regionPixel, built once and kept.
     */
    Drawable drawableBase;

    /**
     * Built in loadRegions from the scroll-pane line region.
     */
    TextureRegionDrawable drawableScrollLine;

    /**
     * The back-button regions as patches with 10 px edges, Off as up and On as down.
     * createToggleButton builds buttons from it.
     */
    Button.ButtonStyle buttonStyleToggle;

    /**
     * Up and down images from the invite button regions. buttonStyleNext is built the same way
     * from the Mm invite regions.
     */
    Button.ButtonStyle buttonStylePrev;

    Button.ButtonStyle buttonStyleNext;

    /**
     * Shop button patches for up, down and checked, with a 60 px minimum height and its own text
     * colour.
     */
    TextButton.TextButtonStyle buttonStyleGold;
    
    /**
     * Special-offer patches whose whole width stretches while 20 px at top and bottom stay fixed.
     * Only createBrownTextButton uses it.
     */
    TextButton.TextButtonStyle buttonStyleBrown;

    /**
     * Eight frame styles indexed by count minus one. They are read only through
     * getButtonStyleByCount, which clamps the count to 1..8. buttonStylesDown holds the same for
     * the C frame set.
     */
    Button.ButtonStyle[] buttonStylesUp;

    Button.ButtonStyle[] buttonStylesDown;

    /**
     * Locker images with every minimum size and inset set to zero, so the button takes its size
     * from its cell alone.
     */
    Button.ButtonStyle buttonStyleAction;

    /**
     * Built from the X button regions. buttonStyleIconB is built from the left-arrow regions.
     */
    Button.ButtonStyle buttonStyleIconA;

    Button.ButtonStyle buttonStyleIconB;

    /**
     * The checkbox regions as up and checked. getUpDrawable and getCheckedDrawable return these
     * same drawable objects, not copies.
     */
    Button.ButtonStyle iconButtonStyle;
    
    /**
     * Read from the batch as an untyped resource and cast; callers take effects from it directly.
     */
    public ParticleEffectPool particlePool;

    // Sounds
    public SoundPlayer soundClick;
    /**
     * Each player wraps one Sound from the batch. Which sound sits behind each field is fixed in
     * loadRegions.
     */
    public SoundPlayer soundCancel;
    public SoundPlayer soundConfirm;
    public SoundPlayer soundSwitch;
    public SoundPlayer soundReward;

    /**
     * The single batch made in loadResources. Every region, sound and effect in this class is read
     * from it, and dispose releases it.
     */
    private ResourceBag resources;

    /**
     * Only registers the assets and creates the batch. Every font, drawable, style and the skin
     * stay null until init runs.
     */
    public UiSkinFactory() {
        loadResources();
    }

    /**
     * Passes through the bag's update result so a loading screen can poll once per frame. init
     * calls waitUntilLoaded itself, so polling first is optional.
     */
    public boolean isResourcesReady() {
        return resources.update();
    }

    /**
     * The order matters: buildStyles reads the fonts, patches and regionPixel that loadRegions
     * sets, and initSkin registers styles that buildStyles makes. A second call builds new objects
     * for every field, and widgets made earlier keep the old ones.
     */
    public void init() {
        resources.waitUntilLoaded();
        loadRegions();
        buildStyles();
        initSkin();
    }

    private void initSkin() {
        // Registering under "default" lets skin-based widgets find these styles without a name;
        // for example, Table.add(text) makes a label in labelStyleNormal. Only these four style
        // types are present, so asking the skin for any other type fails with its not-found error.
        skin = new Skin();
        skin.add("default", labelStyleNormal, Label.LabelStyle.class);
        skin.add("default", scrollPaneStyle, ScrollPane.ScrollPaneStyle.class);
        skin.add("default", textFieldStyle, TextField.TextFieldStyle.class);
        skin.add("default", selectBoxStyle, SelectBox.SelectBoxStyle.class);
    }

    /**
     * Applies the same minimum size and inset to each state drawable the style has. States left
     * null are skipped, so a style with no checked drawable is fine. width/height become the
     * minimum size, horizontalInset the left and right inset, verticalInset the top and bottom inset.
     */
    private static void applyButtonMinSizes(final Button.ButtonStyle style, float width, float height, float horizontalInset,
            float verticalInset) {
        
        // Each drawable is sized in place. Styles copied from buttonStyleMain share its drawables,
        // so the last call on any of them sets the sizes for all.
        if (style.up != null) {
            applyDrawableSizes(style.up, width, height, horizontalInset, verticalInset);
        }
        if (style.down != null) {
            applyDrawableSizes(style.down, width, height, horizontalInset, verticalInset);
        }
        if (style.checked != null) {
            applyDrawableSizes(style.checked, width, height, horizontalInset, verticalInset);
        }
        if (style.disabled != null) {
            applyDrawableSizes(style.disabled, width, height, horizontalInset, verticalInset);
        }
    }

    /**
     * Sets all six layout sizes of the drawable in place. The insets become the padding a button
     * keeps around its content. For example, width 40, height 50 and insets 15 and 10 give a
     * button no smaller than 40 by 50 whose label stays 15 px from the sides and 10 px from top
     * and bottom.
     */
    public static void applyDrawableSizes(Drawable drawable, float width, float height, float horizontalInset, float verticalInset) {
        drawable.setLeftWidth(horizontalInset);
        drawable.setRightWidth(horizontalInset);
        drawable.setTopHeight(verticalInset);
        drawable.setBottomHeight(verticalInset);
        drawable.setMinWidth(width);
        drawable.setMinHeight(height);
    }

    // Registers every asset used by this factory and merges them into the shared resource bag
    private void loadResources() {
        // resources is built only from this group. Any asset later read through resources, in
        // loadRegions, buildStyles or getTutorialPortrait, needs its pointer added here.
        SlarkCommonResources common = Game.services;
        PointerGroup pointerGroup = new PointerGroup();

        pointerGroup.addPointer(common.whiteImage);
        pointerGroup.addPointer(common.tutorialPortrait);
        pointerGroup.addPointer(common.commonSpeaker);
        pointerGroup.addPointers(common.commonBgSticker, common.commonNewDot);
        pointerGroup.addPointers(common.commonScrollbarKnob, common.commonScrollpaneLine);
        pointerGroup.addPointer(common.commonHealthFrame);
        pointerGroup.addPointer(common.commonHealthEmpty);
        pointerGroup.addPointers(common.commonHealthFull, common.commonHealth2Full);
        pointerGroup.addPointer(common.commonFoodBarEmpty);
        pointerGroup.addPointer(common.commonFoodFull);
        // Each frame array is added whole. buildStyles later reads indexes 0 to 7 from each of
        // these six arrays.
        pointerGroup.addPointers(common.borderLevelFrames);
        pointerGroup.addPointers(common.borderLevelDownFrames);
        pointerGroup.addPointers(common.borderLevelDisableFrames);
        pointerGroup.addPointers(common.borderLevelCFrames);
        pointerGroup.addPointers(common.borderLevelCDownFrames);
        pointerGroup.addPointers(common.borderLevelCDisableFrames);
        pointerGroup.addPointers(common.borderLevelLocker, common.borderLevelLockerDown);
        pointerGroup.addPointer(common.commonBasic);
        pointerGroup.addPointers(common.commonInfoLine, common.commonTabLine);
        pointerGroup.addPointers(common.commonGeneralButtonOff, common.commonGeneralButtonOn,
                common.commonGeneralButtonDisabled, common.commonGeneralButtonChecked, common.commonShopBtnOn,
                common.commonShopBtnOff, common.commonShopBtnChecked);
        pointerGroup.addPointers(common.commonCheckbox, common.commonCheckboxChecked);
        pointerGroup.addPointer(common.commonBackButtonOff);
        pointerGroup.addPointer(common.commonBackButtonOn);
        pointerGroup.addPointers(common.commonGoldBarSus, common.commonDiamondBar, common.commonTicketsBar,
                common.commonAdPointBar, common.commonGuildPointBar, common.commonPvPointBar, common.commonGaPointBar,
                common.commonStellaBar, common.commonNwCoinBar);
        pointerGroup.addPointers(common.commonFreeGemsBtn, common.commonFreeGemsBtnDown);
        pointerGroup.addPointers(common.commonTien48, common.commonKimcuong48, common.commonTicket, common.commonAdPoint,
                common.commonGuildPoint, common.commonPvPoint, common.commonGaPoint, common.commonStella,
                common.commonNwCoin);
        pointerGroup.addPointers(common.commonIconCup,
                common.commonIconCupUp,
                common.commonIconShield,
                common.commonIconSword,
                common.commonDiemBoss,
                common.commonKeySmall,
                common.commonQuickPassIcon,
                common.commonGuildBossKey);
        pointerGroup.addPointer(common.commonXButtonOn);
        pointerGroup.addPointer(common.commonXButtonOff);
        pointerGroup.addPointer(common.commonRedline);
        pointerGroup.addPointer(common.commonArrowLeft);
        pointerGroup.addPointer(common.commonArrowLeftOn);
        pointerGroup.addPointer(common.commonMissionBorder);
        pointerGroup.addPointers(
                common.objectiveWin,
                common.objectiveNone,
                common.objectiveHeroHealth,
                common.objectiveBattleEndBeforeSeconds,
                common.objectiveBattleEndAfterSeconds,
                common.objectiveUnitsKilled,
                common.objectiveUnitsGenerated,
                common.objectiveNotConsume,
                common.objectiveNotCarry,
                common.objectiveNotGenerate,
                common.objectiveOnlyNormalAttack
        );
        pointerGroup.addPointer(common.commonNavigator);
        pointerGroup.addPointer(common.commonHighlighter);
        pointerGroup.addPointers(
                common.commonButtonHaveInvite,
                common.commonButtonHaveInviteDown,
                common.commonButtonHaveMmInvite,
                common.commonButtonHaveMmInviteDown
        );
        pointerGroup.addPointer(common.commonChatBorder);
        pointerGroup.addPointer(common.commonTooltip);
        pointerGroup.addPointers(common.commonSpecialOfferShopBtn, common.commonSpecialOfferShopBtnDown);
        pointerGroup.addPointer(common.commonUpArrowGreen);
        pointerGroup.addPointers(common.commonCheckFrame, common.commonCheckSign);
        pointerGroup.addPointer(Game.services.upgradeSoldierEffect);
        // Sounds and the particle effect go into the same group as the images, so the one batch
        // and its single dispose cover them too.
        pointerGroup.addPointers(common.upgradeSound, common.unlockSlotSound, common.goldGemsOutSound,
                common.invalidSound, common.inviteSound);

        // batchOf turns the group into the one bag this class reads from. Loading then advances
        // through isResourcesReady or the wait in init.
        resources = Game.resources.batchOf(pointerGroup);
    }

    /**
     * Runs only after the batch has loaded. Results of getResource are cast directly, so a pointer
     * of another kind fails here with a ClassCastException.
     */
    private void loadRegions() {
        // Fonts
        fontNormal = FontManager.getPlainFont();
        fontLarge = FontManager.getOutlineFont();
        fontSmall = FontManager.getBorderedFont();
        fontTiny = FontManager.getShadowFont();

        SlarkCommonResources common = Game.services;
        
        // regionPixel backs createBlankDrawable, which buildStyles calls for the select box
        // selection, so it has to be set before buildStyles runs.
        regionPixel = (TextureRegion) resources.getResource(common.whiteImage);
        
        regionSpeaker = (TextureRegion) resources.getResource(common.commonSpeaker);

        {
            TextureRegion[] regions = new TextureRegion[4];

            regions[0] = resources.getResourceTyped(common.commonHealthFull, TextureRegion.class);
            regions[1] = resources.getResourceTyped(common.commonHealthEmpty, TextureRegion.class);
            regions[2] = resources.getResourceTyped(common.commonHealthFrame, TextureRegion.class);
            regions[3] = resources.getResourceTyped(common.commonHealth2Full, TextureRegion.class);

            patchesPanel = new NinePatch[4];

            // The arguments are left, right, top, bottom: 10 px fixed on the sides and 5 px on the
            // top and bottom. The index order (full, empty, frame, second full) is what
            // the createHealth*Drawable methods select by.
            patchesPanel[0] = new NinePatch(regions[0], 10, 10, 5, 5);
            patchesPanel[1] = new NinePatch(regions[1], 10, 10, 5, 5);
            patchesPanel[2] = new NinePatch(regions[2], 10, 10, 5, 5);
            patchesPanel[3] = new NinePatch(regions[3], 10, 10, 5, 5);
        }
        
        {
            TextureRegion[] regions = new TextureRegion[2];
            regions[0] = resources.getResourceTyped(common.commonFoodFull, TextureRegion.class);
            regions[1] = resources.getResourceTyped(common.commonFoodBarEmpty, TextureRegion.class);

            // Index 0 holds the full food region and index 1 the empty one, with the same 10 and 5
            // px edges as the health patches.
            patchesTab = new NinePatch[2];

            patchesTab[0] = new NinePatch(regions[0], 10, 10, 5, 5);
            patchesTab[1] = new NinePatch(regions[1], 10, 10, 5, 5);
        }

        {
            TextureRegion region = resources.getResourceTyped(common.commonMissionBorder, TextureRegion.class);
            // 15 px fixed on every side, so the corners keep their shape at any size.
            patchRounded = new NinePatch(region, 15, 15, 15, 15);
        }

        {
            TextureRegion region = resources.getResourceTyped(common.commonScrollbarKnob, TextureRegion.class);
            // 1 px fixed edges keep the knob's rim while its middle stretches.
            patchScrollKnob = new NinePatch(region, 1, 1, 1, 1);
        }

        {
            TextureRegion region = resources.getResourceTyped(common.commonScrollpaneLine, TextureRegion.class);
            drawableScrollLine = new TextureRegionDrawable(region);
        }

        {
            TextureRegion region = resources.getResourceTyped(common.commonBgSticker, TextureRegion.class);
            // 10 px fixed on each side, so only the middle stretches however long the label text
            // is.
            patchPanel = new NinePatch(region, 10, 10, 10, 10);
            patchPanel.setLeftWidth(10f);
        }
        
        {
            TextureRegion region = resources.getResourceTyped(common.commonNewDot, TextureRegion.class);
            drawableRedTab = new TextureRegionDrawable(region);
        }

        {
            TextureRegion region = resources.getResourceTyped(common.commonBasic, TextureRegion.class);
            // 50 px fixed edges make the patch's own minimum at least 100 px each way;
            // createFramePatchDrawable clears that minimum.
            patchHeader = new NinePatch(region, 50, 50, 50, 50);
        }
        
        {
            TextureRegion region = resources.getResourceTyped(common.commonInfoLine, TextureRegion.class);
            // All edges 0: the whole region is the stretchable centre, and a drawable of it starts
            // with the region's own size as its minimum.
            patchDark = new NinePatch(region, 0, 0, 0, 0);
        }
        
        {
            TextureRegion region = resources.getResourceTyped(common.commonTooltip, TextureRegion.class);
            // One shared drawable with 10 px fixed sides, made once here and returned by
            // getFrameDrawable.
            drawableFrame = new NinePatchDrawable(new NinePatch(region, 10, 10, 10, 10));
        }
        
        // Each objective region is read once here and reused by every getStarIcon call.
        regionWinLose = (TextureRegion) resources.getResource(common.objectiveWin);
        regionUseHero = (TextureRegion) resources.getResource(common.objectiveNone);
        regionHeroHealth = (TextureRegion) resources.getResource(common.objectiveHeroHealth);
        regionBattleEndBefore = (TextureRegion) resources.getResource(common.objectiveBattleEndBeforeSeconds);
        regionBattleEndAfter = (TextureRegion) resources.getResource(common.objectiveBattleEndAfterSeconds);
        regionUnitsKilled = (TextureRegion) resources.getResource(common.objectiveUnitsKilled);
        regionUnitsGenerated = (TextureRegion) resources.getResource(common.objectiveUnitsGenerated);
        regionNotUseConsumable = (TextureRegion) resources.getResource(common.objectiveNotConsume);
        regionNotCarry = (TextureRegion) resources.getResource(common.objectiveNotCarry);
        regionNotGenerate = (TextureRegion) resources.getResource(common.objectiveNotGenerate);
        regionOnlyNormal = (TextureRegion) resources.getResource(common.objectiveOnlyNormalAttack);
        
        {
            TextureRegion region = resources.getResourceTyped(common.commonNavigator, TextureRegion.class);
            patchBlueA = new NinePatch(region, 20, 20, 20, 20);
        }

        {
            TextureRegion region = resources.getResourceTyped(common.commonHighlighter, TextureRegion.class);
            patchBlueB = new NinePatch(region, 20, 20, 20, 20);
        }

        drawableBase = new TextureRegionDrawable(resources.getResourceTyped(common.whiteImage, TextureRegion.class));
        
        drawableTabJ = new TextureRegionDrawable(resources.getResourceTyped(common.commonRedline, TextureRegion.class));
        
        drawableTabK = new TextureRegionDrawable(resources.getResourceTyped(common.commonTabLine, TextureRegion.class));
        
        drawableTagA = new TextureRegionDrawable(resources.getResourceTyped(common.commonTien48, TextureRegion.class));

        drawableTagB = new TextureRegionDrawable(resources.getResourceTyped(common.commonKimcuong48, TextureRegion.class));
        
        drawableTagC = new TextureRegionDrawable(resources.getResourceTyped(common.commonTicket, TextureRegion.class));

        drawableTagD = new TextureRegionDrawable(resources.getResourceTyped(common.commonAdPoint, TextureRegion.class));

        drawableTagE = new TextureRegionDrawable(resources.getResourceTyped(common.commonGuildPoint, TextureRegion.class));

        drawableTagF = new TextureRegionDrawable(resources.getResourceTyped(common.commonPvPoint, TextureRegion.class));

        drawableTagG = new TextureRegionDrawable(resources.getResourceTyped(common.commonGaPoint, TextureRegion.class));

        drawableTagH = new TextureRegionDrawable(resources.getResourceTyped(common.commonStella, TextureRegion.class));
        
        drawableTabH = new TextureRegionDrawable(resources.getResourceTyped(common.commonNwCoin, TextureRegion.class));
        
        drawableTabA = new TextureRegionDrawable(resources.getResourceTyped(common.commonIconCup, TextureRegion.class));
        
        drawableTabB = new TextureRegionDrawable(resources.getResourceTyped(common.commonIconCupUp, TextureRegion.class));

        drawableTabC = new TextureRegionDrawable(resources.getResourceTyped(common.commonIconShield, TextureRegion.class));

        drawableTabD = new TextureRegionDrawable(resources.getResourceTyped(common.commonIconSword, TextureRegion.class));

        drawableTabE = new TextureRegionDrawable(resources.getResourceTyped(common.commonDiemBoss, TextureRegion.class));

        drawableTabF = new TextureRegionDrawable(resources.getResourceTyped(common.commonKeySmall, TextureRegion.class));

        drawableTabG = new TextureRegionDrawable(resources.getResourceTyped(common.commonGuildBossKey, TextureRegion.class));

        drawableTabI = new TextureRegionDrawable(resources.getResourceTyped(common.commonQuickPassIcon, TextureRegion.class));

        drawableTabL = new TextureRegionDrawable(resources.getResourceTyped(common.commonUpArrowGreen, TextureRegion.class));

        {
            TextureRegion region = resources.getResourceTyped(common.commonCheckFrame, TextureRegion.class);
            drawableBoxed = new NinePatchDrawable(new NinePatch(region, 5, 5, 5, 5));
        }

        drawableRibbon = new TextureRegionDrawable(resources.getResourceTyped(common.commonCheckSign, TextureRegion.class));

        {
            imageStar1 = new Image(resources.getResourceTyped(common.commonGoldBarSus, TextureRegion.class));

            imageStar2 = new Image(resources.getResourceTyped(common.commonDiamondBar, TextureRegion.class));

            imageStar3 = new Image(resources.getResourceTyped(common.commonTicketsBar, TextureRegion.class));

            imageStar4 = new Image(resources.getResourceTyped(common.commonAdPointBar, TextureRegion.class));
            
            imageIconA = new Image(resources.getResourceTyped(common.commonGuildPointBar, TextureRegion.class));

            imageIconB = new Image(resources.getResourceTyped(common.commonPvPointBar, TextureRegion.class));

            imageIconC = new Image(resources.getResourceTyped(common.commonGaPointBar, TextureRegion.class));

            imageIconD = new Image(resources.getResourceTyped(common.commonStellaBar, TextureRegion.class));
            
            imageIconE = new Image(resources.getResourceTyped(common.commonNwCoinBar, TextureRegion.class));
            
            // The checked slot is null, so a button in this style has only up and pressed images.
            buttonStylePlain = new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(common.commonFreeGemsBtn, TextureRegion.class)),
                new TextureRegionDrawable(resources.getResourceTyped(common.commonFreeGemsBtnDown, TextureRegion.class)),
                null
            );
        }
        particlePool = (ParticleEffectPool) resources.getResource(common.upgradeSoldierEffect);
        
        
        {
            // Each Sound is wrapped once. The players are public fields, so screens call them
            // directly.
            soundClick = new SoundPlayer(resources.getResourceTyped(common.upgradeSound, Sound.class));
            soundConfirm = new SoundPlayer(resources.getResourceTyped(common.unlockSlotSound, Sound.class));
            soundCancel = new SoundPlayer(resources.getResourceTyped(common.goldGemsOutSound, Sound.class));
            soundSwitch = new SoundPlayer(resources.getResourceTyped(common.invalidSound, Sound.class));
            soundReward = new SoundPlayer(resources.getResourceTyped(common.inviteSound, Sound.class));
        }
        
    }

    /**
     * Reads the fonts, patches and regions that loadRegions set, plus further regions from the
     * loaded batch. Each run replaces every style object.
     */
    private void buildStyles() {
        SlarkCommonResources common = Game.services;

        // 1. Label styles
        {
            // All four styles get a white fontColor, so the actor colour set on a label decides
            // its final colour.
            labelStyleNormal = new Label.LabelStyle();
            labelStyleNormal.font = fontNormal;
            labelStyleNormal.fontColor = COLOR_WHITE;

            labelStyleLarge = new Label.LabelStyle();
            labelStyleLarge.font = fontLarge;
            labelStyleLarge.fontColor = COLOR_WHITE;
            
            labelStyleSmall = new Label.LabelStyle();
            labelStyleSmall.font = fontSmall;
            labelStyleSmall.fontColor = COLOR_WHITE;

            labelStyleTiny = new Label.LabelStyle();
            labelStyleTiny.font = fontTiny;
            labelStyleTiny.fontColor = COLOR_WHITE;
        }

        // 2. Text buttons
        {
            // The TextButtonStyle constructor takes up, down, checked and font in that order, so
            // On is up and Off is down. The checked slot and font start null, and the font is set
            // just after.
            NinePatchDrawable drawableOn = new NinePatchDrawable(new NinePatch(
                    resources.getResourceTyped(Game.services.commonGeneralButtonOn, TextureRegion.class), 10, 10, 10, 10));
            NinePatchDrawable drawableOff = new NinePatchDrawable(new NinePatch(
                    resources.getResourceTyped(Game.services.commonGeneralButtonOff, TextureRegion.class), 10, 10, 10, 10));
            buttonStyleMain = new TextButton.TextButtonStyle(drawableOn, drawableOff, null, null);
            buttonStyleMain.disabled = new NinePatchDrawable(new NinePatch(
                    resources.getResourceTyped(Game.services.commonGeneralButtonDisabled, TextureRegion.class), 10, 10, 10, 10));
            buttonStyleMain.font = fontNormal;
            buttonStyleMain.fontColor = COLOR_TAN;
            // Minimum 40 by 50, with 15 px side and 10 px top and bottom insets. These replace the
            // sizes each NinePatchDrawable took from its patch.
            applyButtonMinSizes(buttonStyleMain, 40f, 50f, 15f, 10f);

            // The copy constructor copies references, so Small, Large, Tiny and Checked share
            // buttonStyleMain's up, down and disabled drawables and their sizes.
            buttonStyleSmall = new TextButton.TextButtonStyle(buttonStyleMain);
            buttonStyleSmall.font = fontSmall;

            buttonStyleLarge = new TextButton.TextButtonStyle(buttonStyleMain);
            buttonStyleLarge.font = fontLarge;

            buttonStyleTiny = new TextButton.TextButtonStyle(buttonStyleMain);
            buttonStyleTiny.font = fontTiny;

            buttonStyleChecked = new TextButton.TextButtonStyle(buttonStyleMain);
            buttonStyleChecked.checked = new NinePatchDrawable(new NinePatch(
                    resources.getResourceTyped(Game.services.commonGeneralButtonChecked, TextureRegion.class), 10, 10, 10, 10));
            // Called again so the new checked drawable gets the same 40 by 50 minimum. The shared
            // drawables are set to the values they already had.
            applyButtonMinSizes(buttonStyleChecked, 40f, 50f, 15f, 10f);

            // All four constructor arguments are null: no background for any state, no font until
            // the next line.
            buttonStyleText = new TextButton.TextButtonStyle(null, null, null, null);
            buttonStyleText.font = fontNormal;
            buttonStyleText.fontColor = COLOR_TAN;
            
            iconButtonStyle = new Button.ButtonStyle();
            iconButtonStyle.up = new TextureRegionDrawable(resources.getResourceTyped(Game.services.commonCheckbox, TextureRegion.class));
            iconButtonStyle.checked = new TextureRegionDrawable(resources.getResourceTyped(Game.services.commonCheckboxChecked, TextureRegion.class));
            
            {
                NinePatchDrawable dOff = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonBackButtonOff, TextureRegion.class), 10, 10, 10, 10));
                NinePatchDrawable dOn = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonBackButtonOn, TextureRegion.class), 10, 10, 10, 10));
                // The ButtonStyle constructor takes up, down and checked, so dOff is up, dOn is
                // down and there is no checked image.
                buttonStyleToggle = new Button.ButtonStyle(dOff, dOn, null);
            }
            
            {
                buttonStyleGold = new TextButton.TextButtonStyle();
                buttonStyleGold.up = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonShopBtnOff, TextureRegion.class), 10, 10, 10, 10));
                buttonStyleGold.down = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonShopBtnOn, TextureRegion.class), 10, 10, 10, 10));
                buttonStyleGold.checked = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonShopBtnChecked, TextureRegion.class), 10, 10, 10, 10));
                buttonStyleGold.font = fontNormal;
                // A text colour given as channel/255 fractions like the class constants, but kept
                // local to this style.
                buttonStyleGold.fontColor = new Color(253f / 255f, 255f / 255f, 201f / 255f, 1);
                // 60 px minimum height, against the 50 used by the main buttons.
                applyButtonMinSizes(buttonStyleGold, 40f, 60f, 15f, 10f);
            }

            {
                buttonStyleBrown = new TextButton.TextButtonStyle();
                // Left and right edges 0, so the full width stretches while 20 px at top and
                // bottom stay fixed.
                buttonStyleBrown.up = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonSpecialOfferShopBtn, TextureRegion.class), 0, 0, 20, 20));
                buttonStyleBrown.down = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonSpecialOfferShopBtnDown, TextureRegion.class), 0, 0, 20, 20));
                buttonStyleBrown.font = fontNormal;
                buttonStyleBrown.fontColor = COLOR_PALE_YELLOW;
                applyButtonMinSizes(buttonStyleBrown, 40f, 60f, 15f, 10f);
            }
            
        }

        {
            labelStyleBackground = new Label.LabelStyle();
            labelStyleBackground.font = fontNormal;
            labelStyleBackground.fontColor = COLOR_WHITE;
            // Wraps the shared patchPanel, whose 10 px edges become the padding around the label
            // text.
            labelStyleBackground.background = new NinePatchDrawable(patchPanel);
        }
        {
            scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
            // One drawable serves both knobs, so setting its minimum to 4 by 4 sizes the
            // horizontal and the vertical knob together.
            scrollPaneStyle.hScrollKnob = new NinePatchDrawable(patchScrollKnob);
            scrollPaneStyle.hScrollKnob.setMinWidth(4f);
            scrollPaneStyle.hScrollKnob.setMinHeight(4f);
            scrollPaneStyle.vScrollKnob = scrollPaneStyle.hScrollKnob;
        }
        
        {
            // The loop reads index i from all six border frame arrays. Each must hold at least
            // eight regions, or an ArrayIndexOutOfBoundsException stops init.
            buttonStylesUp = new Button.ButtonStyle[8];
            buttonStylesDown = new Button.ButtonStyle[8];
            for (int i = 0; i < buttonStylesUp.length; i ++) {
                // The ButtonStyle constructor takes up, down and checked in that order; the
                // disabled image is set separately just after.
                buttonStylesUp[i] = new Button.ButtonStyle(
                    new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelDownFrames[i], TextureRegion.class)),
                    new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelFrames[i], TextureRegion.class)),
                    null
                );
                buttonStylesUp[i].disabled = new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelDisableFrames[i], TextureRegion.class));
                buttonStylesDown[i] = new Button.ButtonStyle(
                    new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelCDownFrames[i], TextureRegion.class)),
                    new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelCFrames[i], TextureRegion.class)),
                    null
                );
                buttonStylesDown[i].disabled = new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelCDisableFrames[i], TextureRegion.class));
            }
            
            buttonStyleAction = new Button.ButtonStyle();
            buttonStyleAction.up = new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelLocker, TextureRegion.class));
            buttonStyleAction.down = new TextureRegionDrawable(resources.getResourceTyped(common.borderLevelLockerDown, TextureRegion.class));
            // With zero minimum sizes and insets, the locker button takes whatever size its cell
            // gives it and adds no padding.
            applyDrawableSizes(buttonStyleAction.up, 0, 0, 0, 0);
            applyDrawableSizes(buttonStyleAction.down, 0, 0, 0, 0);

            buttonStyleIconA = new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(common.commonXButtonOff, TextureRegion.class)),
                new TextureRegionDrawable(resources.getResourceTyped(common.commonXButtonOn, TextureRegion.class)),
                null
            );

            buttonStyleIconB = new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(common.commonArrowLeftOn, TextureRegion.class)),
                new TextureRegionDrawable(resources.getResourceTyped(common.commonArrowLeft, TextureRegion.class)),
                null
            );
            
            buttonStylePrev = new Button.ButtonStyle();
            buttonStylePrev.up = new TextureRegionDrawable(resources.getResourceTyped(common.commonButtonHaveInvite, TextureRegion.class));
            buttonStylePrev.down = new TextureRegionDrawable(resources.getResourceTyped(common.commonButtonHaveInviteDown, TextureRegion.class));

            buttonStyleNext = new Button.ButtonStyle();
            buttonStyleNext.up = new TextureRegionDrawable(resources.getResourceTyped(common.commonButtonHaveMmInvite, TextureRegion.class));
            buttonStyleNext.down = new TextureRegionDrawable(resources.getResourceTyped(common.commonButtonHaveMmInviteDown, TextureRegion.class));
        }
        
        {
            // TextFieldStyle
            {
                textFieldStyle = new TextField.TextFieldStyle();
                // Chat-border patch with 10 px edges. The same drawable object is reused by the
                // select box below.
                textFieldStyle.background = new NinePatchDrawable(new NinePatch(
                        resources.getResourceTyped(Game.services.commonChatBorder, TextureRegion.class), 10, 10, 10, 10));
                textFieldStyle.font = fontNormal;
                textFieldStyle.fontColor = COLOR_WHITE;
            }

            // SelectBox style
            {
                selectBoxStyle = new SelectBox.SelectBoxStyle();
                // The select box, its dropdown scroll pane and every text field all draw this one
                // drawable instance.
                selectBoxStyle.background = textFieldStyle.background;
                selectBoxStyle.listStyle = new List.ListStyle();
                // Copied so that giving the dropdown a background leaves the shared
                // scrollPaneStyle without one.
                selectBoxStyle.scrollStyle = new ScrollPane.ScrollPaneStyle(scrollPaneStyle);
                selectBoxStyle.scrollStyle.background = textFieldStyle.background;
                selectBoxStyle.font = fontNormal;
                selectBoxStyle.fontColor = COLOR_WHITE;
                selectBoxStyle.listStyle.font = selectBoxStyle.font;
                selectBoxStyle.listStyle.fontColorSelected = COLOR_TAN;
                selectBoxStyle.listStyle.fontColorUnselected = COLOR_PALE_YELLOW;
                // The selection highlight is the plain white pixel. It needs regionPixel, so
                // loadRegions must have run first.
                selectBoxStyle.listStyle.selection = createBlankDrawable();
            }
        }
    }

    @Override
    public void dispose() {
        // Releases the batch that every region, sound and effect came from. The FontManager fonts
        // and the Skin are not disposed here.
        resources.dispose();
    }

    /**
     * Returns the shared patch itself, so changing its colour or sizes also changes what
     * createFramePatchDrawable draws.
     */
    public NinePatch getHeaderPatch() {
        return patchHeader;
    }

    public NinePatchDrawable createDarkPatchDrawable() {
        // NinePatchDrawable starts with the patch's full width as its minimum. 0 lets the line
        // shrink to any width while it keeps its height minimum.
        NinePatchDrawable drawable = new NinePatchDrawable(patchDark);
        drawable.setMinWidth(0f);
        return drawable;
    }

    public NinePatchDrawable createFramePatchDrawable() {
        // Both minimums are cleared, because the 50 px edges would otherwise keep the drawable at
        // least 100 px wide and 100 px tall.
        NinePatchDrawable drawable = new NinePatchDrawable(patchHeader);
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        return drawable;
    }

    public NinePatchDrawable createRoundedPatchDrawable() {
        NinePatchDrawable drawable = new NinePatchDrawable(patchRounded);
        // The patch's own minimum is 15 + 15 plus its middle, at least 30 px. 20 by 20 lets layout
        // squeeze it below the size of its corners.
        drawable.setMinWidth(20f);
        drawable.setMinHeight(20f);
        return drawable;
    }

    public TextureRegionDrawable createBlankDrawable() {
        // A new drawable on each call over the one white pixel region, so a caller can resize it
        // without changing anyone else's.
        return new TextureRegionDrawable(regionPixel);
    }

    public TextureRegionDrawable createSpeakerDrawable() {
        return new TextureRegionDrawable(regionSpeaker);
    }

    public NinePatchDrawable createTabPatchZero() {
        // The patch's own minimum width is 10 + 10 plus the middle strip. 20 lets a short bar
        // shrink to its two fixed edges.
        NinePatchDrawable drawable = new NinePatchDrawable(patchesTab[0]);
        drawable.setMinWidth(20f);
        return drawable;
    }

    public NinePatchDrawable createTabPatchOne() {
        NinePatchDrawable drawable = new NinePatchDrawable(patchesTab[1]);
        drawable.setMinWidth(20f);
        return drawable;
    }

    public NinePatchDrawable createHealthFullDrawable() {
        // Every call wraps the same patch from patchesPanel; only the drawable and its minimum
        // width are new.
        NinePatchDrawable drawable = new NinePatchDrawable(patchesPanel[0]);
        drawable.setMinWidth(20f);
        return drawable;
    }

    public NinePatchDrawable createHealthEmptyDrawable() {
        NinePatchDrawable drawable = new NinePatchDrawable(patchesPanel[1]);
        drawable.setMinWidth(20f);
        return drawable;
    }

    /**
     * Unlike the other createHealth*Drawable methods, this keeps the minimum width the NinePatchDrawable takes from the
     * patch.
     */
    public NinePatchDrawable createHealthFrameDrawable() {
        NinePatchDrawable drawable = new NinePatchDrawable(patchesPanel[2]);
        return drawable;
    }

    public NinePatchDrawable createHealth2FullDrawable() {
        NinePatchDrawable drawable = new NinePatchDrawable(patchesPanel[3]);
        drawable.setMinWidth(20f);
        return drawable;
    }

    /**
     * The shared instance. createTextBadge wraps its own drawable around it instead of using this
     * one.
     */
    public TextureRegionDrawable getRedTabDrawable() {
        return drawableRedTab;
    }

    public NinePatchDrawable getFrameDrawable() {
        return drawableFrame;
    }

    public Drawable createHighlightPatch() {
        // patchBlueA is null only before init. The copy is tinted yellow, so the shared patch
        // keeps its colour.
        if (patchBlueA != null) {
            NinePatch newPatch = new NinePatch(patchBlueA);
            newPatch.setColor(Color.YELLOW);
            return new NinePatchDrawable(newPatch);
        } else {
            return null;
        }
    }

    // ------------------------------------------------------------
    // Buttons
    // ------------------------------------------------------------

    public Table createTable() {
        // Built on the skin, so strings added to the table become labels in the default
        // labelStyleNormal. skin is null until init, so this needs init first.
        return new Table(skin);
    }

    public AutoScrollPane createFadeScrollPane(boolean show, Actor actor) {
        // Uses the shared scrollPaneStyle: 4 px knobs for both bars and no background.
        AutoScrollPane scrollPane = new AutoScrollPane(actor, scrollPaneStyle).setBarsVisible(show);
        scrollPane.setFadeScrollBars(true);
        scrollPane.setupFadeScrollBars(0.2f, 1f);
        scrollPane.setScrollbarsOnTop(true);
        return scrollPane;
    }

    public TextArea createTextArea() {
        // Starts with empty text and the chat-border background; createTextField shares the same
        // style object.
        return new TextArea("", textFieldStyle);
    }

    public TextField createTextField() {
        return new TextField("", textFieldStyle);
    }

    public TextButton createTextButton(String caption) {
        return new TextButton(caption, buttonStyleMain);
    }

    public TextButton createTextButtonLarge(String caption) {
        return new TextButton(caption, buttonStyleLarge);
    }

    public TextButton createBrownTextButton(String caption) {
        // The caption goes through TextFormat.joinToString with space arguments. The button then
        // gets 30 px side padding, a -40 px top pad that pulls the label up in its cell, and a
        // fixed 75 px height.
        TextButton button = new TextButton(TextFormat.joinToString(" ", caption, " "), buttonStyleBrown);
        button.pad(0f, 30f, 0f, 30f);
        button.getLabelCell().padTop(-40f);
        button.setHeight(75f);
        // Marks the layout stale so the next layout pass uses the new padding and height.
        button.invalidate();
        return button;
    }

    public Button createButton(TextureRegion textureRegionUp, TextureRegion textureRegionDown) {
        return createButton(textureRegionUp, textureRegionDown, null);
    }

    public Button createButton(TextureRegion textureRegionUp, TextureRegion textureRegionDown,
                               TextureRegion textureRegionDisabled) {
        // Plain texture drawables, no nine-patch. A null disabled region leaves the disabled state
        // unset.
        return createButtonWithPatches(textureRegionUp, textureRegionDown, textureRegionDisabled, false, 0);
    }

    public Button.ButtonStyle getButtonStyleForCount(int item) {
        // Always picks from the up row of frame styles.
        return getButtonStyleByCount(false, item);
    }

    public Button.ButtonStyle getButtonStyleByCount(boolean isDown, int item) {
        // item is clamped to 1..8 before the minus one, so 0 or less gives the first style and
        // anything above 8 the last. For example, item 11 with isDown true returns
        // buttonStylesDown[7].
        int index = MathUtils.clamp(item, 1, buttonStylesUp.length);
        return isDown ? buttonStylesDown[index - 1] : buttonStylesUp[index - 1];
    }
    
    public Button.ButtonStyle getButtonStyleIconA() {
        return buttonStyleIconA;
    }
    
    public Button.ButtonStyle getButtonStyleIconB() {
        return buttonStyleIconB;
    }

    public Drawable getCheckedDrawable() {
        // Returns iconButtonStyle's own drawables, so resizing them changes every button made by
        // createIconButton.
        return iconButtonStyle.checked;
    }
    
    public Drawable getUpDrawable() {
        return iconButtonStyle.up;
    }

    public Drawable getUpDrawableForCount(int item) {
        return getButtonStyleForCount(item).up;
    }
    
    public Button.ButtonStyle getActionButtonStyle() {
        return buttonStyleAction;
    }

    public Button.ButtonStyle getButtonStyleText() {
        return buttonStyleText;
    }

    public TextButton.TextButtonStyle getButtonStyleChecked() {
        return buttonStyleChecked;
    }
    
    public TextButton.TextButtonStyle getGoldButtonStyle() {
        return buttonStyleGold;
    }

    public Button createButtonWithPatches(TextureRegion textureRegionUp, TextureRegion textureRegionDown,
                                          TextureRegion textureRegionDisabled, boolean withPatches,
                                          int patchSize) {
        Button.ButtonStyle buttonStyle;
        // With withPatches false, patchSize is ignored. With it true, every state keeps patchSize
        // pixels fixed on each side, so patchSize 12 leaves 12 px corners unscaled. Up and down
        // are used without a null check, so they must be non-null.
        if (!withPatches) {
            buttonStyle = new Button.ButtonStyle(
                new TextureRegionDrawable(textureRegionUp),
                new TextureRegionDrawable(textureRegionDown),
                null);

            buttonStyle.disabled =
                textureRegionDisabled != null
                    ? new TextureRegionDrawable(textureRegionDisabled)
                    : null;

        } else {
            NinePatchDrawable drawableUp = new NinePatchDrawable(new NinePatch(
                textureRegionUp, patchSize, patchSize, patchSize, patchSize));
            NinePatchDrawable drawableDown = new NinePatchDrawable(new NinePatch(
                textureRegionDown, patchSize, patchSize, patchSize, patchSize));
            NinePatchDrawable drawableDisabled =
                textureRegionDisabled != null
                    ? new NinePatchDrawable(new NinePatch(
                    textureRegionDisabled, patchSize, patchSize, patchSize, patchSize))
                    : null;

            buttonStyle = new Button.ButtonStyle(drawableUp, drawableDown, null);
            buttonStyle.disabled = drawableDisabled;
        }

        // Goes through createButton(ButtonStyle), so each call builds a fresh style that no other
        // button shares.
        return createButton(buttonStyle);
    }
    
    public Button createTintedButton(TextureRegion textureRegion) {
        TintedTextureRegionDrawable drawableDisabled = new TintedTextureRegionDrawable(textureRegion);
        // This drawable is passed second, as the pressed image, so a press shows the region at 75%
        // grey while the up image stays untinted.
        drawableDisabled.setTint(new Color(0.75f, 0.75f, 0.75f, 1f));
        return createButton(new Button.ButtonStyle(
                new TintedTextureRegionDrawable(textureRegion),
                drawableDisabled,
                null));
    }

    public Button createButton(Button.ButtonStyle buttonStyle) {
        return new Button(buttonStyle);
    }
    
    public Button createButtonMain() {
        // A plain Button drawn with the main text style's drawables and no label.
        return new Button(buttonStyleMain);
    }
    
    public Button createIconButton() {
        return createButton(iconButtonStyle);
    }

    public Button createToggleButton() {
        return createButton(buttonStyleToggle);
    }

    public TextButton createTextButtonSmall(String caption) {
        return new TextButton(caption, buttonStyleSmall);
    }

    public NinePatch createPanelPatch() {
        // Returns the shared patch, not a copy; labelStyleBackground draws this same instance.
        return patchPanel;
    }

    /**
     * A red dot with the count in its top-right corner, named "badge" so Toast2.clearBadges finds
     * it.
     */
    public Actor createCountBadge(int count, int size) {
        // TextFormat.format turns the count into the badge text. With size 12 the badge is at
        // least 24 by 24.
        return createTextBadge(TextFormat.format(count), size);
    }

    /**
     * A null text gives the plain dot.
     */
    public Actor createTextBadge(CharSequence text, int size) {
        // A null text leaves the container empty, so only the dot background shows.
        Container<Label> badge = new Container<Label>(text != null ? createTinyLabel(text, Align.center, false) : null) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Keeps to the parent's top-right corner as the parent is laid out.
                if (getParent() != null) {
                    // A 100 by 60 parent and a 24 by 24 badge place it at (76, 36). Because this
                    // runs on every act, the badge follows the parent when the parent is resized.
                    setPosition(getParent().getWidth() - getWidth(), getParent().getHeight() - getHeight());
                }
            }
        };
        // Each badge gets its own drawable wrapped around drawableRedTab rather than the shared
        // one.
        badge.setBackground(new TextureRegionDrawable(drawableRedTab));
        if (badge.getActor() != null) {
            // The label from createTinyLabel comes tinted tan. White resets the tint, so the text
            // shows in the font's own colour.
            badge.getActor().setColor(COLOR_WHITE);
        }
        // The minimum side is twice size. The pad order is top, left, bottom, right, so text stays
        // 6 px from the sides and 2 px from top and bottom, and pack applies the size at once.
        badge.minSize(size * 2f).pad(2f, 6f, 2f, 6f).pack();
        badge.setName("badge");
        // Not touchable, so taps pass to the actor under the badge.
        badge.setTouchable(Touchable.disabled);
        return badge;
    }

    // ------------------------------------------------------------
    // Labels
    // ------------------------------------------------------------

    public Label createEmptyLabel() {
        // Alignment 8 is Align.left in libGDX; the other one-argument label factories use the same
        // value.
        return createLabel("", labelStyleNormal, 8, false);
    }
    
    public Label createSizedLabel(CharSequence text, int align, boolean wrap, float width) {
        // With wrap on, this width decides where lines break. Width 0 keeps wrapped text on one
        // line when measured, through NarrowWrapLabel.
        Label result = createLabel(text, labelStyleNormal, align, wrap);
        result.setWidth(width);
        return result;
    }

    public Label createNormalLabel(CharSequence text) {
        return createLabel(text, labelStyleNormal, 8, false);
    }

    /** An empty normal label, for text that is set later. */
    public Label createNormalLabel() {
        return createNormalLabel(null);
    }

    public Label createNormalLabel(CharSequence text, int align) {
        return createLabel(text, labelStyleNormal, align, false);
    }

    public Label createNormalLabel(CharSequence text, int align, boolean wrap) {
        // Width 0, so wrapping is off in measurement until a cell gives the label a wider width.
        return createSizedLabel(text, align, wrap, 0f);
    }

    public Label createLargeLabel(CharSequence text) {
        return createLargeLabel(text, 8, false);
    }

    public Label createLargeLabel(CharSequence text, int align, boolean wrap) {
        return createLabel(text, labelStyleLarge, align, wrap);
    }

    public Label createTinyLabel(CharSequence text) {
        return createTinyLabel(text, 8, false);
    }

    public Label createTinyLabel(CharSequence text, int align, boolean wrap) {
        return createLabel(text, labelStyleTiny, align, wrap);
    }

    public Label createSmallLabel(CharSequence text) {
        return createLabel(text, labelStyleSmall, 8, false);
    }

    public Label createSmallAlignedLabel(CharSequence text, int align, boolean wrap) {
        return createLabel(text, labelStyleSmall, align, wrap);
    }

    /**
     * Measures its text by the rule of the libGDX these layouts were made for: wrapped text given no
     * more than three spaces of width (a wrapped label is 0 wide until its cell sizes it) stays on
     * one line. libGDX 1.11 would stack it one character a line, and a popup or page that takes
     * its size from that first measure keeps the height.
     */
    private static class NarrowWrapLabel extends Label {

        /**
         * One layout shared by every NarrowWrapLabel. It replaces the layout the label passes in,
         * so only the preferred size is measured with this rule.
         */
        private static final GlyphLayout NARROW_WRAP_LAYOUT = new GlyphLayout() {
            @Override
            public void setText(BitmapFont font, CharSequence str, int start, int end, Color color,
                    float targetWidth, int halign, boolean wrap, String truncate) {
                // Wrapping is kept only when the target width is more than three space advances.
                // With a space advance of 8, a width of 24 or less measures as one line, and 25 or
                // more wraps.
                super.setText(font, str, start, end, color, targetWidth, halign,
                        wrap && targetWidth > font.getData().spaceXadvance * 3, truncate);
            }
        };

        NarrowWrapLabel(CharSequence text, Label.LabelStyle style) {
            super(text, style);
        }

        @Override
        protected void computePrefSize(GlyphLayout layout) {
            // Measures with the shared layout instead of the one passed in. The label's own
            // layout, used for drawing, is untouched.
            super.computePrefSize(NARROW_WRAP_LAYOUT);
        }
    }

    /**
     * Every label factory except createBackgroundLabel goes through here. If Label construction
     * throws, the exception goes on to the caller, so the lines after the try only run with a
     * constructed label.
     */
    public Label createLabel(CharSequence text, Label.LabelStyle labelStyle, int align, boolean wrap) {
        Label result = null;
        try {
            // Always a NarrowWrapLabel, so every label from these factories gets the narrow-width
            // measuring rule.
            result = new NarrowWrapLabel(text, labelStyle);
        } catch (Exception e) {
            // Prints the exception, then rethrows the same object, so the caller still receives
            // its original type.
            System.out.println("talvovex createLabel ============================== " + e.toString());
            throw e;
        }
        result.setAlignment(align);
        result.setWrap(wrap);
        // Ellipsis off, so text wider than the label is neither shortened nor marked.
        result.setEllipsis(false);
        // The white fontColor times this tan actor colour gives tan text. Callers that want
        // another colour set it afterwards, as createTextBadge does with white.
        result.setColor(COLOR_TAN);
        return result;
    }

    public Label createLabelWithWidth(CharSequence labelText, float width) {
        Label label = createNormalLabel(labelText);
        label.setWidth(width);
        return label;
    }

    public Label createBackgroundLabel(CharSequence text) {
        // Skips createLabel, so this is a plain Label: untinted, and measured without the
        // narrow-wrap rule.
        return new Label(text, labelStyleBackground);
    }

    public Drawable getStarIcon(ConditionType type) {
        // Switching on a null type throws NullPointerException. Any type without a case returns
        // null, so callers must cope with a missing icon.
        switch (type) {
            case WinLose:
                // Each call makes a new drawable over the shared region, so callers can size it on
                // their own.
                return new TextureRegionDrawable(regionWinLose);

            case UseHero:
                return new TextureRegionDrawable(regionUseHero);

            case HeroHealth:
                return new TextureRegionDrawable(regionHeroHealth);

            case UnitsKilled:
                return new TextureRegionDrawable(regionUnitsKilled);

            case UnitsGenerated:
                return new TextureRegionDrawable(regionUnitsGenerated);

            case BattleEndBefore:
                return new TextureRegionDrawable(regionBattleEndBefore);

            case BattleEndAfter:
                return new TextureRegionDrawable(regionBattleEndAfter);

            case NotUseConsumableEquipment:
                return new TextureRegionDrawable(regionNotUseConsumable);

            case NotCarryEquipment:
                return new TextureRegionDrawable(regionNotCarry);

            case NotGenerateUnit:
                return new TextureRegionDrawable(regionNotGenerate);

            case OnlyNormalAttack:
                return new TextureRegionDrawable(regionOnlyNormal);

            default:
                return null;
        }
    }

    public BitmapFont getFontLarge() {
        return fontLarge;
    }

    public BitmapFont getFontNormal() {
        return fontNormal;
    }

    public Label.LabelStyle getLabelStyleLarge() {
        return labelStyleLarge;
    }

    public Label.LabelStyle getLabelStyleNormal() {
        return labelStyleNormal;
    }

    public Label.LabelStyle getLabelStyleSmall() {
        return labelStyleSmall;
    }

    public Drawable getDrawableTabK() {
        return drawableTabK;
    }
    
    public Drawable getRibbonDrawable() {
        return drawableRibbon;
    }
    
    public Drawable getBoxedDrawable() {
        return drawableBoxed;
    }

    // ------------------------------------------------------------
    // Labels with an icon
    // ------------------------------------------------------------

    public LabelledTable createCupLabel(int count) {
        // Formats the count with grouping before delegating, so the int and text overloads produce
        // the same table.
        return createCupLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createCupLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabA);
        // Cup and shield labels put the text before the icon; the other icon labels keep
        // LabelledTable's default order.
        table.setLabelFirst(true);
        // Tinted tan to match createLabel's labels, since labelStyleNormal's font colour is white.
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createCupUpLabel(int count) {
        return createCupUpLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createCupUpLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabB);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createShieldLabel(int count) {
        return createShieldLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createShieldLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabC);
        table.setLabelFirst(true);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createSwordLabel(int count) {
        return createSwordLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createSwordLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabD);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createBossPointLabel(int count) {
        return createBossPointLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createBossPointLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabE);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createBossPointLabelLarge(int count) {
        return createBossPointLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createBossPointLabelLarge(CharSequence text) {
        // The Large variants differ from the plain ones only in using labelStyleLarge; the Small
        // and Tiny variants likewise swap only the label style.
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTabE);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createKeyLabel(int count) {
        return createKeyLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createKeyLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabF);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createKeyLabelLarge(int count) {
        return createKeyLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createKeyLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTabF);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGuildBossKeyLabel(int count) {
        return createGuildBossKeyLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGuildBossKeyLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabG);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createNwCoinLabel(int count) {
        return createNwCoinLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createNwCoinLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabH);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createQuickPassLabel(int count) {
        return createQuickPassLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createQuickPassLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTabI);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createQuickPassLabelSmall(int count) {
        return createQuickPassLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createQuickPassLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTabI);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGoldLabel(int count) {
        return createGoldLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGoldLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagA);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGoldLabelLarge(int count) {
        return createGoldLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGoldLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagA);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGoldLabelSmall(int count) {
        return createGoldLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGoldLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagA);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createDiamondLabel(int count) {
        return createDiamondLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createDiamondLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagB);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createDiamondLabelLarge(int count) {
        return createDiamondLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createDiamondLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagB);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createDiamondLabelSmall(int count) {
        return createDiamondLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createDiamondLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagB);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createDiamondLabelTiny(int count) {
        return createDiamondLabelTiny(TextFormat.formatGrouped(count));
    }

    public LabelledTable createDiamondLabelTiny(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleTiny, this.drawableTagB);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createTicketLabel(int count) {
        return createTicketLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createTicketLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagC);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createTicketLabelLarge(int count) {
        return createTicketLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createTicketLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagC);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createTicketLabelSmall(int count) {
        return createTicketLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createTicketLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagC);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createAdPointLabel(int count) {
        return createAdPointLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createAdPointLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagD);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createAdPointLabelLarge(int count) {
        return createAdPointLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createAdPointLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagD);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createAdPointLabelSmall(int count) {
        return createAdPointLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createAdPointLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagD);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createLargeGuildPointLabel(int count) {
        return createLargeGuildPointLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createLargeGuildPointLabel(CharSequence text) {
        // Builds the same table as createGuildPointLabelLarge: large style, drawableTagE and tan
        // text.
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagE);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGuildPointLabel(int count) {
        return createGuildPointLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGuildPointLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagE);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGuildPointLabelLarge(int count) {
        return createGuildPointLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGuildPointLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagE);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGuildPointLabelSmall(int count) {
        return createGuildPointLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGuildPointLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagE);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createPvPointLabel(int count) {
        return createPvPointLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createPvPointLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagF);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createPvPointLabelLarge(int count) {
        return createPvPointLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createPvPointLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagF);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createPvPointLabelSmall(int count) {
        return createPvPointLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createPvPointLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagF);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGaPointLabel(int count) {
        return createGaPointLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGaPointLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagG);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGaPointLabelLarge(int count) {
        return createGaPointLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGaPointLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagG);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createGaPointLabelSmall(int count) {
        return createGaPointLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createGaPointLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagG);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createStellaLabel(int count) {
        return createStellaLabel(TextFormat.formatGrouped(count));
    }

    public LabelledTable createStellaLabel(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleNormal, this.drawableTagH);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createStellaLabelLarge(int count) {
        return createStellaLabelLarge(TextFormat.formatGrouped(count));
    }

    public LabelledTable createStellaLabelLarge(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleLarge, this.drawableTagH);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createStellaLabelSmall(int count) {
        return createStellaLabelSmall(TextFormat.formatGrouped(count));
    }

    public LabelledTable createStellaLabelSmall(CharSequence text) {
        LabelledTable table = new LabelledTable(text, labelStyleSmall, this.drawableTagH);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createLabelWithActor(CharSequence text, Actor actor) {
        // Takes any actor in place of one of the icon drawables, with the same tan text.
        LabelledTable table = new LabelledTable(text, labelStyleNormal, actor);
        table.getLabel().setColor(COLOR_TAN);
        return table;
    }

    public LabelledTable createLabelWithStyle(CharSequence text, Label.LabelStyle style) {
        // Unlike the other icon labels, this leaves the label in the style's own colour and always
        // uses drawableTagB.
        return new LabelledTable(text, style, this.drawableTagB);
    }
    
    public Image createUpArrowImage() {
        // A new Image on each call, all sharing the one drawableTabL.
        return new Image(drawableTabL);
    }
    
    public AlignedLabel createValueCell(int value) {
        // All four createValueCell overloads use labelStyleBackground, so the value sits on the
        // panel patch.
        return new AlignedLabel(value, labelStyleBackground);
    }
    
    public AlignedLabel createValueCell(CharSequence text) {
        return new AlignedLabel(text, labelStyleBackground, 18);
    }
    
    public AlignedLabel createValueCell(int namePart, int valuePart) {
        return new AlignedLabel(namePart, labelStyleBackground, valuePart);
    }
    
    public AlignedLabel createValueCell(CharSequence namePart, int valuePart) {
        return new AlignedLabel(namePart, labelStyleBackground, valuePart);
    }
    
    public ContentButtonStack createActorTable(Actor glyph, int backdrop, Integer indexBl) {
        
        // backdrop goes through the clamp, so 0 picks the first up frame. This method only uses
        // the up row.
        Button.ButtonStyle style = getButtonStyleByCount(false, backdrop);
        ContentButtonStack table = new ContentButtonStack(glyph, style);
        // Sets 3 px padding on the stack's container.
        table.getContainer().pad(3f);
        
        if (indexBl != null) {
            // The bottom-left number is small white text that lets touches pass through to the
            // button under it.
            Label valueLabel = createSmallLabel(TextFormat.format(indexBl));
            valueLabel.setTouchable(Touchable.disabled);
            valueLabel.setColor(COLOR_WHITE);
            final Container<Label> container = new Container<Label>(valueLabel);
            // The left pad is a tenth of the container's width, so the offset scales with the slot
            // size.
            container.bottom().left().padLeft(Value.percentWidth(0.1f));
            table.add(container);
        }
        
        return table;
        
    }
    
    public ContentButtonStack createSlotTable(ResourceBag resources, final DynamicIndex.CommonEntry entry, Integer indexBl) {
        // Each shorter overload passes null for the missing arguments. A null indexBr shows no
        // right number, and a null knownBackdrop lets the entry choose the frame.
        return createSlotTable(resources, entry, indexBl, null);
    }
    
    public ContentButtonStack createSlotTable(ResourceBag resources, final DynamicIndex.CommonEntry entry, Integer indexBl, Integer indexBr) {
        return createSlotTable(resources, entry, indexBl, indexBr, null);
    }
    
    public ContentButtonStack createSlotTable(ResourceBag resources, final DynamicIndex.CommonEntry entry,
            Integer indexBl, Integer indexBr, Integer knownBackdrop) {
        
        // A null entry gives a null glyph and, through the last branch, count 0, which the clamp
        // turns into the first up frame.
        TextureRegion glyph = entry != null ? resources.getResourceTyped(entry.icon, TextureRegion.class) : null;
        int backdrop = 0;
        boolean dropState = false;
        
        // An explicit backdrop wins over anything the entry says and always uses the up row.
        if (knownBackdrop != null) {
            backdrop = knownBackdrop;
            dropState = false;
            
        } else if (entry != null && entry instanceof DynamicToggle) {
            // A DynamicToggle picks the row from isEnabled and the frame from getCount. For
            // example, enabled with count 3 gives buttonStylesDown[2], and count 12 is clamped to
            // buttonStylesDown[7].
            DynamicToggle toggle = (DynamicToggle) entry;
            dropState = toggle.isEnabled();
            backdrop = toggle.getCount();
            
        } else {
            // Any other entry gets count 0, which the clamp turns into the first up frame.
            backdrop = 0;
            dropState = false;
        }

        ContentButtonStack table = new ContentButtonStack(glyph, getButtonStyleByCount(dropState, backdrop));
        table.getContainer().pad(3f);
        
        if (indexBl != null) {
            Label valueLabel = createSmallLabel(TextFormat.format(indexBl));
            valueLabel.setTouchable(Touchable.disabled);
            valueLabel.setColor(COLOR_WHITE);
            final Container<Label> container = new Container<Label>(valueLabel);
            container.bottom().left().padLeft(Value.percentWidth(0.1f));
            table.add(container);
        }
        
        // The bottom-right number shows only above 1, so a quantity of 1 or less draws nothing.
        // indexBl, by contrast, shows for any non-null value, including 0.
        if (indexBr != null && indexBr > 1) {
            Label valueLabel = createSmallLabel(TextFormat.format(indexBr));
            valueLabel.setTouchable(Touchable.disabled);
            valueLabel.setColor(COLOR_WHITE);
            final Container<Label> container = new Container<Label>(valueLabel);
            // Mirrors the left label: right-aligned, with a tenth of the container's width as its
            // right pad.
            container.bottom().right().padRight(Value.percentWidth(0.1f));
            table.add(container);
        }
        
        return table;
        
    }
    

    public Label createCenteredLabel(CharSequence text) {
        // Normal style, centred, no wrap, tinted tan through createLabel.
        return createNormalLabel(text, Align.center);
    }

    /** The advisor portrait that tutorial steps show beside their message. */
    public Drawable getTutorialPortrait() {
        // A new drawable over the tutorial portrait region on each call. Its pointer is registered
        // in loadResources, so the region is loaded once init has run.
        return new TextureRegionDrawable(resources.getResourceTyped(Game.services.tutorialPortrait, TextureRegion.class));
    }

    /** The card game's skin, set by the card-game scene that loads it. */
    public CardGameSkin cardGameUi;

    /** White text in the bordered font, with no tint. */
    public Label createLabelStroke(CharSequence text) {
        return new Label(text, labelStyleSmall);
    }
}
