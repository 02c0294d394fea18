/*
 * Draws every entity that has a Transform, in depth order, as layered passes over one frame:
 * trails, particle, sprite and Spine visuals, health bars, status icons, floating damage numbers,
 * and a marker above the first hero found. Entities are kept in a private array that is sorted and
 * compacted in processEntities whenever inserted or removed has set pendingInsert. render collects
 * per-entity components into parallel lists once, then each pass walks those lists. Helper
 * renderers are optional and injected through setters. A draw pass is skipped while its renderer
 * is null.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.annotations.Mapper;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Combatant.EntityKind;
import com.talvovex.slark.components.Combatant.UnitStatus;
import com.talvovex.slark.components.CountdownTimer;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HealthState;
import com.talvovex.slark.components.HealthState.StatusModifier;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Kinematics;
import com.talvovex.slark.components.ParticleSystem;
import com.talvovex.slark.components.ParticleSystem.Particle;
import com.talvovex.slark.components.SpineAnimation;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.TypedPosition;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.GameConstants;
import com.talvovex.slark.ingame.model.Side;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Render the entities with z-sorting.
 */
public class RenderSystem extends EntitySystem {

	/**
	 * Gates creation of the tint shader in the constructor.
	 */
	private static final boolean ENABLED = true;
	private static final int ENTITY_CAPACITY_INIT = 256;
	private static final int LIST_CAPACITY = 64;
	/**
	 * Packed white, used to reset the batch colour after a tinted draw.
	 */
	private static final float WHITE_BITS = Color.WHITE.toFloatBits();

	@Mapper private ComponentMapper<Transform> transformMapper;
	@Mapper private ComponentMapper<Visual> renderMapper;
	@Mapper private ComponentMapper<Health> healthMapper;
	@Mapper private ComponentMapper<TypedPosition> barMapper;
	@Mapper private ComponentMapper<HealthState> damageMapper;
	@Mapper private ComponentMapper<Combatant> unitMapper;
	@Mapper private ComponentMapper<HitBox> sizeMapper;
	@Mapper private ComponentMapper<Kinematics> trailMapper;
	/**
	 * Maps CountdownTimer, whose fields place and gate the hero marker in drawHeroMarker.
	 */
	@Mapper private ComponentMapper<CountdownTimer> spineMapper;

	private CenteredRegion trailRenderer;
	private BarRenderer barRenderer;
	private DamageTextRenderer damageTextRenderer;
	private AnimationRenderer animationRenderer;
	private CenterXRegion heroRenderer;

	private final Matrix4 tempMatrix = new Matrix4();
	private final Matrix4 savedMatrix = new Matrix4();
	private final Color tintColor = new Color();

	private final BattleSideController game;
	private final OrthographicCamera camera;
	private final Batch batch;
	private final SkeletonMeshRenderer spineRenderer;
	/**
	 * Draw order of entities, sorted by depthComparator; removed entities leave null slots until
	 * the next processEntities.
	 */
	private final Array<Entity> entities;
	private final Comparator<Entity> depthComparator;
	/**
	 * Entity id to its slot in entities, rebuilt on each sort so removed can null the slot without
	 * a search.
	 */
	private final IntIntMap entityIndex;
	/**
	 * Set by inserted and removed; checkProcessing returns it so the sort and compaction run only
	 * after a change.
	 */
	private boolean pendingInsert;
	private TintShader tintShader;

	// pre-allocated list for entities need to be render
	private final ArrayList<Entity> visibleEntities;
	/**
	 * All visible lists are parallel: index i in each refers to the same entity, holding null
	 * where that entity lacks the component.
	 */
	private final ArrayList<Combatant> visibleUnits;
	private final ArrayList<Transform> visibleTransforms;
	private final ArrayList<Kinematics> visibleTrails;
	private final ArrayList<Visual> visibleRenders;
	private final ArrayList<Health> visibleHealths;
	private final ArrayList<TypedPosition> visibleBars;
	private final ArrayList<HealthState> visibleDamages;

