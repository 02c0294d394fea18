/*
 * A reusable, non-touchable 100x100 container that centres one large stroked label. Transform is
 * on and the origin is the centre, so scale and rotation act around its middle. Text and colour
 * are set through this class and stay from the previous use until set again, since reset does
 * nothing.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.talvovex.slark.common.Game;

public class PooledLabelContainer extends Container<Label> implements Pool.Poolable {

    private final Label label;

    public PooledLabelContainer() {
        label = Game.uiController.createTinyLabel("");
        label.setAlignment(Align.center);
        // Needed so scale and rotation set on the container are applied when drawing.
        setTransform(true);
        setSize(100, 100);
        setOrigin(Align.center);
        setActor(label);
        fill();
        center();
        setTouchable(Touchable.disabled);
    }

    @Override
    public void setColor(Color color) {
        // The requested colour, alpha included, goes to the label alone. The container's own
        // colour is kept white so it adds no extra tint.
        super.setColor(Color.WHITE);
        label.setColor(color);
    }

    @Override
    public void reset() {
    }

    public void setText(String text) {
        label.setText(text);
    }

}
