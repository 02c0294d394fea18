/*
 * Guards game values by pairing each one with a stored copy of its decimal text written backwards.
 * The reverse helpers produce that stored form, and the verify methods reverse it back and compare
 * it, ending the process with System.exit(0) on any mismatch or one-sided null. Int, float and
 * SecureInt values become text through String.valueOf or Float.toString, so storing and checking
 * must use the same conversion. The remaining helpers build comma-separated keys, some from hero
 * ids paired with the hero count read from Game.dynamicData.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;

import java.util.ArrayList;

public class CheckHashUtils {

	public static void verifyHash(SecureInt value, String stored) {
		// The SecureInt is revealed before its text is checked, so the stored copy must hold the
		// revealed number, e.g. 120 stored as "021".
		verifyReversed(String.valueOf(value.reveal()), stored);
	}

	public static void verifyFloatHash(float value, String stored) {
		// Float.toString gives text such as "1.5", so the matching stored copy is "5.1"; a value
		// formatted any other way, such as "1.50", would not match.
		verifyReversed(Float.toString(value), stored);
	}

	public static void verifyReversed(String value, String stored) {
		// Two nulls count as a match, while a null on only one side ends the process below, just
		// as a mismatch does.
		if (value == null && stored == null) {
			return;
		}
		if (value == null || stored == null) {
            System.out.println("talvovex checkHash ============================== ");
			System.exit(0);
		}
		// The stored text is reversed back and compared exactly, e.g. value "250" passes only with
		// stored "052".
		String reversedValue = new StringBuilder(stored).reverse().toString();
		if (!value.equals(reversedValue)) {
            System.out.println("talvovex checkHash ============================== ");
			System.exit(0);
		}
	}

	public static void verifyAll(String[] values, String[] storeds) {
		if ((values == null) ^ (storeds == null)) {
			throw new RuntimeException("invalid data");
		}
		// Each value is checked against the stored entry at the same position, so the two arrays
		// must be parallel.
		if (values.length != storeds.length) {
			throw new RuntimeException("invalid data");
		}
		for (int i = 0; i < values.length; i++) {
			verifyReversed(values[i], storeds[i]);
		}
	}

	public static void verifyAt(ArrayList<String> values, ArrayList<String> storeds,
			String itemEquip) {
		if (values == null && storeds == null) {
			return;
		}
		if (values == null || storeds == null) {
			throw new RuntimeException("Invalid data");
		}
		// The position of itemEquip in values selects the stored entry at that same position, so
		// the two lists must be kept parallel.
		int index = values.indexOf(itemEquip);
		verifyReversed(values.get(index), storeds.get(index));
	}

	public static void verifyIntHash(int value, String stored) {
		verifyReversed(String.valueOf(value), stored);
	}

	public static String reversedValueOf(SecureInt value) {
		String str = String.valueOf(value.reveal());
		return reverse(str);
	}

	public static String reversedFloat(float value) {
		return reverse(Float.toString(value));
	}

	public static String reversedInt(int value) {
		return reverse(String.valueOf(value));
	}

	/**
	 * Reversing twice returns the original text, which is how the verify methods recover a value
	 * from its stored form.
	 */
	public static String reverse(String str) {
		if (str == null) {
			return null;
		}
		return new StringBuilder(str).reverse().toString();
	}

	/**
	 * A null element stays null, and verifyAll accepts it only when the matching value is also
	 * null.
	 */
	public static String[] reverseAll(String[] reversed) {
		if (reversed == null) {
			return null;
		}
		String[] stored = new String[reversed.length];
		for (int i = 0; i < reversed.length; i++) {
			stored[i] = reverse(reversed[i]);
		}
		return stored;
	}

	public static ArrayList<String> reverseList(ArrayList<String> list) {
		if (list == null) {
			return null;
		}
		ArrayList<String> reversedList = new ArrayList<String>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			reversedList.add(reverse(list.get(i)));
		}
		return reversedList;
	}

	/**
	 * Returns null when no dynamic data is loaded or heroId is null; otherwise it passes the hero
	 * id, an underscore and that hero's count to TextFormat.join.
	 */
	public static String buildKey(String heroId) {
		String key = null;
		DynamicIndex dyna = Game.dynamicData;
		if (dyna == null) {
			return null;
		}

		if (heroId != null) {
			String str = "";
			int level = dyna.getHero(heroId).getCount();
			key = TextFormat.join(str, heroId, "_", String.valueOf(level));
		}
		return key;
	}

	public static String joinComma(String[] slotEquips) {
		if(slotEquips == null){
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		// A comma follows every element except the last, so {"a","b","c"} gives "a,b,c". An empty
		// array gives "", and a null element is appended as "null".
		for (int i = 0, len = slotEquips.length; i < len; i++) {
			buffer.append(slotEquips[i]);
			if (i < len - 1) {
				buffer.append(',');
			}
		}
		return buffer.toString();
	}

	public static String joinList(ArrayList<String> listUnits) {
		String concatStr = null;
		// A null list gives null and an empty list gives ""; otherwise commas separate the entries
		// as in joinComma.
		if (listUnits != null) {
			concatStr = "";
			int sizeList = listUnits.size();
			for (int i = 0; i < sizeList; i++) {
				concatStr = TextFormat.join(concatStr,
						listUnits.get(i));
				if (i < sizeList - 1) {
					concatStr = TextFormat.join(concatStr,
							',');
				}
				
			}
		}
		return concatStr;
	}

	@SuppressWarnings("null")
	public static String buildHeroKey(ArrayList<String> listHeroes) {
		if (Game.dynamicData == null) {
			return null;
		}
		String concatStr = null;
		if (listHeroes != null) {
			concatStr = "";
			int sizeList = listHeroes.size();
			for (int i = 0; i < sizeList; i++) {
				int level = 0;
				String heroId = listHeroes.get(i);
				// A NullPointerException while reading a hero's count, for example for an id the
				// dynamic data cannot resolve, prints a marker and ends the process instead of
				// returning a partial key.
				try {
					level = Game.dynamicData.getHero(heroId).getCount();
				} catch (NullPointerException e) {
                    System.out.println("talvovex makeStringFromArrayHeroes ============================== " + e.toString());
					System.exit(0);
				}
				concatStr = TextFormat.join(concatStr, heroId, "_",
						String.valueOf(level));
				if (i < sizeList - 1) {
					concatStr = TextFormat.join(concatStr,
							',');
				}
			}
		}
		return concatStr;
	}
}
