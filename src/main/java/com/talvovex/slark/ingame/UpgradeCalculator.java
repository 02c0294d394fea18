package com.talvovex.slark.ingame;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment2;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.HashMap;
import java.util.Random;

/**
 * The calculator of upgrades.
 */
public final class UpgradeCalculator {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private UpgradeCalculator() {

    }

    /**
     * Cooldown is base + level increment + hero equipment + opponent equipment, floored at 0 once
     * at the end. For example 10 − 2 − 6 + 3 = 5, and 10 − 12 = −2 becomes 0. heroUpgrade must be
     * non-null.
     */
    public static float getSkillCooldown(
            Skill skill,
            UpgradeData heroUpgrade,
            Equipment[] heroEquipments,
            Equipment[] opponentEquipments) {

        Skill2 skillDetails = skill.details;
        // A level index past the end of the increment table reads the last level (see
        // getLevelValueChecked).
        int levelIndex = heroUpgrade.getLevelIndexOf(skill.lid);

        // -- Calculate base skill's cooldown
        float baseCooldown = skillDetails.cooldown.reveal();

        // -- First, increase cooldown by levels
        baseCooldown += getLevelValue(
                skillDetails.levelIncrements, levelIndex, "cooldown");

        // Second, adjust cooldown by our equipments
        baseCooldown += sumModifierValues(heroEquipments, "skill_cooldown");

        // Third, adjust cooldown by opponent equipments
        baseCooldown += sumModifierValues(opponentEquipments, "opponent_skill_cooldown");

        // There can not be negative cooldown
        if (baseCooldown < 0) baseCooldown = 0;

        // And all done !
        return baseCooldown;
    }

    /**
     * Get total mana cost of this skill.
     *
     * @param skill           The skill
     * @param heroUpgrade     The hero's upgrade
     * @param heroEquipments  Hero's equipments
     * @return A number which is smallest {@code 0}
     */
    public static int getSkillManaCost(
            Skill skill,
            UpgradeData heroUpgrade,
            Equipment[] heroEquipments) {

        // Equipment modifiers are summed as floats and truncated once, so −0.6 and −0.6 give −1.
        Skill2 skillDetails = skill.details;
        int levelIndex = heroUpgrade.getLevelIndexOf(skill.lid);

        // -- Calculate base skill's mana cost
        int baseManaCost = skillDetails.manaCost.reveal();

        // -- First, increase mana cost by levels
        baseManaCost += getLevelIntValue(
                skillDetails.levelIncrements, levelIndex, "mana_cost");

        // Second, increase mana cost by hero equipments
        baseManaCost += sumModifierIntValues(heroEquipments, "skill_mana_cost");

        // There can not be negative mana cost
        if (baseManaCost < 0) baseManaCost = 0;

        // And all done !
        return baseManaCost;
    }

    public static float getUnitCooldown(
            UnitData unitData,
            UpgradeData heroUpgrade,
            Equipment[] heroEquipments,
            Equipment[] opponentEquipments) {

        // A portable skill can not have cooldown
        if (unitData.portable) {
            // Returns before getDetails() is called, so a portable unit needs no unit details.
            return 0f;
        }

        UnitDetails details = unitData.getDetails();
        int levelIndex = heroUpgrade.getLevelIndexOf(unitData.lid);

        // -- Calculate base unit's cooldown
        float cooldown = details.cooldown.reveal();

        // -- First, increase cooldown by levels
        cooldown += getLevelValue(
                details.incLevels, levelIndex, "cooldown");

        // -- Second, adjust cooldown by hero equipments
        cooldown += sumModifierValues(heroEquipments, "unit_cooldown");

        // -- Third, adjust cooldown by opponent equipments
        cooldown += sumModifierValues(opponentEquipments, "opponent_unit_cooldown");

        // Negative cooldown is not allowed
        if (cooldown < 0) {
            cooldown = 0;
        }

        // And return the result
        return cooldown;
    }

    /**
     * A portable unit takes its food cost from the portable-skill details and gets no level
     * increment. Hero equipment applies to both kinds.
     */
    public static int getUnitFoodCost(
            UnitData unitData,
            UpgradeData heroUpgrade,
            Equipment[] heroEquipments) {

        // -- Get base food cost from details of portable skill or unit
        int foodCost;
        if (unitData.portable) {
            foodCost = unitData.getPortableSkillDetails().foodCost.reveal();
        } else {
            UnitDetails details = unitData.getDetails();
            foodCost = details.foodCost.reveal();

            // First, increase food cost by levels
            foodCost += getLevelIntValue(
                    details.incLevels,
                    heroUpgrade.getLevelIndexOf(unitData.lid),
                    "food_cost");
        }

        // Calculate base food cost from equipments, currently consumable equipment and opponent
        // equipment is not allowed to use this field
        foodCost += sumModifierIntValues(heroEquipments, "unit_food_cost");

        if (foodCost < 0) {
            foodCost = 0;
        }

        // And return the result
        return foodCost;
    }

    /**
     * Only negative amounts can be doubled, with probability doubleChance. A chance of 1 or more
     * always doubles, because nextFloat() is below 1. r is drawn from only when amount < 0 and
     * doubleChance > 0, so a shared Random advances only in that case.
     */
    public static int applyDoubleChance(int amount, float doubleChance, Random r) {
        if (amount < 0) {
            if (doubleChance > 0) {
                if (r.nextFloat() <= doubleChance) {
                    return amount * 2;
                } else {
                    return amount;
                }
            } else {
                return amount;
            }
        } else {
            return amount;
        }
    }

