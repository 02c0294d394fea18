package com.talvovex.slark.uinew;

import static org.junit.Assert.assertSame;

import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.ValueButton.LayoutMode;
import com.talvovex.warcry.DesktopGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A grand-point price row, on a new profile with the game's skin (no window): a large row shows
 * its count in the large label style.
 */
public class UpgradeRowPlainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLargeRowGetsTheLargeCount() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        UpgradeRowPlain row = new UpgradeRowPlain("", 25, LayoutMode.Normal, true, false);

        LabelledTable count = (LabelledTable) DesktopGame.get(row, "upgradeIcon");
        assertSame(Game.uiController.getLabelStyleLarge(), count.getLabel().getStyle());
    }
}
