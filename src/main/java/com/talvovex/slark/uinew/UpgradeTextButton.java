/*
 * Builds a text button that pairs its label with a level element from the UI controller, sized by
 * the large and small flags. The constructor picks a button style and stores the flags, level and
 * mode, then calls buildLabelCell. buildLabelCell creates the level element and calls
 * layoutContent, and subclasses override it to supply a different element. layoutContent rebuilds
 * every cell for the mode and runs again from setLevel and setText.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.ValueButton.LayoutMode;

public class UpgradeTextButton extends TextButton {

    private static final float DEFAULT_PADDING = 0f;

    protected Cell<Label> labelCell;

    protected LabelledTable upgradeIcon;

    private Cell<LabelledTable> iconCell;

    protected final boolean large;

    protected final boolean small;

    protected int level;

    private LayoutMode mode;

    public UpgradeTextButton(String label, int level, LayoutMode mode) {
        this(label, level, mode, false, false);
    }

    public UpgradeTextButton(String label, int level, LayoutMode mode, boolean large, boolean small) {
        // large and small together give the tiny style, large alone the large style, small alone
        // the small style and neither the main style.
        super(label, large ?
        (small ? Game.uiController.buttonStyleTiny : Game.uiController.buttonStyleLarge) :
        (small ? Game.uiController.buttonStyleSmall : Game.uiController.buttonStyleMain));
        this.large = large;
        this.small = small;
        this.level = level;
        this.mode = mode;

        buildLabelCell();
        // Sizes the button to its preferred size once its content exists.
        setSize(getPrefWidth(), getPrefHeight());
    }

    public UpgradeTextButton(String label, int level) {
        this(label, level, LayoutMode.Normal);
    }

    protected void layoutContent() {
        // A level of 0 leaves the icon cell empty in both modes.
        boolean hasLevel = level != 0;
        LabelledTable icon = null;
        int defaultFlag = Align.center;

        switch (mode) {
        case Normal:
            clearChildren();
            // In Normal mode the label spans three columns above the icon row.
            labelCell = add(getLabel()).colspan(3);

            row().spaceTop(DEFAULT_PADDING);

            iconCell = add(upgradeIcon);
            iconCell.align(Align.center).expandX();

            // Empty text leaves the label cell empty, so only the icon shows.
            if (getLabel().getText().length() > 0) {
                labelCell.setActor(getLabel());
            } else {
                labelCell.setActor(null);
            }
            break;
        case Upgrade:
            clearChildren();
            // Upgrade mode puts the label and icon side by side. With a level the label aligns
            // right against the icon; without one it is centered and the icon cell does not
            // expand.
            labelCell = add(getLabel()).spaceRight(5).expand();
            iconCell = add(upgradeIcon);
            labelCell.align(hasLevel ? Align.right : defaultFlag);
            iconCell.expand(hasLevel, false);

            break;
        }

        // the icon is only shown for a non-zero level
        iconCell.setActor(hasLevel ? upgradeIcon : icon);

        // pack resizes the button to its new preferred size, and invalidateHierarchy lets its
        // parents lay out again.
        pack();

        invalidateHierarchy();
    }

    protected void buildLabelCell() {
        getLabelCell().colspan(2)
                .expand(true, false)
                .fill(false);
        labelCell = getLabelCell();

        if (large)
            upgradeIcon = small ?
                    Game.uiController.createGuildPointLabelSmall(level) : 
                        Game.uiController.createGuildPointLabelLarge(level);
        else {
            upgradeIcon = small ?
                    Game.uiController.createGuildPointLabelSmall(level) : 
                        Game.uiController.createGuildPointLabel(level);
        }

        layoutContent();
    }

    public void setLevel(int level) {
        // Only a changed level relays the button out; going from 0 to a non-zero level makes the
        // icon appear.
        if (this.level != level) {
            this.level = level;

            // Updates the existing element's text rather than creating a new one, so its size
            // variant is kept.
            upgradeIcon.getLabel().setText(TextFormat.format(level));

            layoutContent();
        }
    }

    public void setText(CharSequence text) {
        super.getLabel().setText(text);

        // Relays out so that empty text hides the label cell in Normal mode.
        layoutContent();
    }
}
