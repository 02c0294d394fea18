/*
 * Pooled component linking a shooter skill to its skill data. The cooldown is converted from the
 * skill's stored ratio by UpgradeCalculator.ratioToPercent. The shot counter and timer restart at
 * zero on each obtain.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.UpgradeCalculator;

public class ShooterSkillComponent extends PooledComponent {

	private static ObjectPool<ShooterSkillComponent> pool = 
			PoolManager.register(new ObjectPool<ShooterSkillComponent>(2,
					new PoolFactory<ShooterSkillComponent>() {
				@Override
				public ShooterSkillComponent create() {
					return new ShooterSkillComponent();
				}
			}));
	
	public static ShooterSkillComponent obtain(
			DynamicIndex.PortableSkill.ShooterSkill shooter, DynamicIndex.Skill skill) {
		ShooterSkillComponent component = pool.obtain();
		component.shooter = shooter;
		component.skill = skill;
		component.cooldown = UpgradeCalculator.ratioToPercent(
				skill.details.cooldown.reveal());
		component.shotCount = 0;
		component.time = 0;
		return component;
	}
	
	public DynamicIndex.PortableSkill.ShooterSkill shooter;
	public DynamicIndex.Skill skill;
	public float cooldown;
	public int shotCount;
	public float time;
	
	@Override
	protected void reset() {
		// Only the skill reference is dropped; shooter and the numeric fields are overwritten by
		// the next obtain.
		skill = null;
	}
	
	private ShooterSkillComponent() {
	}
}