	public RenderSystem(BattleSideController game,
			OrthographicCamera camera, Batch batch) {
		// Every tracked entity has a Transform, so transformMapper.get needs no null check
		// anywhere below.
		super(Aspect.getAspectForAll(Transform.class));
		this.game = game;
		this.camera = camera;
		this.batch = batch;
		this.spineRenderer = Game.skeletonRenderer;
		this.entities = new Array<Entity>(true, ENTITY_CAPACITY_INIT);
		// Orders by ascending depth, then by descending posY, so with equal depth an entity at y
		// 50 sorts before one at y 30 and is drawn behind it; null slots sort last.
		this.depthComparator = new Comparator<Entity>() {
			@Override public int compare(Entity o1, Entity o2) {
				int ret = 0;
				if (o1 == o2) return 0;
				else if (o1 == null) {
					return 1;
				} else if (o2 == null) {
					return -1;
				} else {
					Transform pt1 = transformMapper.get(o1);
					Transform pt2 = transformMapper.get(o2);

					float f1 = pt1.depth;
					float f2 = pt2.depth;
					if (f1 < f2)
						ret = -1;
					else if (f1 > f2)
						ret = 1;
					else if (pt1.posY.reveal() < pt2.posY.reveal())
						ret = 1;
					else if (pt1.posY.reveal() > pt2.posY.reveal())
						ret = -1;
					else
						ret = 0;
					
					return ret;
				}
			}
		};
		// Rebuilt in processEntities; removed relies on it to find an entity's slot.
		this.entityIndex = new IntIntMap(ENTITY_CAPACITY_INIT);
		this.pendingInsert = false;

		// A shader that fails to build is logged and leaves tintShader null, and the constructor
		// still completes.
		if (ENABLED) {
			try {
				tintShader = new TintShader();
			} catch (Exception ex) {
				AppLog.errorWithThrowable("Tint shader error", ex);
			}
		}

		this.visibleEntities = new ArrayList<Entity>(LIST_CAPACITY);
		this.visibleUnits = new ArrayList<Combatant>(LIST_CAPACITY);
		this.visibleTransforms = new ArrayList<Transform>(LIST_CAPACITY);
		this.visibleTrails = new ArrayList<Kinematics>(LIST_CAPACITY);
		this.visibleRenders = new ArrayList<Visual>(LIST_CAPACITY);
		this.visibleHealths = new ArrayList<Health>(LIST_CAPACITY);
		this.visibleBars = new ArrayList<TypedPosition>(LIST_CAPACITY);
		this.visibleDamages = new ArrayList<HealthState>(LIST_CAPACITY);
	}

	/**
	 * The system processes only after an insert or removal has left entities unsorted or holding
	 * null slots.
	 */
	@Override
	protected boolean checkProcessing() {
		return pendingInsert;
	}

	/**
	 * New entities are appended unsorted; the next processEntities places them.
	 */
	@Override
	protected void inserted(Entity e) {
		entities.add(e);
		pendingInsert = true;
	}

