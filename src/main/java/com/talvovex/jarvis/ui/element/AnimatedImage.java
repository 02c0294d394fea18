package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedImage extends Image {

    protected Animation<TextureRegion> animation;
    protected float stateTime = 0;

    private TextureRegionDrawable regionDrawable = new TextureRegionDrawable();

    /**
     * With no animation, nothing is drawn until setAnimation is called.
     */
    public AnimatedImage() {
    	this(null);
    }
    
    /** Creates an image that plays the given animation
     * @param animation **/
    public AnimatedImage(Animation animation) {
        this.setAnimation(animation);
    }

    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        // Time advances even with no animation set. Call resetTime() to make a newly set animation
        // start from its first frame.
        stateTime += delta;
        if (animation != null) {
            TextureRegion keyFrame = animation.getKeyFrame(stateTime);
            regionDrawable.setRegion(keyFrame);
        }
    }

    /** Resets the time component so the animation starts from the beginning **/
    public void resetTime() {
        stateTime = 0;
    }

    /** Changes the animation of the Image and shows its first frame
     *
     * @param animation             the new animation */
    public void setAnimation(Animation animation) {
        // Layout is invalidated only when the animation reference changes. Setting the same one
        // again still shows frame 0 but keeps stateTime.
        if (animation != this.animation) {
            this.animation = animation;
            invalidateHierarchy();
        }

        if (this.animation != null) {
            // One drawable is reused for every frame, so changing frames allocates nothing.
            setDrawable(regionDrawable);
            regionDrawable.setRegion(this.animation.getKeyFrame(0));
        }
        else {
            setDrawable(null);
        }
    }

    /** Draws the current frame of the animation
     * @param batch       the batch to draw onto
     * @param parentAlpha the parent alpha to use */
    @Override
    public void draw(Batch batch, float parentAlpha) {
    	// Draws nothing while no animation is set.
    	if (animation != null) {
    		super.draw(batch, parentAlpha);
    	}        
    }
}
