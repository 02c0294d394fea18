/*
 * Pooled component holding a list of pooled CooldownEntry objects. Each entry stores motion, scale
 * and timing values plus commands that run when the entry is freed without being marked completed.
 * Entries are added through addEntry or its shorter wrappers, flagged through restartRepeating,
 * and freed together when the component is reset.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.entitycommands.EntityCommand;

public class CooldownComponent extends PooledComponent {

	public static class CooldownEntry extends PoolObject {

		private static ObjectPool<CooldownEntry> pool = 
				PoolManager.register(new ObjectPool<CooldownEntry>(2,
						new PoolFactory<CooldownEntry>() {
					@Override
					public CooldownEntry create() {
						return new CooldownEntry();
					}
				}));
		
		/**
		 * Every numeric field is zero and no commands are attached.
		 */
		public static CooldownEntry obtainEmpty(boolean repeating) {
			return obtain(repeating, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null);
		}
		
		public static CooldownEntry obtain(boolean repeating,
				float velX, float velY, 
				float angularVel, float accelX, 
				float accelY, float angularAccel,
				float scaleVelX, float scaleVelY,
				float scaleAccelX, float scaleAccelY,
				float delay, float lifetime,
				Array<EntityCommand> commands) {
			CooldownEntry ret = pool.obtain();
			ret.repeating = repeating;
			ret.velX = velX;
			ret.velY = velY;
			ret.angularVel = angularVel;
			ret.accelX = accelX;
			ret.accelY = accelY;
			ret.angularAccel = angularAccel;
			ret.scaleVelX = scaleVelX;
			ret.scaleVelY = scaleVelY;
			ret.scaleAccelX = scaleAccelX;
			ret.scaleAccelY = scaleAccelY;
			ret.delay = delay;
			ret.lifetime = lifetime;
			// The command array is created once per pooled entry and reused afterwards. addAll
			// appends the caller's command references rather than keeping the caller's array.
			if (ret.onFinish == null) {
				ret.onFinish = new Array<EntityCommand>(4);
			}
			if (commands != null)
				ret.onFinish.addAll(commands);
			// Both flags are cleared so that a recycled entry will fire its new commands when
			// freed.
			ret.cancelled = false;
			ret.completed = false;
			return ret;
		}
		
		public boolean repeating;
		public float velX, velY;
		public float angularVel, accelX;
		public float accelY, angularAccel;
		public float scaleVelX, scaleVelY;
		public float scaleAccelX, scaleAccelY;
		public float delay, lifetime;
		public Array<EntityCommand> onFinish;
		public boolean cancelled;
		public boolean completed;
		
		/**
		 Runs and frees the pending commands unless they were detached.
		 */
			@Override
		protected void reset() {
			// Freeing an entry fires its pending commands. Set completed when the commands
			// are run or freed elsewhere, so they are not run or freed twice.
			if (!completed) {
				for (EntityCommand command : onFinish) {
					command.execute();
					command.free();
				}
			}
			onFinish.clear();
		}
		
		private CooldownEntry() {
		}
	}
	
	private static ObjectPool<CooldownComponent> pool = 
			PoolManager.register(new ObjectPool<CooldownComponent>(2,
					new PoolFactory<CooldownComponent>() {
				@Override
				public CooldownComponent create() {
					return new CooldownComponent();
				}
			}));
	
	public static CooldownComponent obtain() {
		return pool.obtain();
	}
	
	/**
	 * Exchanges the two lists by reference only; no entry is copied or freed, and either list may
	 * be null.
	 */
	public static void swapEntries(CooldownComponent a, CooldownComponent b) {
		Array<CooldownEntry> temp = a.entries;
		a.entries = b.entries;
		b.entries = temp;
	}
	
	public Array<CooldownEntry> entries;
	
	@Override
	protected void reset() {
		// Frees each entry, then empties the list but keeps the Array object so the next use needs
		// no allocation.
		if (entries != null && entries.size > 0) {
			for (CooldownEntry entry : entries) {
				entry.free();
			}
			entries.clear();
		}
	}
	
	public void addEntry(CooldownEntry entry) {
		if (entries == null) {
			// Created lazily as an unordered Array with capacity 1, so entry order is not
			// guaranteed to survive removals.
			entries = new Array<CooldownComponent.CooldownEntry>(false, 1);
		}
		entries.add(entry);
	}
	
	public void addEntryWith(boolean repeating,
			float startX, float startY, 
			float endX, float endY, 
			float startScale, float endScale,
			float startAlpha, float endAlpha,
			float startRotation, float endRotation,
			float startTime, float endTime,
			Array<EntityCommand> commands) {
		// Arguments pass through by position, so despite their names they land in velX, velY,
		// angularVel, accelX, accelY, angularAccel, scaleVelX, scaleVelY, scaleAccelX,
		// scaleAccelY, delay and lifetime.
		addEntry(CooldownEntry.obtain(
				repeating, startX, startY, endX, endY,
				startScale, endScale,
				startAlpha, endAlpha,
				startRotation, endRotation,
				startTime, endTime,
				commands));
	}
	
	public void addEntryShort(boolean repeating,
			float startX, float startY, 
			float endX, float endY, 
			float startScale, float endScale,
			float startTime, float endTime,
			Array<EntityCommand> commands) {
		// The four zeros fill scaleVelX, scaleVelY, scaleAccelX and scaleAccelY.
		addEntryWith(repeating, startX, startY, endX, endY,
				startScale, endScale, 
				0, 0, 
				0, 0, 
				startTime, endTime, 
				commands);
	}
	
	public void addEntryMinimal(boolean repeating,
			float startX, float startY,
			float endY, float startScale,
			float startTime, float endTime,
			Array<EntityCommand> commands) {
		// Traced through addEntryShort, this gives velX=startX, velY=startY, angularVel=0,
		// accelX=endY, accelY=startScale, angularAccel=0, all scale fields 0, delay=startTime and
		// lifetime=endTime.
		addEntryShort(repeating, startX, startY, 0, endY, 
				startScale, 0, startTime, endTime,
				commands);
	}
	
	/**
	 * Only sets the cancelled flag on repeating entries. Nothing is removed or freed here, and
	 * entries that do not repeat are left unchanged.
	 */
	public void restartRepeating() {
		if (isEmpty()) {
			return;
		}
		int c = entries.size;
		for (int i = 0; i < c; i++) {
			CooldownEntry entry = entries.get(i);
			if (entry.repeating) {
				entry.cancelled = true;
			}
		}
	}
	
	public boolean isEmpty() {
		return entries == null || entries.size <= 0;
	}
	
	private CooldownComponent() {
	}
}
