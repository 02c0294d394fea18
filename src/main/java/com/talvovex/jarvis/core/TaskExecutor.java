package com.talvovex.jarvis.core;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.log.AppLog;

import java.util.Iterator;

/**
 * This class works as a bridge between Async thread and Main (GL) thread 
 * so it must be called every frame to execute pending tasks.
 * (a feature of libgdx is allowing only main thread executes OpenGL calls)
 */
public class TaskExecutor implements Disposable {
	
	/**
	 * Counts tasks that were constructed but not yet run or cancelled, which is not the same as
	 * the queue length.
	 */
	private int pendingCount = 0;
	private Array<ExecutorTask> queue;
	
	public TaskExecutor() {
		this.pendingCount = 0;
		this.queue = new Array<ExecutorTask>(4);
	}

    public void post(ExecutorTask task) {
    	if (queue != null && task != null) {
	        synchronized (queue) {
	            queue.add(task);
	        }
    	} else {
    		AppLog.warning(
				"Code is add to a disposed code executor OR code is null, ", 
				task == null ? "null" : task.getClass().getName());
    	}
    }

	
	public void clearQueue() {
		if (queue != null) {
			synchronized (queue) {
				queue.clear();
			}
		}
		pendingCount = 0;
	}
	
	public synchronized int getPendingCount() {
		return pendingCount;
	}

	synchronized void acquire() {
		pendingCount++;
	}
	
	synchronized void release() {
		pendingCount--;
	}
	
	/**
	 * Runs updates with a delta of 1 until every counted task has run or been cancelled.
	 */
	public void drain() {
		while(getPendingCount() > 0) {
			update(1.0f);
		}
	}

    /**
     * This method must be called every frame (main thread) 
     * to update pending waiting codes.
     */
	public void update(float delta) {
		if (queue == null) {
			throw new RuntimeException(
				"Task executor is disposed, can not update");
		}

		Array<ExecutorTask> queueCopy = null;
		synchronized (queue) {
			if (queue.size > 0) {
				// The lock is released before tasks run, so a task can post new tasks without
				// blocking. Those tasks run on a later update.
				queueCopy = new Array<ExecutorTask>(queue);
				queue.clear();

				// all tasks in queue is moved to queueCopy
				// so must not acquire their count
			}
		}
		
		// All ExecutorTasks within this batch that are not scheduled
		// again are counted released and removed, the others are
		// move to the queue. They'll be re-execute in next batch.
		if (queueCopy != null) {
			for (Iterator<ExecutorTask> iter = queueCopy.iterator(); iter.hasNext();) {
				ExecutorTask code = iter.next();
				// Delays count down by delta, e.g. 0.5 at a delta of 0.3 waits one more update.
				code.delay -= delta;
				if (code.delay < 0) code.delay = 0;
				if (code.delay == 0) {
					code.execute();
					code.scheduled = false;
					release();
					iter.remove();
				}
			}
			if (queueCopy.size > 0) {
				synchronized (queue) {
					// Tasks still waiting go after anything posted during this update.
					queue.addAll(queueCopy);
				}
				// re-execute later
				// so no need to release their count
			}
		}
	}
	
	@Override
	public void dispose() {
		if (queue != null) {
			synchronized(queue) {
				if (queue.size > 0) {
					AppLog.warning("Code executor is disposed when having pending codes");
				}
				// Tasks posted after dispose are logged and dropped.
				queue = null;
			}
		}
		pendingCount = 0;
	}

}
