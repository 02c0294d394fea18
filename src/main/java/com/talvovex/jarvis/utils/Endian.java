/*
 * Reverses the byte order of a 32-bit int, e.g. 0x11223344 becomes 0x44332211.
 */
package com.talvovex.jarvis.utils;

public class Endian {
  public static int swapEndian(int k) {
    return (k & 0xff) << 24 | ((k &~ 0xffffff)  >>> 24) |
      ((k & 0xff0000) >> 8) | ((k & 0xff00) << 8);
  }
}
