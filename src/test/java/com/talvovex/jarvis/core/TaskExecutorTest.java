package com.talvovex.jarvis.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/**
 * Checks how TaskExecutor runs delayed tasks and how ActionQueue runs actions and their
 * follow-ups.
 */
public class TaskExecutorTest {

    /**
     * Wraps a task that appends its name to the shared log when it runs, so the log records the
     * order of execution.
     */
    private static ExecutorTask record(TaskExecutor executor, float delay, final ArrayList<String> log, final String name) {
        return new ExecutorTask(executor, delay) {
            @Override
            protected void execute() {
                log.add(name);
            }
        };
    }

    @Test
    public void tasksRunOnUpdateOnceTheirDelayHasPassed() {
        TaskExecutor executor = new TaskExecutor();
        ArrayList<String> log = new ArrayList<String>();
        record(executor, 0.5f, log, "late").schedule();
        record(executor, 0f, log, "now").schedule();
        ExecutorTask cancelled = record(executor, 0f, log, "cancelled");
        // The count is 3 though only two tasks were scheduled, so a task counts as pending from
        // the moment it is created.
        assertEquals(3, executor.getPendingCount());

        // Cancelling works once; the second call returns false because the task is no longer
        // pending.
        assertTrue(cancelled.cancel());
        assertFalse(cancelled.cancel());
        // After 0.3 seconds only the zero-delay task has run. After a further 0.3, 0.6 in all, the
        // 0.5 delay has passed.
        executor.update(0.3f);
        assertEquals("[now]", log.toString());
        executor.update(0.3f);
        assertEquals("[now, late]", log.toString());
        assertEquals(0, executor.getPendingCount());
    }

    @Test
    public void queuedActionsRunInOrderWithTheirFollowUps() {
        final ArrayList<String> log = new ArrayList<String>();
        ActionQueue queue = new ActionQueue();
        Action2 first = new Action2(0.5f) {
            @Override
            protected boolean tryStart() {
                log.add("first");
                return true;
            }
        };
        first.then(new Action2() {
            @Override
            protected boolean tryStart() {
                log.add("follow-up");
                return true;
            }
        });
        queue.add(first);
        queue.add(new Action2() {
            @Override
            protected boolean tryStart() {
                log.add("second");
                return true;
            }
        });

        // The first action waits 0.5 seconds, so nothing starts at 0.3. At 0.6 it starts, and its
        // follow-up and then the second action run in that same update.
        queue.update(0.3f);
        assertTrue(log.isEmpty());
        queue.update(0.3f);
        assertEquals("[first, follow-up, second]", log.toString());
    }
}
