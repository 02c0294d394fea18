/*
 * Shows a placeholder drawable until an image file has been decoded on a background executor, then
 * swaps in a texture built from that data. act drives the cycle on the render thread: it asks the
 * load state whether to start, submits the decode task, and on a later frame turns the textureData
 * handed over by the worker into a Texture. Removing the actor from its parent releases that
 * texture and brings the placeholder back.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.async.AsyncLoader;
import com.talvovex.jarvis.log.AppLog;

import java.util.concurrent.Executor;

public class AsyncImage extends Image {

    private final Executor executor;

    private final FileHandle file;

    private final Drawable placeholder;
    private AsyncLoader.LoadState loadState;
    /**
     * Written by the executor thread, then read and cleared by act; volatile so the render thread
     * sees the worker's assignment.
     */
    private volatile TextureData textureData;
    private Texture texture;

    public AsyncImage(Executor executor, FileHandle file, Drawable placeholder) {
        super(placeholder);

        this.executor = executor;
        this.file = file;
        this.placeholder = placeholder;
        this.loadState = new AsyncLoader.LoadState();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (loadState.shouldLoad()) {
            if (file != null) {
                // Only file decoding runs off the render thread; a failure is logged and leaves
                // textureData null, so the placeholder stays.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Pixmap pixmap = new Pixmap(file);
                            textureData = new FileTextureData(file, pixmap,
                                    null, false);
                        } catch (Exception e) {
                            AppLog.errorWithThrowable(
                                    "failed to load an image data", e);
                        }
                    }
                });
            }
        }

        if (textureData != null) {
            // The Texture is created here rather than in the task because it needs the render
            // thread's GL context. Clearing textureData afterwards means each decoded image yields
            // one texture.
            texture = new Texture(textureData);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            textureData = null;

            setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        }
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);

        // A null parent means removal; the GPU texture is freed, and the placeholder is put back
        // so the image does not keep a disposed texture.
        if (parent == null) {
            if (texture != null) {
                texture.dispose();
                texture = null;
                setDrawable(placeholder);
            }
        }
    }

}
