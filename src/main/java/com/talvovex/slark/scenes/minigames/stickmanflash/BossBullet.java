/*
 * Fires a boss projectile: the constructor fixes its speed at 1000 and loads the "bullet" Spine
 * skeleton with a looping animation. Each update advances it by velocity times delta, then asks
 * the shared StickFightScene2 instance to test it for hits and cull it. Callers place it with
 * moveTo, aim it with setDirection and attach a StickmanBoss with setOwner, which receives
 * forwarded trail ticks.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.talvovex.slark.scenes.minigames.stickmanflash.trail.TrailListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class BossBullet extends StickFighter
		implements
			StickScreen,
			TrailListener {

	private final float speed;
	private float bulletScale;
	private float directionX;
	private StickmanBoss owner;
	private StickFightScene2 boss;

	public BossBullet() {
		// speed is final and set before create(), so every bullet has the same horizontal speed;
		// setDirection only picks its sign and size.
		speed = 1000;
		create();
	}

	@Override
	public void onTrailTick(float ownerHp) {
		// Requires setOwner to have been called first, because owner starts null.
		owner.onTrailTick(ownerHp);
	}

	@Override
	public void update(float delta) {
		animationController.update(delta);
		// The hit test runs after the move, so it sees this frame's position; the cull runs last,
		// after the hit has been tested.
		position.mulAdd(velocity, delta);
		setPosition(position.x, position.y);
		boss.checkBulletHit(this);
		boss.cullBullet(this);
	}

	@Override
	public void draw(OrthographicCamera camera, PolygonSpriteBatch batch) {
		onSetup();
		animationController.apply(skeletonContainer);
		skeletonContainer.updateWorldTransform();
		batch.begin();
		skeletonRenderer.draw(batch, skeletonContainer);
		batch.end();
	}

	@Override
	public void create() {
		skeletonRenderer = new SkeletonRenderer();
		skeletonRenderer.setPremultipliedAlpha(false);
		setScale(0.1f);
		SkeletonData data = SpineCache.instance
				.getSkeletonData("bullet");
		skeletonContainer = new Skeleton(data);
		AnimationStateData stateData = new AnimationStateData(data);
		animationController = new AnimationState(stateData);
		animationController.setTimeScale(1f);
		playAnimation("bullet_skill3", true);
		boss = StickFightScene2.INSTANCE;
		initTracks();
	}

	public void setSpeedScale(float v) {
		// Stores v in hitTrack only; the velocity comes from setDirection alone.
		hitTrack.store(v);
	}

	public void setDirection(float xDir, float yDir) {
		directionX = xDir;
		// yDir is not used, so the bullet flies level: xDir -1 gives a velocity.x of -1000.
		velocity.x = xDir * speed;
	}

	public void moveTo(float x, float y) {
		position.x = x;
		position.y = y;
		skeletonContainer.setPosition(x, y);
	}

	public void setOwner(StickmanBoss parent) {
		owner = parent;
	}

	@Override
	public void dispose() {
	}
}
