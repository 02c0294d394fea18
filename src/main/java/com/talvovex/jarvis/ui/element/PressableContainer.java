/*
 * Deprecated Container that draws one of two background drawables under its child, depending on
 * whether a touch is held on it. An input listener sets and clears the pressed flag, which draw
 * reads each frame; when no child is set, draw first installs the placeholder actor as the child.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

@Deprecated
public class PressableContainer<T extends Actor> extends Container<T> {

    public static class BackgroundStyle {

        public Drawable background;
        public Drawable pressedBackground;

    }

    protected boolean pressed;

    protected BackgroundStyle backgroundStyle;
    /**
     * Defaults to an empty Actor; setPlaceholder(null) turns the substitution off.
     */
    protected Actor placeholder = new Actor();

    public PressableContainer() {
        this(null);
    }

    public PressableContainer(T actor) {
        super(actor);

        addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                    int pointer, int button) {
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp that clears the flag.
                pressed = true;
                return true;
            };

            @Override
            public void touchUp(InputEvent event, float x, float y,
                    int pointer, int button) {
                pressed = false;
            }

        });
    }

    protected void drawBackground(Batch batch, float parentAlpha, float x,
            float y) {
        if (backgroundStyle != null) {
            Color color = getColor();
            // The batch is tinted with this container's colour, its alpha scaled by the parent's,
            // before either background is drawn.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            // Falls back to the normal background when no pressed one is given, so background must
            // be set in any style passed in.
            if (pressed && backgroundStyle.pressedBackground != null) {
                backgroundStyle.pressedBackground.draw(batch, x, y, getWidth(),
                        getHeight());
            } else {
                backgroundStyle.background.draw(batch, x, y, getWidth(),
                        getHeight());
            }

        }
    }

    public void setPlaceholder(Actor placeholder) {
        this.placeholder = placeholder;
    }

    public void setBackgroundStyle(BackgroundStyle backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if (placeholder != null && getActor() == null) {
            // The cast is unchecked: the placeholder is a plain Actor even when T is a narrower
            // type.
            setActor((T) placeholder);
        }

        // The background is drawn before the children, so it appears behind them.
        drawBackground(batch, parentAlpha, getX(), getY());
        super.draw(batch, parentAlpha);
    }

}
