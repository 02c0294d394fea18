/*
 * Builds strings from mixed values, formats longs with digit-group separators, rounds floats and
 * shortens strings with an ellipsis. Every join and grouping path goes through appendValues, which
 * clears its builder before writing, and digit grouping is rewritten in place by
 * appendGroupedWith. joinShared, groupedBuilder, formatGrouped and ellipsizeShared all write into
 * one static builder, so the builders returned by joinShared and groupedBuilder are overwritten by
 * the next call that uses it.
 */
package com.talvovex.jarvis.text;

import com.badlogic.gdx.utils.StringBuilder;

import util.MathUtil;

public final class TextFormat {

	public static final char SEPARATOR = ',';
	
    private TextFormat() {
    }
    
    /**
     * Each call that uses this builder clears it first, so its contents are only valid until the
     * next such call.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder(128);
	
	/**
	 * appendValues clears sb first, so anything already in sb is discarded rather than kept.
	 */
	public static String joinWith(StringBuilder sb, Object... objects) {
		return appendAll(sb, objects).toString();
	}

	public static String join(Object... objects) {
    	return joinBuilder(objects).toString();
    }

	
	public static StringBuilder appendGrouped(StringBuilder sb, long value) {
    	return appendGroupedWith(sb, value, SEPARATOR);
    }
	
	public static StringBuilder appendGroupedWith(StringBuilder sb, long value, char separator) {
		
		// Number of separators to insert
		int digitCount = (MathUtil.digitCount(value) - 1) / 3;

		// Remembered so the rewrite below stops at this value's own text and leaves anything
		// already in sb untouched.
		int digitStart = sb.length;
		
		sb.append(value);
		
		int ctr = 0;
		// Pads the text with one placeholder per separator so its final length is fixed before the
		// digits are shifted right into place.
		for (int i = 0; i < digitCount; i++) {
			sb.append(separator);
		}

		if (digitCount > 0) {
			long absVal = value < 0 ? -value : value;
			// A leading minus sign is skipped so it stays in front; the digits are taken from the
			// absolute value.
			int endIdx = digitStart + (value < 0 ? 1 : 0);
			// Rewrites from the right end: every fourth position gets a separator and each other
			// position takes the next lowest digit, so 1234567,, becomes 1,234,567.
			for (int i = sb.length - 1; i >= endIdx; i--) {
				ctr++;
				if (ctr % 4 == 0) {
					sb.setCharAt(i, separator);
				} else {
					sb.setCharAt(i, (char) ('0' + (absVal % 10)));
					absVal /= 10;
				}
			}
		}		
		
		return sb;
    }	
	
    public static String joinToString(Object... objects) {
    	return joinShared(objects).toString();
    }
	
    private static StringBuilder appendAll(StringBuilder sb, Object[] objects) {
    	return appendValues(sb, objects, false);
    }
    
    private static StringBuilder appendValues(StringBuilder sb, Object[] objects, boolean grouped) {
		// Every join and grouping helper clears the builder here, so they replace its contents
		// rather than append to them.
		sb.setLength(0);
		for (Object object : objects) {
			if (object instanceof Integer || object instanceof Long) {
				if (grouped) {
					appendGrouped(sb, ((Number)object).longValue());
				} else {
					sb.append(((Number)object).longValue());
				}
			} else if (object instanceof Float) {
				sb.append((Float) object);
			} else {
				sb.append(object);
			}
		}
		return sb;
    }
    
    /**
     * Despite the name, sb is cleared before the objects are written.
     */
    public static StringBuilder appendTo(StringBuilder sb, Object... objects) {
    	appendAll(sb, objects);
    	return sb;
    }
    
    public static StringBuilder joinBuilder(Object... objects) {
		StringBuilder sb = new StringBuilder();
		appendAll(sb, objects);
		return sb;
    }
    
    public static StringBuilder joinShared(Object... objects) {
		StringBuilder sb = sharedBuilder;
		appendAll(sb, objects);
		return sb;
    }
    
