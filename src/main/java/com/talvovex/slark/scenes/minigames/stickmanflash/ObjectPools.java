/*
 * Keeps free lists of reusable enemies, bosses, boss bullets and floating texts so callers can
 * reuse instances instead of allocating new ones. Each obtain method takes the first free instance
 * from its list, or builds a new one when the list is empty, and each release method appends the
 * instance back. A reused enemy is set chasing and a reused text gets its alpha reset, while a
 * boss is reset to its lane on both paths. disposeAll cleans up only the objects currently sitting
 * in the lists, not those still held by callers.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Array;

public class ObjectPools {

    public Array<StickmanEnemy>  entries = new Array<StickmanEnemy>();
    public Array<StickmanBoss>   tables = new Array<StickmanBoss>();
    public Array<BossBullet>    slots = new Array<BossBullet>();
    public Array<FloatingText>  items = new Array<FloatingText>();

    /**
     * The boss is reset for the given level whether it is reused or new. The camera is only used
     * when a new boss has to be built.
     */
    public StickmanBoss obtainTable(OrthographicCamera camera, int level) {
        StickmanBoss p;
        if(tables.size > 0) {
            p = tables.get(0);
            // Identity removal of the element just read from index 0 takes that same instance out
            // of the free list.
            tables.removeValue(p, true);
            p.resetToLane(level);
        } else {
            p = new StickmanBoss(camera);
            p.resetToLane(level);
        }
        return p;
    }

    /**
     * A reused bullet comes back as it was released, with no reset, so the caller must
     * reinitialise it.
     */
    public BossBullet obtainSlot() {
        BossBullet p;
        if(slots.size > 0) {
            p = slots.get(0);
            slots.removeValue(p, true);
        } else {
            p = new BossBullet();
        }
        return p;
    }

    public FloatingText obtainItem() {
        FloatingText p;
        if(items.size > 0) {
            p = items.get(0);
            items.removeValue(p, true);
            p.resetAlpha();
        } else {
            p = new FloatingText();
        }
        return p;
    }

    public StickmanEnemy obtainEntry() {
        StickmanEnemy p;
        if(entries.size > 0) {
            p = entries.get(0);
            entries.removeValue(p, true);
            p.startChasing();
        } else {
            p = new StickmanEnemy();
        }
        return p;
    }

    /**
     * There is no duplicate check, so releasing the same object twice lists it twice, and two
     * later obtains would return the same instance.
     */
    public void releaseTable(StickmanBoss p) {
        tables.add(p);
    }

    public void releaseSlot(BossBullet p) {
        slots.add(p);
    }

    public void releaseItem(FloatingText p) {
        items.add(p);
    }

    public void releaseEntry(StickmanEnemy p) {
        entries.add(p);
    }

    public void disposeAll() {
        for (StickmanEnemy entry : entries) {
            entry.dispose();
        }
        for (StickmanBoss table : tables) {
            table.dispose();
        }
        for (BossBullet slot : slots) {
            slot.dispose();
        }
        // Floating texts are finished through onFinished rather than disposed.
        for (FloatingText item : items) {
            item.onFinished();
        }
    }
}
