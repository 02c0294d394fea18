package com.talvovex.slark.components;

import com.artemis.Component;

/**
 * A {@link Component Component} that assigns a group ID to an entity.
 */
public class Tag extends Component {
	// --------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------
	/** The group ID of the tagged entity. */
	public int groupId;

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	/** Constructor that makes the tag.
	 * @param groupId The group ID of the tagged entity. */
	public Tag (int groupId) {
		// Tag is not pooled. It is made with new and has no reset, so groupId keeps the value
		// given here.
		this.groupId = groupId;
	}
}
