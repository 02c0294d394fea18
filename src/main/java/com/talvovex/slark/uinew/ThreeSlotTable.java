/*
 * Lays out a vertical table of three slots (top, center, bottom), each a Container that holds an
 * empty placeholder Actor until a setter replaces it. create builds the layout once; setters later
 * swap slot contents without rebuilding, and the center slot expands to take the leftover space.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ThreeSlotTable extends Table {

    protected Container<Actor>  topSlot;
    protected Container<Actor>  centerSlot;
    protected Container<Actor>  bottomSlot;

    protected ThreeSlotTable() {
        this.topSlot = new Container<Actor>(new Actor());

        this.centerSlot = new Container<Actor>(new Actor());
        this.centerSlot.top().left().fill();

        this.bottomSlot = new Container<Actor>(new Actor());
        this.bottomSlot.bottom();
    }

    private void fillSlot(Actor actor, Container<Actor> container) {
        // A null argument keeps the slot's current actor.
        if (actor != null)
            container.setActor(actor);
    }

    public static ThreeSlotTable create() {
        ThreeSlotTable table = new ThreeSlotTable();
        table.buildLayout();
        return table;
    }

    public void setCenterActor(Actor centerActor) {
        fillSlot(centerActor, this.centerSlot);
    }

    public void setBottomTable(Table bottomTable) {
        fillSlot(bottomTable, this.bottomSlot);
    }

    public void setTopTable(Table topTable, int align) {
        fillSlot(topTable, this.topSlot);
        // The alignment is applied even when topTable is null.
        topSlot.align(align);
    }

    /**
     * Adds cells without clearing, so it must run only once, as create does.
     */
    protected void buildLayout() {
        this.defaults().left().top();

        this.add(topSlot).fillX().expandX();
        this.row().spaceTop(5);
        this.add(centerSlot).expand().fill();
        this.row().fillX().spaceTop(5);
        this.add(bottomSlot);
    }

}
