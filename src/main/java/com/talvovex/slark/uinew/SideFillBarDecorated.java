/*
 * Works like SideFillBar: a front fill jumps to the target and a trailing base layer slides there
 * after a pause. The difference is that the frame drawable is painted as the container background
 * behind both layers rather than on top of them. act handles the snap, the wait and the slide each
 * frame. setTargetFill clamps the target, applies visibility and restarts the wait. With only a
 * side given, images come from the uiController, and tab patches replace health images when the
 * side is null.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.Side;

/**
 * The class is similar to SideFillBar.java. However, it will use the frame as the
 * background of the bar.
 */
public class SideFillBarDecorated extends Stack {

    /**
     * The trailing layer moves 0.2 of the width per second, so a drop from 0.8 to 0.3 takes 2.5
     * seconds once it starts.
     */
    private final float fillSpeed = 0.2f; // Fill fraction per second
    private Side side;
    private Table leftBar;
    private Cell<?> leftCell;
    private Table rightBar;
    private Cell<?> rightCell;
    private SideFillBar.SideImages images;
    private Container<Actor> container;
    private float targetFill;
    private Stack innerStack;
    private Label label;
    /**
     * The pause before the trailing slide, set to 1.5 on construction and on each target change.
     */
    private float holdTime;
    private boolean animating;
    private float elapsed;
    /**
     * Controls whether the trailing layer may show. It is read only when the target changes or the
     * slide reaches zero, so setBarHidden alone does not hide anything.
     */
    private boolean barVisible;

    public SideFillBarDecorated(Side side) {
        this.side = side;

        targetFill = 1.0f;
        holdTime = 1.5f;
        animating = false;

        Image baseImage = side != null ?
                new Image(Game.uiController.createHealthEmptyDrawable()) : new Image(Game.uiController.createTabPatchOne());
        Image fillImage = side != null ?
                side == Side.Right ?
                        new Image(Game.uiController.createHealth2FullDrawable()) : new Image(Game.uiController.createHealthFullDrawable())
                : new Image(Game.uiController.createTabPatchZero());
        Image frameImage = new Image(Game.uiController.createHealthFrameDrawable());
        this.images = new SideFillBar.SideImages(fillImage, baseImage, frameImage);
        if (images.baseImage == null) {
            this.barVisible = false;
        }
        else {
            this.barVisible = true;
        }
        buildLayout();
    }

    /**
     * images.frameImage must be non-null here, because buildLayout reads its drawable for the
     * background.
     */
    public SideFillBarDecorated(Side side, SideFillBar.SideImages images) {
        this.side = side;

        targetFill = 1.0f;
        holdTime = 1.5f;
        animating = false;

        this.images = images;
        if (images.baseImage == null) {
            this.barVisible = false;
        }
        else {
            this.barVisible = true;
        }
        buildLayout();
    }

    private void buildLayout() {
        innerStack = new Stack();

        container = new Container<Actor>();
        container.fill();
        container.setActor(innerStack);
        // The frame becomes the container background, so it sits behind both layers; no frame
        // actor is added to the inner stack.
        container.setBackground(images.frameImage.getDrawable());

        // Add leftbar
        leftBar = Game.uiController.createTable();
        leftBar.left();

        // The first child of the inner stack, so the base layer draws under the front fill.
        innerStack.add(leftBar);

        // Add image
        Image baseImage = images.baseImage;
        Image fillImage = images.fillImage;
        if (baseImage != null) {
            leftCell = leftBar.add(baseImage);
        }
        else {
            leftCell = leftBar.add();
        }
        leftCell.expand().fill();
        // A right-side bar anchors both cells to the right, so emptying moves toward the right
        // edge.
        if (side == Side.Right) {
            leftCell.right();
        }
        else {
            leftCell.left();
        }
        // If side is not defined, we don't show left bar
        if (side == null) {
            leftBar.setVisible(false);
        }
        leftBar.invalidate();

        // Add rightbar
        rightBar = Game.uiController.createTable();
        rightBar.left();

        innerStack.add(rightBar);

        // Add image
        rightCell = rightBar.add(fillImage);
        rightCell.expand().fill();
        if (side == Side.Right) {
            rightCell.right();
        }
        else {
            rightCell.left();
        }
        rightBar.invalidate();

        // Add container
        add(container);

        // Add label
        label = Game.uiController.createSmallLabel(null);
        label.setColor(UiSkinFactory.COLOR_WHITE);
        label.setAlignment(Align.center);
        // The label sits over the bar in its own container, centred and padded 5 from the bottom.
        Container<Actor> lableContainer = new Container<Actor>(label);
        lableContainer.padBottom(5);
        add(lableContainer);
    }

