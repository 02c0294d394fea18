/*
 * Subset tests on BitSets: each returns true when every bit set in b is also set in a, and an
 * empty b yields true.
 */
package com.talvovex.jarvis.utils;

import java.util.BitSet;

public class BitSets {

  private BitSets() { }

  public static boolean containsAll(BitSet a, BitSet b) {
    // Visits only set bits of b, so cost follows the number of set bits.
    for (int i = b.nextSetBit(0); i >= 0; i = b.nextSetBit(i + 1)) {
      if (!a.get(i)) {
        return false;
      }
    }
    return true;
  }

  public static boolean containsAllByIndex(BitSet a, BitSet b) {
    // Scans every index up to b.size(), its bit capacity, which may be larger than the highest set
    // bit.
    for (int i = 0, size = b.size(); i < size; ++i) {
      if (b.get(i)) {
        if (!a.get(i)) {
          return false;
        }
      }
    }
    return true;
  }
}
