/*
 * Keeps every entity with a Transform, HitBox and Combatant in a doubly linked list of pooled
 * BattleData nodes sorted by hitbox center x. Each node also carries Front and All links that skip
 * to the nearest nodes meeting frontMask or allMask. Each frame processEntities refreshes every
 * node from its components, rebuilds order and links, pushes units out of blocking hitboxes, then
 * clamps or deletes units past the bounds. Insertions and removals only patch the main list and
 * set dirty, and each query that walks links first calls ensureSorted to rebuild them.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.annotations.Mapper;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IdentityMap;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.jarvis.utils.BitSets;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.model.HitBoxType;
import com.talvovex.slark.ingame.model.Side;

import java.util.BitSet;
import java.util.Comparator;
import java.util.List;

public class BattleFieldSystem extends EntitySystem {
	/**
	 * Extra distance past each bound before a non-collidable unit is deleted; with minX 0 the left
	 * deletion limit is -200.
	 */
	private static final int BOUNDS_MARGIN = 200;
	private static final int INITIAL_CAPACITY = 256;
	private static final int SIDE_COUNT = 3;

	private static final boolean SORT_ENABLED = true;

	@Mapper
	private ComponentMapper<Transform> transformMapper;

	@Mapper
	private ComponentMapper<HitBox> hitBoxMapper;

	@Mapper
	private ComponentMapper<Combatant> unitMapper;

	@Mapper
	private ComponentMapper<Health> healthMapper;

	@Mapper
	private ComponentMapper<Scale> attackMapper;

	/**
	 * Health and engageable bits; nodes matching it are chained through prevFront/nextFront, which
	 * findClosest and collectNeighbors walk.
	 */
	private final BitSet frontMask = fillMask(new BitSet(SIDE_COUNT), true,
			true, false);
	/**
	 * All three bits; matching nodes are chained through prevAll/nextAll for the side searches,
	 * and countLanes also filters on it.
	 */
	private final BitSet allMask = fillMask(new BitSet(SIDE_COUNT), true, true,
			true);

	/**
	 * Walk direction for resolveCollisions; it flips after every call, so blockers are handled
	 * head-first and tail-first on alternate frames.
	 */
	private boolean forwardPass = true;
	private final Array<BattleData> sortBuffer = new Array<BattleData>(
			INITIAL_CAPACITY);

	/**
	 * Orders nodes by hitbox center x, which is posX plus mirrorX(hitBox.x); a node compared with
	 * itself returns 0 at once.
	 */
	private final Comparator<BattleData> xComparator = new Comparator<BattleData>() {
		@Override
		public int compare(BattleData a, BattleData b) {
			if (a == b)
				return 0;
			Transform ta = a.transform;
			Transform tb = b.transform;
			HitBox ha = a.hitBox;
			HitBox hb = b.hitBox;
			float ax = ta.posX.reveal() + ta.mirrorX(ha.x);
			float bx = tb.posX.reveal() + tb.mirrorX(hb.x);
			return Float.compare(ax, bx);
		}
	};

	/**
	 * leftBound and rightBound are the edges used for clamping and lanes; leftLimit and rightLimit
	 * lie BOUNDS_MARGIN outside them and only decide deletion.
	 */
	protected float leftBound;
	protected float rightBound;
	protected float leftLimit;
	protected float rightLimit;
	protected BattleData headNode;
	protected BattleData tailNode;
	/**
	 * Maps each inserted entity to its node by identity, so getNode needs no list walk.
	 */
	private IdentityMap<Entity, BattleData> entityIndex;
	private final SecureInt counter;
	/**
	 * Set when addNode or removeNode leaves the skip links unsorted; ensureSorted and
	 * processEntities clear it after rebuilding.
	 */
	private boolean dirty;
	/**
	 * Per-side totals indexed by side.index, counting only entities that have Health when inserted
	 * or removed.
	 */
	protected final int[] sideCounts;

	@SuppressWarnings("unchecked")
	public BattleFieldSystem(float minX, float maxX) {
		super(Aspect.getAspectForAll(Transform.class, HitBox.class,
				Combatant.class));
		leftBound = minX;
		rightBound = maxX;
		leftLimit = minX - BOUNDS_MARGIN;
		rightLimit = maxX + BOUNDS_MARGIN;
		headNode = null;
		tailNode = null;
		entityIndex = new IdentityMap<Entity, BattleData>(INITIAL_CAPACITY);
		counter = new SecureInt(0);
		dirty = false;
		sideCounts = new int[2];
	}

	// bit 0: has health, bit 1: engageable, bit 2: actionable
	private static BitSet fillMask(BitSet out, boolean guard, boolean engageable,
			boolean actionable) {
		// Clearing first matters because setup refills the same pooled BitSet, so a bit set for an
		// earlier status would otherwise remain.
		out.clear();
		if (guard)
			out.set(0);
		if (engageable)
			out.set(1);
		if (actionable)
			out.set(2);
		return out;
	}

	/**
	 * Hitbox center minus width: HitBox.width acts as a half-extent, since updateBounds makes the
	 * rectangle twice as wide.
	 */
	private static float leftEdge(BattleData d) {
		Transform t = d.transform;
		HitBox h = d.hitBox;
		return t.posX.reveal() + t.mirrorX(h.x) - h.width;
	}

	private static float rightEdge(BattleData d) {
		Transform t = d.transform;
		HitBox h = d.hitBox;
		return t.posX.reveal() + t.mirrorX(h.x) + h.width;
	}

	/**
	 * With expand the rectangle is rebuilt from the hitbox: posX 100, mirrorX(h.x) 10 and width 20
	 * give x 90 and width 40, spanning 90 to 130.
	 */
	protected static void updateBounds(BattleData d, Rectangle r, boolean expand) {
		Transform t = d.transform;
		HitBox h = d.hitBox;
		float x = t.posX.reveal() + t.mirrorX(h.x) - h.width;
		float y = t.posY.reveal() + h.y - h.height;
		if (expand) {
			r.set(x, y, h.width * 2f, h.height * 2f);
		} else {
			r.setPosition(x, y);
		}
	}

	private static boolean matchesMask(BattleData d, BitSet mask) {
		return BitSets.containsAll(d.mask, mask);
	}

	/**
	 * Returns the rightmost node of side meeting allMask other than exclude; the tail is tested by
	 * mask because it need not be in the All chain.
	 */
	protected BattleData findLastOnSide(Side side, BattleData exclude) {
		BattleData n = tailNode;
		if (n != null) {
			do {
				if (n != exclude && n.unit.side == side
						&& matchesMask(n, allMask))
					return n;
				n = n.prevAll;
			} while (n != null);
		}
		return null;
	}

	public int getCount() {
		return counter.reveal();
	}

	/**
	 * Works inward from each end only while nodes stick out past a bound, since the list is
	 * ordered by hitbox center.
	 */
	protected void removeOutOfBounds() {
		for (BattleData n = headNode; n != null; n = n.nextNode) {
			Transform t = n.transform;
			float x = t.mirrorX(n.hitBox.x) - n.hitBox.width;
			// Stops at the first node whose left edge is inside leftBound; nodes beyond it are not
			// checked this frame.
			if (!(t.posX.reveal() + x < leftBound))
				break;
			if (n.unit.kind.collidable) {
				// Collidable units are clamped: with leftBound 0 and offset x -20, posX becomes
				// 20, putting the left edge exactly on the bound.
				t.posX.store(leftBound - x);
			} else {
				// Non-collidable units are deleted only once their right edge has passed
				// leftLimit, so they may drift up to BOUNDS_MARGIN outside first.
				if (rightEdge(n) < leftLimit) {
					n.entity.deleteFromWorld();
					AppLog.debug("delete entity outside battle field");
				}
			}
		}
		// Same scan from the tail against rightBound, clamping the right edge or deleting once the
		// left edge has passed rightLimit.
		for (BattleData n = tailNode; n != null; n = n.prevNode) {
			Transform t = n.transform;
			float x = t.mirrorX(n.hitBox.x) + n.hitBox.width;
			if (!(t.posX.reveal() + x > rightBound))
				break;
			if (n.unit.kind.collidable) {
				t.posX.store(rightBound - x);
			} else {
				if (leftEdge(n) > rightLimit) {
					n.entity.deleteFromWorld();
					AppLog.debug("delete entity outside battle field");
				}
			}
		}
	}

	/**
	 * Each non-Normal node pushes pushable neighbours that overlap its bounds out to its sides,
	 * scanning left via prevNode and right via nextNode.
	 */
	protected void resolveCollisions() {
		BattleData first = forwardPass ? headNode : tailNode;
		for (BattleData n = first; n != null; n = forwardPass ? n.nextNode
				: n.prevNode) {
			HitBox h = n.hitBox;
			if (h.type == HitBoxType.Normal)
				continue;
			Side side = n.unit.side;
			Rectangle r = n.bounds;
			// These bounds come from the last rebuildLinks; pushes change posX but not bounds, so
			// later overlap tests this frame use pre-push rectangles.
			float aLeft = r.x;
			float aRight = aLeft + r.width;

			for (BattleData p = n.prevNode; p != null; p = p.prevNode) {
				// only entities with a non-zero mass get pushed
				boolean pushable = p.attack != null
						&& p.attack.scale.reveal() != 0f;
				if (!pushable)
					continue;
				// Same-side units are only pushed by a PreventAll hitbox.
				if (h.type != HitBoxType.PreventAll
						&& p.unit.side == side)
					continue;
				Rectangle pr = p.bounds;
				float pRight = pr.x + pr.width;
				if (r.overlaps(pr)) {
					// Moves p so its right edge lands at aLeft + 1: with the blocker spanning 100
					// to 140 and p spanning 90 to 110, p shifts by -9 to span 81 to 101.
					p.transform.posX.store(p.transform.posX.reveal() + aLeft
							- pRight + 1f);
				} else {
					if (pRight < aLeft)
						break;
				}
			}
			for (BattleData p = n.nextNode; p != null; p = p.nextNode) {
				boolean pushable = p.attack != null
						&& p.attack.scale.reveal() != 0f;
				if (!pushable)
					continue;
				if (h.type != HitBoxType.PreventAll
						&& p.unit.side == side)
					continue;
				Rectangle pr = p.bounds;
				float pLeft = pr.x;
				if (r.overlaps(pr)) {
					// Mirror of the left push: p's left edge lands at aRight - 1.
					p.transform.posX.store(p.transform.posX.reveal() + aRight
							- pLeft - 1f);
				} else {
					if (pLeft > aRight)
						break;
				}
			}
		}
		forwardPass = !forwardPass;
	}

	/**
	 * Returns every node in the main list to the pool and empties the list.
	 */
	public void clearAll() {
		BattleData n = headNode;
		while (n != null) {
			BattleData next = n.nextNode;
			n.free();
			n = next;
		}
		headNode = null;
		tailNode = null;
	}

	/**
	 * Unlinks the node from the main list only; neighbours' Front and All links may still name the
	 * freed node, so dirty forces a rebuild before the next query.
	 */
	protected void removeNode(Entity entity) {
		BattleData d = getNode(entity);
		if (d.prevNode != null)
			d.prevNode.nextNode = d.nextNode;
		if (d.nextNode != null)
			d.nextNode.prevNode = d.prevNode;
		if (d == headNode)
			headNode = d.nextNode;
		if (d == tailNode)
			tailNode = d.prevNode;
		d.free();
		entityIndex.remove(entity);
		dirty = true;
	}

	public void setRightBound(float maxX) {
		this.rightBound = maxX;
		this.rightLimit = maxX + BOUNDS_MARGIN;
	}

	public void setLeftBound(float minX) {
		this.leftBound = minX;
		this.leftLimit = minX - BOUNDS_MARGIN;
	}

	/**
	 * Refreshes each node's bounds position, sorts by hitbox center and relinks prevNode/nextNode,
	 * then points every node's Front and All links at the nearest matching node before and after
	 * it.
	 */
	protected void rebuildLinks() {
		sortBuffer.clear();
		BattleData n = headNode;
		while (n != null) {
			updateBounds(n, n.bounds, false);
			sortBuffer.add(n);
			n = n.nextNode;
		}
		if (sortBuffer.size > 0) {
			sortBuffer.sort(xComparator);
			headNode = sortBuffer.first();
			headNode.nextNode = null;
			headNode.prevNode = null;
			headNode.nextFront = null;
			headNode.prevFront = null;
			headNode.nextAll = null;
			headNode.prevAll = null;
			BattleData prev = headNode;
			BattleData prevFront = matchesMask(prev, frontMask) ? prev
					: null;
			BattleData prevAll = matchesMask(headNode, allMask) ? headNode
					: null;
			for (int i = 1, total = sortBuffer.size; i < total; i++) {
				BattleData cur = sortBuffer.get(i);
				prev.nextNode = cur;
				cur.prevNode = prev;
				cur.prevFront = prevFront;
				cur.nextFront = null;
				// Every node from the previous match, or the head, up to cur gets nextFront = cur:
				// with A B C D where only B and D match, A points to B, and B and C point to D.
				if (matchesMask(cur, frontMask)) {
					BattleData p = prevFront != null ? prevFront
							: headNode;
					while (p != cur) {
						p.nextFront = cur;
						p = p.nextNode;
					}
					prevFront = cur;
				}
				cur.prevAll = prevAll;
				cur.nextAll = null;
				if (matchesMask(cur, allMask)) {
					BattleData p = prevAll != null ? prevAll : headNode;
					while (p != cur) {
						p.nextAll = cur;
						p = p.nextNode;
					}
					prevAll = cur;
				}
				prev = cur;
			}
			tailNode = prev;
			tailNode.nextNode = null;
			tailNode.nextFront = null;
			// A tail that matched already got its prevFront in the loop; otherwise it receives the
			// last match.
			if (tailNode != prevFront)
				tailNode.prevFront = prevFront;
			tailNode.nextAll = null;
			if (tailNode != prevAll)
				tailNode.prevAll = prevAll;
		}
	}

	/**
	 * Prepends the new node and patches only the links to the old head; dirty makes the next query
	 * or frame sort it into place.
	 */
	protected void addNode(Entity entity) {
		BattleData d = BattleData.obtain(entity,
				transformMapper.get(entity), hitBoxMapper.get(entity),
				unitMapper.get(entity), healthMapper.getSafe(entity),
				attackMapper.getSafe(entity));
		BattleData head = headNode;
		if (head == null) {
			headNode = d;
			tailNode = d;
		} else {
			head.prevNode = d;
			d.nextNode = head;
			head.prevFront = matchesMask(d, frontMask) ? d : null;
			d.nextFront = matchesMask(head, frontMask) ? head
					: head.nextFront;
			head.prevAll = matchesMask(d, allMask) ? d : null;
			d.nextAll = matchesMask(head, allMask) ? head : head.nextAll;
			headNode = d;
		}
		entityIndex.put(entity, d);
		dirty = true;
	}

	/**
	 * Rereads the components into the existing node, recomputing its mask and full bounds; getNode
	 * throws for an entity never inserted.
	 */
	protected void updateNode(Entity entity) {
		getNode(entity).setup(transformMapper.get(entity),
				hitBoxMapper.get(entity), unitMapper.get(entity),
				healthMapper.getSafe(entity), attackMapper.getSafe(entity));
	}

	protected BattleData getNode(Entity entity) {
		BattleData d = entityIndex.get(entity);
		if (d == null)
			throw new RuntimeException(
					"Entity does not exist in battle field system");
		return d;
	}

	/**
	 * Health is checked at the time of the call, so only entities holding Health then change
	 * sideCounts, while counter changes for every entity.
	 */
	protected void adjustSideCount(Entity entity, boolean add) {
		Combatant u = unitMapper.get(entity);
		Health health = healthMapper.getSafe(entity);
		if (health != null) {
			sideCounts[u.side.index.reveal()] += add ? 1 : -1;
		}
		counter.store(counter.reveal() + (add ? 1 : -1));
	}

	@Override
	protected void inserted(Entity entity) {
		adjustSideCount(entity, true);
		addNode(entity);
	}

	protected void ensureSorted() {
		if (dirty) {
			rebuildLinks();
			dirty = false;
		}
	}

	public int getSideCount(Side side) {
		return sideCounts[side.index.reveal()];
	}

	public int countByLane(Side side, int[] bins, Entity ignored) {
		ensureSorted();

		BattleData exclude = ignored != null ? getNode(ignored) : null;
		return countLanes(side, bins, exclude);
	}

	/**
	 * Adds matching side nodes to bins by posX lane without clearing bins first; bounds 0 to 1000
	 * with 3 bins give span 333, so posX 700 falls in lane 2 and posX 1000 in lane 3, which is not
	 * counted.
	 */
	protected int countLanes(Side side, int[] bins, BattleData exclude) {
		int laneCount = bins.length;
		float min = leftBound;
		// lane width is truncated to whole units
		int span = (int) (rightBound - min) / laneCount;
		int excludeLane = -1;
		for (BattleData n = headNode; n != null; n = n.nextNode) {
			int lane = (int) ((n.transform.posX.reveal() - min) / span);
			// The lane of exclude is returned even when exclude is on another side or fails
			// allMask; -1 means it was not found.
			if (n == exclude)
				excludeLane = lane;
			if (n.unit.side != side || !matchesMask(n, allMask))
				continue;
			if (lane >= 0 && lane < laneCount)
				bins[lane]++;
		}
		return excludeLane;
	}

	/**
	 * Uses an untruncated span: bounds 0 to 1000, 4 bins and lane 1 give 250 + 125 = 375.
	 */
	public float laneCenter(int[] bins, int lane) {
		int laneCount = bins.length;
		float span = (rightBound - leftBound) / laneCount;
		return lane * span + span * 0.5f + leftBound;
	}

	/**
	 * Searches the Front chain both ways from entity for side nodes whose bounds overlap its own,
	 * returning the smallest posX gap, or null.
	 */
	public Entity findClosest(Entity entity, Side side) {
		ensureSorted();
		BattleData anchor = getNode(entity);
		float originX = anchor.transform.posX.reveal();
		Rectangle b = anchor.bounds;
		BattleData bestLeft = null;
		float bestLeftGap = 0f;
		for (BattleData n = anchor.prevFront; n != null; n = n.prevFront) {
			if (n.unit.side != side)
				continue;
			Rectangle other = n.bounds;
			if (b.overlaps(other)) {
				float gap = originX - n.transform.posX.reveal();
				if (bestLeft == null || gap < bestLeftGap) {
					bestLeft = n;
					bestLeftGap = gap;
				}
			} else {
				if (other.x + other.width < b.x)
					break;
			}
		}
		BattleData bestRight = null;
		float bestRightGap = 0f;
		for (BattleData n = anchor.nextFront; n != null; n = n.nextFront) {
			if (n.unit == null)
				AppLog.debug("null battle data");
			if (n.unit.side != side)
				continue;
			Rectangle other = n.bounds;
			if (b.overlaps(other)) {
				float gap = n.transform.posX.reveal() - originX;
				if (bestRight == null || gap < bestRightGap) {
					bestRight = n;
					bestRightGap = gap;
				}
			} else {
				if (other.x > b.x + b.width)
					break;
			}
		}
		if (bestLeft != null && bestRight != null) {
			// Equal gaps go to the right-hand candidate.
			return bestLeftGap < bestRightGap ? bestLeft.entity
					: bestRight.entity;
		}
		if (bestLeft == null) {
			if (bestRight == null)
				return null;
			return bestRight.entity;
		}
		return bestLeft.entity;
	}

	/**
	 * Appends every side node on the Front chain whose bounds overlap the entity's; the result
	 * reports whether out holds anything, including entries it had before.
	 */
	public boolean collectNeighbors(Entity entity, Side side, List<Entity> out) {
		ensureSorted();
		BattleData anchor = getNode(entity);
		Rectangle b = anchor.bounds;
		for (BattleData n = anchor.prevFront; n != null; n = n.prevFront) {
			if (n.unit.side != side)
				continue;
			Rectangle other = n.bounds;
			if (b.overlaps(other)) {
				out.add(n.entity);
			} else {
				if (other.x + other.width < b.x)
					break;
			}
		}
		for (BattleData n = anchor.nextFront; n != null; n = n.nextFront) {
			if (n.unit.side != side)
				continue;
			Rectangle other = n.bounds;
			if (b.overlaps(other)) {
				out.add(n.entity);
			} else {
				if (other.x > b.x + b.width)
					break;
			}
		}
		return out.size() > 0;
	}

	@Override
	protected void processEntities(ImmutableBag<Entity> b) {
		// artemis-odb has no hook for an entity that changes and stays in the system, so every
		// node takes its entity's current components here.
		for (int i = 0, s = b.size(); i < s; i++) {
			updateNode(b.get(i));
		}
		// Nodes were just refreshed, so links are rebuilt unconditionally; collisions then use the
		// new bounds, and the bounds pass sees positions after pushes.
		rebuildLinks();
		dirty = false;
		resolveCollisions();
		removeOutOfBounds();
	}

	public Entity findFirstOnSide(Side side, Entity ignored) {
		ensureSorted();
		BattleData exclude = ignored != null ? getNode(ignored) : null;
		BattleData result = findFirstFrom(side, exclude);
		return result != null ? result.entity : null;
	}

	/**
	 * Walks the All chain from the head, testing the head itself by mask, and returns the leftmost
	 * side node other than exclude.
	 */
	protected BattleData findFirstFrom(Side side, BattleData exclude) {
		BattleData n = headNode;
		if (n == null)
			return null;
		do {
			if (n != exclude && n.unit.side == side
					&& matchesMask(n, allMask))
				return n;
			n = n.nextAll;
		} while (n != null);
		return null;
	}

	@Override
	protected void removed(Entity entity) {
		adjustSideCount(entity, false);
		removeNode(entity);
	}

	public float getRightBound() {
		return rightBound;
	}

	public float getLeftBound() {
		return leftBound;
	}

	public Entity findLeftNeighbor(Entity entity, Side side) {
		ensureSorted();
		BattleData anchor = getNode(entity);
		BattleData result = findNeighbor(anchor, side, false);
		return result != null ? result.entity : null;
	}

	public Entity findNearestNeighbor(Entity entity, Side side) {
		ensureSorted();
		BattleData anchor = getNode(entity);
		BattleData result = findNeighbor(anchor, side, true);
		return result != null ? result.entity : null;
	}

	/**
	 * Finds the nearest same-side All node on each side of anchor by posX; equal distances favour
	 * the right.
	 */
	protected BattleData findNeighbor(BattleData anchor, Side side,
			boolean considerLanes) {
		BattleData left = anchor.prevAll;
		while (left != null && left.unit.side != side) {
			left = left.prevAll;
		}
		BattleData leftSame = left;

		BattleData right = anchor.nextAll;
		while (right != null && right.unit.side != side) {
			right = right.nextAll;
		}
		BattleData rightSame = right;

		if (leftSame != null && leftSame.unit.side != side)
			leftSame = null;
		if (rightSame != null && rightSame.unit.side != side)
			rightSame = null;
		if (leftSame == null && rightSame == null)
			return null;

		float origin = anchor.transform.posX.reveal();
		float leftDist = leftSame != null ? origin - leftSame.transform.posX.reveal()
				: Float.MAX_VALUE;
		float rightDist = rightSame != null ? rightSame.transform.posX.reveal()
				- origin : Float.MAX_VALUE;
		BattleData chosen = leftDist < rightDist ? leftSame : rightSame;

		if (!considerLanes) {
			return chosen;
		}

		// walk outward from the closest one, preferring the smallest vertical distance
		Transform t = anchor.transform;
		float bestDx = Math.abs(t.posX.reveal() - chosen.transform.posX.reveal());
		float bestDy = Math.abs(t.posY.reveal() - chosen.transform.posY.reveal());
		BattleData nearest = chosen;

		BattleData cursor = chosen;
		while (cursor != null) {
			if (cursor.unit.side == side) {
				float dx = Math.abs(t.posX.reveal() - cursor.transform.posX.reveal());
				float dy = Math.abs(t.posY.reveal() - cursor.transform.posY.reveal());
				// Example: chosen at dx 40, dy 60; a node at dx 90, dy 10 becomes nearest; one at
				// dx 150 exceeds 140 and stops the walk, and within dy 5 returns at once.
				if (dx > bestDx + 100f)
					break;
				if (dy < bestDy) {
					bestDy = dy;
					nearest = cursor;
					if (dy <= 5f)
						return nearest;
				}
			}
			cursor = leftDist < rightDist ? cursor.prevAll : cursor.nextAll;
		}
		return nearest;
	}

	/**
	 * Merges outward from entity along the All chain, appending side nodes nearest-first by posX
	 * distance; a limit of 0 means no cap, as collectAllOnSide uses.
	 */
	public void collectSideEntities(Entity entity, Side side, int limit,
			List<Entity> out) {
		ensureSorted();
		BattleData anchor = getNode(entity);
		float origin = anchor.transform.posX.reveal();
		BattleData leftCursor = anchor.prevAll;
		BattleData rightCursor = anchor.nextAll;
		// -1 marks a side with no pending candidate; consuming a candidate resets it so the next
		// one is measured.
		float leftDist = -1f;
		float rightDist = -1f;
		while (leftCursor != null || rightCursor != null) {
			while (leftCursor != null && leftCursor.unit.side != side)
				leftCursor = leftCursor.prevAll;
			while (rightCursor != null && rightCursor.unit.side != side)
				rightCursor = rightCursor.nextAll;
			if (leftDist == -1f && leftCursor != null
					&& leftCursor.unit.side == side) {
				leftDist = origin - leftCursor.transform.posX.reveal();
			}
			if (rightDist == -1f && rightCursor != null
					&& rightCursor.unit.side == side) {
				rightDist = rightCursor.transform.posX.reveal() - origin;
			}
			// Equal distances take the left candidate first.
			if (leftDist != -1f
					&& (leftDist <= rightDist || rightDist == -1f)) {
				out.add(leftCursor.entity);
				leftCursor = leftCursor.prevAll;
				leftDist = -1f;
			} else if (rightDist != -1f
					&& (rightDist <= leftDist || leftDist == -1f)) {
				out.add(rightCursor.entity);
				rightCursor = rightCursor.nextAll;
				rightDist = -1f;
			} else {
				if (leftCursor != null)
					leftCursor = leftCursor.prevAll;
				if (rightCursor != null)
					rightCursor = rightCursor.nextAll;
			}
			// The cap compares with out's whole size, so entries already in out count toward it.
			if (limit > 0 && out.size() >= limit)
				break;
		}
	}

	public void collectAllOnSide(Entity entity, Side side, List<Entity> out) {
		collectSideEntities(entity, side, 0, out);
	}

	public Entity findOppositeEntity(Side side, Entity ignored) {
		ensureSorted();
		BattleData exclude = ignored != null ? getNode(ignored) : null;
		BattleData result = findLastOnSide(side, exclude);
		return result != null ? result.entity : null;
	}

	@Override
	protected boolean checkProcessing() {
		return true;
	}

	/**
	 * Pooled node holding an entity's components, its mask, its bounds rectangle and links for the
	 * main, Front and All lists.
	 */
	private static class BattleData extends PoolObject {
		private static ObjectPool<BattleData> pool = PoolManager.register(new ObjectPool<BattleData>(
				2, new PoolFactory<BattleData>() {

					@Override
					public BattleData create() {
						return new BattleData();
					}
				}));

		private Entity entity;
		private Transform transform;
		private HitBox hitBox;
		private Combatant unit;
		private Health guard;
		private Scale attack;
		private BitSet mask;
		private Rectangle bounds;
		private BattleData prevNode;
		private BattleData nextNode;
		private BattleData prevFront;
		private BattleData nextFront;
		private BattleData prevAll;
		private BattleData nextAll;

		public static BattleData obtain(Entity entity, Transform t, HitBox h,
				Combatant u, Health g, Scale a) {
			BattleData instance = pool.obtain();
			instance.entity = entity;
			if (instance.mask == null) {
				instance.mask = new BitSet(SIDE_COUNT);
			}
			if (instance.bounds == null) {
				instance.bounds = new Rectangle();
			}
			instance.prevNode = null;
			instance.nextNode = null;
			instance.prevFront = null;
			instance.nextFront = null;
			instance.prevAll = null;
			instance.nextAll = null;
			instance.setup(t, h, u, g, a);
			return instance;
		}

		private void setup(Transform t, HitBox h, Combatant u, Health g, Scale a) {
			transform = t;
			hitBox = h;
			unit = u;
			guard = g;
			attack = a;
			Combatant.UnitStatus status = u.status;
			fillMask(mask, g != null, status.damageable, status.actionable);
			updateBounds(this, bounds, true);
		}

		@Override
		protected void reset() {
			entity = null;
			transform = null;
			hitBox = null;
			unit = null;
			guard = null;
			attack = null;
			prevNode = null;
			nextNode = null;
			prevFront = null;
			nextFront = null;
			prevAll = null;
			nextAll = null;
		}
	}
}
