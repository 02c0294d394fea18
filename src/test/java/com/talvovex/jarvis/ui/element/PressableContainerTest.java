/*
 * Draws a PressableContainer holding a single actor, with a background style set, on a batch that
 * does nothing, and checks that the child is the last thing drawn, so it appears over the
 * background.
 */
package com.talvovex.jarvis.ui.element;

import static com.talvovex.warcry.DesktopGame.inert;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PressableContainerTest {

    @Test
    public void theChildIsDrawnOverTheBackground() {
        final List<String> drawn = new ArrayList<String>();
        PressableContainer.BackgroundStyle style = new PressableContainer.BackgroundStyle();
        style.background = new BaseDrawable() {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                drawn.add("background");
            }
        };
        PressableContainer<Actor> container = new PressableContainer<Actor>(new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                drawn.add("child");
            }
        });
        container.setBackgroundStyle(style);

        container.draw(inert(Batch.class), 1f);
        // Only the final entry is checked, so the background may be drawn any number of times
        // before it.
        assertEquals("child", drawn.get(drawn.size() - 1));
    }
}