    public void setBarHidden(boolean hidden) {
        this.barVisible = !hidden;
    }

    @Override
    public void act(float abDt) {
        super.act(abDt);
        // The front layer does not ease; it copies the target on the frame after the target
        // changes.
        if (rightCell.getFillX() != targetFill) {
            rightCell.fill(targetFill, 1f);
            rightBar.invalidate();
        }
        if (holdTime > 0) {
            elapsed += abDt;
            // The wait ends once the accumulated time passes holdTime. With deltas of 0.5 s, that
            // happens on the fourth frame (2.0 > 1.5).
            if (elapsed > holdTime) {
                elapsed = 0;
                holdTime = 0f;
                this.animating = true;
            }
        }
        if (animating) {
            if (leftCell.getFillX() != targetFill) {
                float newFillX = leftCell.getFillX();
                // The direction comes from the sign: a fill above the target shrinks and a fill
                // below it grows. Both cases clamp to targetFill and stop the slide when they
                // cross it.
                if (leftCell.getFillX() - targetFill > 0) {
                    newFillX -= (abDt * fillSpeed);
                    if (newFillX <= targetFill) {
                        this.animating = false;
                        newFillX = targetFill;
                        // At zero, the base layer shows only when a side is set and barVisible is
                        // true.
                        if (targetFill <= 0) {
                            leftBar.setVisible(false);
                            leftBar.setVisible(side != null && this.barVisible);
                        }
                    }
                }
                else {
                    newFillX += (abDt * fillSpeed);
                    if (newFillX >= targetFill) {
                        this.animating = false;
                        newFillX = targetFill;
                    }
                }
                leftCell.fill(newFillX, 1f);
                leftBar.invalidate();
            }
        }
    }

    /**
     * Set the target fill. The fill should be between 0.0f and 1.0f
     */
    public void setTargetFill(float targetFill) {
        // Zero passes through unchanged; other values get a floor of 19.8 divided by the width. A
        // width of 99 gives a floor of 0.2, so 0.1 becomes 0.2.
        if (targetFill != 0) {
            // The fill should be adjusted so that it is visible
            float w = getWidth();
            if (w > 0) {
                float minVisibleFill = 19.8f / w;
                targetFill = Math.max(targetFill, minVisibleFill);
            }
        }
        // The comparison happens after clamping, so two inputs that both fall below the floor
        // count as the same target.
        if (targetFill == this.targetFill) {
            return;
        }
        this.targetFill = targetFill;
        if (targetFill == 0) {
            this.rightBar.setVisible(false);
            this.leftBar.setVisible(false);
            this.leftBar.setVisible(side != null && this.barVisible);
        }
        else {
            this.rightBar.setVisible(true);
            if (side != null) {
                this.leftBar.setVisible(true);
                this.leftBar.setVisible(this.barVisible);
            }
        }
        // Every real change restarts the pause, and the trailing layer later slides from wherever
        // it stopped.
        this.holdTime = 1.5f;
        this.elapsed = 0;
        this.animating = false;
    }

    public void setText(CharSequence text) {
        this.label.setText(text);
    }

}
