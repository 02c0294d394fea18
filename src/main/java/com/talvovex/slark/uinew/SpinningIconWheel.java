/*
 * Lays out a grid of item slots in a fixed order taken from shuffledIndices and moves a highlight
 * across them. While idle, spinProgress creeps from 0 to 5 and wraps, stepping the highlight
 * linearly. startSpin switches to a spin that advances spinProgress at full speed and eases with a
 * sine curve onto the target slot, then calls onSpinEnd and returns to idle. rebuild must fill
 * slots before update is called, because updateSelection indexes into slots and takes a modulo by
 * its size. The caller drives the animation by calling update each frame.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class SpinningIconWheel extends Table {

    private final float spacing = 5;

    private float spinProgress = 0;

    private boolean spinning = false;

    private final int columns = 2;

    private ArrayList<WheelSlot> slots = new ArrayList<WheelSlot>();

    private int[] order;

    /**
     * Index into slots of the highlighted slot, or -1 when none is selected.
     */
    private int lastIndex = -1;

    /**
     * Slot the eased spin ends on; startSpin replaces this default.
     */
    private int spinTarget = 15;

    private WheelState state = WheelState.idle;

    private Runnable onSpinEnd;

    private ResourceBag resources;

    private ArrayList<CommonEntry> items;

    private enum WheelState {
        idle,
        spin
    }

    private class WheelSlot {
        private final SlotCell<CommonEntry> slotValue;
        private boolean selected;
        private Image highlight;

        public WheelSlot(final SlotCell<CommonEntry> value) {
            slotValue = value;
            selected = false;

            highlight = new Image(new NinePatchDrawable(Game.uiController.patchBlueA));
            // Starts fully transparent; select makes it opaque at once and deselect fades it out
            // over 0.3 seconds.
            highlight.setColor(1, 1, 1, 0);

            Container<Image> imgContainer = new Container<Image>(highlight);
            imgContainer.setFillParent(true);
            imgContainer.fill();
            // Negative padding lets the highlight extend 10 units past the slot on each side.
            imgContainer.pad(-10);

            value.add(imgContainer);
        }

        public void deselect() {
            if (!selected) return;
            selected = false;
            highlight.addAction(Actions.fadeOut(0.3f));
        }

        public void select() {
            if (selected) return;
            selected = true;
            // Cancels any running fade-out so that a quickly reselected slot is not left fading.
            highlight.clearActions();
            highlight.setColor(1, 1, 1, 1);
        }

        public SlotCell<CommonEntry> getSlotValue() {
            return slotValue;
        }
    }

    private double wave(float p) {
        // Maps 0..1 onto a quarter sine wave that rises fast and flattens near 1, which makes the
        // spin slow down at the end.
        return MathUtils.sin(p * MathUtils.PI / 2f);
    }

    public SpinningIconWheel(ResourceBag resources, ArrayList<CommonEntry> items, Runnable onSpinEnd) {

        this.resources = resources;
        this.items = items;
        this.onSpinEnd = onSpinEnd;

        // Computed once from the item count at construction; rebuild places slots by reading
        // indices from this array.
        order = GameCommonUtil.shuffledIndices(items.size());
    }

    private void updateSelection(boolean linear) {
        int index;
        if (linear)
            index = Math.round(spinProgress / 5f * slots.size());
        else
            index = (int) Math
                    .round(wave(spinProgress / 5f) * slots.size() * 2 + spinTarget);
        index = index % slots.size();

        if (lastIndex >= 0 && index != lastIndex)
            slots.get(lastIndex).deselect();
        slots.get(index).select();

        lastIndex = index;
    }

    public void startSpin(int finalIndex) {
        spinTarget = finalIndex;
        state = WheelState.spin;
        // Clears the old highlight, and lastIndex -1 keeps updateSelection from deselecting it
        // again.
        if (lastIndex >= 0)
            slots.get(lastIndex).deselect();
        lastIndex = -1;
        spinning = true;
        spinProgress = 0;
    }

    public void rebuild(int columns) {
        // clear() drops the cells, but the slots list is kept, so existing slots are reused with
        // the current items.
        clear();
        
        for (int i = 0; i < items.size(); i++) {
            if (i < slots.size()) {
                slots.get(i).getSlotValue().setUnit(items.get(i));
                slots.get(i).getSlotValue().setResourceManager(resources);
            } else {
                final WheelSlot newSlot = new WheelSlot(
                        new SlotCell<CommonEntry>(items.get(i), 0));
                newSlot.getSlotValue().setResourceManager(resources);

                newSlot.getSlotValue().addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Shows detail for whatever item the slot holds at click time.
                        Toast2.showDetailForItem(newSlot.getSlotValue().getUnit(), 0);
                    }
                });

                slots.add(newSlot); 
            }
        }

        for (int i = 0; i < order.length; i++) {
            // Starts a new row before every columns-th cell except the first; with columns 2,
            // cells 2 and 4 begin new rows.
            if (i % columns == 0 && i != 0) row();
            add(slots.get(order[i]).getSlotValue()).size(64).space(10);
        }
    }

    /**
     * Advances the wheel: a slow rotation while idle, or a timed spin that eases
     * to a stop and then runs the end callback.
     */
    public void update(float delta) {
        switch (state) {
        case idle:
            // Idle runs at quarter speed, so one loop to 5 takes 20 seconds of delta.
            spinProgress += delta / 4;
            if (spinProgress >= 5)
                spinProgress = 0f;
            updateSelection(true);
            break;
        case spin:
            if (!spinning) break;
            spinProgress += delta;
            if (spinProgress >= 5) {
                // Clamped to 5 so that the last eased selection lands exactly on the target;
                // onSpinEnd runs before that last updateSelection.
                spinProgress = 5;
                spinning = false;
                onSpinEnd.run();
                state = WheelState.idle;
            }
            updateSelection(false);
            break;
        default:
            break;
        }
    }

}