	/**
	 * Must run between begin and end of batch, since every pass draws into it and drawSpine ends
	 * and restarts it.
	 */
	public void render() {
		// get visible region
		float margin = 100;
		// The edges left and right are the camera's horizontal view widened by 100 units on each
		// side.
		float halfWidth = camera.viewportWidth / 2;
		float centerX = camera.position.x;
		float left = centerX - halfWidth - margin;
		float right = centerX + halfWidth + margin;

		visibleEntities.clear();
		visibleUnits.clear();
		visibleTransforms.clear();
		visibleTrails.clear();
		visibleRenders.clear();
		visibleHealths.clear();
		visibleBars.clear();
		visibleDamages.clear();

		// cnt starts at the full count and drops once per skipped entity, ending equal to the size
		// of the visible lists that the passes below iterate.
		int cnt = entities.size;
		CountdownTimer heroAnim = null;
		Entity hero = null;
		Transform heroTrans = null;
		HitBox heroSize = null;
		for (int i = 0, size = entities.size; i < size; i++) {
			Entity e = entities.get(i);
			// An Invisible unit is hidden only from the other side; with no controller it is still
			// drawn.
			Combatant unit = unitMapper.getSafe(e);
			if (unit != null
					&& unit.status == UnitStatus.Invisible
					&& game != null
					&& game.getSide() != unit.side) {
				cnt--;
				continue;
			}

			Transform trans = transformMapper.get(e);

			// cull visual
			boolean visible = false;
			{
				float x1 = trans.posX.reveal();
				float x2 = trans.posX.reveal();
				HitBox hitBox = sizeMapper.getSafe(e);
				if (hitBox != null) {
					x1 += trans.mirrorX(hitBox.x) - hitBox.width;
					x2 += trans.mirrorX(hitBox.x) + hitBox.width;
				}
				if (x1 >= left && x1 <= right
						|| x2 >= left && x2 <= right
						|| x1 < left || x2 > right) {
					visible = true;
				}
			}

			if (visible) {
				Kinematics trail = trailMapper.getSafe(e);
				Visual render = renderMapper.getSafe(e);
				Health health = healthMapper.getSafe(e);
				TypedPosition bar = barMapper.getSafe(e);
				HealthState dmg = damageMapper.getSafe(e);

				visibleEntities.add(e);
				visibleUnits.add(unit);
				visibleTransforms.add(trans);
				visibleTrails.add(trail);
				visibleRenders.add(render);
				visibleHealths.add(health);
				visibleBars.add(bar);
				visibleDamages.add(dmg);

				// Only the first hero in depth order gets the marker; later heroes are ignored.
				if (unit != null && unit.kind == EntityKind.Hero && heroAnim == null) {
					heroAnim = spineMapper.getSafe(e);
					hero = e;
					heroTrans = trans;
					heroSize = sizeMapper.getSafe(e);
				}
			} else {
				cnt--;
			}
		}

		// render trail
		for (int i = 0; i < cnt; i++) {
			// Trails go first so every later pass draws over them.
			Kinematics trail = visibleTrails.get(i);
			if (trail != null) {
				drawTrail(visibleEntities.get(i), visibleTransforms.get(i), trail);
			}
		}

		// render visual things
		for (int i = 0; i < cnt; i++) {
			// Within one entity, back particles sit under the sprite and Spine skeleton and front
			// particles over them.
			Visual render = visibleRenders.get(i);
			if (render != null) {
				Entity e = visibleEntities.get(i);
				Transform trans = visibleTransforms.get(i);

				ParticleSystem particle = render.particleEmitter;
				AnimationComponent sprite = render.particleComponent;
				SpineAnimation spine = render.spriteComponent;

				if (particle != null) drawParticles(e, trans, particle, true);
				if (sprite != null) drawSprite(e, trans, sprite);
				if (spine != null) drawSpine(e, trans, spine);
				if (particle != null) drawParticles(e, trans, particle, false);
			}
		}

		// draw health bar
		for (int i = 0; i < cnt; i++) {
			TypedPosition bar = visibleBars.get(i);
			if (bar != null) {
				drawHealthBar(visibleEntities.get(i), visibleTransforms.get(i), bar);
			}
		}

		// draw status
		for (int i = 0; i < cnt; i++) {
			Combatant unit = visibleUnits.get(i);
			// Status icons are drawn only for unit kinds flagged persistent.
			if (unit != null && unit.kind.persistent)
				drawStatus(visibleEntities.get(i), unit,
						   visibleTransforms.get(i), visibleBars.get(i));
		}

		// draw numbers
		for (int i = 0; i < cnt; i++) {
			Health health = visibleHealths.get(i);
			HealthState damage = visibleDamages.get(i);
			// Damage numbers need both components, because the text scale depends on the maximum
			// health.
			if (damage != null && health != null)
				drawDamageNumbers(visibleEntities.get(i), visibleTransforms.get(i), damage, health);
		}

		// The hero marker is drawn last, above everything else.
		if (heroAnim != null) {
			drawHeroMarker(hero, heroTrans, heroAnim, heroSize);
		}
	}

