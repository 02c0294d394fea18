package com.talvovex.slark.uinew;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.ValueButton.LayoutMode;

/**
 * Upgrade row whose count element comes from the plain-row factories of Game.uiController.
 */
public class UpgradeRowPlain extends UpgradeTextButton {

    public UpgradeRowPlain(String text, int level, LayoutMode rowKind, boolean large, boolean small) {
        super(text, level, rowKind, large, small);
    }

    public UpgradeRowPlain(String text, int level, LayoutMode rowKind) {
        this(text, level, rowKind, false, false);
    }

    public UpgradeRowPlain(String text, int level) {
        this(text, level, LayoutMode.Normal);
    }

    @Override
    protected void buildLabelCell() {
        getLabelCell().colspan(2)
                .expand(true, false)
                .fill(false);
        labelCell = getLabelCell();

        // A small row always gets the small element; otherwise large picks the large element over
        // the regular one.
        if (large) {
            upgradeIcon = small ? 
                    Game.uiController.createGaPointLabelSmall(level) :
                    Game.uiController.createGaPointLabelLarge(level);
        } else {
            upgradeIcon = small ? 
                    Game.uiController.createGaPointLabelSmall(level) :
                    Game.uiController.createGaPointLabel(level);
        }
        
        // Runs last, once labelCell and upgradeIcon are both assigned.
        layoutContent();
    }

}
