package util;

/**
 * Small number helpers.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** Returns -1, 0 or 1 by the sign of the value. */
    public static int sign(int value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

    /** Returns -1, 0 or 1 by the sign of the value. */
    public static float sign(float value) {
        return value > 0 ? 1f : (value < 0 ? -1f : 0f);
    }

    /** Counts the decimal digits of the value, without its sign; 0 has one digit. */
    public static int digitCount(long value) {
        int count = 1;
        while (value >= 10 || value <= -10) {
            value /= 10;
            count++;
        }
        return count;
    }

    /** Returns twice the value. */
    public static int doubleInt(int value) {
        return value * 2;
    }

    /** Adds amount to value, keeping the sum at most cap. */
    public static int addCapped(int value, int amount, int cap) {
        return (int) Math.min((long) value + amount, cap);
    }

    /** Wraps an angle in degrees into 0 (inclusive) to 360 (exclusive). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        return wrapped < 0 ? wrapped + 360f : wrapped;
    }

    /** Rounds up to the next whole number; a whole number stays as it is. */
    public static int roundUp(float value) {
        return (int) Math.ceil(value);
    }
}
