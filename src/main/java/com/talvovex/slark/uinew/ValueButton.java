/*
 * Builds a text button that shows a caption plus up to three amounts, drawn as gold, diamond and
 * ticket labels. The amounts are held as SecureInt and read through reveal. The constructors all
 * funnel into the seven-argument one, which picks a style, stores the values and calls initialize.
 * initialize creates the three elements, then refreshLayout rebuilds every cell. The value setters
 * and setText call refreshLayout again, so zero amounts stay hidden and the alignment and spacing
 * follow whichever amounts are present.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;

public class ValueButton extends TextButton {

  // TYPES

  public enum LayoutMode {
    Normal,
    Upgrade,
  }

  // FIELDS

  private static final float ZERO_SPACE = 0;

  /**
   * Fixed in order as gold, diamond and ticket elements; the price constructors map gold, gems and
   * tickets onto them.
   */
  private LabelledTable firstElement;
  private LabelledTable secondElement;
  private LabelledTable thirdElement;

  private Cell<Label> labelCell;
  private Cell<LabelledTable> firstCell;
  private Cell<LabelledTable> secondCell;
  private Cell<LabelledTable> thirdCell;

  private final boolean highlighted;
  private final boolean large;

  /**
   * Every comparison and label build reads these through reveal, and the setters write through
   * store.
   */
  private SecureInt firstValue;
  private SecureInt secondValue;
  private SecureInt thirdValue;

  private LayoutMode style;

  // CONSTRUCTORS

  public ValueButton(String text, int firstValue, int secondValue) {
    this(text, firstValue, secondValue, LayoutMode.Normal);
  }

  public ValueButton(String text, int firstValue, int secondValue, LayoutMode mode) {
    this(text, firstValue, secondValue, mode, false);
  }

  public ValueButton(String text, int firstValue, int secondValue, int thirdValue) {
    this(text, firstValue, secondValue, thirdValue, LayoutMode.Normal, false);
  }

  public ValueButton(String text, int firstValue, int secondValue, LayoutMode mode, boolean highlighted) {
    this(text, firstValue, secondValue, 0, mode, highlighted);
  }

  public ValueButton(String text, int firstValue, int secondValue, int thirdValue, LayoutMode mode, boolean highlighted) {
    this(text, firstValue, secondValue, thirdValue, mode, highlighted, false);
  }

  public ValueButton(String text, int firstValue, int secondValue, int thirdValue, LayoutMode mode, boolean highlighted,
      boolean large) {
    // Same style choice as CountButton: highlighted with large gives tiny, highlighted alone gives
    // large, large alone gives small, and neither gives main.
    super(text, highlighted ? (large ? Game.uiController.buttonStyleTiny : Game.uiController.buttonStyleLarge)
        : (large ? Game.uiController.buttonStyleSmall : Game.uiController.buttonStyleMain));

    this.highlighted = highlighted;
    this.large = large;

    this.firstValue = new SecureInt(firstValue);
    this.secondValue = new SecureInt(secondValue);
    this.thirdValue = new SecureInt(thirdValue);

    this.style = mode;

    initialize();
    setSize(getPrefWidth(), getPrefHeight());
  }

  public ValueButton(String text, DynamicIndex.PriceData prices) {
    this(text, prices, 1.0f);
  }

  public ValueButton(String text, DynamicIndex.PriceData prices, float scale) {
    this(text, prices, scale, LayoutMode.Normal);
  }

  public ValueButton(String text, DynamicIndex.PriceData prices, float scale, LayoutMode mode) {
    // Scales and rounds each price, and a null prices object gives all zeros. Example: gold 150
    // and gems 3 at scale 0.5 give 75 and MathUtils.round(1.5) = 2.
    this(text,
        (prices != null) ? MathUtils.round(prices.gold.reveal() * scale) : 0,
        (prices != null) ? MathUtils.round(prices.gems.reveal() * scale) : 0,
        (prices != null) ? MathUtils.round(prices.tickets.reveal() * scale) : 0,
        mode, false);
  }

  // METHODS

  private void refreshLayout() {
    // A zero amount hides its element, and these flags also drive the alignment and spacing below.
    boolean hasThird = thirdValue.reveal() != 0;
    boolean hasSecond = secondValue.reveal() != 0;
    boolean hasFirst = firstValue.reveal() != 0;

    LabelledTable hiddenElement = null;

    switch (style) {
    case Normal:
      clearChildren();

      labelCell = add(getLabel()).colspan(3);

      row().spaceTop(0);
      firstCell = add(firstElement);
      secondCell = add(secondElement);
      thirdCell = add(thirdElement);

      // Alignment keeps the visible amounts grouped in the middle. First and second only: first
      // center-right, second center-left. Second and third only: second center-right, third
      // center-left. All three: first right, second centered, third left. A lone amount is
      // centered.
      firstCell.align((!hasSecond && !hasThird) ? Align.center : Align.center | Align.right);
      secondCell.align(
          (!hasFirst && !hasThird) ? Align.center : (hasFirst && hasThird ? Align.center : (!hasThird ? Align.center | Align.left
              : Align.center | Align.right)));
      thirdCell.align((!hasFirst && !hasSecond) ? Align.center : Align.center | Align.left);

      firstCell.expand(hasFirst, false);
      secondCell.expand(hasSecond, false);
      thirdCell.expand(hasThird, false);

      // Puts 15 units beside the second amount toward each visible neighbour; when only first and
      // third show, the empty second cell still supplies the 15-unit gap between them.
      if (hasSecond) {
        secondCell.spaceLeft((hasFirst && hasSecond) ? 15 : 0).spaceRight((hasSecond && hasThird) ? 15 : 0);
      } else if (hasFirst && hasThird) {
        secondCell.spaceLeft(15).spaceRight(0);
      }

      if (getLabel().getText().length() > 0) {
        labelCell.setActor(getLabel());
      } else {
        labelCell.setActor(null);
      }
      break;
    case Upgrade:
      clearChildren();

      // Upgrade mode keeps the caption and amounts on one row, with 10 units between adjacent
      // visible pairs.
      labelCell = add(getLabel()).spaceRight(5).expand();
      firstCell = add(firstElement);
      secondCell = add(secondElement).spaceLeft((hasFirst && hasSecond) ? 10 : 0);
      thirdCell = add(thirdElement).spaceLeft((hasSecond && hasThird) ? 10 : 0);

      // The caption is centered when every amount is zero, and right-aligned against the amounts
      // otherwise.
      labelCell.align((!hasFirst && !hasSecond && !hasThird) ? Align.center : Align.right);

      firstCell.expand(hasFirst, false);
      secondCell.expand(hasSecond, false);
      thirdCell.expand(hasThird, false);
      break;
    }

    // A null actor empties the cell, so hidden amounts take no space.
    firstCell.setActor(hasFirst ? firstElement : hiddenElement);
    secondCell.setActor(hasSecond ? secondElement : hiddenElement);
    thirdCell.setActor(hasThird ? thirdElement : hiddenElement);

    pack();
    invalidateHierarchy();
  }

  private void initialize() {
    getLabelCell().colspan(2).expand(true, false).fill(false);
    labelCell = getLabelCell();

    firstElement = highlighted ? (large ? Game.uiController.createGoldLabelLarge(firstValue.reveal()) : Game.uiController
        .createGoldLabel(firstValue.reveal()))
        : (large ? Game.uiController.createGoldLabelLarge(firstValue.reveal()) : Game.uiController
            .createGoldLabel(firstValue.reveal()));
    secondElement = highlighted ? (large ? Game.uiController.createDiamondLabelLarge(secondValue.reveal()) : Game.uiController
        .createDiamondLabel(secondValue.reveal()))
        : (large ? Game.uiController.createDiamondLabelLarge(secondValue.reveal()) : Game.uiController.createDiamondLabel(secondValue
            .reveal()));
    thirdElement = highlighted ? (large ? Game.uiController.createTicketLabelLarge(thirdValue.reveal())
        : Game.uiController.createTicketLabel(thirdValue.reveal()))
        : (large ? Game.uiController.createTicketLabelLarge(thirdValue.reveal()) : Game.uiController
            .createTicketLabel(thirdValue.reveal()));

    refreshLayout();
  }

  public void setSecondValue(int secondValue) {
    // Skips the store, the formatting and the relayout when the value has not changed.
    if (this.secondValue.reveal() != secondValue) {
      this.secondValue.store(secondValue);
      secondElement.getLabel().setText(TextFormat.format(secondValue));
      refreshLayout();
    }
  }

  public void setSecondStyle(Label.LabelStyle style) {
    secondElement.getLabel().setStyle(style);
    // Set to white so the label's own color does not tint the new style's font color.
    secondElement.getLabel().setColor(Color.WHITE);
  }

  public void setFirstValue(int firstValue) {
    if (this.firstValue.reveal() != firstValue) {
      this.firstValue.store(firstValue);
      firstElement.getLabel().setText(TextFormat.format(firstValue));
      refreshLayout();
    }
  }

  public void setFirstStyle(Label.LabelStyle style) {
    firstElement.getLabel().setStyle(style);
    firstElement.getLabel().setColor(Color.WHITE);
  }

  public void setValues(int firstValue, int secondValue, int thirdValue) {
    setFirstValue(firstValue);
    setSecondValue(secondValue);
    setThirdValue(thirdValue);
  }

  public void setValuesFrom(DynamicIndex.PriceData priceValues) {
    // Each setter relays out separately, so one call can trigger up to three relayouts.
    setValues(priceValues.gold.reveal(), priceValues.gems.reveal(), priceValues.tickets.reveal());
  }

  public void setThirdValue(int thirdValue) {
    if (this.thirdValue.reveal() != thirdValue) {
      this.thirdValue.store(thirdValue);
      thirdElement.getLabel().setText(TextFormat.format(thirdValue));
      refreshLayout();
    }
  }

  public void setThirdStyle(Label.LabelStyle style) {
    thirdElement.getLabel().setStyle(style);
    thirdElement.getLabel().setColor(Color.WHITE);
  }

  public void setText(CharSequence text) {
    // A relayout is needed because in Normal mode the caption's emptiness decides whether its cell
    // holds the label.
    getLabel().setText(text);
    refreshLayout();
  }
}
