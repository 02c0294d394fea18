package com.talvovex.jarvis.ui.creator;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Creates actors, optionally with a copy of the shared style.
 */
@Deprecated
public interface ActorCreator<T extends Actor> {
	/**
	 * With copyStyle set, each actor gets its own style copy. values holds creator-specific init
	 * arguments and may be empty.
	 */
	T create(boolean copyStyle, Object... values);
}
