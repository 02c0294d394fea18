/*
 * Runs a stack of scenes for a libGDX app. gotoScene, pushScene and finishScene do not change the
 * stack at once; they add tasks to an ActionQueue, and render advances that queue each frame
 * before it updates and draws the stack. A switch or leave task chains smaller tasks through then,
 * so each step waits for the one before it: exit delays, a screen snapshot, resource loading,
 * entering, lifecycle calls, disposal and re-enabling input. The scene stack, the single active
 * input handler, the inputEnabled flag and the snapshot list are shared state that every task
 * reads or changes. Snapshots are read from the screen by runnables that render runs after
 * drawing. With blur transitions on, the newest snapshot is drawn behind the top scene in place of
 * the lower scenes.
 */
package com.talvovex.jarvis.scenes;

import static com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT;
import static com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA;
import static com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.core.Action2;
import com.talvovex.jarvis.core.ActionQueue;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.SceneInput.InputProcessorChain;
import com.talvovex.jarvis.utils.PixmapUtils;
import com.talvovex.jarvis.utils.thirdparty.BufferResizer;
import com.talvovex.slark.common.Game;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SceneManager implements Disposable {

    /**
     * When true, each disposed scene logs the total resource reference count plus the delayed
     * count from ResourceManager2.
     */
    public static boolean logResourceRefs = true;

    /**
     * Scale factor handed to the resizer for the small snapshot.
     */
    private static final int SNAPSHOT_DOWNSCALE = 2;
    private final Batch batch;
    /**
     * Seconds per frame at the target rate, e.g. 1/60 is about 0.0167; render clamps each delta to
     * this value.
     */
    private final float frameDuration;
    /**
     * Child of the parent input chain; it holds the back-key handler plus at most one scene
     * handler, which EnterSceneTask checks before adding another.
     */
    private final InputProcessorChain inputMultiplexer;
    /**
     * Holds the scene-change tasks; render advances it once per frame with the clamped delta.
     */
    private final ActionQueue taskQueue;


    /**
     * Bottom-to-top order: index 0 is the base scene and the last entry is the top scene, which
     * holds the input slot.
     */
    private ArrayList<Scene> sceneStack;
    /**
     * The scene handler last added to inputMultiplexer, kept so it can be removed again on the
     * next switch or leave.
     */
    private InputProcessorChain activeInputProcessor;
    /**
     * When false, gotoScene throws; pushing and finishing are not checked against it.
     */
    private boolean sceneChangeAllowed;
    /**
     * Cleared while switch and leave chains run and set again by EnableInputTask at their end;
     * handleBack ignores the back key while it is false.
     */
    private boolean inputEnabled;

    private OrthographicCamera camera; // Used to render transitions
    private Texture blankTexture; // To filter out underlying screen

    // Overlay transitions...
    private Color overlayColor;

    // Blur transitions...
    private boolean blurTransitions;
    /**
     * 0 or 1 keeps a full-size snapshot, and 1 also draws two offset copies; above 1 the snapshot
     * is taken at quarter size.
     */
    private int blurLevel;
    private Color tintColor;
    /**
     * One snapshot per captured push or overlay, in capture order; render draws only the last one.
     */
    private ArrayList<TextureRegion> snapshotRegions;
    /**
     * The full-size read buffer, reused across captures and freed in disposeSnapshots, as is the
     * small one below.
     */
    private Pixmap snapshotPixmap;
    private Pixmap snapshotPixmapSmall;
    /**
     * Run and then cleared at the end of render, after drawing, so screen reads see the finished
     * frame.
     */
    private final ArrayList<Runnable> pendingRunnables;

    /**
     * Without a batch the dimming layer is skipped; blur drawing uses the batch directly, so blur
     * transitions need one.
     */
    public SceneManager(float fps, InputProcessorChain parentInput, Scene initialScene) {
        this(null, fps, parentInput, initialScene);
    }

    public SceneManager(Batch batch, float fps, InputProcessorChain parentInput, Scene initialScene) {
        this.batch = batch;
        // For fps 60 this is about 0.0167 seconds; an fps of 0 gives float infinity, so deltas are
        // never clamped.
        this.frameDuration = 1 / fps;
        this.inputMultiplexer = new InputProcessorChain();

        // Create new input handler that allows switching multiple input event handlers on demand
        parentInput.addProcessor(this.inputMultiplexer);
        // ...but always have the back key support
        this.inputMultiplexer.addProcessor(new BackKeyHandler());

        this.taskQueue = new ActionQueue();
        this.pendingRunnables = new ArrayList<Runnable>();
        this.sceneStack = new ArrayList<Scene>();
        this.activeInputProcessor = null;

        this.sceneChangeAllowed = true;
        this.inputEnabled = true;

        this.camera = new OrthographicCamera();
        // Spans the screen in pixels with its centre in the middle, so drawing at 0,0 with the
        // screen size covers the whole screen.
        this.updateCamera();

        // A 2x2 white texture that render stretches over the screen and tints with overlayColor to
        // dim the lower scenes.
        Pixmap px = new Pixmap(2, 2, Format.RGBA8888);
        px.setColor(Color.WHITE);
        px.drawRectangle(0, 0, px.getWidth(), px.getHeight());
        // The pixmap is not disposed when the texture is made, so dispose takes it back with
        // consumePixmap and frees it.
        PixmapTextureData data = new PixmapTextureData(px, px.getFormat(), false, false, true);
        this.blankTexture = new Texture(data);

        // Black at 70% alpha until one of the overlay setters changes it.
        this.overlayColor = new Color(0f, 0f, 0f, 0.7f);

        this.blurTransitions = false;
        this.blurLevel = 0;
        this.tintColor = new Color(1, 1, 1, 1);
        this.snapshotRegions = new ArrayList<TextureRegion>();
        this.snapshotPixmap = null;
        this.snapshotPixmapSmall = null;

        // The first scene is queued like any other and appears only once render has run the queue.
        if (initialScene != null) {
            this.gotoScene(initialScene);
        }
    }

    /**
     * Always first in inputMultiplexer; it returns false for every event so later processors still
     * get them, and only the key-up of a back or escape code calls handleBack.
     */
    private class BackKeyHandler implements InputProcessor {

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            return false;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return false;
        }

        @Override
        public boolean keyDown(int keycode) {
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            // Matches both the libGDX key codes and the codes reported by Game.sessionApi.
            if (keycode == Keys.BACK || keycode == Keys.ESCAPE
                    || keycode == Game.sessionApi.KEYCODE_BACK() || keycode == Game.sessionApi.KEYCODE_ESCAPE()) {
                // Handle the back key
                handleBack();
            }
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }
    }


    /**
     * Removes the active scene's input handler, if there is one.
     */
    private void clearActiveInput() {
        if (activeInputProcessor != null) {
            inputMultiplexer.removeProcessor(activeInputProcessor);
            // Nulling the field makes a second call a no-op.
            activeInputProcessor = null;
        }
    }

    /**
     * Captures a screen snapshot for transitions at the end of the next render call.
     */
    private class CaptureSnapshotTask extends Action2 {

        private int callCount = 0;

        @Override
        protected boolean tryStart() {
            // The first call schedules the read and returns false; the next call comes from a
            // later queue update, after this render has already run the runnable, so the snapshot
            // exists before any later chained task runs.
            if (callCount++ == 0) {
                // Do capture @ end of current render call
                pendingRunnables.add(new Runnable() {
                    public void run() {
                        int width = Gdx.graphics.getWidth();
                        int height = Gdx.graphics.getHeight();
                        TextureRegion region;
                        // Example at 1280x720: a level of 0 or 1 keeps the full 1280x720 read,
                        // while a higher level copies it into 320x180.
                        if (blurLevel <= 1) {
                            snapshotPixmap = PixmapUtils.readPixels(snapshotPixmap, 0, 0, width, height);
                            // Starting at y = height with a height of -height flips the region
                            // vertically.
                            region = new TextureRegion(new Texture(snapshotPixmap), 0, height, width, -height);
                        } else {
                            int smallWidth = width / 4;
                            int smallHeight = height / 4;
                            snapshotPixmap = PixmapUtils.readPixels(snapshotPixmap, 0, 0, width, height);
                            // Resizes the full read into the small pixmap, reusing the old small
                            // pixmap when its size still matches; disposeSrc is false because
                            // snapshotPixmap is reused on the next capture.
                            snapshotPixmapSmall = copyPixels(snapshotPixmapSmall,
                                    snapshotPixmap,
                                    0, 0, width, height,
                                    0, 0, smallWidth, smallHeight,
                                    SNAPSHOT_DOWNSCALE,
                                    SNAPSHOT_DOWNSCALE, false);
                            region = new TextureRegion(new Texture(snapshotPixmapSmall), 0, smallHeight, smallWidth,
                                    -smallHeight);
                        }

                        snapshotRegions.add(region);
                    }
                });
                return false;
            } else {
                return true;
            }
        }

        /**
         * Copies a source area into a dw x dh RGBA8888 pixmap, passes its pixels through
         * BufferResizer with factors rw and rh, and writes the result into dest when dest is
         * already RGBA8888 at dw x dh, otherwise into a new pixmap after disposing dest; returns
         * the pixmap written.
         */
        private Pixmap copyPixels(Pixmap dest,
                Pixmap src,
                int sx,
                int sy,
                int sw,
                int sh,
                int dx,
                int dy,
                int dw,
                int dh,
                int rw,
                int rh,
                boolean disposeSrc) {

            boolean isWhole = sx == 0 && sy == 0 && sw == src.getWidth() && sh == src.getHeight();
            boolean targetWhole = dx == 0 && dy == 0 && dw == src.getWidth() && dh == src.getHeight();

            Pixmap sourcePixmap;
            boolean disposeTmp = true;
            // The source is used directly only when it is RGBA8888 and both areas match its full
            // size, and then it is freed only if disposeSrc asks; otherwise a temporary RGBA8888
            // copy is drawn and always freed at the end.
            if (src.getFormat() == Format.RGBA8888 && isWhole && targetWhole) {
                sourcePixmap = src;
                disposeTmp = disposeSrc;
            } else {
                sourcePixmap = new Pixmap(dw, dh, Format.RGBA8888);
                sourcePixmap.drawPixmap(src, sx, sy, sw, sh, dx, dy, dw, dh);
                if (disposeSrc) {
                    src.dispose();
                }
            }
            ByteBuffer sourceBuff = BufferResizer.resize(sourcePixmap.getPixels(), dw, dh, rw, rh);
            Pixmap pmap;
            if (dest != null && dest.getFormat() == Pixmap.Format.RGBA8888 && dest.getWidth() == dw
                    && dest.getHeight() == dh) {
                pmap = dest;
            } else {
                if (dest != null) {
                    dest.dispose();
                }
                pmap = new Pixmap(dw, dh, Pixmap.Format.RGBA8888);
            }

            // clear resets position and limit before the put, and flip leaves position 0 and the
            // limit at the bytes written, so the pixmap reads from the start.
            ByteBuffer destBuff = pmap.getPixels();
            ((Buffer) destBuff).clear();
            destBuff.put(sourceBuff);
            ((Buffer) destBuff).flip();

            if (disposeTmp) {
                sourcePixmap.dispose();
            }

            return pmap;
        }
    }

    /**
     * Queued at the end of a replace so every snapshot texture and pixmap is freed.
     */
    private class ClearSnapshotsTask extends Action2 {

        @Override
        protected boolean tryStart() {
            disposeSnapshots();
            return true;
        }

    }

    /**
     * Frees one snapshot texture, chosen by LeaveSceneTask from the leaving scene's stack
     * position.
     */
    private class RemoveSnapshotTask extends Action2 {

        private final int index;

        public RemoveSnapshotTask(int index) {
            this.index = index;
        }

        @Override
        protected boolean tryStart() {
            // Negative indexes are skipped, e.g. 1 snapshot with 3 scenes, leaving index 0, gives
            // 1 - 3 = -2.
            if (snapshotRegions.size() > 0 && index >= 0) {
                snapshotRegions.remove(index).getTexture().dispose();
            }
            return true;
        }
    }

    /**
     * Queued last in every switch and leave chain.
     */
    private class EnableInputTask extends Action2 {

        @Override
        protected boolean tryStart() {
            inputEnabled = true;
            return true;
        }
    }

    /**
     * Built by gotoScene with pushing false and by pushScene with pushing true; time is passed to
     * Action2 as the delay.
     */
    private class SwitchSceneTask extends Action2 {

        private final Scene scene;
        private final boolean pushing;

        private SwitchSceneTask(Scene scene, boolean pushing, float time) {
            super(time);
            this.scene = scene;
            this.pushing = pushing;

            // With no delay the current handler is removed right away, when the task is queued;
            // with a delay it is removed in tryStart.
            if (time <= 0) {
                clearActiveInput();
            }
        }

        @Override
        protected boolean tryStart() {
            inputEnabled = false;

            // Resources are fetched before the loading check so an unfinished ResourceBag can
            // bring up the overlay.
            scene.batch = batch;
            scene.resources = scene.getResources();

            OverlayScene overlay = null;

            // Check to see if any overlay scene should be rendered on top while loading
            float progress = scene.getLoadProgress(true);
            // The overlay is only requested if the bag or the scene's own progress is below 1, and
            // getLoadingOverlay may still return null.
            if ((scene.resources != null && scene.resources.getProgress() < 1f) || progress < 1f) {
                overlay = scene.getLoadingOverlay();
            }

            if (overlay != null) {
                overlay.batch = batch;
                overlay.parent = scene;
                overlay.resources = overlay.getResources();
            }

            clearActiveInput();

            // A push keeps the old top scene on the stack but takes its focus; a replace first
            // waits out the old top scene's exit duration.
            if (pushing) {
                if (sceneStack.size() > 0) {
                    sceneStack.get(sceneStack.size() - 1).onFocusLost();
                }
            } else {
                if (sceneStack.size() > 0) {
                    Scene previousScene = sceneStack.get(sceneStack.size() - 1);
                    // When replacing, the outgoing top scene gets its getExitDuration time
                    // before anything else runs.
                    then(new PrepareSceneTask(previousScene));
                }
            }

            // Captured on a push, or on a replace that shows an overlay; it comes after the exit
            // wait, so the last frame of the outgoing scene is read.
            if (blurTransitions && (pushing || overlay != null)) {
                then(new CaptureSnapshotTask());
            }

            // The overlay is entered once its own resources load, so it is on screen while the
            // scene's resources load.
            if (overlay != null) {

                if (overlay.resources != null) {
                    then(new WaitForResourcesTask(overlay.resources));
                }

                then(new EnterSceneTask(overlay));
            }

            if (scene.resources != null) {
                then(new WaitForResourcesTask(scene.resources));
            }

            then(new WaitForSceneTask(scene));

            // Once the scene has loaded, the chain waits until the overlay can be dismissed, then
            // gives it its exit duration.
            if (overlay != null) {
                then(new WaitForTransitionTask(overlay));
                then(new PrepareSceneTask(overlay));
            }

            // On a replace every stacked scene, overlay included, gets onExit and onFocusLost
            // before the new scene enters; on a push only the overlay does.
            if (!pushing) {
                then(new ResumeSceneTask().clearAll());
            } else if (overlay != null) {
                then(new ResumeSceneTask().withScene(overlay));
            }

            // Puts the new scene on top and attaches its handler after its enter duration.
            then(new EnterSceneTask(scene));

            // Replace: the new scene is entered above the old ones, snapshots are freed, then
            // replaceScenes disposes the rest and leaves it alone on the stack. Push with an
            // overlay: only the overlay is disposed, leaving the new scene above the old top.
            if (!pushing) {
                then(new ClearSnapshotsTask());
                then(new ExitSceneTask().replaceWith(scene));
            } else if (overlay != null) {
                then(new ExitSceneTask().dismiss(overlay));
            }

            then(new EnableInputTask());

            return true;
        }
    }

    /**
     * Creates the scene, puts it on top of the stack and, after its enter duration, gives it the
     * input slot.
     */
    private class EnterSceneTask extends Action2 {

        private final Scene scene;
        private boolean waitStarted;

        private EnterSceneTask(Scene scene) {
            this.scene = scene;
            this.waitStarted = false;
        }

        @Override
        protected boolean tryStart() {
            // The first call creates the scene, puts it on the stack and starts the
            // getEnterDuration wait. The input handler is attached on a later call once that time
            // has passed.
            if (!waitStarted) {
                scene.create();

                sceneStack.add(scene);
                scene.onFocusGained();

                this.remainingTime = scene.getEnterDuration();
                waitStarted = true;

                // A duration of zero or less falls through and attaches input in this same call.
                if (remainingTime > 0f) {
                    return false;
                }
            }

            // Only the back-key handler may be present here; a second entry means another scene
            // handler is still attached.
            if (inputMultiplexer.size() > 1) {
                throw new RuntimeException("Wrong amount of input processors in scene manager");
            }

            inputMultiplexer.addProcessor(scene.inputHandler);
            activeInputProcessor = scene.inputHandler;

            return true;
        }
    }

    /**
     * Waits out the scene's getExitDuration and changes nothing else.
     */
    private class PrepareSceneTask extends Action2 {

        private final Scene scene;
        private boolean waitStarted;

        private PrepareSceneTask(Scene scene) {
            this.scene = scene;
            this.waitStarted = false;
        }

        @Override
        protected boolean tryStart() {
            if (!waitStarted) {
                this.remainingTime = scene.getExitDuration();
                waitStarted = true;

                if (remainingTime > 0f) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * replaceWith keeps its scene and disposes the others; dismiss disposes only its scene; with
     * no scene set, every scene is disposed.
     */
    private class ExitSceneTask extends Action2 {

        private Scene scene;
        private boolean replacing = false;

        private ExitSceneTask replaceWith(Scene scene) {
            this.scene = scene;
            this.replacing = true;
            return this;
        }

        private ExitSceneTask dismiss(Scene scene) {
            this.scene = scene;
            this.replacing = false;
            return this;
        }

        @Override
        protected boolean tryStart() {
            if (replacing && scene != null) {
                replaceScenes(scene, false);
            } else if (scene != null) {
                // Marking a dismissed result scene loaded lets disposeScene hand its value to the
                // listener.
                if (scene instanceof ValueHolder<?>) {
                    ((ValueHolder<?>) scene).loaded = true;
                }
                // fromDispose is false because the chains that queue this run ResumeSceneTask
                // first, and that already calls onExit.
                disposeScene(scene, true, false);
            } else {
                disposeAllScenes(false);
            }

            return true;
        }
    }

    /**
     * clearAll targets the whole stack and withScene targets one scene; with neither, tryStart
     * does nothing.
     */
    private class ResumeSceneTask extends Action2 {

        private Scene scene = null;
        private boolean popAll = false;

        private ResumeSceneTask clearAll() {
            scene = null;
            popAll = true;
            return this;
        }

        private ResumeSceneTask withScene(Scene scene) {
            this.scene = scene;
            return this;
        }

        @Override
        protected boolean tryStart() {
            if (popAll) {
                // Runs top-down, calling onExit then onFocusLost on every scene.
                for (int i = sceneStack.size() - 1; i >= 0; i--) {
                    Scene existingScene = sceneStack.get(i);
                    existingScene.onExit();
                    existingScene.onFocusLost();
                }
            } else if (scene != null) {
                // For a single scene the order is onFocusLost then onExit, the reverse of the
                // popAll loop.
                scene.onFocusLost();
                scene.onExit();
            }

            return true;
        }

    }

    /**
     * Queued by finishScene: removes one scene after its exit duration, frees its snapshot and
     * hands focus downward when it was on top.
     */
    private class LeaveSceneTask extends Action2 {

        private final Scene scene;

        private LeaveSceneTask(Scene scene) {
            this.scene = scene;
        }

        @Override
        protected boolean tryStart() {
            // Stop receiving input during the transition
            inputEnabled = false;
            // Input is detached only if the leaving scene holds it, so leaving a covered scene
            // keeps the top scene's handler.
            if (activeInputProcessor == scene.inputHandler) {
                clearActiveInput();
            }

            then(new PrepareSceneTask(scene));

            then(new ResumeSceneTask().withScene(scene));

            then(new ExitSceneTask().dismiss(scene));

            // Example: with 3 scenes and 2 snapshots, leaving the top scene at index 2 gives 2 -
            // (3 - 2) = 1, the newest snapshot; leaving index 1 gives 0.
            int index = sceneStack.indexOf(scene);

            if (index != -1) {
                if (snapshotRegions.size() > 0) {
                    then(new RemoveSnapshotTask(snapshotRegions.size() - (sceneStack.size() - index)));
                }
            }

            // Checked before the scene is removed. If it was on top, the scene below gets onFocusGained
            // and the input handler once ExitSceneTask has run. For a scene not on the stack, this
            // is true only when the stack is empty.
            if (isTopScene(scene)) {
                then(new Action2() {
                    @Override
                    protected boolean tryStart() {
                        if (sceneStack.size() > 0) {
                            Scene activeScene = sceneStack.get(sceneStack.size() - 1);
                            activeScene.onFocusGained();
                            inputMultiplexer.addProcessor(activeScene.inputHandler);
                            activeInputProcessor = activeScene.inputHandler;
                        }
                        return true;
                    }
                });
            }

            then(new EnableInputTask());

            return true;
        }
    }

    /**
     * Returns resources.update() on each call, so the chain goes on only once that reports true.
     */
    private class WaitForResourcesTask extends Action2 {

        private final ResourceBag resources;

        private WaitForResourcesTask(ResourceBag resources) {
            this.resources = resources;
        }

        @Override
        protected boolean tryStart() {
            return resources.update();
        }
    }

    private class WaitForSceneTask extends Action2 {

        private final Scene scene;

        private WaitForSceneTask(Scene scene) {
            this.scene = scene;
        }

        @Override
        protected boolean tryStart() {
            // Polled with false, unlike the single true check in SwitchSceneTask; a value of 1 or
            // more counts as loaded.
            return scene.getLoadProgress(false) >= 1f;
        }
    }

    /**
     * Holds the chain until the overlay allows dismissal, then removes the active handler, which
     * by then is the overlay's if its enter duration has passed.
     */
    private class WaitForTransitionTask extends Action2 {

        private final OverlayScene transition;

        private WaitForTransitionTask(OverlayScene transition) {
            this.transition = transition;
        }

        @Override
        protected boolean tryStart() {
            boolean done = transition.canDismiss();
            if (done) {
                clearActiveInput();
            }

            return done;
        }
    }

    /**
     * Fits the camera to the current screen size.
     */
    private void updateCamera() {
        this.camera.viewportWidth = Gdx.graphics.getWidth();
        this.camera.viewportHeight = Gdx.graphics.getHeight();
        // Integer halves, e.g. a width of 1281 puts the centre at x 640.
        this.camera.position.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0);
        this.camera.update();
    }

    /**
     * Clean up blur screen snapshots.
     */
    private void disposeSnapshots() {
        for (TextureRegion r : snapshotRegions) {
            r.getTexture().dispose();
        }
        snapshotRegions.clear();
        if (snapshotPixmap != null) {
            snapshotPixmap.dispose();
            snapshotPixmap = null;
        }
        if (snapshotPixmapSmall != null) {
            snapshotPixmapSmall.dispose();
            snapshotPixmapSmall = null;
        }
    }

    /**
     * Drops the batch reference, disposes the resource bag, calls onExit only during manager
     * teardown, disposes the scene and unlinks its manager; a loaded ValueHolder then passes its
     * value to the listener once.
     */
    private void disposeScene(Scene scene, boolean removeFromStack, boolean fromDispose) {
        if (scene.batch != null) {
            // Don't store a reference to the batch
            scene.batch = null;
        }

        if (scene.resources != null) {
            // Unload any injected resources
            scene.resources.dispose();
            scene.resources = null;
        }

        if (fromDispose) {
            scene.onExit();
        }

        scene.dispose();
        scene.manager = null;

        // disposeAllScenes and replaceScenes pass false and clear the list themselves after
        // looping over it by index.
        if (removeFromStack) {
            sceneStack.remove(scene);
        }

        if (logResourceRefs) {
            AppLog.debug("Total resource references after a scene disposed: ",
                    ResourcePointer.getTotalRefCount(),
                    " + ",
                    ResourceManager2.getDelayedCount());
        }

        if (scene instanceof ValueHolder<?>) {
            ValueHolder<?> holder = (ValueHolder<?>) scene;

            // The listener runs only if the holder was marked loaded, which the dismiss path of
            // ExitSceneTask does; clearing it afterwards stops a second dispose from calling it
            // again.
            if (holder.loaded) {
                Listener2 listener = holder.listener;
                if (listener != null) {
                    listener.accept(holder.data, holder.getValue());
                    holder.listener = null;
                    holder.data = null;
                }
            }
        }
    }

    /**
     * Top-down, so higher scenes are released before the ones under them.
     */
    private void disposeAllScenes(boolean fromDispose) {
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            Scene existingScene = sceneStack.get(i);
            disposeScene(existingScene, false, fromDispose);
        }

        sceneStack.clear();
    }

    /**
     * Ends with a one-entry stack holding the given scene, even if it was not on the stack before.
     */
    private void replaceScenes(Scene scene, boolean fromDispose) {
        // Dispose every scene except the given one
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            Scene existingScene = sceneStack.get(i);
            if (existingScene != scene) {
                disposeScene(existingScene, false, fromDispose);
            }
        }

        sceneStack.clear();
        sceneStack.add(scene);
    }

    /**
     * Gets the current active scene.
     *
     * @return The scene that is currently active.
     */
    public Scene getCurrentScene() {
        return (sceneStack.size() > 0) ? sceneStack.get(sceneStack.size() - 1) : null;
    }

    /**
     * Gets the scene at the bottom of the stack, the one the others are shown over.
     */
    public Scene getBaseScene() {
        return (sceneStack.size() > 0) ? sceneStack.get(0) : null;
    }

    /**
     * Exact class match searched top-down, so subclasses do not match and the topmost instance
     * wins.
     */
    public Scene findScene(Class<? extends Scene> cls) {
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            Scene existingScene = sceneStack.get(i);
            if (existingScene.getClass() == cls) {
                return existingScene;
            }
        }
        return null;
    }

    /**
     * Goes to the next scene.
     *
     * @param scene The next scene to display.
     */
    public void gotoScene(Scene scene) {
        // Only gotoScene checks this flag.
        if (!sceneChangeAllowed) {
            throw new RuntimeException("Can not goto scene, it is not allowed by this scene manager");
        }
        // The manager is set at queue time; the scene joins the stack only when the queued chain
        // enters it.
        scene.manager = this;
        taskQueue.add(new SwitchSceneTask(scene, false, 0f));
    }

    /**
     * True if any stacked scene's exact class equals one of the given classes; passing no classes
     * gives false.
     */
    public boolean hasSceneOfType(Class<?>... sceneClasses) {
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            Scene existingScene = sceneStack.get(i);

            for (Class<?> c : sceneClasses) {
                if (existingScene.getClass() == c) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public boolean isSceneChangeAllowed() {
        return sceneChangeAllowed;
    }

    /**
     * For a scene not on the stack indexOf gives -1, which equals size - 1 only when the stack is
     * empty.
     */
    public boolean isTopScene(Scene scene) {
        return sceneStack.indexOf(scene) == sceneStack.size() - 1;
    }

    /**
     * Pushes a scene on top of the active scene.
     *
     * @param scene The scene to push in front of the active scene.
     */
    public void pushScene(Scene scene) {
        pushSceneAfter(scene, 0);
    }

    /**
     * The holder's value reaches the listener when the holder is dismissed after being marked
     * loaded.
     */
    public <T> void pushResultScene(ValueHolder<T> holder, Listener2<T> listener) {
        pushResultSceneWithData(holder, listener, null);
    }

    public <T> void pushResultSceneWithData(ValueHolder<T> holder, Listener2<T> listener, Object data) {
        pushResultSceneAfterWithData(holder, 0, listener, data);
    }

    /**
     * Pushes a scene on top of the active scene after a delay.
     *
     * @param scene The scene to push in front of the active scene.
     * @param delay The delay before executing the next task.
     */
    public void pushSceneAfter(Scene scene, float delay) {
        scene.manager = this;
        taskQueue.add(new SwitchSceneTask(scene, true, delay));
    }

    public <T> void pushResultSceneAfter(ValueHolder<T> holder, float delay, Listener2<T> listener) {
        pushResultSceneAfterWithData(holder, delay, listener, null);
    }

    public <T> void pushResultSceneAfterWithData(ValueHolder<T> holder,
            float delay,
            Listener2<T> listener,
            Object data) {
        // Stored on the holder before queueing; disposeScene reads both back and then clears them.
        holder.listener = listener;
        holder.data = data;
        pushSceneAfter(holder, delay);
    }

    /**
     * Should be called when the application is resized.
     *
     * @param width The new width of the application.
     * @param height The new height of the application.
     */
    public void onResize(int width, int height) {
        // Camera first, then every scene top-down with the new size.
        this.updateCamera();
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            Scene existingScene = sceneStack.get(i);
            existingScene.resize(width, height);
        }
    }

    public void setInputEnabled(boolean on) {
        // A queued switch or leave sets this back to true when its chain finishes.
        this.inputEnabled = on;
    }

    public void setSceneChangeAllowed(boolean on) {
        this.sceneChangeAllowed = on;
    }

    // BLUR TRANSITIONS
    public void setBlurLevel(int level) {
        // Read when a snapshot is captured and on every blurred frame, so a change applies to the
        // drawing of existing snapshots but not their size.
        blurLevel = level;
    }

    public void setTintGray(float gray) {
        tintColor.set(gray, gray, gray, 1f);
    }

    public void setTintRgba(float red, float green, float blue, float alpha) {
        tintColor.set(red, green, blue, alpha);
    }

    public void setTintColor(Color color) {
        tintColor.set(color);
    }

    // OVERLAY TRANSITIONS
    public void setOverlayRgba(float red, float green, float blue, float alpha) {
        overlayColor.set(red, green, blue, alpha);
    }

    public void setOverlayColor(Color color) {
        overlayColor.set(color);
    }

    /**
     * Indicate that when transitioning to an overlay or new scene, you want the
     * SceneManager to capture the current screen and use that as the active
     * background, drawing the incoming scene on top of it. Call
     * {@link #setBlurLevel(int)} to apply different blur effects to this
     * snapshot. Disabling blur transitions removes any active snapshots and
     * returns to standard overlay options.
     *
     * @param val whether blur transitions are enabled
     */
    public void setBlurTransitions(boolean val) {
        // Only future switches capture snapshots; existing ones stay drawn until a replace or a
        // disable frees them.
        blurTransitions = val;
        if (!val) {
            // Remove any snapshots
            disposeSnapshots();
        }
    }

    public void handleBack() {
        // While input is enabled, lower scenes get the key only if every scene above returns
        // false.
        if (inputEnabled) {
            // Offer the back key to scenes from the top until one consumes it
            for (int i = sceneStack.size() - 1; i >= 0; i--) {
                Scene scene = sceneStack.get(i);
                if (scene.handleBack()) {
                    break;
                }
            }
        }
    }

    /**
     * Each frame runs queued tasks, updates scenes, clears to black, draws, then runs pending
     * runnables, in that order.
     */
    public void render() {
        float deltaTime = Gdx.graphics.getDeltaTime();

        // Example: at 60 fps a 0.1 second frame is advanced as 0.0167 seconds.
        if (deltaTime > frameDuration) {
            // Handle case where the framerate has dropped heavily
            // - make updates as if the time was 1 frame
            deltaTime = frameDuration;
        }

        taskQueue.update(deltaTime);

        int size = sceneStack.size();

        // Update - active scenes only
        for (int i = 0; i < size; i++) {
            Scene existingScene = sceneStack.get(i);

            // Updates the top scene and any lower scene that reports updatesWhenCovered. The list size is
            // re-read each pass.
            if (i == sceneStack.size() - 1 || (i < sceneStack.size() - 1 && existingScene.updatesWhenCovered())) {
                existingScene.updateScene(deltaTime);
            }
        }


        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL_COLOR_BUFFER_BIT);

        // With blur on, scenes under the top one are not drawn; the newest snapshot stands in for
        // them when there are at least two scenes.
        if (blurTransitions) {
            // Draw the background asset and then draw the active scene
            if (sceneStack.size() > 1 && snapshotRegions.size() > 0) {
                batch.setProjectionMatrix(camera.combined);

                batch.setColor(tintColor);

                batch.begin();
                TextureRegion snapshotRegion = snapshotRegions.get(snapshotRegions.size() - 1);

                // Stretched to the full screen, so a quarter-size capture is scaled back up.
                batch.draw(snapshotRegion, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

                // Level 1 adds two copies at half tint, offset by 2 pixels each way and drawn at
                // the region's own size; halving then doubling every channel gives the tint back.
                if (blurLevel == 1) {

                    tintColor.mul(0.5f);
                    batch.setColor(tintColor);

                    batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                    batch.draw(snapshotRegion, 2, 2);
                    batch.draw(snapshotRegion, -2, -2);
                    batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

                    tintColor.mul(2);
                }

                batch.end();

                // Reset so later users of the shared batch do not inherit the tint.
                batch.setColor(Color.WHITE);
            }

            if (sceneStack.size() > 0) {
                Scene topScene = sceneStack.get(sceneStack.size() - 1);
                topScene.render();
            }
        } else {

            // Re-read because the task queue may have changed the stack this frame.
            size = sceneStack.size();
            // Draw every scene, darkening below the top one when it asks for it
            for (int i = 0; i < size; i++) {
                Scene scene = sceneStack.get(i);
                // The darkening layer goes only beneath the top scene, when there are at least two
                // scenes and the top one asks for it.
                if (i > 0 && i == size - 1) {
                    // Darken scenes to layer on top of others, in order
                    if (scene.dimsScenesBelow() && batch != null) {
                        batch.setProjectionMatrix(camera.combined);
                        batch.setColor(overlayColor);

                        batch.begin();
                        batch.draw(blankTexture,
                                0,
                                0,
                                Gdx.graphics.getWidth(),
                                Gdx.graphics.getHeight());
                        batch.end();

                        batch.setColor(Color.WHITE);
                    }
                }
                scene.render();
            }
        }

        if (pendingRunnables.size() > 0) {
            // The count is saved first; runnables added while these run lie past it and are
            // cleared without running.
            for (int i = 0, l = pendingRunnables.size(); i < l; i++) {
                pendingRunnables.get(i).run();
            }
            pendingRunnables.clear();
        }
    }

    @Override
    public void dispose() {
        // Clean up all the scenes

        inputMultiplexer.clear();

        disposeAllScenes(true);
        taskQueue.dispose();

        disposeSnapshots();

        // consumePixmap returns the pixmap kept by the texture data, and it is freed after the
        // texture.
        Pixmap blankPixmap = blankTexture.getTextureData().consumePixmap();
        blankTexture.dispose();
        blankPixmap.dispose();
    }

    public void pause() {
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            // Every scene is paused, covered ones included, not just the top one.
            sceneStack.get(i).pause();
        }
        // Every scene is paused top-down, then the top scene also gets onFocusLost.
        if (sceneStack.size() > 0) {
            (sceneStack.get(sceneStack.size() - 1)).onFocusLost();
        }
    }

    public void resume() {
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            sceneStack.get(i).resume();
        }
        // Every scene is resumed top-down, then the top scene gets onFocusGained.
        if (sceneStack.size() > 0) {
            (sceneStack.get(sceneStack.size() - 1)).onFocusGained();
        }
    }

    public void postRunnable(Runnable runnable) {
        // The runnable runs at the end of the next render, after drawing.
        this.pendingRunnables.add(runnable);
    }

    /**
     * Queues the removal of the given scene.
     */
    void finishScene(Scene scene) {
        // Takes effect only when render next runs the queue.
        taskQueue.add(new LeaveSceneTask(scene));
    }

    public boolean containsScene(Scene scene) {
        // Identity match through the list's equals check, anywhere in the stack.
        return this.sceneStack.indexOf(scene) != -1;
    }
}
