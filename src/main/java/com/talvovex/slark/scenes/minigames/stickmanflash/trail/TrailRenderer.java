/*
 * Keeps a bounded queue of line segments and draws each one as a rotated, tinted one-pixel
 * texture. addSegment appends and evicts the oldest. draw, called once per frame, first ages and
 * removes expired segments, then renders the rest. dispose frees the texture.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.trail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Draws the hero's dash trails: each segment is a white streak that fades out over LIFETIME
 * seconds. At most maxSegments are kept; the oldest is dropped first.
 */
public class TrailRenderer {

	private static final float LIFETIME = 0.3f;
	private static final float WIDTH = 6f;

	private final int maxSegments;
	private final Array<Segment> segments = new Array<Segment>();
	private final Texture texture;
	private final TextureRegion region;

	private static class Segment {
		final Vector2 from, to;
		float age;

		/**
		 * Keeps the caller's vectors rather than copies, so changing them later moves the drawn
		 * segment.
		 */
		Segment(Vector2 from, Vector2 to) {
			this.from = from;
			this.to = to;
		}
	}

	public TrailRenderer(int maxSegments) {
		this.maxSegments = maxSegments;
		// A single white pixel; the batch colour set for each segment gives its fade.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		texture = new Texture(pixmap);
		pixmap.dispose();
		region = new TextureRegion(texture);
	}

	public void addSegment(Vector2 from, Vector2 to) {
		if (segments.size >= maxSegments) {
			segments.removeIndex(0);
		}
		segments.add(new Segment(from, to));
	}

	/** Ages the segments by the frame time and draws those still alive. */
	public void draw(OrthographicCamera camera, Batch batch) {
		float delta = Gdx.graphics.getDeltaTime();
		// Walks from the end, so removing index i does not shift entries not yet visited.
		for (int i = segments.size - 1; i >= 0; i--) {
			segments.get(i).age += delta;
			if (segments.get(i).age >= LIFETIME) {
				segments.removeIndex(i);
			}
		}
		if (segments.size == 0) {
			return;
		}
		batch.setProjectionMatrix(camera.combined);
		// draw begins the batch itself, so the caller must not have it begun.
		batch.begin();
		Color previous = batch.getColor().cpy();
		for (Segment s : segments) {
			float length = s.from.dst(s.to);
			float angle = MathUtils.atan2(s.to.y - s.from.y, s.to.x - s.from.x) * MathUtils.radiansToDegrees;
			// Alpha falls linearly with age: at age 0.15 of 0.3 seconds it is 0.5.
			batch.setColor(1f, 1f, 1f, 1f - s.age / LIFETIME);
			// The quad is length by WIDTH, with its left edge centred on from. It is rotated about
			// that point, so it runs toward to.
			batch.draw(region, s.from.x, s.from.y - WIDTH / 2, 0, WIDTH / 2, length, WIDTH, 1f, 1f, angle);
		}
		batch.setColor(previous);
		batch.end();
	}

	public void dispose() {
		texture.dispose();
	}
}
