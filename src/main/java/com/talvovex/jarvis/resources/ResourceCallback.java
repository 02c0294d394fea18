/*
 * A task run through a TaskExecutor that passes a loaded ResourcePointer to onLoaded, or calls
 * onEmpty when the pointer is null, as ResourceManager2 does for failed loads. Callbacks form a
 * singly linked chain, and scheduling one hands its pointer to the next and schedules that one,
 * down to the end.
 */
package com.talvovex.jarvis.resources;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;

public abstract class ResourceCallback extends ExecutorTask {
    private ResourcePointer pointer;
    private ResourceCallback next;

    public ResourceCallback(TaskExecutor executor, float delayInSecond) {
        super(executor, delayInSecond);
    }

    @Override
    public void schedule() {
        super.schedule();

        // chained callbacks receive the same pointer
        if (next != null) {
            next.setPointer(pointer);
            next.schedule();
        }
    }

    @Override
    final protected void execute() {
        if (pointer != null) {
            onLoaded(pointer);
        } else {
            onEmpty();
        }
    }

    /**
     * Does nothing unless overridden; failed loads arrive here.
     */
    protected void onEmpty() {
    }

    public ResourceCallback getNext() {
        return next;
    }

    public void setNext(ResourceCallback next) {
        this.next = next;
    }

    protected abstract void onLoaded(ResourcePointer pointer);

    public void setPointer(ResourcePointer pointer) {
        this.pointer = pointer;
    }

    public ResourceCallback(TaskExecutor taskExecutor) {
        super(taskExecutor);
    }

}
