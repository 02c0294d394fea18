/*
 * Gathers, by reflection, every public field of the runtime class, inherited ones included, whose
 * value implements ComponentPrototype, and caches that list on first request.
 */
package com.talvovex.slark.prototypes;

import com.talvovex.slark.prototypes.model.EntityProtoText;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ComponentCollectingPrototype extends EntityProtoText {
    /**
     * Null until the first getComponents call; a list already set here is returned as it is.
     */
    protected ArrayList<ComponentPrototype> components = null;

    public ArrayList<ComponentPrototype> getComponents() {
        // Built once, so field values assigned after the first call are not picked up.
        if (components == null) {
            components = new ArrayList<ComponentPrototype>();
            Field[] fields = this.getClass().getFields();
            for (Field field : fields) {
                try {
                    Object obj = field.get(this);
                    if (obj != null && obj instanceof ComponentPrototype) {
                        ComponentPrototype component = (ComponentPrototype) obj;
                        components.add(component);
                    }
                } catch (IllegalArgumentException e) {
                    // Ignore
                } catch (IllegalAccessException e) {
                    // Ignore
                }
            }
        }
        return components;
    }
}
