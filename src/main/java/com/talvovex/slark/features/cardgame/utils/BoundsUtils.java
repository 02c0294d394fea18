/*
 * Half-open range and collection index checks.
 */
package com.talvovex.slark.features.cardgame.utils;

import java.util.Collection;

public class BoundsUtils {
    
    /**
     * b is exclusive: checkInBetween(5, 0, 5) is false.
     */
    public static boolean checkInBetween(int val, int a, int b) {
        return (val >= a && val < b);
    }
    
    public static <T extends Object> boolean checkIndexInBounds(int index, Collection<T> collection) {
        return (index >= 0 && index < collection.size());
    }
}
