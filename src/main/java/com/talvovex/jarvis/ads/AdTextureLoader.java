/*
 * Runs on the core task executor because creating a Texture needs the graphics context. It turns
 * the decoded file data into a texture, builds the banner scene through AdManager, and pushes the
 * scene onto the scene manager.
 */
package com.talvovex.jarvis.ads;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;

class AdTextureLoader extends ExecutorTask {
	final AdImageLoader imageLoader;
	final FileTextureData data;

	AdTextureLoader(AdImageLoader imageLoader, TaskExecutor core, FileTextureData data) {
		super(core);
		this.imageLoader = imageLoader;
		this.data = data;
	}

	@Override
	protected void execute() {
		// can not run in background
		// create texture here, create bannerScene, push to sceneManager
		imageLoader.sceneManager.pushScene(imageLoader.manager.createBannerScene(imageLoader.controllerManager, new Texture(data), imageLoader.linkUrl));
	}
}
