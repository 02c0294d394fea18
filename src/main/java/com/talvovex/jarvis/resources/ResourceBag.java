/*
 * Groups resource pointers loaded through one ResourceManager2 and hands out loaded objects only
 * for pointers that belong to the bag. Membership is proved by this bag's id written into a
 * pointer's stage, or by scanning the list. update asks the owner to load the batch until it
 * reports done, and dispose hands the bag back to the owner.
 */
package com.talvovex.jarvis.resources;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of resources
 * 
 * @see ResourceManager2
 * @see ResourcePointer
 */
public class ResourceBag implements Disposable {
    /**
     * Static counter giving each new bag the next id, starting at 1.
     */
    private static int nextId = 1;

    private final int id = nextId++;
    private final ResourceManager2 owner;

    boolean finished;
    private boolean disposed;

    protected final ArrayList<ResourcePointer> resources;

    protected ResourceBag(ResourceManager2 owner) {
        this.owner = owner;
        // A new bag starts as finished, so getProgress reports 1 and update makes no owner call
        // until something sets finished to false.
        this.finished = true;
        this.disposed = false;
        this.resources = new ArrayList<ResourcePointer>();
    }

    private void checkResource(ResourcePointer res) {
        verifyResource(res, false);
    }

    private void verifyResource(ResourcePointer res, boolean strict) {
        // A pointer passes if its stage already holds this bag's id or if it is in the list;
        // passing stamps the id so later checks skip the scan. In non-strict mode a failure prints
        // a marker and exits the process instead of throwing.
        if (res.getStage() != id && !resources.contains(res)) {
            if (strict)
                throw new RuntimeException("Can not get resource that not added to bag");
            System.out.println("talvovex JResourceBag.checkPointer ============================== ");
            System.exit(0);
        } else {
            res.setStage(id);
        }

        // Membership alone is not enough: the pointer must also report done, with the same strict
        // or exit handling.
        if (!res.isDone()) {
            if (strict)
                throw new RuntimeException("Resource is not load or disposed outside the bag.");
            System.out.println("talvovex JResourceBag.checkPointer ============================== ");
            System.exit(0);
        }
    }

    /**
     * Internal use only. Adds multiple pointers
     */
    int addResources(ResourceManager2 owner, List<ResourcePointer> pointers) {
	if (disposed) {
	    throw new RuntimeException("Can not append resource pointer to a disposed resource bag");
	}

	if (owner != this.owner) {
	    throw new RuntimeException("Different resource manager is not allowed for a resource bag");
	}

	// Pointers already in the bag are skipped, and the return value counts only new ones; for
	// example, a bag holding a and given [a, b, b] returns 1.
	int n = pointers.size(), add = 0;

	for (int j = 0; j < n; j++) {
	    ResourcePointer res = pointers.get(j);

	    if (!resources.contains(res)) {
		resources.add(res);
		add++;

		// Only pointers that are already done get their reference count raised here.
		if (res.isDone()) {
		    res.increaseRefCount(this.owner);
		}
	    }
	}

	return add;

    }

    public void waitUntilLoaded() {
        while (!update()) {
        }
    }

    public void dispose() {
        // The owner is notified before the list is cleared, so it still sees the pointers this bag
        // held.
        owner.registerBatch(this);
        resources.clear();
        finished = false;
        disposed = true;
    }

    /**
     * Make sure resource is in this bag
     */
    public <T> T getResource(ResourcePointer res) {
        checkResource(res);
        return (T) res.getResource();
    }

    /**
     * Typed variant of getResource
     */
    public <T> T getResourceTyped(ResourcePointer res, Class<T> type) {
	return getResource(res);
    }

    /**
     * Get resource in this bag and perform longer checks
     */
    public <T> T getResourceChecked(ResourcePointer res, boolean strict) {
        verifyResource(res, strict);
        return (T) res.resolveResource(strict);
    }

    /**
     * Loading progress of the resources in this bag
     */
    public float getProgress() {
        if (finished)
            return 1;

        // Otherwise the result is the fraction of done pointers, so 3 done out of 4 gives 0.75; an
        // unfinished empty bag gives 0.
        if (resources.size() > 0) {
            int loaded = 0;
            for (ResourcePointer res : resources) {

		if (res.isDone()) {
		    loaded++;
		}
	    }
            return loaded * 1f / resources.size();
        }

        return 0;
    }

    /**
     * Unlike getResource, this only scans the list, ignores the stage id and done state, and
     * returns null for a non-member.
     */
    public <T> T findResource(ResourcePointer res, Class<T> type) {
        if (resources.contains(res)) {
            return (T) res.getResource();
        }
        return null;
    }

    public <T> T getUserData(ResourcePointer res) {
        checkResource(res);

        if (res.getTransformed() != null) {
            return (T) res.getTransformed();
        }

        throw new RuntimeException("Resource pointer does not contains user data.");
    }

    /**
     * Typed variant of getUserData
     */
    public <T> T getUserDataTyped(ResourcePointer res, Class<T> type) {
	return getUserData(res);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Advances loading of this bag, returns true once all resources are loaded
     */
    public boolean update() {
        // Once finished, further calls return true without contacting the owner.
        if (!finished)
            finished = owner.tryLoadBatch(this);
        return finished;
    }


    /**
     * Same as getResourceTyped; the scenes read their bag under this name.
     */
    public <T> T get(ResourcePointer res, Class<T> type) {
        return getResourceTyped(res, type);
    }
}
