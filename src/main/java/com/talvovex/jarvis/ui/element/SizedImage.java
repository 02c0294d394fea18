/*
 * Deprecated Image whose preferred width and height can each be fixed, so layouts use the given
 * values instead of the drawable's size.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

@Deprecated
public class SizedImage extends Image {
    
    /**
     * Boxed Float so that null means no override; a null value falls back to the Image's own
     * preferred size.
     */
    protected Float prefWidth = null;
    protected Float prefHeight = null;
    
    public SizedImage() {
        super();
    }
    
    public SizedImage(TextureRegion region) {
        super(region);
    }
    
    public void setPrefSize(Float width, Float height) {
        this.prefWidth = width;
        this.prefHeight = height;
    }
    
    public float getPrefHeight() {
        if (prefHeight != null) {
            return prefHeight;
        } else {
            return super.getPrefHeight();
        }
    }
    
    public float getPrefWidth() {
        if (prefWidth != null) {
            return prefWidth;
        } else {
            return super.getPrefWidth();
        }
    }
    
}
