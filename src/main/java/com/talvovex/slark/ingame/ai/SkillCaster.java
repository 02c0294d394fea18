/*
 * Runs one AI caster. The constructor copies each skill's mana cost, cooldown and suggested range
 * into per-skill arrays, adjusting cost and cooldown by the level through UpgradeCalculator, and
 * lists the skill indices the level has unlocked. Each update lowers every cooldown timer and
 * keeps one randomly picked castable skill as the current choice. It fires that skill through
 * SkillComponent.select once its timer is zero, the owner's points cover its cost and the opponent
 * returned by the battle controller is in range. After a cast a new skill is picked at random, so
 * the same one can repeat.
 */
package com.talvovex.slark.ingame.ai;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.Side;

import java.util.ArrayList;

/**
 * Casts a randomly chosen unlocked skill of the owner at the opposing side's entity
 * once it is off cooldown, affordable and in range.
 */
public final class SkillCaster implements AiBehavior {
    
    private final BattleSideController battle;
    
    private final Side side;
    
    private final Entity owner;
    
    private final ComponentMapper<Transform> moveMapper;
    
    private final Transform ownMove;
    
    private final HitBox stats;
    
    private final SkillComponent abilities;
    
    private final SimpleSecureInt[] manaCosts;
    
    private final SimpleSecureFloat[] cooldowns;
    
    private final SimpleSecureFloat[] cooldownTimers;
    
    private final SimpleSecureInt[] ranges;
    
    private final ArrayList<Integer> castableSkills;
    
    private int chosenSkill;
    
    private final int aiLevel;
    
    public SkillCaster(
            World world,
            BattleSideController battle,
            Side side,
            Entity owner,
            int level) {
        this.battle = battle;
        this.side = side;
        this.owner = owner;
        this.moveMapper = world.getMapper(Transform.class);
        this.ownMove = moveMapper.get(owner);
        this.stats = owner.getComponent(HitBox.class);
        this.abilities = owner.getComponent(SkillComponent.class);
        
        DynamicIndex.Skill[] skills = this.abilities.skills;
        this.manaCosts = new SimpleSecureInt[skills.length];
        this.cooldowns = new SimpleSecureFloat[skills.length];
        this.cooldownTimers = new SimpleSecureFloat[skills.length];
        this.ranges = new SimpleSecureInt[skills.length];
        int skillCount = skills.length;
        for (int i = 0; i < skillCount; ++i) {
            DynamicIndex.Skill2 dSkill = skills[i].details;
            // Cost is the base cost plus the value UpgradeCalculator returns for this level under
            // "mana_cost"; cooldown is built the same way under "cooldown", and both stay fixed
            // for this caster's lifetime.
            this.manaCosts[i] = new SimpleSecureInt(dSkill.manaCost.reveal() + UpgradeCalculator.getLevelIntValue(dSkill.levelIncrements, level, "mana_cost"));
            this.cooldowns[i] = new SimpleSecureFloat(dSkill.cooldown.reveal() + UpgradeCalculator.getLevelIntValue(dSkill.levelIncrements, level, "cooldown"));
            // Timers start at zero, so a skill can be cast as soon as it is chosen and in range.
            this.cooldownTimers[i] = new SimpleSecureFloat(0);
            this.ranges[i] = new SimpleSecureInt(dSkill.suggestRange.reveal());
        }
        
        this.castableSkills = new ArrayList<Integer>();
        for(int i = 0; i < skillCount; ++i) {
            // If the level unlocks no skill, castableSkills stays empty and update never picks
            // one.
            if (level >= skills[i].details.unlockedLevel) {
                this.castableSkills.add(i);
            }
        }
        this.chosenSkill = -1;
        this.aiLevel = Math.max(1, UpgradeCalculator.getLevelIntValue(
                Game.dynamicData.attackDefend.tower.getDetails().incLevels, level, "ai_level"));
    }
    
    private void chooseSkill() {
        // MathUtils.random(int, int) includes both bounds, so with castableSkills [0, 2] skill 0
        // or 2 is picked with equal odds; update only calls this with a non-empty list.
        this.chosenSkill = this.castableSkills.get(MathUtils.random(0, this.castableSkills.size() - 1)); 
    }
    
    @Override
    public void update(float delta) {
        if (!this.owner.isActive()) {
            return;
        }
        if (this.chosenSkill == -1 && this.castableSkills.size() > 0) {
            this.chooseSkill();
        }
        
        int skillCount = this.cooldownTimers.length;
        for(int i = 0; i < skillCount; ++i) {
            // All timers run down every frame, whether or not their skill is chosen or an opponent
            // exists, and are clamped at zero.
            this.cooldownTimers[i].store(Math.max(0, this.cooldownTimers[i].reveal() - delta));
        }
        if (this.chosenSkill >= 0) {
            Entity opponent = this.battle.getEntity(this.side.getOpposite());
            if (opponent == null || !opponent.isActive()) return;
            // The chosen skill stays chosen until it is cast; while it is on cooldown or too
            // costly, no other skill is tried.
            if (this.cooldownTimers[this.chosenSkill].reveal() <= 0 && 
                    this.abilities.points.reveal() >= this.manaCosts[chosenSkill].reveal()) {
                Transform enemyMove = this.moveMapper.getSafe(opponent);
                float dist = 0;
                if (enemyMove != null) {
                    // The gap is measured from the owner's x shifted by the hitbox x offset, as
                    // passed through mirrorX. Without an opponent Transform the gap stays 0, which
                    // passes the range check for any positive range.
                    dist = Math.abs(this.ownMove.posX.reveal() + this.ownMove.mirrorX(this.stats.x) - enemyMove.posX.reveal());
                }
                if (dist < this.ranges[this.chosenSkill].reveal()) {
                    // The cooldown restarts and the cost is taken here; the skill itself is
                    // triggered by select below.
                    this.cooldownTimers[this.chosenSkill].store(this.cooldowns[chosenSkill].reveal());
                    this.abilities.points.subtract(this.manaCosts[this.chosenSkill].reveal());
                    if (enemyMove != null) {
                        this.ownMove.flipped = enemyMove.posX.reveal() < this.ownMove.posX.reveal();
                    }
                    this.abilities.select(this.chosenSkill);
                    this.chooseSkill();
                }
            }
        }
    }
    
}
