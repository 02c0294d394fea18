/*
 * Abstract plan that a BaseAiController runs by pushing jobs onto a TaskStack.
 */
package com.talvovex.slark.ingame.ai.esap;

public abstract class Strategy {
	protected BaseAiController ai;

	public Strategy(BaseAiController ai) {
		super();
		this.ai = ai;
	}

	public abstract void run(TaskStack stack);

}
