/*
 * Base for UI factories that are handed a resource bag once and then build themselves in init.
 * Disposing does nothing here.
 */
package com.talvovex.jarvis.ui;

import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourceHost;

public abstract class BaseUiFactory implements Disposable, ResourceHost {

	protected ResourceBag resources = null;
	
	@Override
	public abstract PointerGroup getResourceManager();

	@Override
	public final void registerBag(ResourceBag resources) {
		// A second registration throws, so registerBag runs init at most once, and only after
		// resources is set.
		if (this.resources != null) throw new RuntimeException("Can not assign resources twice for ui factory");
		this.resources = resources;
		init();
	}
	
	protected abstract void init();
	
	@Override
	public void dispose() {
		// Do nothing
	}
	
}
