/*
 * Base for sound owners that receive one ResourceBag. assignResource stores it and then calls
 * onResourceAssigned; a second non-null assignment throws.
 */
package com.talvovex.jarvis.audio;

import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;

public abstract class SoundHolder {
	protected ResourceBag assignedResource = null;

	public final void assignResource(ResourceBag resourcePack) {
		// A null argument leaves the field null, so a later call can still assign.
		if (assignedResource != null) {
			throw new RuntimeException(
					"Can not assign resources twice for sound holder");
		}
		assignedResource = resourcePack;
		onResourceAssigned();
	}

	public abstract PointerGroup getPlayer();
	
	protected abstract void onResourceAssigned();
}
