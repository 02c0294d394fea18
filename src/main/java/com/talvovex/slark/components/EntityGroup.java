/*
 * Pooled component holding a collide source, a radius, a duration, a used flag and two parallel
 * lists. Each entity added goes into one list, and its UUID, captured at the time of adding, goes
 * into the other at the same index. The lists are created together on the first add and afterwards
 * are only cleared, by clearEntities or reset.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EntityGroup extends PooledComponent {

	private static ObjectPool<EntityGroup> pool = PoolManager
			.register(new ObjectPool<EntityGroup>(2, //
					new PoolFactory<EntityGroup>() {
						@Override
						public EntityGroup create() {
							return new EntityGroup();
						}
					}));

	public static EntityGroup obtain(CollideModifier _source, float _radius,
			float _duration) {
		EntityGroup it = pool.obtain();
		it.source = _source;
		it.radius = _radius;
		it.duration = _duration;
		it.used = false;

		return it;
	}

	public CollideModifier source;
	public float radius;
	public float duration;
	public ArrayList<Entity> entities;
	public ArrayList<UUID> uuids;
	public boolean used;

	private EntityGroup() {
	}

	/**
	 * Both lists are always created together, so checking entities alone also covers uuids.
	 */
	private void ensureLists() {
		if (entities == null) {
			entities = new ArrayList<Entity>();
			uuids = new ArrayList<UUID>();
		}
	}

	@Override
	protected void reset() {
		this.source = null;
		if (this.entities != null) {
			this.entities.clear();
			this.uuids.clear();
		}
	}

	public void addEntity(Entity _entity) {
		ensureLists();
		this.entities.add(_entity);
		// A null entity is kept with a null UUID, so the two lists stay the same length and their
		// indexes keep matching.
		this.uuids.add(_entity != null ? _entity.getUuid() : null);
	}

	public void addEntities(List<Entity> _entities) {
		ensureLists();
		for (int i = 0, n = _entities.size(); i < n; i++) {
			Entity e = _entities.get(i);
			this.entities.add(e);
			this.uuids.add(e != null ? e.getUuid() : null);
		}
	}

	public void clearEntities() {
		if (this.entities != null) {
			this.entities.clear();
			this.uuids.clear();
		}
	}
}
