/*
 * Picks which skill an entity fires, and when, by walking a shuffled deck of skill indices and -1
 * blanks. The AI level, clamped to 1..5, sets deck size, blank count, per-skill cooldowns and the
 * blank delay through interpolate. Each update drains the current card: a skill card selects its
 * skill once its own cooldown runs out and the opposite side's entity is active, a blank waits out
 * the shared delay, and both then advance the deck, which repeats endlessly. Once health falls to
 * 30 percent, every cooldown is multiplied by 0.6.
 */
package com.talvovex.slark.ingame.ai;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.model.Side;

import java.util.ArrayList;
import java.util.Collections;

public final class SpawnDeckAi implements AiBehavior {

    private static final SimpleSecureInt maxLevel = new SimpleSecureInt(5);
    private static final SimpleSecureInt minTotalCards = new SimpleSecureInt(12);
    private static final SimpleSecureInt maxTotalCards = new SimpleSecureInt(16);

    private static final SimpleSecureInt maxEmptySlots = new SimpleSecureInt(8);
    private static final SimpleSecureInt minEmptySlots = new SimpleSecureInt(4);

    private static final SimpleSecureFloat slowCooldown = new SimpleSecureFloat(1.0f);
    private static final SimpleSecureFloat fastCooldown = new SimpleSecureFloat(0.2f);

    private static final SimpleSecureFloat minDelayScale = new SimpleSecureFloat(1.0f);
    private static final SimpleSecureFloat maxDelayScale = new SimpleSecureFloat(1.5f);

    private static final SimpleSecureFloat lowHealthRatio = new SimpleSecureFloat(0.3f);

    private static final SimpleSecureFloat scaleFactor = new SimpleSecureFloat(0.6f);

    // Linearly maps the AI level (1..maxLevel) onto the range from a to b
    private static float interpolate(int level, float a, float b) {
        if (a == b) return a;
        // diffLevel is a float, so the division is not truncated; at level 3 with a=8, b=4 the
        // second branch gives 4 + 4 * (2 / 4) = 6, and levels 1 and 5 return exactly a and b.
        float diffLevel = MathUtils.clamp(level, 1, maxLevel.reveal()) - 1;
        if (a < b) {
            float diffAB = b - a;
            return a + diffAB * (diffLevel / (maxLevel.reveal() - 1));
        } else {
            float diffAB = a - b;
            return b + diffAB * ((maxLevel.reveal() - 1 - diffLevel) / (maxLevel.reveal() - 1));
        }
    }

    private final BattleSideController owner;
    private final Side side;
    private final Entity entity;

    private final Combatant stateComponent;
    private final SkillComponent weaponComponent;
    private final Health healthComponent;

    /**
     * Delay spent on a blank card; the live countdown is cooldown, reloaded from this value each
     * time a blank ends.
     */
    private final SimpleSecureFloat baseCooldown = new SimpleSecureFloat(0.0f);
    private final SimpleSecureFloat cooldown = new SimpleSecureFloat(0.0f);
    /**
     * One pair per skill index, parallel to weaponComponent.skills: the reload value and the live
     * countdown, which persists between draws of the same skill.
     */
    private final SimpleSecureFloat[] resetCooldowns;
    private final SimpleSecureFloat[] cooldowns;

    private ArrayList<Integer> deck;
    private int deckIndex;

    /**
     * Skill index of the card in play, or -1 for a blank.
     */
    private int currentSlot;
    private boolean lowHealthTriggered;
    private final boolean disabled;

    public SpawnDeckAi(World world, BattleSideController owner, Side side, Entity entity, int level) {
        this(world, owner, side, entity, level, false);
    }

