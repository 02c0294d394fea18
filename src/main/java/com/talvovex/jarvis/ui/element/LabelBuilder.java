/*
 * Deprecated helper that makes wrapped labels of a preset width through an ActorCreator; the
 * variants differ only in alignment. Every create method goes through buildLabel, which hands the
 * one-shot nextLabelFlag to the creator and then resets it. The width is 300 unless
 * setDefaultWidth or a WithWidth variant supplies another.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.ui.creator.ActorCreator;
import com.talvovex.jarvis.ui.creator.LabelCreator;

@Deprecated
public class LabelBuilder {

    protected final ActorCreator<Label> labelFactory;

    /**
     * Applies to the next label only: buildLabel passes it to the creator and clears it.
     * Protected, so subclasses can set it before a create call.
     */
    protected boolean nextLabelFlag;

    private float defaultWidth;

    public LabelBuilder(BitmapFont font) {
        this(new LabelCreator(new Label.LabelStyle(font, Color.WHITE)));
    }

    public LabelBuilder(Label.LabelStyle labelStyle) {
        this(new LabelCreator(labelStyle));
    }

    public LabelBuilder(ActorCreator<Label> labelFactory) {
        this.labelFactory = labelFactory;
        nextLabelFlag = false;
        defaultWidth = 300f;

    }

    public Label createLabel(CharSequence text) {
        return createLabelWithWidth(text, defaultWidth);
    }

    /**
     * Wrapping needs a width: the text wraps at prefWidth, with lines centred horizontally and
     * pinned to the top.
     */
    public Label createLabelWithWidth(CharSequence text, float prefWidth) {
        Label label = buildLabel(text);
        label.setWidth(prefWidth);
        label.setWrap(true);
        label.setAlignment(Align.center | Align.top);
        return label;
    }

    public Label createCenteredLabel(CharSequence text) {
        return createCenteredLabelWithWidth(text, defaultWidth);
    }

    public Label createCenteredLabelWithWidth(CharSequence text, float prefWidth) {
        Label label = buildLabel(text);
        label.setWidth(prefWidth);
        label.setWrap(true);
        label.setAlignment(Align.center);
        return label;
    }

    public Label createRightLabel(CharSequence text) {
        return createRightLabelWithWidth(text, defaultWidth);
    }

    public Label createRightLabelWithWidth(CharSequence text, float prefWidth) {
        // Builds the centred variant, then replaces its alignment with Align.right alone, so the
        // text is right aligned and vertically centred.
        Label label = createCenteredLabelWithWidth(text, prefWidth);
        label.setAlignment(Align.right);
        return label;
    }

    public Label createTopLabel(CharSequence text) {
        return createTopLabelWithWidth(text, defaultWidth);
    }

    public Label createTopLabelWithWidth(CharSequence text, float prefWidth) {
        Label label = buildLabel(text);
        label.setWidth(prefWidth);
        label.setWrap(true);
        // Unlike createLabelWithWidth, the text here sits at the top right rather than top centre.
        label.setAlignment(Align.top | Align.right);
        return label;
    }

    public void setDefaultWidth(float defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public Label buildLabel(CharSequence text) {
        Label label = labelFactory.create(nextLabelFlag, text);
        nextLabelFlag = false;
        return label;
    }

}
