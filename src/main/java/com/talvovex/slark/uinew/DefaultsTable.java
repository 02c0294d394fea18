/*
 * Provides a Table whose add(Actor) makes every cell expand, fill and share a uniform size.
 * Chainable setters change the defaults() applied to cells created afterwards.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class DefaultsTable extends Table {

    @Override
    public Cell<Actor> add(Actor actor) {
        // uniform gives all these cells the size of the largest one; for example, three buttons of
        // different widths end up equally wide.
        return super.add(actor).expand().fill().uniform();
    }

    @Override
    @Deprecated
    public void addActor(Actor actor) {
        // Adds the actor outside any cell, so neither the defaults nor the table layout apply to
        // it.
        super.addActor(actor);
    }

    /**
     * Spacing between the cells added after this call.
     */
    public DefaultsTable space(float space) {
        defaults().space(space);
        return this;
    }

    /**
     * Width of the cells added after this call.
     */
    public DefaultsTable cellWidth(float width) {
        defaults().width(width);
        return this;
    }

    public void addSpacer(float width) {
        // An empty cell of fixed width that opts out of uniform sizing, so it does not grow to
        // match the real cells.
        super.add().width(width).uniform(false, false);
    }

    public DefaultsTable setDefaultMinHeight(float minHeight) {
        defaults().minHeight(minHeight);
        return this;
    }

    public DefaultsTable setDefaultMinSize(float minWidth, float minHeight) {
        defaults().minWidth(minWidth).minHeight(minHeight);
        return this;
    }

    public DefaultsTable setDefaultMinWidth(float minWidth) {
        defaults().minWidth(minWidth);
        return this;
    }

    public DefaultsTable setDefaultSpace(float space) {
        defaults().space(space);
        return this;
    }
}