	/**
	 * A frame of -1 draws nothing; any other index outside frames throws. The origin for scaling
	 * and rotation is raised from the sprite offset by the hit box, for example y 0 and height 50
	 * give 0 - 50 + 40 = -10.
	 */
	private void drawSprite(Entity e, Transform trans, AnimationComponent sprite) {
		int index = sprite.frame;
		if (index >= 0
				&& index < sprite.frames.length) {
			float originX = sprite.offsetX;
			float originY = sprite.offsetY;
			float w = sprite.frames[index].getRegionWidth();
			float h = sprite.frames[index].getRegionHeight();
			// Flipping uses a negative horizontal scale and a negated rotation rather than a
			// flipped region.
			int s = trans.flipped ? -1 : 1;
			HitBox hitBox = sizeMapper.getSafe(e);
			if (hitBox != null) {
				originY += hitBox.y - hitBox.height + hitBox.height * 2f * 0.4f;
			}

			this.batch.setColor(tintColor.set(trans.tint));

			// When flipped, the anchor is measured from the right edge: width 40 and offsetX 10
			// give difX 30 instead of 10.
			float difX = (trans.flipped ? sprite.width - sprite.offsetX : sprite.offsetX);
			float x = trans.posX.reveal()
					- difX
					+ trans.mirrorX(sprite.width / 2 - difX);
			this.batch.draw(sprite.frames[sprite.frame],
					  x,
					  trans.posY.reveal() - sprite.offsetY,
					  originX,
					  originY,
					  w,
					  h,
					  s * trans.scaleX.reveal(),
					  trans.scaleY.reveal(),
					  s * trans.rotation);

			// Restores white so the tint does not carry into later draws.
			this.batch.setPackedColor(WHITE_BITS);
		} else if (index != -1) {
			// Guards against a frame index set out of range by the animation code.
			throw new RuntimeException("Animation have wrong frame index to render");
		}
	}

	private void drawStatus(Entity e,
			Combatant unit,
			Transform trans,
			TypedPosition bar) {

		// Without an injected AnimationRenderer no status icons appear.
		AnimationRenderer r = this.animationRenderer;

		if (r == null) return;
		int index;

		// Stun picks the main animation, a living unit the alt one, and a dead unit with negative
		// attackCount the last one. Any other dead unit gets no icon.
		if (unit.status == UnitStatus.Stun) {
			index = AnimationRenderer.STATE_MAIN;
		} else if (unit.alive) {
			index = AnimationRenderer.STATE_ALT;
		} else if (unit.attackCount < 0) {
			index = AnimationRenderer.STATE_LAST;
		} else {
			index = 0;
		}

		if (index != 0) {
			// The icon sits 10 units above the entity, plus the bar height when a bar exists.
			float y = 5 * 2;
			if (bar != null) y += bar.y;
			r.drawFrame(index, unit.lastTimer, batch, trans.posX.reveal(), trans.posY.reveal() + y);
		}
	}

	/**
	 * Effect i is paired with particle i in activeParticles. A negative slot draws in the back
	 * pass, any other slot in the front pass, so each effect is drawn once per render.
	 */
	private void drawParticles(Entity e, Transform trans, ParticleSystem system, boolean back) {
		Array<PooledEffect> effects = system.activePooledEffects;
		Array<Particle> particles = system.activeParticles;
		if (effects != null) {
			for (int i = 0, size = effects.size; i < size; i++) {
				Particle part = particles.get(i);
				if ((back && part.slot < 0) || (!back && part.slot >= 0)) {
					effects.get(i).draw(batch);
				}
			}
		}
	}

	/**
	 * Expects the entity to also have Health and Combatant, since both are read with get.
	 */
	private void drawHealthBar(Entity e, Transform trans, TypedPosition bar) {
		if (this.barRenderer == null) return;
		Health health = healthMapper.get(e);
		Combatant unit = this.unitMapper.get(e);

		int index = 0;
		// Fill ratio such as 30 / 120 = 0.25; drawBar clamps it to [0, 1].
		float ratio = health.current.reveal() * 1.0f / health.max.reveal();
		float x = trans.posX.reveal() + trans.mirrorX(bar.x);
		float y = trans.posY.reveal() + bar.y;
		float w, h;
		// Bar size depends on unit kind: heroes 60 by 6, towers 80 by 7, all others 20 by 4.
		if (unit.kind == EntityKind.Hero) {
			w = 60;
			h = 6;
		} else if (unit.kind == EntityKind.Tower) {
			w = 80;
			h = 7;
		} else {
			w = 20;
			h = 4;
		}

		// The drawable index is always 0; the side picks the fill colour.
		this.barRenderer.drawBar(this.batch, index, unit.side, x, y, w, h, ratio);
	}

