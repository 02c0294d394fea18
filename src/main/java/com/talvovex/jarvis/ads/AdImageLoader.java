/*
 * Runs on the background executor and decodes the cached ad image file into a Pixmap. It then
 * queues an AdTextureLoader on the core task executor, which builds the texture and pushes the
 * banner scene. The caller's follow-up task is scheduled whether decoding succeeds or fails.
 */
package com.talvovex.jarvis.ads;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.input.controller.ControllerManager;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.scenes.SceneManager;

class AdImageLoader implements Runnable {
	final AdManager manager;
	final FileHandle handle;
	final SceneManager sceneManager;
	final ControllerManager controllerManager;
	final String linkUrl;
	final ExecutorTask task;

	AdImageLoader(AdManager manager, FileHandle handle, SceneManager sceneManager,
			ControllerManager controllerManager, String linkUrl, ExecutorTask task) {
		this.manager = manager;
		this.handle = handle;
		this.sceneManager = sceneManager;
		this.controllerManager = controllerManager;
		this.linkUrl = linkUrl;
		this.task = task;
	}

	@Override
	public void run() {
		// open file, read to pixmap
		// create bannerScene
		// push into scene manager
		final FileHandle handle = this.handle;
		try {
			// Decoding throws on a truncated or corrupt file, which sends control to the catch
			// below.
			Pixmap pixmap = new Pixmap(handle);
			FileTextureData textureData = new FileTextureData(handle, pixmap, null, false);
			// The texture itself is not created here; that task builds it on the core executor
			// from this pixmap.
			new AdTextureLoader(this, manager.core, textureData).schedule();
			ExecutorTask task = this.task;
			if (task != null) {
				task.schedule();
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable("error read current acme ads image", e);
			// Deleting the file makes the next loadBanner find it missing and download it again
			// under the same name.
			if (!handle.delete()) {
				AppLog.warning("can not delete corrupted acme ads image: " + manager.imageFile);
			}
			if (task != null) {
				task.schedule();
			}
		}
	}
}