    /**
     * Integers and longs are written with digit grouping, so 1500000 becomes 1,500,000; the result
     * lives in the shared builder.
     */
    public static StringBuilder groupedBuilder(Object... objects) {
		StringBuilder sb = sharedBuilder;
		appendValues(sb, objects, true);
		return sb;
    }
	
	public static void printSample(String[] args) {
		System.out.println(formatGrouped(140403000L));
	}

	public static float round2(float value) {
		return round(value, 2);
	}
	
	/**
	 * Multiplies by 10 to the power digit, rounds to the nearest whole number and divides back:
	 * round(3.14159f, 2) gives 314 / 100 = 3.14, within float precision.
	 */
	public static float round(float value, int digit) {
		float scale = 1f;
		for (int i = 0; i < digit; i++) {
			scale *= 10;
		}
		return (float)Math.round(value * scale) / scale;
	}
	
    public static String format(long value) {
    	return formatWith(value, SEPARATOR);
    }

    public static String formatWith(long value, char separator) {
    	StringBuilder sb = new StringBuilder();
    	appendGroupedWith(sb, value, separator);
    	return sb.toString();
    }
    
    /**
     * Formats the value using the shared builder.
     */
    public static String formatGrouped(long value) {
    	return formatGroupedWith(value, SEPARATOR);
    }
    
    /**
     * Formats the value using the shared builder.
     */
    public static String formatGroupedWith(long value, char separator) {
    	StringBuilder sb = sharedBuilder;
    	sb.setLength(0);
    	appendGroupedWith(sb, value, separator);
		return sb.toString();
    }

    /**
     * Strings no longer than maxlen are returned as they are and null stays null; only longer
     * strings are rewritten in the builder.
     */
    private static String ellipsizeInto(StringBuilder builder, String s, int maxlen) {
        if (s == null) {
        	return null;
        }
        if (s.length() > maxlen) {
        	StringBuilder sb = builder;
            sb.setLength(0);
            sb.append(s);
            
            int len = maxlen;
            // For maxlen of 9 or more the last three characters of s are kept after three dots:
            // abcdefghijklmnop with maxlen 10 becomes abcd...nop.
            if (len >= 9) {
                for (int i = 1; i <= 3; i++) {
                    int idx = len - i;
                    if (idx < 3) {
                    	break;
                    }
                    sb.setCharAt(idx, s.charAt(s.length() - i));
                }
                for (int i = 1; i <= 3; i++) {
                    int idx = len - 3 - i;
                    if (idx < 3) {
                    	break;
                    }
                    sb.setCharAt(idx, '.');
                }
                sb.setLength(len);
            } else {
                // Shorter limits end in up to three dots with no tail, and the first character is
                // never replaced: maxlen 5 gives ab... and maxlen 3 gives a.. from abcdefg.
                for (int i = 1; i <= 3; i++) {
                    int idx = len - i;
                    if (idx <= 0) {
                    	break;
                    }
                    sb.setCharAt(idx, '.');
                }
                sb.setLength(len);
            }
            return sb.toString();
        } else {
            return s;
        }    	
    }
    
    public static String ellipsize(String s, int maxlen) {
    	return ellipsizeInto(new StringBuilder(), s, maxlen);
    }
    
    /**
     * Cuts to maxlen characters with no ellipsis; null is returned unchanged.
     */
    public static String truncate(String s, int maxlen) {
    	if (s != null && s.length() > maxlen) {
    		return s.substring(0, maxlen);
    	} else {
    		return s;
    	}
    }
    
    public static String ellipsizeShared(String s, int maxlen) {
    	return ellipsizeInto(sharedBuilder, s, maxlen);
    }
    

    /**
     * The prefix, then each of the objects, joined in the shared builder.
     */
    public static String joinShared(String prefix, Object[] objects) {
		// Inserting at index 0 shifts the joined text right, placing prefix before it in the
		// shared builder.
		StringBuilder sb = joinShared(objects);
		sb.insert(0, prefix);
		return sb.toString();
    }
    
}
