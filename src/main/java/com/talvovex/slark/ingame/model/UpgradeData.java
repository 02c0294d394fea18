package com.talvovex.slark.ingame.model;

import com.talvovex.jarvis.crypto.SecureInt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Level index (0-based) of each upgraded hero, unit, skill or equipment, by id; an id that is not
 * held is at level index 0. The values are stored masked with key; data saved before masking has
 * key 0, which leaves them plain, until unsafeEncryptCurrentData masks them.
 */
public class UpgradeData {
    private HashMap<String, Integer> levels = new HashMap<String, Integer>();
    private int key;

    public UpgradeData() {
    }

    public UpgradeData(Map<String, Integer> levelIndexes) {
        putAllUpgrades(levelIndexes);
    }

    public UpgradeData(UpgradeData other) {
        this.levels.putAll(other.levels);
        this.key = other.key;
    }

    public int getLevelIndexOf(String id) {
        Integer value = levels.get(id);
        return value == null ? 0 : SecureInt.unmaskInt(value, key);
    }

    public boolean containt(String id) {
        return levels.containsKey(id);
    }

    public Set<String> keySet() {
        return levels.keySet();
    }

    public void putUpgrade(String id, int levelIndex) {
        levels.put(id, SecureInt.maskInt(levelIndex, key));
    }

    public void putAllUpgrades(Map<String, Integer> levelIndexes) {
        if (levelIndexes != null) {
            for (Map.Entry<String, Integer> entry : levelIndexes.entrySet()) {
                putUpgrade(entry.getKey(), entry.getValue());
            }
        }
    }

    public void removeUpgrade(String id) {
        levels.remove(id);
    }

    public void upgradeOneLevel(String id) {
        putUpgrade(id, getLevelIndexOf(id) + 1);
    }

    /**
     * Raises id to levelIndex; a higher level already held stays.
     */
    public void upgradeToLevelIndex(String id, int levelIndex) {
        if (!levels.containsKey(id) || getLevelIndexOf(id) < levelIndex) {
            putUpgrade(id, levelIndex);
        }
    }

    /**
     * The stored value of one entry as it is, 0 when there is none: a plain level index while the
     * data is not masked yet.
     */
    public int unsafeGetRawLevelOfOneThing() {
        for (Integer value : levels.values()) {
            return value;
        }
        return 0;
    }

    /**
     * Masks the values, which must still be plain, with a new key.
     */
    public void unsafeEncryptCurrentData() {
        int newKey = SecureInt.nextKey();
        for (Map.Entry<String, Integer> entry : levels.entrySet()) {
            entry.setValue(SecureInt.maskInt(SecureInt.unmaskInt(entry.getValue(), key), newKey));
        }
        key = newKey;
    }
}
