package swipe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Records the points of a finger swipe in screen coordinates with y up, newest first, keeping at
 * most maxPoints of them. A swipe starts once the finger moved initialDistance from where it went
 * down; after that a point is added each time it moved minDistance from the last one.
 */
public class SwipeHandler extends InputAdapter {

    public float minDistance = 20;
    public float initialDistance = 10;

    private final int maxPoints;
    private final Array<Vector2> path = new Array<Vector2>();
    private final Vector2 start = new Vector2();
    private boolean swiping;

    public SwipeHandler(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    public Array<Vector2> path() {
        return path;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) {
            return false;
        }
        path.clear();
        swiping = false;
        start.set(screenX, Gdx.graphics.getHeight() - screenY);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != 0) {
            return false;
        }
        Vector2 p = new Vector2(screenX, Gdx.graphics.getHeight() - screenY);
        if (!swiping) {
            if (p.dst(start) < initialDistance) {
                return true;
            }
            swiping = true;
            path.add(new Vector2(start));
        } else if (p.dst(path.first()) < minDistance) {
            return true;
        }
        path.insert(0, p);
        if (path.size > maxPoints) {
            path.removeIndex(path.size - 1);
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) {
            return false;
        }
        path.clear();
        swiping = false;
        return true;
    }
}
