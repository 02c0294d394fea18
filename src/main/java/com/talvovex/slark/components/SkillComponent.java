/*
 * Tracks a hero's skill list, a skill-point total clamped to a maximum, a cooldown, and the
 * currently selected skill index. It also holds two optional override values that travel with the
 * selection. Numeric state is kept in `SecureInt` and `SecureFloat` wrappers.
 */
package com.talvovex.slark.components;

import com.artemis.Component;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;

public class SkillComponent extends Component {

    /**
     * Stored in `selected` to mean no skill is chosen.
     */
    private final static int NO_SKILL = -1;

    public Float overrideFirst;
    public Float overrideSecond;
    public SecureInt maxPoints;
    public SecureFloat cooldown;
    public Skill[] skills;
    public SecureFloat points;
    public final SecureInt selected;

    public SkillComponent(int maxPoints, float cooldown, Skill[] skills) {
        super();
        this.maxPoints = new SecureInt(maxPoints);
        this.cooldown = new SecureFloat(cooldown);
        this.skills = skills;
        this.points = new SecureFloat(0.0F);
        this.selected = new SecureInt(NO_SKILL);
    }

    /**
     * The total is clamped to the range 0 to `maxPoints`. For example, with 3 points and a maximum
     * of 5, `addPoints(4)` stores 5 and `addPoints(-10)` stores 0.
     */
    public void addPoints(float points) {
        this.points.store(MathUtils.clamp(this.points.reveal() + points, 0, maxPoints.reveal()));
    }

    /**
     * Clears the selection and both overrides but leaves points, cooldown and skills unchanged.
     */
    public void reset() {
        selected.store(NO_SKILL);
        overrideFirst = overrideSecond = null;
    }

    public boolean hasSelection() {
        return selected.reveal() != NO_SKILL;
    }

    public void select(int skillIndex) {
        setSelection(skillIndex, null, null);
    }

    /**
     * The index is stored before it is checked, so `selected` already holds an out-of-range value
     * when the exception is thrown. The message reports the index plus one; index 3 on a
     * three-skill hero names skill 4.
     */
    public void setSelection(int skillIndex, Float first, Float second) {
        selected.store(skillIndex);
        overrideFirst = first;
        overrideSecond = second;
        if (selected.reveal() != NO_SKILL && (selected.reveal() < 0 || selected.reveal() >= skills.length))
            throw new RuntimeException(TextFormat.joinToString("Hero does not have skill ", selected.reveal() + 1));
    }
}
