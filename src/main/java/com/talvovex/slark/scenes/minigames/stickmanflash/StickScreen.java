/*
 * Lifecycle contract for a minigame screen: set-up, a per-frame time-step update, drawing through
 * a camera and a polygon sprite batch, and teardown.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public interface StickScreen {
    public void update   (float deltaTime);
    public void draw     (OrthographicCamera cam, PolygonSpriteBatch be);
    public void create   ();
    public void dispose  ();
}
