/*
 * Button whose content is a single Image filling its table cell; the image's drawable is picked
 * again on every draw from the button's disabled and pressed state.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class DrawableButton extends Button {

    protected Drawable upDrawable;
    protected Drawable downDrawable;
    protected Drawable disabledDrawable;

    private Image image;
    private Cell<Image> imageCell;

    public DrawableButton(ButtonStyle style, Drawable upDrawable) {
        this(style, upDrawable, null, null);
    }

    public DrawableButton(ButtonStyle style, Drawable upDrawable,
            Drawable downDrawable) {
        this(style, upDrawable, downDrawable, null);
    }

    public DrawableButton(ButtonStyle style, Drawable upDrawable,
            Drawable downDrawable, Drawable disabledDrawable) {
        super(style);

        this.upDrawable = upDrawable;
        this.downDrawable = downDrawable;
        this.disabledDrawable = disabledDrawable;

        buildLayout();
    }

    private void buildLayout() {
        image = new Image(upDrawable);
        // The cell is returned by getImageCell so callers can change padding or size after
        // construction.
        imageCell = add(image).expand().fill().center();
    }

    public Image getImage() {
        return image;
    }

    public Cell<Image> getImageCell() {
        return imageCell;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A disabled drawable wins only when one is given; a disabled button without one falls
        // through to the pressed and up cases. A press with no downDrawable shows upDrawable, so
        // upDrawable is the only drawable needed.
        if (isDisabled() && disabledDrawable != null) {
            image.setDrawable(disabledDrawable);
        } else if (isPressed()) {
            if (downDrawable != null) {
                image.setDrawable(downDrawable);
            } else {
                image.setDrawable(upDrawable);
            }
        } else {
            image.setDrawable(upDrawable);
        }

        super.draw(batch, parentAlpha);
    }
}