    /**
     * A null array sums to 0. Consumable equipment and entries without the key add nothing.
     */
    public static float sumModifierValues(Equipment[] equipments, String key) {
        float sum = 0f;
        if (equipments != null) {
            for (Equipment equipment : equipments) {
                Equipment2 details = equipment.getDetails();
                if (!details.consumable) {
                    SecureFloat sf = details.incMap.get(key);
                    if (sf != null) {
                        sum += sf.reveal();
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Two passes apply the same filter: the first sizes the array exactly, the second fills it in
     * equipment order. Both filters must stay identical, or the fill overruns the array or leaves
     * trailing zeros.
     */
    public static float[] collectModifierValues(Equipment[] equipments, String key) {
        if (equipments != null) {
            // Pre-calculating size of result
            int size = 0;
            for (Equipment equipment : equipments) {
                Equipment2 details = equipment.getDetails();
                if (!details.consumable) {
                    SecureFloat sf = details.incMap.get(key);
                    if (sf != null) {
                        size++;
                    }
                }
            }

            // Now collecting values to result array
            float[] values = new float[size];
            if (size > 0) {
                int valueIndex = 0;
                for (Equipment equipment : equipments) {
                    Equipment2 details = equipment.getDetails();
                    if (!details.consumable) {
                        SecureFloat sf = details.incMap.get(key);
                        if (sf != null) {
                            values[valueIndex++] = sf.reveal();
                        }
                    }
                }
            }

            // And return the result
            return values;
        } else {
            // A null array gives an empty array, never null.
            return new float[0];
        }
    }

    /**
     * Truncates toward zero after summing, so 1.6 + 1.6 = 3.2 gives 3.
     */
    public static int sumModifierIntValues(Equipment[] equipments, String key) {
        return (int) sumModifierValues(equipments, key);
    }

    public static float getLevelValue(
            HashMap<String, SimpleSecureFloat>[] incLevels,
            int levelIndex,
            String incKey) {
        return getLevelValueChecked(incLevels, levelIndex, incKey, false);
    }

    /**
     * When requiredOutput is false, an index past the end is clamped to the last level with a
     * warning, and a null table or a missing key yields 0. When it is true there is no clamping,
     * and an index past the end, a null table or a missing key throws.
     */
    public static float getLevelValueChecked(
            HashMap<String, SimpleSecureFloat>[] incLevels,
            int levelIndex,
            String incKey,
            boolean requiredOutput) {

        SimpleSecureFloat s;
        if (!requiredOutput && incLevels != null) {
            if (levelIndex >= incLevels.length) {
                AppLog.warning("Get increase value of level index ", levelIndex,
                        ", when total levels is just ", incLevels.length);
                // For example, index 5 in a 3-level table reads index 2.
                levelIndex = incLevels.length - 1;
            }
        }
        if (incLevels == null || incLevels.length == 0 || levelIndex >= incLevels.length) {
            s = null;
        } else {
            s = incLevels[levelIndex].get(incKey);
        }
        if (s != null) {
            return s.reveal();
        } else {
            if (requiredOutput) {
                // We are required to had a valid result
                throw new RuntimeException(TextFormat.join("Required increase level value can not be found for '",
                        incKey, "' at level index: ", levelIndex));
            } else {
                return 0;
            }
        }
    }

    public static int getLevelIntValue(
            HashMap<String, SimpleSecureFloat>[] incLevels, int levelIndex, String incKey) {
        return getLevelIntValueChecked(
                incLevels, levelIndex, incKey, false);
    }

    public static int getLevelIntValueChecked(
            HashMap<String, SimpleSecureFloat>[] incLevels,
            int levelIndex,
            String incKey,
            boolean requiredOutput) {
        // The (int) cast truncates toward zero, so −2.7 becomes −2.
        return (int) getLevelValueChecked(
                incLevels, levelIndex, incKey, requiredOutput);
    }

    /**
     * Value of the first level plus the value of the given level, if it is not the first one.
     */
    public static float getAccumulatedValue(
            HashMap<String, SimpleSecureFloat>[] incLevels,
            int levelIndex,
            String incKey,
            boolean requiredOutput) {
        // The levels in between are not added: level 0 = 10 and level 3 = 4 give 14, whatever
        // levels 1 and 2 hold. Only the level 0 lookup honors requiredOutput; the other lookup
        // never throws and adds 0 when its value is missing.
        return getLevelValueChecked(
                incLevels,
                0,
                incKey,
                requiredOutput)
                + (levelIndex > 0 ?
                getLevelValueChecked(
                        incLevels,
                        levelIndex,
                        incKey,
                        false) : 0);
    }

    public static int getAccumulatedIntValue(
            HashMap<String, SimpleSecureFloat>[] incLevels,
            int levelIndex,
            String incKey,
            boolean requiredOutput) {
        return (int) getAccumulatedValue(incLevels, levelIndex, incKey, requiredOutput);
    }

    /**
     * Computes r·360 / (2π·v); for example v = 1 and r = π give 180. v == 0 returns 0 instead of
     * dividing by zero.
     */
    public static float toDegreesPerSecond(float v, float r) {
        if (v == 0f) {
            return 0f;
        } else {
            return r * 360 / (v * MathUtils.PI2);
        }
    }

    /**
     * Converts from a percent value to ratio value, for example: {@code 32} percent will return
     * {@code 0.32f}.
     *
     * @param percent The percent value
     * @return The ratio value
     */
    public static float percentToRatio(float percent) {
        return percent / 100.0f;
    }

    /**
     * Divides {@code 100} by the given value.
     *
     * @param ratio The value
     * @return {@code 100 / ratio}, or positive infinity when {@code ratio} is {@code 0}
     */
    public static float ratioToPercent(float ratio) {
        if (ratio == 0.0f) {
            return Float.POSITIVE_INFINITY;
        } else {
            return 100.0f / ratio;
        }
    }

    public static float passThrough(float amount) {
        return amount;
    }
}
