package com.talvovex.slark.uinew;

/**
 * One-shot steps for widgets that act frame by frame.
 */
public class Tasks {

	/**
	 * poll() is true on its first call only, so the step runs once.
	 */
	public static class Task {
		private boolean done;

		public boolean poll() {
			if (done) {
				return false;
			}
			done = true;
			return true;
		}
	}
}