    public SpawnDeckAi(World world, BattleSideController owner, Side side, Entity entity, int level, boolean disabled) {
        this.owner = owner;
        this.side = side;
        this.entity = entity;

        this.stateComponent = entity.getComponent(Combatant.class);
        this.weaponComponent = entity.getComponent(SkillComponent.class);
        this.healthComponent = entity.getComponent(Health.class);

        // Level 1 gives 8 blanks among 12 cards, skill cooldown 1.0 and blank delay 1.0; level 3
        // gives 6 of 14, 0.6 and 1.25; level 5 gives 4 of 16, 0.2 and 1.5.
        int emptySlots = MathUtils.round(interpolate(level, maxEmptySlots.reveal(), minEmptySlots.reveal()));
        baseCooldown.store(interpolate(level, minDelayScale.reveal(), maxDelayScale.reveal()));
        cooldown.store(baseCooldown.reveal());

        resetCooldowns = new SimpleSecureFloat[weaponComponent.skills.length];
        cooldowns = new SimpleSecureFloat[weaponComponent.skills.length];
        for (int i = 0, n = weaponComponent.skills.length; i < n; ++i) {
            resetCooldowns[i] = new SimpleSecureFloat(0.0f);
            cooldowns[i] = new SimpleSecureFloat(0.0f);
        }

        float resetCooldown = interpolate(level, slowCooldown.reveal(), fastCooldown.reveal());
        for (int i = 0, n = weaponComponent.skills.length; i < n; ++i) {
            resetCooldowns[i].store(resetCooldown);
            cooldowns[i].store(resetCooldown);
        }

        int numberOfCards = MathUtils.round(interpolate(level, minTotalCards.reveal(), maxTotalCards.reveal()));
        deck = new ArrayList<Integer>(numberOfCards);
        int newCards = numberOfCards - emptySlots;
        // add cards, none for an entity with no skills
        for (int i = 0, n = weaponComponent.skills.length > 0 ? newCards : 0; i < n; ++i) {
            // Skill indices are dealt round-robin, so 8 cards over 3 skills give 0,1,2,0,1,2,0,1
            // before shuffling.
            deck.add(i % weaponComponent.skills.length);
        }

        // empty slots
        for (int i = 0, n = emptySlots; i < n; ++i)
            deck.add(-1);

        // shuffle deck
        Collections.shuffle(deck);

        // print out deck
        for (int i = 0, n = deck.size(); i < n; ++i) {
            // Each entry is logged 1-based, with _ for a blank.
            AppLog.debug((deck.get(i) < 0 ? "_" : (deck.get(i) + 1)) + " ");
        }

        // Starts at -1 so the first update advances onto deck[0]. The slot starts blank, as it
        // stays for an entity with no skills, whose deck advanceDeck never walks.
        deckIndex = -1;
        currentSlot = -1;
        lowHealthTriggered = false;
        this.disabled = disabled;
    }

    private void advanceDeck() {
        // An entity with no skills never advances, so currentSlot stays -1; the modulo lets
        // deckIndex keep counting while the deck repeats.
        if (this.resetCooldowns.length > 0) {
            deckIndex++;
            currentSlot = deck.get(deckIndex % deck.size());
        }
    }

    @Override
    public void update(float dt) {
        if (disabled)
            return;

        if (entity.isActive()) {
            if (!lowHealthTriggered) {
                // Multiplying by 1d makes the division floating point; for example 29 of 100
                // health gives 0.29, which triggers.
                double ratio = healthComponent.current.reveal() * 1d / healthComponent.max.reveal();
                if (ratio <= lowHealthRatio.reveal()) {
                    lowHealthTriggered = true;
                    for (int i = 0, n = resetCooldowns.length; i < n; ++i) {
                        // Any stored cooldown above 1000 throws instead of being scaled.
                        if (resetCooldowns[i].reveal() > 1000 || cooldowns[i].reveal() > 1000) {
                            throw new RuntimeException("memory changed");
                        }
                        resetCooldowns[i].store(resetCooldowns[i].reveal() * scaleFactor.reveal());
                        cooldowns[i].store(cooldowns[i].reveal() * scaleFactor.reveal());
                    }
                    baseCooldown.store(baseCooldown.reveal() * scaleFactor.reveal());
                    cooldown.store(cooldown.reveal() * scaleFactor.reveal());
                }
            }

            // True only on the very first update, moving from -1 onto deck[0].
            if (deckIndex < 0) {
                advanceDeck();
            }
            if (currentSlot >= 0) {
                // A skill card drains only while the combatant status is movable; blanks below
                // drain regardless.
                if (stateComponent.status.movable) {
                    cooldowns[currentSlot].store(cooldowns[currentSlot].reveal() - dt);
                }
                Entity target = owner.getEntity(side.getOpposite());
                // With no active opposing entity the cooldown keeps falling below zero, so the
                // skill fires on the first update where one appears.
                if (target != null && target.isActive() && cooldowns[currentSlot].reveal() <= 0) {

                    // Reloading before advancing means the next draw of this skill starts from the
                    // full, possibly scaled, cooldown.
                    cooldowns[currentSlot].store(resetCooldowns[currentSlot].reveal());
                    weaponComponent.select(currentSlot);
                    advanceDeck();
                }
            } else {
                cooldown.store(cooldown.reveal() - dt);
                if (cooldown.reveal() <= 0) {
                    cooldown.store(baseCooldown.reveal());
                    advanceDeck();
                }
            }
        }
    }
}
