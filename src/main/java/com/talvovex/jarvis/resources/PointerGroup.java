/*
 * Collects resource pointers in insertion order, keeping duplicates, so a manager can queue them
 * together; ResourceManager2 reads the pointers list directly when building a bag.
 */
package com.talvovex.jarvis.resources;

import java.util.ArrayList;
import java.util.List;

public class PointerGroup {
    ArrayList<ResourcePointer> pointers = new ArrayList<>();

    public PointerGroup(List<ResourcePointer> pointers) {
        addPointerList(pointers);
    }

    public PointerGroup(ResourcePointer... pointers) {
        addPointers(pointers);
    }

    public void addPointer(ResourcePointer pointer) {
        pointers.add(pointer);
    }

    /**
     * A null group is ignored, but addPointerList and the list constructor throw on null, since
     * ArrayList.addAll does.
     */
    public void addGroup(PointerGroup another) {
        if (another != null)
            addPointerList(another.pointers);
    }

    public void addPointerList(List<ResourcePointer> another) {
        pointers.addAll(another);
    }

    public void addPointers(ResourcePointer... another) {
        int n = another.length;
        for (int i = 0; i < n; i++)
            pointers.add(another[i]);
    }

    /**
     * The card game's name for addPointers; a series of pointers is added whole.
     */
    public void add(ResourcePointer... another) {
        addPointers(another);
    }
}
