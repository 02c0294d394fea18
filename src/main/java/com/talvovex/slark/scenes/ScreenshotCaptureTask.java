/*
 * Captures the whole window into a pixmap when the HUD view runs it, after ShareScreenshotListener
 * has added its info overlay. The file is named by the current milliseconds plus ".png" inside the
 * "ehw/" folder, that name is recorded in Game.SessionState, and encoding is handed to a
 * ScreenshotSaveTask on Game.executor. The overlay table is kept so later tasks can remove it.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.utils.PixmapUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;

class ScreenshotCaptureTask implements Runnable {
    final ShareScreenshotListener listener;
    final Table table;

    ScreenshotCaptureTask(ShareScreenshotListener listener, Table table) {
        this.listener = listener;
        this.table = table;
    }

    @Override
    public void run() {
        Pixmap pixmap = PixmapUtils.readPixels(null,
            0,
            0,
            Gdx.graphics.getWidth(),
            Gdx.graphics.getHeight());
        String picId = TextFormat.joinToString(System.currentTimeMillis(), ".png");
        FileHandle fileHandle = Gdx.files.getFileHandle(TextFormat.joinToString("ehw/", picId), GameConfig.fileType);
        Game.SessionState.lastScreenCaptureFileName = picId;

        Game.executor.execute(new ScreenshotSaveTask(this, pixmap, fileHandle));
    }
}