	private void drawDamageNumbers(Entity e,
			Transform transform,
			HealthState state,
			Health health) {
		if (this.damageTextRenderer == null) return;
		this.damageTextRenderer.drawNumbers(batch, transform, state, health);
	}

	/**
	 * spine here is the hero's CountdownTimer, and hitBox may be null.
	 */
	private void drawHeroMarker(Entity e, Transform trans,
			CountdownTimer spine, HitBox hitBox) {
		
		if (this.heroRenderer == null) return;

		// The marker is shown only while the timer reports finished.
		if (!spine.finished) return;

		final float move = 100;
		float y = trans.posY.reveal()
				+ (hitBox != null ? hitBox.y + hitBox.height : 0);
		// The marker rises above the hit box top by duration plus an eased lift, for example
		// elapsed 0.5 gives 0.25 times 100 = 25 units.
		y = y + spine.duration + Interpolation.pow2In.apply(spine.elapsed) * move;
		this.heroRenderer.draw(batch,
				 trans.posX.reveal() + trans.mirrorX((hitBox != null ? hitBox.x : 0)),
				 y);
	}

	private void drawTrail(Entity e, Transform trans, Kinematics trail) {
		// A negative length marks a trail not yet set up. The first draw records the start
		// height in startY and sets the length to three times the hit box width, for example 20
		// gives 60. Without a hit box it is set to 0, which disables the trail for good.
		if (trail.length < 0) {
			HitBox size = sizeMapper.getSafe(e);
			if (size != null) {
				trail.positionX = size.x;
				trail.positionY = 0;
				trail.startY = trans.posY.reveal();
				trail.length = size.width * 3f;
			} else {
				trail.length = 0;
			}
		}
		if (trail.length > 0 && this.trailRenderer != null) {
			// shrink the trail as the entity rises above its start height
			float length = trail.length;
			if (trans.posY.reveal() > trail.startY) {
				float dif = trans.posY.reveal() - trail.startY;
				length -= dif * 1.0f;
			}
			// Example: length 60, startY 100 and posY 130 leave 30; the drawn height is that
			// length times drag.
			if (length > 0) {
				this.trailRenderer.draw(
						this.batch,
						trans.posX.reveal() + trans.mirrorX(trail.positionX),
						trail.startY + trail.positionY,
						length,
						length * trail.drag);
			}
		}
	}

