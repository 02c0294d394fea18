/*
 * Popup that lists thirteen language buttons in a scrolling grid and switches the game's language
 * when one is chosen. getResources names each language's up and down button images. create fills
 * two static maps from language to those same images, then builds one cell per language from them,
 * so the maps must be filled before any cell is made. Each button gets a LanguageClickListener,
 * which shows a centered loading label, waits 0.1 seconds of stage time, then hides it and calls
 * selectLanguage to store the language and restart the UI. Gaining focus reloads ads and logs the
 * screen.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig.Language;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;

import java.util.HashMap;

public class LanguageSelectScene extends TablePopupScene {

    /**
     * Space in pixels between neighbouring language cells in the grid.
     */
    private static int cellSpacing = 10;
    /**
     * Static, so it is shared by all instances; each create re-puts the same thirteen keys,
     * overwriting earlier values rather than adding entries. A language missing here makes get
     * return null, which is then passed to createLanguageButton.
     */
    private static HashMap<Language, ResourcePointer> buttonUpImages = new HashMap<Language, ResourcePointer>();
    /**
     * Pressed-state images, keyed like buttonUpImages; createLanguageButton uses each one for both
     * the down and the checked state.
     */
    private static HashMap<Language, ResourcePointer> buttonDownImages = new HashMap<Language, ResourcePointer>();
    /**
     * Shown while a language switch is pending; package-visible so LanguageClickListener and
     * HideLabelRunnable can toggle it.
     */
    Label loadingLabel;

    /**
     * Sizes the popup to 75% of the viewport width and 85% of its height; e.g. a 1280x720 viewport
     * gives 960x612.
     */
    public LanguageSelectScene() {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.85f);
    }

    /**
     * Final step of a click, reached through HideLabelRunnable; the language is stored before the
     * UI restart, so the restart runs with the new setting already in place.
     */
    final void selectLanguage(Language lang) {
        GameCommonUtil.setLanguage(lang);
        GameCommonUtil.restartGameUi();
    }

    /**
     * The ButtonStyle arguments are up, down and checked, so the pressed image also serves as the
     * checked look. Both pointers must be among those loaded by getResources, since the images are
     * read from assets.
     */
    private Button createLanguageButton(ResourcePointer imgPointerUp, ResourcePointer imgPointerDown) {
        return Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(assets.get(imgPointerUp, TextureRegion.class)),
                new TextureRegionDrawable(assets.get(imgPointerDown, TextureRegion.class)),
                new TextureRegionDrawable(assets.get(imgPointerDown, TextureRegion.class))
        ));
    }

    /**
     * Used for every language except the first, which alone asks for initial focus.
     */
    private Table createLanguageOption(Language lang) {
        return createLanguageCell(lang, false);
    }

    /**
     * Stacks the language button over its long-name label in a one-column table. Buttons are
     * registered with the navigator as they are created, so focus order follows the order of the
     * add calls in create. With requestFocus set, focus moves to this button at once.
     */
    private Table createLanguageCell(Language lang, boolean requestFocus) {
        Button button = createLanguageButton(buttonUpImages.get(lang), buttonDownImages.get(lang));
        Label label = Game.uiController.createNormalLabel(lang.longName);
        button.addListener(new LanguageClickListener(this, lang));
        navigator.addFocusable(button);
        if (requestFocus) {
            navigator.focusActor(button);
        }
        Table cell = Game.uiController.createTable();
        cell.add(button).row();
        cell.add(label);
        return cell;
    }

    @Override
    public ResourceBag getResources() {
        // One group holds all thirteen up/down pairs and is loaded as a single batch; the pairs
        // must match the entries create puts into the two image maps.
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.portugueseButtonUp, Game.services.portugueseButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.englishButtonUp, Game.services.englishButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.vietnameseButtonUp, Game.services.vietnameseButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.russianButtonUp, Game.services.russianButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.germanButtonUp, Game.services.germanButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.spanishButtonUp, Game.services.spanishButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.thaiButtonUp, Game.services.thaiButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.indonesianButtonUp, Game.services.indonesianButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.frenchButtonUp, Game.services.frenchButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.chineseButtonUp, Game.services.chineseButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.koreanButtonUp, Game.services.koreanButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.japaneseButtonUp, Game.services.japaneseButtonDown});
        pointerGroup.addPointers(new ResourcePointer[]{Game.services.turkishButtonUp, Game.services.turkishButtonDown});
        return Game.resources.batchOf(pointerGroup);
    }

    @Override
    public void create() {
        super.create();

        // The image maps are filled before any cell is built, because createLanguageCell reads
        // from them.
        SlarkCommonResources r = Game.services;

        buttonUpImages.put(Language.English, r.englishButtonUp);
        buttonUpImages.put(Language.Portugese, r.portugueseButtonUp);
        buttonUpImages.put(Language.Vietnamese, r.vietnameseButtonUp);
        buttonUpImages.put(Language.Russian, r.russianButtonUp);
        buttonUpImages.put(Language.German, r.germanButtonUp);
        buttonUpImages.put(Language.Spanish, r.spanishButtonUp);
        buttonUpImages.put(Language.Thai, r.thaiButtonUp);
        buttonUpImages.put(Language.Indonesian, r.indonesianButtonUp);
        buttonUpImages.put(Language.France, r.frenchButtonUp);
        buttonUpImages.put(Language.Chinese, r.chineseButtonUp);
        buttonUpImages.put(Language.Korean, r.koreanButtonUp);
        buttonUpImages.put(Language.Japanese, r.japaneseButtonUp);
        buttonUpImages.put(Language.Turkish, r.turkishButtonUp);

        buttonDownImages.put(Language.English, r.englishButtonDown);
        buttonDownImages.put(Language.Portugese, r.portugueseButtonDown);
        buttonDownImages.put(Language.Vietnamese, r.vietnameseButtonDown);
        buttonDownImages.put(Language.Russian, r.russianButtonDown);
        buttonDownImages.put(Language.German, r.germanButtonDown);
        buttonDownImages.put(Language.Spanish, r.spanishButtonDown);
        buttonDownImages.put(Language.Thai, r.thaiButtonDown);
        buttonDownImages.put(Language.Indonesian, r.indonesianButtonDown);
        buttonDownImages.put(Language.France, r.frenchButtonDown);
        buttonDownImages.put(Language.Chinese, r.chineseButtonDown);
        buttonDownImages.put(Language.Korean, r.koreanButtonDown);
        buttonDownImages.put(Language.Japanese, r.japaneseButtonDown);
        buttonDownImages.put(Language.Turkish, r.turkishButtonDown);

        Table optionTable = Game.uiController.createTable();
        // The loading label goes straight onto the stage rather than into the popup table, so it
        // is centered over the whole stage; it starts hidden until a button is clicked.
        loadingLabel = Game.uiController.createNormalLabel(Game.tModel.loading_dot);
        stage.addActor(loadingLabel);
        ActorLayout.centerInStage(loadingLabel, stage);
        loadingLabel.setVisible(false);

        // Four cells per row, with row() after every fourth, so thirteen languages give three full
        // rows and a last row holding Turkish alone. English is the only cell built with
        // requestFocus true.
        optionTable.add(createLanguageCell(Language.English, true)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Vietnamese)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Portugese)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Russian)).expand().space(cellSpacing).row();
        optionTable.add(createLanguageOption(Language.German)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Spanish)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Thai)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Indonesian)).expand().space(cellSpacing).row();
        optionTable.add(createLanguageOption(Language.France)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Chinese)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Korean)).expand().space(cellSpacing);
        optionTable.add(createLanguageOption(Language.Japanese)).expand().space(cellSpacing).row();
        optionTable.add(createLanguageOption(Language.Turkish)).expand().space(cellSpacing);

        // The grid sits in a scroll pane that fills the popup table, padded by 10 pixels.
        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, optionTable);
        table.add(scrollPane).pad(10).expand().fill();

        // Runs once every button has been registered and placed, reapplying focus to the
        // navigator's current actor.
        navigator.refocusCurrent();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("CHOOSE_LANGUAGE_SCENE");
    }
}
