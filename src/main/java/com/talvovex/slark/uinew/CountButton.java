/*
 * Builds a text button that shows a caption plus one ad-point amount, arranged by the LayoutMode
 * it shares with ValueButton. The constructor picks a button style, then initialize creates the
 * amount element and calls refreshLayout. refreshLayout rebuilds every cell from scratch, and
 * setCount and setText call it again. As a result the amount is hidden at zero and the caption
 * cell follows the current text.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;

public class CountButton extends TextButton {

  // FIELDS

  private static final float ZERO_SPACE = 0;

  protected LabelledTable countElement;
  protected Cell<Label> labelCell;
  private Cell<LabelledTable> countCell;

  protected final boolean highlighted;
  protected final boolean large;

  protected int count;

  private ValueButton.LayoutMode mode;

  // CONSTRUCTORS

  public CountButton(String text, int count) {
    this(text, count, ValueButton.LayoutMode.Normal);
  }

  public CountButton(String text, int count, ValueButton.LayoutMode mode) {
    this(text, count, mode, false, false);
  }

  public CountButton(String text, int count, ValueButton.LayoutMode mode, boolean highlight, boolean extra) {
    // Picks the style: highlight with extra gives tiny, highlight alone gives large, extra alone
    // gives small, and neither gives main.
    super(text, highlight ? (extra ? Game.uiController.buttonStyleTiny : Game.uiController.buttonStyleLarge)
        : (extra ? Game.uiController.buttonStyleSmall : Game.uiController.buttonStyleMain));

    this.highlighted = highlight;
    this.large = extra;

    this.count = count;

    this.mode = mode;

    initialize();
    // Sized only after initialize has laid out the cells, so the preferred size includes the
    // amount.
    setSize(getPrefWidth(), getPrefHeight());
  }

  // METHODS

  protected void refreshLayout() {
    // A zero count leaves the count cell without an actor, which hides the amount.
    boolean showCount = count != 0;

    LabelledTable hiddenElement = null;

    switch (mode) {
    case Normal:
      clearChildren();
      // Normal mode puts the caption on top, spanning three columns, with the amount centered in
      // the row below.
      labelCell = add(getLabel()).colspan(3);

      row().spaceTop(0);
      countCell = add(countElement);

      countCell.align(Align.center);

      countCell.expandX();

      // An empty caption is removed from its cell so it takes up no space.
      if (getLabel().getText().length() > 0) {
        labelCell.setActor(getLabel());
      } else {
        labelCell.setActor(null);
      }

      break;
    case Upgrade:
      clearChildren();

      labelCell = add(getLabel()).spaceRight(5).expand();
      countCell = add(countElement);

      // Upgrade mode keeps caption and amount on one row; the caption is right-aligned against the
      // amount, or centered on its own when the count is zero.
      labelCell.align(showCount ? Align.right : Align.center);

      countCell.expand(showCount, false);

      break;
    }

    countCell.setActor(showCount ? countElement : hiddenElement);

    pack();
    invalidateHierarchy();
  }

  public void setCount(int count) {
    // Skips formatting and relayout when the count has not changed.
    if (this.count != count) {
      this.count = count;
      countElement.getLabel().setText(TextFormat.format(count));
      refreshLayout();
    }
  }

  protected void initialize() {
    getLabelCell().colspan(2).expand(true, false).fill(false);
    labelCell = getLabelCell();

    countElement = highlighted ? (large ? Game.uiController.createAdPointLabelLarge(count)
        : Game.uiController.createAdPointLabel(count))
        : (large ? Game.uiController.createAdPointLabelLarge(count)
            : Game.uiController.createAdPointLabel(count));

    // countElement must exist before this call, because refreshLayout adds it to a cell.
    refreshLayout();
  }

  public void setText(CharSequence text) {
    // A relayout is needed because in Normal mode the caption's emptiness decides whether its cell
    // holds the label.
    getLabel().setText(text);
    refreshLayout();
  }
}