	/**
	 * When the animation is looping, position, flip and rotation come from its pending fields
	 * instead of the Transform.
	 */
	private void drawSpine(Entity e,
			Transform trans, SpineAnimation spine) {
		float x = spine.looping
				? spine.pendingTime.floatValue()
				: trans.posX.reveal();
		float y = spine.looping
				? spine.pendingStart.floatValue()
				: trans.posY.reveal();
		boolean flipped = spine.looping
				? spine.pendingLoop.booleanValue()
				: trans.flipped;
		int s = flipped ? -1 : 1;
		float deg = spine.looping
				? spine.pendingSpeed.floatValue()
				: trans.rotation;
		AnimationState state = spine.animationState;
		Skeleton skeleton = spine.skeleton;
		// Tint is detected by reference: any colour object other than GameConstants.DEFAULT_COLOR
		// turns on the tint shader, even when equal in value.
		boolean renderColor = trans.tint != GameConstants.DEFAULT_COLOR;
		HitBox size = sizeMapper.getSafe(e);
		float height = 0;
		if (size != null) {
			// Pivot height for rotation, found as in drawSprite: hit box y 0 and height 50 give
			// -10.
			height += size.y - size.height + size.height * 2 * 0.4f;
		}

		// render
		this.savedMatrix.set(this.batch.getTransformMatrix());
		this.tempMatrix.set(savedMatrix);
		// Position, scale and flip live in the matrix, so the skeleton itself is placed at the
		// origin below; the speed value doubles as a uniform scale factor.
		this.tempMatrix.translate(x + spine.offsetX * s, y + spine.offsetY, 0f);
		this.tempMatrix.scl(spine.speed.reveal() * trans.scaleX.reveal() * s,
				spine.speed.reveal() * trans.scaleY.reveal(),
				1f);
		// Rotation is applied around the pivot height by translating up, rotating and translating
		// back; a multiple of 360 skips it.
		if (deg % 360 != 0) {
			this.tempMatrix.translate(0, height, 0f);
			this.tempMatrix.rotate(0f, 0f, 1f, deg);
			this.tempMatrix.translate(0, -height, 0f);
		}

		PolygonSpriteBatch polyBatch = Game.polyBatch;
		// The shader is set only for entities with a non-default tint colour and is cleared again
		// after drawing.
		if (renderColor) polyBatch.setShader(tintShader);
		// When the main batch is not the polygon batch, it is ended and the polygon batch begun
		// with the same projection, and the order is reversed after drawing.
		if (this.batch != polyBatch) {
			this.batch.end();
			polyBatch.setProjectionMatrix(this.batch.getProjectionMatrix());
			polyBatch.begin();
		}
		polyBatch.setTransformMatrix(this.tempMatrix);

		if (renderColor) {
			this.tintShader.setColor(tintColor.set(trans.tint));
		}
		// The skeleton stays at 0, 0 because tempMatrix already carries its world position.
		skeleton.setX(0f);
		skeleton.setY(0f);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		this.spineRenderer.draw(polyBatch, skeleton);

		// reset
		polyBatch.setTransformMatrix(this.savedMatrix);
		// Resets blend mode and colour, which the Spine renderer may have changed, so later batch
		// draws look normal.
		polyBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		polyBatch.setPackedColor(WHITE_BITS);
		if (renderColor) {
			polyBatch.setShader(null);
		}
		if (this.batch != polyBatch) {
			polyBatch.end();
			this.batch.begin();
		}
	}

	public void setAnimationRenderer(AnimationRenderer r) {
		this.animationRenderer = r;
	}

	public void setBarRenderer(BarRenderer r) {
		this.barRenderer = r;
	}

	public void setDamageTextRenderer(DamageTextRenderer r) {
		this.damageTextRenderer = r;
	}

	public void setHeroRenderer(CenterXRegion r) {
		this.heroRenderer = r;
	}

	public void setTrailRenderer(CenteredRegion trailRenderer) {
		this.trailRenderer = trailRenderer;
	}

