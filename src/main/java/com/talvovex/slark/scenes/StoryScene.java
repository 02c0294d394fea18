/*
 * Plays a list of dialogue steps, typing each line one character at a time beside its speaker's
 * image, which sits left, top or right by the sign of the step's side. getLoadProgress(true) must
 * run first: it builds the batch of speaker images that create, through showStep, reads. A tap
 * first completes the current line and then moves to the next step. A fully typed line also
 * advances by itself after PAUSE_SECONDS. After the last step, handleBack closes the scene and
 * runs onFinish.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignStory;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignTalk;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.UiConstants;

import java.util.HashSet;
import java.util.Set;

public class StoryScene extends NavigatingScene {

    private static final float BORDER_SIZE = 40f;
    private static final float PAUSE_SECONDS = 5f;
    private static final float TEXT_MIN_HEIGHT = 100f;
    private static final float TEXT_MAX_WIDTH = 600f;

    private Image image;

    private Label textLabel;
    private Label nextArrowLabel;

    private Cell<?> textCell;

    private Cell<Actor> leftCell;
    private Cell<Actor> topCell;
    private Cell<Actor> rightCell;

    private ResourceBag loadedResources;

    private final CampaignStory story;
    private final CampaignTalk[] steps;
    private final Runnable onFinish;

    /**
     * Index into steps, or -1 when there is no current step, either because steps was empty or
     * because the story has ended.
     */
    private int stepIndex;
    private StringBuilder textBuffer;
    /**
     * Seconds until the next character appears; it may go below zero within a frame, and the loop
     * carries that remainder.
     */
    private float typeDelay;
    /**
     * Seconds the fully typed line has been on screen.
     */
    private float holdTime;

    public StoryScene(CampaignStory story, CampaignTalk[] steps) {
        this(story, steps, null);
    }

    public StoryScene(CampaignStory story, CampaignTalk[] steps, Runnable onFinish) {
        super();
        this.story = story;
        this.steps = steps;
        this.onFinish = onFinish;
        // An empty steps array gives -1, which makes create close the scene at once without
        // running onFinish.
        this.stepIndex = (steps.length > 0) ? 0 : -1;
        this.textBuffer = new StringBuilder();
        this.typeDelay = 0;
        this.holdTime = 0;
    }

    /**
     * Does nothing when there is no current step. The first call completes the typing of the current line, the next
     * one moves to the following step, and after the last step the story ends.
     */
    private void skipOrAdvance() {
        if (stepIndex < 0) return;
        CampaignTalk talk = steps[stepIndex];
        String fullText = talk.say;
        if (textBuffer.length < fullText.length()) {
            textBuffer.setLength(0);
            textBuffer.append(fullText);
            textLabel.setText(textBuffer);
        } else {
            if (stepIndex < steps.length - 1) {
                stepIndex++;
                // Resetting the hold time makes the next step wait the full pause after its own
                // typing finishes.
                holdTime = 0;
                showStep();
            } else {
                // Setting -1 before closing makes later updates and taps do nothing.
                stepIndex = -1;
                handleBack();
            }
        }
    }

    private void showStep() {
        textBuffer.setLength(0);
        // The first step waits 1 second before its first character, while later steps show a
        // character on their next update.
        typeDelay = (stepIndex == 0) ? 1f : 0f;

        CampaignTalk talk = steps[stepIndex];
        image.setDrawable(new TextureRegionDrawable(loadedResources
                .getResourceTyped(story.characters.get(talk.who), TextureRegion.class)));
        image.pack();
        image.setOrigin(image.getWidth() / 2f, image.getHeight() / 2f);
        // A positive side mirrors the image; the centred origin keeps the flip in place.
        image.setScaleX((talk.side > 0) ? -1f : 1f);
        // All three cells are cleared first so that the image stays only in the cell for this
        // step's side.
        leftCell.setActor(null);
        topCell.setActor(null);
        rightCell.setActor(null);
        leftCell.setActor((talk.side < 0) ? image : null);
        topCell.setActor((talk.side == 0) ? image : null);
        rightCell.setActor((talk.side > 0) ? image : null);
        // For example, side -1 gives bottom-left, 0 gives bottom-centre and 1 gives bottom-right.
        textCell.align(Align.bottom | ((talk.side < 0) ? Align.left : (talk.side > 0) ? Align.right : Align.center));
    }

    private void updateTyping(float delta) {
        if (stepIndex < 0) return;
        CampaignTalk talk = steps[stepIndex];
        String fullText = talk.say;
        if (textBuffer.length < fullText.length()) {
            typeDelay -= delta;
            // Reveal one character every 0.025 seconds
            while (typeDelay <= 0 && textBuffer.length < fullText.length()) {
                // With a delta of 0.06 and typeDelay at 0, the delay goes to -0.06, then -0.035,
                // -0.01 and 0.015, revealing 3 characters and carrying 0.015 into the next frame.
                typeDelay += 0.025f;
                textBuffer.append(fullText.charAt(textBuffer.length));
            }
            textLabel.setText(textBuffer);
        } else {
            holdTime += delta;
            // The full line is showing, so skipOrAdvance moves on rather than completing the
            // typing.
            if (holdTime >= PAUSE_SECONDS) skipOrAdvance();
        }
    }

    @Override
    public float getLoadProgress(boolean requestLoad) {
        // Only a request creates the batch; later calls just poll it, so the first call must pass
        // true or loadedResources is still null.
        if (requestLoad) {
            PointerGroup pointers = new PointerGroup();
            {
                Set<String> addedCharacters = new HashSet<String>();
                for (int i = 0, ct = steps.length; i < ct; i ++) {
                    CampaignTalk talk = steps[i];
                    // Each distinct speaker is loaded once, however many steps it speaks.
                    if (!addedCharacters.contains(talk.who)) {
                        addedCharacters.add(talk.who);
                        pointers.addPointer(story.characters.get(talk.who));
                    }
                }
            }
            loadedResources = Game.sharedResources.batchOf(pointers);
        }

        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // The scene's own bag is empty because the speaker images come from the shared batch.
        return Game.resources.batchOf(new PointerGroup());
    }

    @Override
    public float getEnterDuration() {
        stage.addAction(UiActions.fadeTo(0.0f, 0.50f));
        return 0.50f;
    }

    @Override
    public float getExitDuration() {
        // Exit runs the parent's focus-lost handling, then starts a 0.2 s alpha action whose
        // length the return value matches.
        super.onFocusLost();
        stage.addAction(UiActions.alphaActionInterpolated(0.0f, 0.20f, UiConstants.SLIDE_OUT_CURVE));
        return 0.20f;
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        updateTyping(delta);
    }

    @Override
    public void create() {
        super.create();
        
        // A release anywhere on screen completes or advances the dialogue, and returning true
        // consumes the event.
        addInputProcessor(new InputAdapter() {
            @Override
            public boolean touchUp(int screenX, int screenY, int pointer,
                    int button) {
                skipOrAdvance();
                return true;
            }
        });

        image = new Image();
        image.setScaling(Scaling.fit);

        textLabel = Game.uiController.createNormalLabel(null);
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.top | Align.left);

        nextArrowLabel = new Label(Game.tModel.next_arrow, Game.uiController.getLabelStyleNormal());
        nextArrowLabel.setPosition(500f, 300f);

        Table dialogBox = Game.uiController.createTable();
        dialogBox.setBackground(Game.uiController.createDarkPatchDrawable());
        dialogBox.add(textLabel).expand().fill();
        dialogBox.row().spaceTop(5f);
        dialogBox.add(nextArrowLabel).right();

        Table table = Game.uiController.createTable();
        table.setFillParent(true);

        // The top row spans all three columns and takes the spare height, so an image with side 0
        // sits above the dialog box; the next row holds the left image, the dialog box and the
        // right image.
        topCell = table.add().colspan(3).expand().fill().bottom();
        table.row();

        leftCell = table.add().bottom();
        textCell = table.add(dialogBox).expandX().fillX()
                .bottom().minHeight(TEXT_MIN_HEIGHT).maxWidth(TEXT_MAX_WIDTH);
        rightCell = table.add().bottom();
        
        stage.addActor(table);
        
        // showStep needs the cells and image built above, so it runs last.
        if (stepIndex >= 0) {
            showStep();
        } else {
            close();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the speaker batch created in getLoadProgress.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        AnalyticsLogger.logScreen("CAMPAIGN_STORY_SCENE");
    }

    @Override
    public boolean handleBack() {
        // This path is also reached after the last step, which is where onFinish normally runs.
        close();
        if (onFinish != null) onFinish.run();
        return true;
    }

}
