package android.support.v4.media;

/** The app's string helper that the shrinker moved into this package. */
public final class c_2 {
    public static String m(StringBuilder sb, String suffix, int value) {
        return sb.append(value).append(suffix).toString();
    }
}
