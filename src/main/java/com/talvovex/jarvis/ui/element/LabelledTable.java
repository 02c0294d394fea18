/*
 * Table with one row that holds a label and an actor, label first by default. layout sizes the
 * actor as a square: actorSize when positive, otherwise the label's preferred height, and zero
 * when there is nothing to show. setLabelFirst rebuilds the row in the other order, and setText
 * and setActorSize change what the next layout computes.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class LabelledTable extends Table {
    private final Label label;
    private final Actor actor;

    private Cell<?> labelCell;
    private Cell<?> actorCell;
    private int actorSize;
    private boolean labelFirst;

    public LabelledTable(CharSequence labelText, Label.LabelStyle labelStyle,
            Drawable actorDrawable) {
        this(labelText, labelStyle, actorDrawable, 0);
    }

    public LabelledTable(CharSequence labelText, Label.LabelStyle labelStyle,
            Drawable actorDrawable, int actorSize) {
        // A drawable is wrapped in an Image; a null drawable still makes an Image, which layout
        // treats as no actor.
        this(labelText, labelStyle, new Image(actorDrawable), actorSize);
    }

    public LabelledTable(CharSequence labelText, Label.LabelStyle labelStyle,
            Actor actor) {
        this(labelText, labelStyle, actor, 0);
    }

    public LabelledTable(CharSequence labelText, Label.LabelStyle labelStyle,
            Actor actor, int actorSize) {
        this.label = new Label(labelText, labelStyle);
        this.actor = actor;
        this.actorSize = actorSize;
        this.labelFirst = false;

        addCells();
    }

    private void addCells() {
        // Despite the field name, true puts the actor cell before the label cell.
        if (labelFirst) {
            actorCell = add(actor);
            labelCell = add(label);
        } else {
            labelCell = add(label);
            actorCell = add(actor);
        }

        // validate runs layout at once, after both cells exist, since layout reads them.
        validate();
    }

    public Actor getActor() {
        return actor;
    }

    public Cell<?> getActorCell() {
        return actorCell;
    }

    public void setActorSize(int actorSize) {
        this.actorSize = actorSize;
    }

    public void setLabelFirst(boolean labelFirst) {
        this.labelFirst = labelFirst;
        clearChildren();
        addCells();
    }

    public Label getLabel() {
        return label;
    }

    public Cell<?> getLabelCell() {
        return labelCell;
    }

    @Override
    public void layout() {
        final boolean isImage = actor instanceof Image;
        // An Image counts as present only while it has a drawable; any other actor counts when
        // non-null.
        boolean hasActor = isImage ? ((Image) actor).getDrawable() != null
                : actor != null;
        if (labelFirst) {
            // With the actor first, the label gets 5 units of space on its left, or none when
            // there is no actor.
            final float padding = hasActor ? 5 : 0;
            labelCell.spaceLeft(padding);
        }
        // E.g. actorSize 0 and a label 18 high give an 18 by 18 actor; actorSize 24 gives 24 by
        // 24; no actor gives 0, which collapses its cell.
        final float size = hasActor ? actorSize > 0 ? actorSize : label
                .getPrefHeight() : 0;
        actorCell.size(size).spaceLeft(5);
        super.layout();
    }

    public void setText(CharSequence text) {
        label.setText(text);
        invalidate();
    }
}
