package androidx.webkit.internal;

import dalvik.system.DelegateLastClassLoader;

public final class b {
    public static DelegateLastClassLoader b(String dexPath, ClassLoader parent) {
        // Loads classes from dexPath before asking the parent, the reverse of the usual
        // parent-first order.
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
