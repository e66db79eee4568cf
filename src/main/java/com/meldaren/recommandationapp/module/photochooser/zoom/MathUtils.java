/*
 * Integer base-2 logarithms found by testing powers of two from 1 up to 2^30, plus clamps for int,
 * float and long that limit a value to a range.
 */
package com.meldaren.recommandationapp.module.photochooser.zoom;

public class MathUtils {

    /**
     * Returns the smallest i from 0 to 31 with 2^i >= value. For example, 5 gives 3, since 8 is
     * the first power at or above it; 4 gives 2; any value at most 1 gives 0; values above 2^30
     * give 31.
     */
    public static int ceilLog2(float value) {
        int i = 0;
        for (; i < 31; i++) {
            if ((1 << i) >= value) break;
        }
        return i;
    }

    /**
     * Returns one less than the first i with 2^i > value. For example, 5 gives 2 and 4 also gives
     * 2; values below 1 give -1.
     */
    public static int floorLog2(float value) {
        int i = 0;
        for (; i < 31; i++) {
            if ((1 << i) > value) break;
        }
        return i - 1;
    }

    /**
     * The upper bound is checked first, so a value above max returns max even when min exceeds
     * max.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static long clamp(long x, long min, long max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
}
