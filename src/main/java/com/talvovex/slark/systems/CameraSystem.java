package com.talvovex.slark.systems;

import com.artemis.systems.VoidEntitySystem;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talvovex.slark.ingame.PlayerController;

/**
 * Turns a tap on the battlefield into a move of the player's hero to the tapped x, through the
 * camera that shows the field. Other gestures are left to the next input processor.
 */
public class CameraSystem extends VoidEntitySystem implements GestureDetector.GestureListener {

    private final OrthographicCamera camera;
    private final Vector3 touch = new Vector3();
    private PlayerController playerController;

    public CameraSystem(OrthographicCamera camera) {
        this.camera = camera;
    }

    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    @Override
    protected void processSystem() {
    }

    @Override
    protected boolean checkProcessing() {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (playerController == null) {
            return false;
        }
        camera.unproject(touch.set(x, y, 0));
        playerController.moveToTarget(touch.x);
        // the tap is left to the HUD stage as well
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }
}
