/*
 * Unit of work for a TaskExecutor. Construction adds one to its pending count, and that count is
 * taken back once, either after the executor runs the task or by cancel before scheduling.
 */
package com.talvovex.jarvis.core;

public abstract class ExecutorTask {
	final protected TaskExecutor executor;
	protected float delay;
	boolean scheduled;
	
	public ExecutorTask(TaskExecutor executor) {
		this(executor, 0);
	}
	
	public ExecutorTask(TaskExecutor executor, float delay) {
		super();
		this.executor = executor;
		executor.acquire();
		this.delay = delay;
		this.scheduled = false;
	}

	public void schedule() {
		// Repeated calls post the task only once until the executor clears the flag after running
		// it.
		if(scheduled == false) {
			scheduled = true;
			executor.post(this);
		}
	}
	
	public TaskExecutor getExecutor() {
		return executor;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	protected abstract void execute();
	
	public boolean cancel() {
		if (!scheduled) {
			// Marking it scheduled makes a later schedule do nothing.
			scheduled = true;
			executor.release();
			return true;
		} else {
			return false;
		}
	}

}
