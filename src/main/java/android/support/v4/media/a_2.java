package android.support.v4.media;

/** The app's string and score helpers that the shrinker moved into this package. */
public final class a_2 {
    //count*k/size + base
    public static int a(int count, int k, int size, int base) {
        return count * k / size + base;
    }

    public static String h(String a, String b) {
        return a + b;
    }

    public static String i(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
