/*
 * Finishes a capture on Game.executor: flips the pixmap vertically, makes it opaque, writes it as
 * PNG and offers the file for sharing through Game.sessionApi. The finally block disposes the
 * pixmap whether the write succeeds or fails. A failed write is logged and a task on Game.core
 * removes the overlay table; after a success, ScreenshotSavedAction removes it and shows a toast.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.utils.PixmapUtils;
import com.talvovex.slark.common.Game;

class ScreenshotSaveTask implements Runnable {
    final ScreenshotCaptureTask captureTask;
    final Pixmap pixmap;
    final FileHandle file;

    ScreenshotSaveTask(ScreenshotCaptureTask captureTask, Pixmap pixmap, FileHandle fileHandle) {
        this.captureTask = captureTask;
        this.pixmap = pixmap;
        file = fileHandle;
    }

    @Override
    public void run() {
        PixmapUtils.flipVertically(pixmap);
        PixmapUtils.makeOpaque(pixmap);
        try {
            PixmapIO.writePNG(file, pixmap);
        } catch (RuntimeException e) {
            AppLog.errorWithThrowable("capture screen save to file failed", e);
            new ExecutorTask(Game.core) {
                @Override
                protected void execute() {
                    captureTask.table.remove();
                }
            }.schedule();
            // The early return still runs the finally block, so the pixmap is disposed on failure
            // too.
            return;
        } finally {
            pixmap.dispose();
        }
        AppLog.info("capture screen save to file success");

        Game.sessionApi.shareImage(file);

        new ScreenshotSavedAction(this, Game.core).schedule();
    }
}
