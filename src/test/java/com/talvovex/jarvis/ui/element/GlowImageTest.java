package com.talvovex.jarvis.ui.element;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.ui.topui.Toast2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * A toast with its glow on, on the main menu, in a real LWJGL3 window (under Xvfb): once the toast
 * has flown off, the glow's frame buffer is given back.
 */
public class GlowImageTest {

    @Test
    public void aGoneToastGivesBackItsGlowBuffer() {
        DesktopGame.play(MainMenuScene2::new, scene -> {
            Toast2 toast = Game.hudView.headerBar;
            toast.setShadowEnabled(true);
            toast.show("glow", 0.5f);
            ((TaskExecutor) DesktopGame.get(Game.hudView, "scheduler")).update(0f);
            Group shown = (Group) ((Array<?>) DesktopGame.get(toast, "toasts")).peek();
            FrameBuffer buffer = (FrameBuffer) DesktopGame.get(shown.getChild(0), "buffer");
            for (int i = 0; i < 10 && shown.hasParent(); i++) {
                shown.act(1f);
            }
            toast.update(0f);
            assertEquals(0, buffer.getColorBufferTexture().getTextureObjectHandle());
        }, null);
    }
}
