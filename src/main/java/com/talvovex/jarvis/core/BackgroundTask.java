package com.talvovex.jarvis.core;

import java.util.concurrent.Executor;

public abstract class BackgroundTask<O, P, T> {
	private final O params[];
	private final TaskExecutor taskExecutor;

	public BackgroundTask(final Executor executor, final TaskExecutor taskExecutor, O... params) {
		this.taskExecutor = taskExecutor;
		this.params = params;
		// Work is submitted before any subclass constructor body runs, so doInBackground may start
		// before subclass fields are set.
		executor.execute(new Runner());
	}

	public void publishProgress(final P progress) {
		// Progress is posted as a task, so onProgressUpdate runs on whichever thread updates the
		// TaskExecutor.
		new ExecutorTask(taskExecutor) {
			@Override
			protected void execute() {
				onProgressUpdate(progress);
			}
		}.schedule();
	}

	protected abstract T doInBackground(O... params);
	protected abstract void onProgressUpdate(P progress);
	protected abstract void onPostExecute(T result);

	private class Runner implements Runnable {
		public void run() {
			final T result = doInBackground(params);
			new ExecutorTask(taskExecutor) {
				@Override
				protected void execute() {
					onPostExecute(result);
				}
			}.schedule();
		}
	}
}