	/**
	 * Sorts so null slots move to the end, records each entity's slot in entityIndex, and
	 * truncates at the first null. For example, five slots with two nulls end with the nulls at 3
	 * and 4, and the array is cut to 3.
	 */
	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
		this.entities.sort(depthComparator);
		this.pendingInsert = false;
		int latestFreeSlot = -1;
		for (int i = 0, size = this.entities.size; i < size; i++) {
			Entity entity = this.entities.get(i);
			if (entity != null) {
				this.entityIndex.put(entity.getId(), i);
			} else {
				if (latestFreeSlot == -1) latestFreeSlot = i;
			}
		}
		if (latestFreeSlot != -1) {
			this.entities.truncate(latestFreeSlot);
		}
	}

	/**
	 * A removed entity leaves a null slot and a pending resort; one not yet indexed is removed
	 * from the array directly by identity.
	 */
	@Override
	protected void removed(Entity e) {
		final int index = this.entityIndex.remove(e.getId(), -1);
		// artemis-odb updates entity states before each system, so an entity can leave before
		// processEntities has indexed it.
		if (index == -1) {
			this.entities.removeValue(e, true);
			return;
		}
		this.entities.set(index, null);
		this.pendingInsert = true;
	}

	/**
	 * Draws a region centred on a point and stretched to the given width rad and height h.
	 */
	public static class CenteredRegion {
		protected TextureRegion region;

		public CenteredRegion(TextureRegion region) {
			this.region = region;
		}

		public void draw(Batch batch, float x, float y, float rad, float h) {
			batch.draw(region, x - rad / 2, y - h / 2, rad / 2, h / 2,
					rad, h, 1f, 1f, 0);
		}
	}

	/**
	 * Draws a region at its natural size, centred horizontally on x with its bottom edge at y.
	 */
	public static class CenterXRegion {
		protected TextureRegion region;
		protected float halfWidth;

		public CenterXRegion(TextureRegion icon) {
			this.region = icon;
			this.halfWidth = this.region.getRegionWidth() / 2f;
		}

		public void draw(Batch batch, float x, float y) {
			batch.draw(region, x - halfWidth, y);
		}
	}

	/**
	 * Holds three animations for unit states and draws the frame for a given timer, centred on x
	 * above y.
	 */
	public static class AnimationRenderer {
		public static final int STATE_MAIN = 1;
		public static final int STATE_ALT = 2;
		public static final int STATE_LAST = 3;

		private Animation mainAnimation;
		private Animation altAnimation;
		private Animation lastAnimation;

		public AnimationRenderer(Animation main, Animation alt, Animation last) {
			this.mainAnimation = main;
			this.altAnimation = alt;
			this.lastAnimation = last;
		}

		public void drawFrame(int state, float lastTimer, Batch batch, float x, float y) {
			Animation anim = null;
			switch (state) {
			case STATE_MAIN:
				anim = mainAnimation;
				break;
			case STATE_ALT:
				anim = altAnimation;
				break;
			case STATE_LAST:
				anim = lastAnimation;
				break;
			}
			// An unknown state selects no animation and draws nothing.
			if (anim != null) {
				TextureRegion region = (TextureRegion) anim.getKeyFrame(lastTimer);
				batch.draw(region, x - region.getRegionWidth() / 2f, y);
			}
		}
	}

	/**
	 * Draws a two-layer bar centred on x, y: a half-transparent full-width background, then a fill
	 * whose width is the clamped ratio times w.
	 */
	public static class BarRenderer {
		protected TextureRegion[] regions;
		protected Drawable[] drawables;
		protected int[] sizes;

		public BarRenderer(Drawable[] drawables, TextureRegion[] regions) {
			this.drawables = drawables;
			this.regions = regions;
		}

		public void drawBar(Batch batch, int index, Side side, float x, float y, float w, float h, float l) {
			if (l < 0) l = 0;
			else if (l > 1) l = 1;
			batch.setColor(1, 1, 1, 0.5f);
			Drawable d = drawables[index];
			d.draw(batch, x - w / 2, y - h / 2, w, h);
			// The Left side fills red, any other side yellow; the colour is reset to white
			// afterwards.
			batch.setColor(side == Side.Left ? Color.RED : Color.YELLOW);
			drawables[index].draw(batch, x - w / 2, y - h / 2, w * l, h);
			batch.setColor(Color.WHITE);
		}
	}

	/**
	 * Draws each status modifier of an entity as floating text whose size, colour and fade follow
	 * the modifier's value and duration, sharing one font whose scale and colour it resets.
	 */
	public static class DamageTextRenderer {
		private static final float MAX_TEXT_SCALE = 2.5f;
		protected BitmapFont font;
		protected Color color;
		private GlyphLayout layout;

		public DamageTextRenderer(BitmapFont font) {
			this.font = font;
			this.color = new Color();
			this.layout = new GlyphLayout();
		}

		private void drawText(Batch batch, BitmapFont font,
				String content, float x, float y) {
			// The layout measures the text so it can be centred on x.
			layout.setText(font, content);
			font.draw(batch, content, x - layout.width / 2, y);
		}

		public void drawNumbers(Batch batch, Transform transform,
				HealthState damage, Health health) {
			if (damage.modifiers.size > 0) {
				// With max 800, modelScale is 10, so a value of 15 scales to 1.5. Scale is
				// clamped to [1, 2.5], and stackable modifiers always use 2.5.
				float modelScale = 0.025f * health.max.reveal() * 0.5f;
				for (StatusModifier mo : damage.modifiers) {
					// The label is formatted once and cached in tag; stackable modifiers get a
					// prefix joined on.
					if (mo.tag == null) {
						int value = mo.kind;
						mo.tag = TextFormat.format(Math.abs(value));
						if (mo.stackable) {
							mo.tag = TextFormat.joinToString(Game.tModel.critical_space, mo.tag);
						}
					}

					float w = mo.duration;
					float fadeIn;
					// Fade-in climbs on pow2Out until duration 0.6, then falls on pow3In to 0 at
					// 1.0. For example, 0.3 gives 0.75 and 0.8 gives 0.875.
					if (w < 0.6f) {
						fadeIn = w / 0.6f;
						fadeIn = Interpolation.pow2Out.apply(fadeIn);
					} else {
						fadeIn = (w - 0.6f) / 0.4f;
						fadeIn = 1 - Interpolation.pow3In.apply(fadeIn);
					}
					// fadeOut sets the alpha and lifts the text by originY as the duration grows.
					float fadeOut = Interpolation.pow3Out.apply(mo.duration);

					// Healing (positive kind) is green, stackable modifiers yellow, others red.
					if (mo.kind > 0) {
						color.set(0, 1, 0, fadeOut);
					} else if (mo.stackable) {
						color.set(1, 1, 0, fadeOut);
					} else {
						color.set(1, 0, 0, fadeOut);
					}
					this.font.setColor(color);
					// At zero fade-in the text would have zero scale, so it is skipped.
					if (fadeIn > 0) {
						float scale;
						if (mo.stackable) {
							scale = MAX_TEXT_SCALE;
						} else {
							float value = Math.abs(mo.kind);
							scale = value / modelScale;
						}
						scale = MathUtils.clamp(scale, 1f, MAX_TEXT_SCALE);
						float addY = this.font.getLineHeight() * scale * .3f;
						this.font.getData().setScale(scale * fadeIn);
						drawText(batch, font, mo.tag,
								 transform.posX.reveal() + transform.mirrorX(damage.maxShield),
								 transform.posY.reveal() + damage.maxMana
								 + addY + fadeOut * damage.originY);
					}
				}
				// The font is shared, so scale and colour are restored for other users.
				this.font.getData().setScale(1f);
				this.font.setColor(Color.WHITE);
				batch.setColor(Color.WHITE);
			}
		}
	}

	/**
	 * Shader that multiplies each fragment's texture and vertex colour by a uniform tint colour;
	 * drawSpine sets it on the polygon batch for tinted skeletons.
	 */
	public static class TintShader extends ShaderProgram {
	 
		private static final String vertexShaderSource = ""
				+ "attribute vec4 a_position;\n"
				+ "attribute vec4 a_color;\n"
				+ "attribute vec2 a_texCoord0;\n"
				+ "uniform mat4 u_projTrans;\n"
				+ "varying vec4 v_color;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "\n"
				+ "void main()\n"
				+ "{\n"
				+ "   v_color = a_color;\n"
				+ "   v_texCoords = a_texCoord0;\n"
				+ "   gl_Position =  u_projTrans * a_position;\n"
				+ "}\n";
	 
		private static final String fragmentShaderSource = ""
				+ "#ifdef GL_ES\n"
				+ "#define LOWP lowp\n"
				+ "precision mediump float;\n"
				+ "#else\n"
				+ "#define LOWP \n"
				+ "#endif\n"
				+ "varying LOWP vec4 v_color;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "uniform sampler2D u_texture;\n"
				+ "uniform vec4 u_myColor;\n"
				+ "void main()\n"
				+ "{\n"
				+ "  gl_FragColor = u_myColor * v_color * texture2D(u_texture, v_texCoords);\n"
				+ "}";
	 
		private static final String colorUniform = "u_myColor";
	 
		public TintShader() {
			super(vertexShaderSource, fragmentShaderSource);
			// A non-empty log is only a warning here; construction continues.
			if (this.getLog().length() > 0) {
				AppLog.warning("Tint shader compile log:\n", this.getLog());
			}
		}
	 
		/**
		 * Writes the tint uniform; drawSpine calls this after the batch has begun with this shader
		 * set.
		 */
		public void setColor(Color color) {
			this.setUniformf(colorUniform, color);
		}
	}

}
