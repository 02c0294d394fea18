/*
 * Deprecated horizontal progress bar made of up to three stacked images: an optional background,
 * the fill, and an optional border on top. The value, clamped to 0..1, sets how much of the padded
 * inner width the fill covers, and every size change redoes that layout.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

@Deprecated
public class ProgressBar2 extends Group {

    public static class ProgressBarStyle {

        public Drawable background = null;
        public Drawable fill = null;
        public Drawable border = null;
        public float topPadding = 0;
        public float bottomPadding = 0;
        public float leftPadding = 0;
        public float rightPadding = 0;

    }

    protected float value;
    protected ProgressBarStyle style;
    protected Image fillImage;
    private boolean reversed;

    public ProgressBar2(ProgressBarStyle style) {
        this(style, false);
    }

    public ProgressBar2(ProgressBarStyle style, boolean reversed) {
        this.style = style;
        this.reversed = reversed;

        // Children must exist before setSize, because the size change calls updateLayout, which
        // uses fillImage.
        buildChildren();

        setSize(100, 30);
    }

    private void buildChildren() {
        if (style.background != null) {
            Image bgImage = new Image(style.background);
            bgImage.setFillParent(true);
            addActor(bgImage);
        }

        fillImage = new Image(style.fill);
        addActor(fillImage);

        if (style.border != null) {
            Image borderImage = new Image(style.border);
            borderImage.setFillParent(true);
            // The border lies over the fill, so it is made untouchable to let touches reach the
            // actors below.
            borderImage.setTouchable(Touchable.disabled);
            addActor(borderImage);
        }
    }

    /**
     * Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
     */
    public void setValue(float value) {
        this.value = value;
        if (this.value < 0) {
            this.value = 0;
        } else if (this.value > 1) {
            this.value = 1;
        }

        updateLayout();
    }

    protected void updateLayout() {
        float totalWidth = getWidth() - style.leftPadding - style.rightPadding;
        // E.g. width 100, left and right padding 5 and value 0.4 give an inner width of 90 and a
        // fill of 36, at x 5, or at 100 - 5 - 36 = 59 when reversed so it grows from the right
        // edge.
        float fillWidth = totalWidth * value;

        // A value of 0 hides the fill instead of drawing it at zero width.
        fillImage.setVisible(value > 0);
        fillImage.setWidth(fillWidth);
        if (reversed) {
            fillImage.setX(getWidth() - style.rightPadding - fillWidth);
        } else {
            fillImage.setX(style.leftPadding);
        }
        fillImage.setY(style.bottomPadding);
        fillImage.setHeight(getHeight() - style.bottomPadding - style.topPadding);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // The colour is passed on to the fill image, so tinting the bar tints its fill.
        fillImage.setColor(color);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateLayout();
    }

}
