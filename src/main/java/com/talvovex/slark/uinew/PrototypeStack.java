/*
 * A scene2d Stack showing a prototype's spine skeleton, an optional always-playing particle effect
 * and an optional nested overlay stack. The skeleton widget is created once and reused; apply
 * swaps what it shows, rebuilds the effect, and scales the skeleton by one of three modes. The
 * mode setters only store values, so they take effect on the next apply call.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.SpineAnimationPrototype;

public class PrototypeStack extends Stack {

	private boolean useCustomScale = false;
	private boolean useFixedScale = false;

	private float offsetX;
	private float offsetY;
	private float baseScale;

	private SkeletonWidget skeletonWidget;
	private ParticleActor effectActor;
	private PrototypeStack overlay;

	public PrototypeStack() {
		this(null);
	}

	public PrototypeStack(ComponentCollectingPrototype proto) {
		super();
		// The skeleton widget is added first so later actors stack above it, and it must exist
		// before apply uses it.
		addAnimActor();
		apply(proto);
	}

	private void removeEffectActor() {
		if (effectActor != null) {
			removeActor(effectActor);
		}
	}

	private void addAnimActor() {
		skeletonWidget = new SkeletonWidget();
		add(skeletonWidget);
	}

	/**
	 * The two modes exclude each other; with neither set, apply uses the prototype's ui_scale and
	 * ui_delta values.
	 */
	public PrototypeStack withCustomScale() {
		this.useCustomScale = true;
		this.useFixedScale = false;
		return this;
	}

	public PrototypeStack withFixedScale(float offsetX, float offsetY, float baseScale) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.baseScale = baseScale;
		this.useFixedScale = true;
		this.useCustomScale = false;
		return this;
	}

	public void removeOverlay() {
		if (overlay != null) {
			removeActor(overlay);
		}
	}

	public void clearAnimListeners() {
		skeletonWidget.clearListeners();
	}

	public void playAnimation(String animName, boolean isLopp) {
		if (skeletonWidget == null) return;
		skeletonWidget.playAnimation(animName, isLopp);
	}

	public void reset() {
		skeletonWidget.nextAnimation();
	}

	/**
	 * The overlay is a separate stack in the default scale mode that ignores touches, placed
	 * behind this stack's actors when deltaZWithOwner is negative and in front otherwise.
	 */
	public void setOverlay(DynamicIndex.Cosmetic cosmetic, ComponentCollectingPrototype overlayProto) {
		removeOverlay();
		overlay = new PrototypeStack(overlayProto);
		overlay.setTouchable(Touchable.disabled);
		add(overlay);
		if (cosmetic.getDetails().deltaZWithOwner < 0) {
			overlay.toBack();
		} else {
			overlay.toFront();
		}
	}

	public void setMirrored(boolean mirrored) {
		skeletonWidget.setFlipped(mirrored);
	}

	public void setAnimScale(float scale) {
		skeletonWidget.setInverseScale(scale);
	}

	public void apply(ComponentCollectingPrototype proto) {
		removeEffectActor();
		removeOverlay();
		// Clearing first means a null prototype, or one without spine_animation, leaves the widget
		// showing nothing.
		skeletonWidget.setSkeletonData(null);

		if (proto != null) {
			if (proto.spine_animation != null)  {
				SpineAnimationPrototype anim = proto.spine_animation;
				skeletonWidget.setSkeletonData(anim.getSkeletonData());

				if (useCustomScale) {
					skeletonWidget.setInverseScale(anim.custom_ui_scale * anim.scale);
					skeletonWidget.setOffset(
						anim.custom_ui_delta_x * anim.custom_ui_scale * anim.scale,
						anim.custom_ui_delta_y * anim.custom_ui_scale * anim.scale);
				} else if (useFixedScale) {
					// Offsets scale with the skeleton: baseScale 2, anim.scale 0.5 and offsetX 10
					// give inverse scale 1 and x offset 10.
					skeletonWidget.setInverseScale(baseScale * anim.scale);
					skeletonWidget.setOffset(offsetX * baseScale * anim.scale, offsetY * baseScale * anim.scale);
				} else {
					skeletonWidget.setInverseScale(anim.ui_scale * anim.scale);
					skeletonWidget.setOffset(anim.ui_delta_x * anim.ui_scale * anim.scale,
						anim.ui_delta_y * anim.ui_scale * anim.scale);
				}
			}
			if (proto.effect != null && (proto.effect.play_always != null)) {
				// Each apply takes a new effect from the pool, sized against a reference of 175
				// and sent to the back when delta_z is negative.
				effectActor = new ParticleActor(proto.effect.alwaysPool.obtain());
				effectActor.setReferenceSize(175.0F);
				effectActor.setOffset(proto.effect.play_always.ui_delta_x, proto.effect.play_always.ui_delta_y);
				add(effectActor);
				if (proto.effect.play_always.delta_z < 0) {
					effectActor.toBack();
				}
			}
		}
	}


	/**
	 * Adds an empty layer on top of the stack, for actors placed over the prototype later.
	 */
	public void addLayer() {
		add(new com.badlogic.gdx.scenes.scene2d.Group());
	}

	/**
	 * Fixed scale for a preview: apply() then draws the skeleton as a widget of referenceSize
	 * would, shifted by the offsets. Chains like withFixedScale.
	 */
	public PrototypeStack setup(int referenceSize, float offsetX, float offsetY) {
		return withFixedScale(offsetX, offsetY, SkeletonWidget.DEFAULT_SIZE / referenceSize);
	}

	/**
	 * Runs or freezes the skeleton animation. apply() gives a new skeleton that runs, so this
	 * acts on the prototype applied last.
	 */
	public void setPlaying(boolean playing) {
		skeletonWidget.setTimeScale(playing ? 1f : 0f);
	}
}
