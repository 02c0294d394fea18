/*
 * Wraps a board sprite in a scene2d actor, starting at 622 by 622 with a centered origin. It can
 * rescale the actor and sprite together to a square sized from the screen height.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BoardActor extends Actor {
    private Sprite sprite;

    private float width = 622;
    private float height = 622;

    public BoardActor(Sprite sprite) {
        this.sprite = sprite;
        this.sprite.setSize(622, 622);
        this.sprite.setOriginCenter();
    }

    private void updateSize() {
        float newSize = computeSize();
        // Returns early when the side is unchanged, so the actor and sprite are only resized and
        // recentered after a real change.
        if (this.width == newSize && height == newSize) {
            return;
        }

        this.width = newSize;
        this.height = newSize;
        this.setSize(width, height);
        this.sprite.setSize(width, height);
        this.sprite.setOriginCenter();
    }

    public float computeSize() {
        // Multiplies before the integer division, so a 720-pixel screen gives exactly 700 and a
        // 1080-pixel screen gives 1050.
        return Gdx.graphics.getHeight() * 700 / 720;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public Sprite getSprite() {
        return sprite;
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
