package com.talvovex.jarvis.pool;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.text.TextFormat;

/**
 * Generic class for object re-use. No scheduled freeing/flushing mechanism in current implementation. <br/>
 * 
 * <pre>
 * To make a element poolable 
 * 	- use constructor 
 * 		ObjectPool ( PoolFactory&lt;T&gt; factory )
 * 		with an implementation of {@link PoolFactory} that return a element of subclass of class {@link PoolObject}, <br/>
 * 		or use constructor 
 * 		ObjectPool( Class&lt;T&gt; elementClass )
 * 		with a subclass of {@link PoolObject} that has a zero parameter constructor.
 * 	- obtain a elenment by {@link #obtain()} 
 * 	- free a element by calling {@link PoolObject#free()}  - don't try to call method {@link #free(T)} 
 * 		directly, because {@link #free(T)} is call by {@link PoolObject#free()} 
 * </pre>
 * 
 */
public class ObjectPool<T extends Poolable> {
	/**
	 * Default for max, the cap on free objects kept.
	 */
	public static final int DEFAULT_CAPACITY = 8;

	/**
	 * Unordered Array: removing an element moves the last one into the gap, so order is not kept.
	 */
	protected Array<T> freeObjects;

	/** If false, the pool is available but no object mostly be reuse or free in this pool */
	protected boolean reusable;

	/** The max number of object this pool can mannage, once an object is pushed to full pool, it will be release */
	private int max;

	private int createdCount;
	private int reusedCount;

	/** Class of element.
	 * pre: element is the first instance of an element must be created, 
	 * when it had been created, element never be null */
	private Class<T> resolvedType;

	private final Class<T> type;
	private final PoolFactory<T> factory;

	public void clear() {
		freeObjects.clear();
	}

	/** Use to create a new instance of poolable element when need. post Result element must not null. pre Never call from out side of
	 * this class. */
	protected T newObject() {
		T newInstance = null;
		if (factory != null) {
			newInstance = factory.create();
		} else {
			try {
				newInstance = type.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(TextFormat.join("Can not create new instance with zero paramenter constructor of a pool element with class ", type), e);
			}
		}
		return newInstance;
	}

	/**
	 * The object must carry this pool, otherwise this throws. Because the pool is set to null
	 * below, freeing the same object twice also throws.
	 */
	public void free(T object) {
		if (object.getPool() != this) {
			throw new RuntimeException("Can not free a element that not obtain from same pool");
		}
		// When not reusable, or already holding max free objects, the object is dropped. With max
		// 8 and 8 free, a ninth freed object is not kept.
		if (reusable && freeObjects.size < max) {
			freeObjects.add(object);
		}
		// Use to mark for element that not obtained from any pool
		object.setPool(null);
	}

	/** Initialize pool with an initialCapacity, max = DEFAULT_CAPACITY<br/>
	 * initialCapacity ( >= 0 ) must not negative.<br/>
	 * The zero parameter constructor of elementClass must public and must not cause any exception. */
	public ObjectPool(int initialCapacity, Class<T> elementClass, PoolFactory<T> factory) {
		type = elementClass;
		this.factory = factory;
		freeObjects = new Array<T>(/* ordered= */false, initialCapacity);
		max = DEFAULT_CAPACITY;
		reusable = true;
		createdCount = 0;
		reusedCount = 0;

		resolvedType = null;
	}

	public ObjectPool(int initialCapacity, Class<T> elementClass) {
		this(initialCapacity, elementClass, null);
	}

	public ObjectPool(int initialCapacity, PoolFactory<T> factory) {
		this(initialCapacity, null, factory);
	}

	/**
	 * With only a factory, the type is found by creating one throwaway object, which createdCount
	 * does not count. The result is cached.
	 */
	public Class<T> getType() {
		if (resolvedType == null) {
			if (type != null) {
				resolvedType = type;
			} else {
				resolvedType = (Class<T>) newObject().getClass();
			}
		}
		return resolvedType;
	}

	/** Get the max number of free objects this pool keeps */
	public int getMax() {
		return max;
	}

	public int getCreatedCount() {
		return createdCount;
	}

	public int getFreeCount() {
		return freeObjects.size;
	}

	public int getReusedCount() {
		return reusedCount;
	}

	/**
	 * Obtain an free instance of PoolElement, if a free instance is already obtained before, that free instance is got back.
	 */
	public T obtain() {
		T object;
		if (reusable && freeObjects.size > 0) {
			// Which free object comes back is unspecified, because the array is unordered.
			object = freeObjects.removeIndex(0);
			reusedCount++;
		} else {
			object = newObject();
			createdCount++;
		}
		// free checks this mark.
		object.setPool(this);
		return object;
	}

	/**
	 * Fill pool with number of elements which is equal to the given threshold
	 */
	public boolean fill(int max) {
		// Tops the free list up to the given count, ignoring the pool's own max and leaving
		// createdCount unchanged. With 3 free, fill(10) creates 7 and returns true. Returns false
		// when nothing is added or the pool is not reusable.
		boolean filled = false;
		if (reusable) {
			int deltaMaxAndFreeObject = max - freeObjects.size;
			if (deltaMaxAndFreeObject > 0) {
				filled = true;
				for (int i = 0; i < deltaMaxAndFreeObject; i++) {
					freeObjects.add(newObject());
				}
			}
		}
		return filled;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	/**
	 * Lowering max does not trim objects already held; it only limits later frees.
	 */
	public void setMax(int max) {
		this.max = max;
	}
}
