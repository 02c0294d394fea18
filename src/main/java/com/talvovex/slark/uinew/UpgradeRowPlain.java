package com.talvovex.slark.uinew;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.UpgradeButton.RowKind;

/**
 * Upgrade row whose count element comes from the plain-row factories of Game.uiController.
 */
public class UpgradeRowPlain extends BaseUpgradeRow {

    public UpgradeRowPlain(String text, int level, RowKind rowKind, boolean level0, boolean light) {
        super(text, level, rowKind, level0, light);
    }

    public UpgradeRowPlain(String text, int level, RowKind rowKind) {
        this(text, level, rowKind, false, false);
    }

    public UpgradeRowPlain(String text, int level) {
        this(text, level, RowKind.Normal);
    }

    @Override
    protected void initialize() {
        getLabelCell().colspan(2)
                .expand(true, false)
                .fill(false);
        labelCell = getLabelCell();

        // A light row always gets the small element; otherwise level0 picks the large element over
        // the regular one.
        if (level0) {
            countElement = light ? 
                    Game.uiController.createSmallPlainRowElement(level) :
                    Game.uiController.createLargePlainRowElement(level);
        } else {
            countElement = light ? 
                    Game.uiController.createSmallPlainRowElement(level) :
                    Game.uiController.createPlainRowElement(level);
        }
        
        // Runs last, once labelCell and countElement are both assigned.
        refreshLayout();
    }

}
