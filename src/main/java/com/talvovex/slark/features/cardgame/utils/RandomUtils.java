/*
 * Holds one shared Random seeded from the clock in milliseconds. It is used to produce shuffled
 * index orders and to pick one item from a weighted list.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.slark.features.cardgame.data.WeightedItem;

import java.util.ArrayList;
import java.util.Random;

public class RandomUtils {

    public final static Random rng = new Random(TimeUtils.millis());

    /**
     * Starts from the order 0..length-1 and swaps each position with a random one at or after it,
     * so the result is always a permutation of those indices.
     */
    public static int[] ShuffledIndices(int length) {
        int[] indices = new int[length];
        for (int i = 0; i < length; ++i) {
            indices[i] = i;
        }
        for (int i = 0; i < length; ++i) {
            int a = i + rng.nextInt(length - i);
            int b = i;
            int temp = indices[a];
            indices[a] = indices[b];
            indices[b] = temp;
        }
        return indices;
    }

    /**
     * Draws r in [0, total) and walks the items in shuffled order, subtracting each weight until r
     * falls below one. With weights 1 and 3 and r = 2.5, item 1 is skipped and r becomes 1.5, then
     * item 2 is chosen. The last item is returned if rounding leaves nothing chosen. A null or
     * empty list gives null.
     */
    public static <T, WT extends WeightedItem<T>> T WeightedChoice(ArrayList<WT> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        float total = 0;
        for (int i = 0; i < list.size(); ++i) {
            total += list.get(i).Weight.reveal();
        }
        int[] ii = ShuffledIndices(list.size());
        float r = rng.nextFloat() * total;
        for (int i : ii) {
            if (r < list.get(i).Weight.reveal()) {
                return list.get(i).Data;
            } else {
                r -= list.get(i).Weight.reveal();
            }
        }
        return list.get(list.size() - 1).Data;
    }
}
