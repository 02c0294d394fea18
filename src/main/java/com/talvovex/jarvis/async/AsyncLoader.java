/*
 * Loads resources under a root directory using a background Executor and a main-thread
 * TaskExecutor. Relative paths resolve as children of the root through a ResourceManager2. load
 * keys entries by the string HashCrypto.md5String gives for the requested path, looks that key up
 * in loadedResources, and constructs a FileDownloadTask for the path.
 */
package com.talvovex.jarvis.async;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.utils.FileDownloadTask;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class AsyncLoader {
	protected final FileHandle rootDir;
	protected final Executor executor;
	protected final TaskExecutor taskExecutor;
	protected final ResourceManager2 resolver;
	protected final HashMap<String, ResourcePointer> loadedResources;
	
	/**
	 * Constructing a callback raises the TaskExecutor's pending count through ExecutorTask. It
	 * stays counted until it is run or cancelled, and setResource must be called before it runs,
	 * or onLoaded receives null.
	 */
	public static abstract class LoadCallback extends ExecutorTask {
		private ResourcePointer resource;
		
		public LoadCallback(TaskExecutor executor) {
			super(executor);
		}
		public LoadCallback(TaskExecutor executor, float delay) {
			super(executor, delay);
		}

		public abstract void onLoaded(ResourcePointer resource);

		@Override
		protected final void execute() {
			onLoaded(resource);
		}

		public void setResource(ResourcePointer resource) {
			this.resource = resource;
		}
	}

	/**
	 * Remembers whether an asynchronous load was started: shouldLoad is true only on its first
	 * call.
	 */
	public static class LoadState {
		private boolean started;

		public boolean shouldLoad() {
			if (started) {
				return false;
			}
			started = true;
			return true;
		}

		/**
		 * Once shouldLoad has been called this stays true, because nothing clears started.
		 */
		public boolean isLoading() {
			return started;
		}
	}

	public AsyncLoader(FileHandle rootDir, Executor executor, TaskExecutor taskExecutor) {
		this.rootDir = rootDir;
		this.executor = executor;
		this.taskExecutor = taskExecutor;
		
		this.resolver = new ResourceManager2(new FileHandleResolver() {
			public FileHandle resolve(String path) {
				// The anonymous resolver reaches the outer field here, so every path is taken
				// relative to rootDir.
				return AsyncLoader.this.rootDir.child(path);
			}
		});
		
		this.loadedResources = new HashMap<String, ResourcePointer>();
	}
	
	public void load(String path, LoadCallback callback) {
		String filePath = HashCrypto.md5String(path);
		ResourcePointer existingResource = loadedResources.get(filePath);
		
		new FileDownloadTask(rootDir.type(), null, executor, taskExecutor, path, "");
		
	}
}
