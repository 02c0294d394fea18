/*
 * Keeps AI jobs as a last-in, first-out stack. Each update starts and ticks only the newest job,
 * then gives every job a lateTick. Jobs are built through the injected TaskFactory and hold
 * pending args until their first update starts them.
 */
package com.talvovex.slark.ingame.ai.esap;

import java.util.ArrayList;

public class TaskStack {

	protected ArrayList<Job> tasks;
	protected TaskFactory factory;

	public TaskStack(TaskFactory factory) {
		tasks = new ArrayList<Job>();
		this.factory = factory;
	}

	/**
	 * Empty args, not null, mark the job as unstarted, so update still calls start once.
	 */
	public Job create(Class<? extends Job> clazz) {
		Job job = factory.create(clazz);
		job.args = new Object[0];
		return job;
	}

	/**
	 * Null args make update treat the job as already started, so start is skipped.
	 */
	public Job createWith(Class<? extends Job> clazz, Object[] args) {
		Job job = factory.create(clazz);
		job.args = args;
		return job;
	}

	public int size() {
		return tasks.size();
	}

	/**
	 * Removes the top job and calls finish on it; returns false on an empty stack.
	 */
	public boolean pop() {
		if (tasks.size() != 0) {
			Job job = tasks.remove(tasks.size() - 1);
			job.finish();
			return true;
		} else {
			return false;
		}
	}

	public void push(Job job) {
		tasks.add(job);
	}

	public void update(float dt) {
		if (tasks.size() > 0) {
			Job job = tasks.get(tasks.size() - 1);
			// pending args mean the top job has not been started yet
			if (job.args != null) {
				job.start(job.args);
				job.args = null;
			}
			job.tick(dt);
			// The length is read once, so jobs pushed during a lateTick wait until the next
			// update.
			for (int i = 0, len = tasks.size(); i < len; i++) {
				tasks.get(i).lateTick(dt);
			}
		}
	}

	public interface TaskFactory {
		public Job create(Class<? extends Job> clazz);
	}

	public static abstract class Job {
		protected BaseAiController factory;
		protected TaskStack stack;
		protected Object[] args;

		public Job(BaseAiController factory, TaskStack stack) {
			this.factory = factory;
			this.stack = stack;
			this.args = null;
		}

		public abstract void start(Object[] args);

		public abstract void finish();

		public abstract void tick(float dt);

		public void lateTick(float dt) {
		}
	}

}
