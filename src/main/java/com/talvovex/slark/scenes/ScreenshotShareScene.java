/*
 * A popup that displays a just-captured screenshot under a title and a description, inside a frame
 * tilted by 5 degrees. The static factory waits for the capture file to become loadable and only
 * then builds the scene. The scene owns the loaded texture and releases it in dispose. create
 * sizes the frame to the area the fitted image really covers. Pressing back closes the popup and
 * runs the optional callback.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;

public class ScreenshotShareScene extends TablePopupScene {

    private final String title;
    private final String description;
    private final Texture texture;
    private final Runnable onCloseCallback;

    /**
     * Blocks the calling thread: each of up to 5 tries sleeps one second first, so a file that
     * loads on the third try costs about 3 seconds. Callers get null when all tries fail.
     */
    public static ScreenshotShareScene awaitAndCreate(String title, String description,
                                                      FileHandle fh, int width, int height, Runnable onCloseCallback) {
        // Wait until the capture file exists and can be loaded as a texture, at most 5 tries
        boolean e = false;
        int count = 0;
        while (!e && count < 5) {
            count++;
            try {
                Thread.sleep(1000);
                e = fh.exists();
                if (e) {
                    // A trial texture proves the file decodes and is released at once; any load
                    // exception sets e to false, so the loop tries again.
                    Texture t = new Texture(fh);
                    t.dispose();
                    e = true;
                }
            } catch (InterruptedException ex) {
                // Do nothing
            } catch (Exception ex) {
                e = false;
            }
        }

        if (e) {
            // This second texture belongs to the scene and is released in dispose; linear
            // filtering smooths it when it is scaled to fit.
            Texture srcTexture = new Texture(fh);
            srcTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return new ScreenshotShareScene(title, description, fh, srcTexture, width, height,
                    onCloseCallback);
        } else {
            AppLog.warning("can not load screen capture image texture to share");
        }
        return null;
    }

    private ScreenshotShareScene(String title, String description, final FileHandle fh,
                                 final Texture srcTexture,
                                 int width, int height, final Runnable onCloseCallback) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.85f, true);
        this.title = title;
        this.description = description;
        this.texture = srcTexture;
        this.onCloseCallback = onCloseCallback;
    }

    @Override
    public void create() {
        super.create();

        table.moveBy(0, -25);

        final Label titleLabel = Game.uiController.createNormalLabel(title);
        final Label descriptionLabel = Game.uiController.createNormalLabel(description);

        Scaling scaling = Scaling.fit;
        Image bg = new Image(Game.uiController.getFrameDrawable());
        Container<Image> container = new Container<Image>(bg).fill();
        Image content = new Image(texture);
        content.setScaling(scaling);
        final Stack stack = new Stack();
        // Transform must be enabled for the group's rotation to take effect; the rotation pivots
        // on the origin set after layout.
        stack.setTransform(true);
        stack.setRotation(5);
        stack.add(container);
        stack.add(new Container<Image>(content).pad(10).fill());
        table.add(titleLabel);
        table.row().spaceTop(5);
        table.add(descriptionLabel);
        table.row().spaceTop(15);

        table.add(stack).expand().fill().pad(10);
        table.row();

        // Layout is forced now so that the stack and the image have real sizes before the origin
        // and padding are computed from them.
        table.validate();
        stack.toBack();
        stack.setOrigin(stack.getWidth() / 2, stack.getHeight() / 2);

        // Shrink the frame to the area the scaled screenshot really covers
        Vector2 size = scaling.apply(texture.getWidth(), texture.getHeight(), content.getWidth(), content.getHeight());
        final float widthPad = (content.getWidth() - size.x) / 2;
        final float heightPad = (content.getHeight() - size.y) / 2;
        container.pad(heightPad, widthPad, heightPad, widthPad);
        container.invalidate();
    }

    @Override
    public void dispose() {
        super.dispose();
        texture.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("SCREEN_CAPTURE_SHARE_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Always reports back as handled; a null callback is skipped.
        close();
        if (onCloseCallback != null) onCloseCallback.run();
        return true;
    }

}
