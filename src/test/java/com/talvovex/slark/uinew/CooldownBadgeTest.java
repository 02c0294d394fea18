package com.talvovex.slark.uinew;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * The daily gems badge of the top bar on the main menu, in a real LWJGL3 window (under Xvfb): shown
 * again while it bobs, as the menu does on each return, it starts from where it stood.
 */
public class CooldownBadgeTest {

    @Test
    public void aBadgeShownAgainMidMoveKeepsItsPlace() {
        DesktopGame.play(MainMenuScene2::new, scene -> {
            CooldownBadge badge = (CooldownBadge) DesktopGame.get(Game.hudView.leftPanel, "cooldownBadge");
            badge.show(0, 5);
            float y = badge.getY();
            badge.act(0.3f);
            badge.show(0, 5);
            assertEquals(y, badge.getY(), 0.01f);
        }, null);
    }
}
