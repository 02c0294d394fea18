package com.talvovex.slark.scenes.minigames.tool;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * spine-libgdx's SkeletonActor with its own renderer, a fresh animation state for every skeleton
 * set, and setAnimation to loop one animation by name. The skeleton stands at the actor's bottom
 * centre.
 */
public class SkeletonActor extends com.esotericsoftware.spine.utils.SkeletonActor {

	public SkeletonActor() {
		setRenderer(new SkeletonRenderer());
	}

	@Override
	public void setSkeleton(Skeleton skeleton) {
		super.setSkeleton(skeleton);
		setAnimationState(new AnimationState(new AnimationStateData(skeleton.getData())));
	}

	public void setAnimation(String name) {
		getAnimationState().setAnimation(0, name, true);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		float x = getX();
		setX(x + getWidth() / 2);
		super.draw(batch, parentAlpha);
		setX(x);
	}
}
