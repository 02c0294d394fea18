/*
 * Replaces reflective collection with a fixed list of animation, spine_animation and effect, in
 * that order, skipping null ones and caching the result on first request.
 */
package com.talvovex.slark.prototypes;

import java.util.ArrayList;

public class EntityPrototype extends ComponentCollectingPrototype {
    @Override
    public ArrayList<ComponentPrototype> getComponents() {
        if (components == null) {
            components = new ArrayList<ComponentPrototype>();
            if (animation != null) {
                components.add(animation);
            }
            if (spine_animation != null) {
                components.add(spine_animation);
            }
            if (effect != null) {
                components.add(effect);
            }
        }
        return components;
    }
}
