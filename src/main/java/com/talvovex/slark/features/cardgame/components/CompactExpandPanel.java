/*
 * Shows one of two contents inside a WidgetGroup that switches between a compact size and an
 * expanded size, with an optional animation. The anchor point chosen by alignment stays fixed
 * while the size changes. A fill-parent Table swaps in compactContent or expandContent, and
 * preferred size follows the current mode so parent layouts can react.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class CompactExpandPanel extends WidgetGroup {

    private final Table contentTable;
    private Actor compactContent;
    private Actor expandContent;
    /**
     * Unset, it stays 0. getX/getY and the aligned moves treat 0 as center on both axes, so the
     * panel then grows and shrinks about its center.
     */
    private int alignment;
    /**
     * Starts false even though the constructor applies compactSize, so preferred size reports
     * expandSize until Compact is first called.
     */
    private boolean compact;
    protected final Vector2 compactSize = new Vector2(100, 50);
    protected final Vector2 expandSize = new Vector2(300, 300);
    Vector2 savedPosition = new Vector2();

    /**
     * Non-null while an animated transition runs. Both Compact and Expand return immediately in
     * that state, so a toggle during the 0.5-second animation is dropped. The final run action
     * clears it.
     */
    Action runningAction = null;

    public CompactExpandPanel() {
        setSize(compactSize.x, compactSize.y);
        contentTable = new Table();
        contentTable.setFillParent(true);
        addActor(contentTable);
    }

    /**
     * Records the current anchor point before resizing so the move keeps that point still. The
     * content swap happens at once, even when the size is still animating.
     */
    public void Compact(boolean animate) {
        if (runningAction != null) return;
        compact = true;
        savedPosition.set(getX(alignment), getY(alignment));
        if (animate) {
            // Size and aligned move run in parallel with the same duration and easing. Because the
            // size changes while the same anchor is re-applied, the aligned corner or center holds
            // its screen position.
            addAction(runningAction = Actions.sequence(Actions.parallel(Actions.sizeTo(compactSize.x, compactSize.y, 0.5f, Interpolation.swingIn),
                    Actions.moveToAligned(savedPosition.x, savedPosition.y, alignment, 0.5f, Interpolation.swingIn)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            runningAction = null;
                        }
                    })));
        } else {
            setSize(compactSize.x, compactSize.y);
            setPosition(savedPosition.x, savedPosition.y, alignment);
        }
        contentTable.clear();
        contentTable.add(compactContent).expand().fill();
    }

    /**
     * Mirror of Compact with expandSize and swingOut easing. The same runningAction guard drops
     * calls made during an animation.
     */
    public void Expand(boolean animate) {
        if (runningAction != null) return;
        compact = false;
        savedPosition.set(getX(alignment), getY(alignment));
        if (animate) {
            addAction(runningAction = Actions.sequence(Actions.parallel(Actions.sizeTo(expandSize.x, expandSize.y, 0.5f, Interpolation.swingOut),
                    Actions.moveToAligned(savedPosition.x, savedPosition.y, alignment, 0.5f, Interpolation.swingOut)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            runningAction = null;
                        }
                    })));
        } else {
            setSize(expandSize.x, expandSize.y);
            setPosition(savedPosition.x, savedPosition.y, alignment);
        }
        contentTable.clear();
        contentTable.add(expandContent).expand().fill();
    }

    @Override
    public float getPrefHeight() {
        return (compact ? compactSize : expandSize).y;
    }

    @Override
    public float getPrefWidth() {
        return (compact ? compactSize : expandSize).x;
    }

    public CompactExpandPanel setAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    public CompactExpandPanel setCompactContent(Actor compactContent) {
        this.compactContent = compactContent;
        return this;
    }

    /**
     * Updates only the stored target. The current size changes on the next Compact call, not
     * immediately.
     */
    public CompactExpandPanel setCompactSize(float x, float y) {
        this.compactSize.set(x, y);
        return this;
    }

    public CompactExpandPanel setExpandContent(Actor expandContent) {
        this.expandContent = expandContent;
        return this;
    }

    public CompactExpandPanel setExpandSize(float x, float y) {
        this.expandSize.set(x, y);
        return this;
    }

}
