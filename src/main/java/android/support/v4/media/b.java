package android.support.v4.media;

/** The app's string helpers that the shrinker moved into this package. */
public final class b {
    public static String g(Object value, String prefix) {
        return prefix + value;
    }

    public static String j(String a, String b) {
        return a + b;
    }

    public static void o(StringBuilder sb, String a, Object value, String b) {
        sb.append(a).append(value).append(b);
    }
}
