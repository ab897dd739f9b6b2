/*
 * Integer score scaling and plain string joining.
 */
package com.obtalin.util;

/** The app's score and string helpers. */
public final class ScoreAndStrings {
    //count*k/size + base
    public static int scaledScore(int count, int k, int size, int base) {
        // Multiplies before dividing, so count 3, k 100 and size 8 give 300 / 8 = 37 plus base;
        // size 0 throws ArithmeticException.
        return count * k / size + base;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
