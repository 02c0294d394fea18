/*
 * Holds one optional prototype object per entity component kind, covering animation, Spine
 * animation, motion, hit box, health, controller, expiry, effect and sound maps and death. It has
 * no logic; any field left unset stays null, so code reading an entity must treat each missing
 * component as absent.
 */
package com.talvovex.slark.prototypes.model;

import com.talvovex.slark.prototypes.AccelerationPrototype;
import com.talvovex.slark.prototypes.AmmoSkillControllerPrototype;
import com.talvovex.slark.prototypes.AnimationPrototype;
import com.talvovex.slark.prototypes.DeadPrototype;
import com.talvovex.slark.prototypes.EffectMapPrototype;
import com.talvovex.slark.prototypes.ExpirePrototype;
import com.talvovex.slark.prototypes.HealthPrototype;
import com.talvovex.slark.prototypes.HitBoxPrototype;
import com.talvovex.slark.prototypes.SoundMapPrototype;
import com.talvovex.slark.prototypes.SpineAnimationPrototype;
import com.talvovex.slark.prototypes.VelocityPrototype;

public class EntityProtoText {
    
    public AnimationPrototype animation;
    public SpineAnimationPrototype spine_animation;
    public VelocityPrototype velocity;
    public AccelerationPrototype acceleration;
    public HitBoxPrototype hit_box;
    public HealthPrototype health;
    public AmmoSkillControllerPrototype controller;
    public ExpirePrototype expire;
    public EffectMapPrototype effect;
    public SoundMapPrototype sound;
    public DeadPrototype dead;
    
}
