package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.features.cardgame.data.models.GachaResult;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows one card won on its own, like an opened pack of one.
 */
public class SingleCardScene extends GachaOpenPackScene {

	public SingleCardScene(GachaResult result) {
		super(new ArrayList<GachaResult>(Collections.singletonList(result)));
	}
}
