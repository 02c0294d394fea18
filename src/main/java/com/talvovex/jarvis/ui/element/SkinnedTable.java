/*
 * Adds text cells to a Table as OutlinedLabels built from one stored style.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

@Deprecated
public class SkinnedTable extends Table {

    protected OutlinedLabel.OutlinedLabelStyle skin;

    public SkinnedTable() {

    }

    public SkinnedTable(OutlinedLabel.OutlinedLabelStyle skin) {
        this();
        this.skin = skin;
    }
    
    @Override
    public Cell<Label> add(CharSequence text){
    	// A table built with the no-argument constructor has no skin, so this add throws instead
    	// of creating a label.
    	if(skin == null) {
            throw new IllegalStateException("Table must have a skin set to use this method.");
    	}
    	else{
    		return super.add(new OutlinedLabel(text,skin));
    	}
    }

}
