/*
 * Pairs a left-side fill bar with a timer label below it and drives the bar from the label. On
 * each act the bar's target fill is the label's remaining value divided by maxValue, or one minus
 * that when reversed. setValue only resets the label, and the bar follows on the next act.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.slark.ingame.model.Side;

public class LabelledProgressTable extends Table {

    private float maxValue;

    private boolean reversed;

    private SideFillBar bar;

    private TimerLabel label;

    Cell<SideFillBar> barCell;

    private float barWidth = 150f;

    public LabelledProgressTable(String prefix, String suffix, float maxValue) {
        super();

        this.bar = new SideFillBar(Side.Left);
        bar.setTargetFill(0);
        bar.setBarHidden(true);

        this.label = new TimerLabel(prefix, suffix);

        this.maxValue = maxValue;
        label.setTotal(maxValue);
        label.setFixedSize(true);
        reversed = false;

        buildLayout();
    }

    private void buildLayout() {
        // barCell is kept so that setBarWidth can resize the bar after the layout is built.
        barCell = add(bar).width(barWidth).height(20);
        row();
        add(label);
    }

    public TimerLabel getLabel() {
        return label;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // With maxValue 200 and 50 remaining, percent is 0.25, giving a fill of 0.25, or 0.75 when
        // reversed.
        float percent = label.getRemaining() / maxValue;
        if (!reversed)
            bar.setTargetFill(percent);
        else
            bar.setTargetFill(1 - percent);
    }

    public long getValue() {
        return label.getRemaining();
    }

    public void setBarWidth(float width) {
        barWidth = width;
        barCell.width(barWidth);
    }

    public void setValue(long time) {
        label.reset(time);
    }

    public void setReversed(boolean b) {
        // Sets both at once: a reversed fill and a label that counts up.
        applyDirection(b, b);
    }

    public void applyDirection(boolean reversed, boolean countup) {
        this.reversed = reversed;
        label.setCountUp(countup);
    }
}
