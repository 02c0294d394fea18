/*
 * Last step of a successful capture, run on the executor passed in by ScreenshotSaveTask: shows
 * the saved-to-gallery toast and removes the info overlay, which it reaches through the save
 * task's capture task.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.Toast2;

class ScreenshotSavedAction extends ExecutorTask {
    final ScreenshotSaveTask saveTask;

    ScreenshotSavedAction(ScreenshotSaveTask saveTask, TaskExecutor executor) {
        super(executor);
        this.saveTask = saveTask;
    }

    @Override
    protected void execute() {
        Toast2.showToast(Game.tModel.image_saved_to_device_gallery);
        saveTask.captureTask.table.remove();
    }
}
