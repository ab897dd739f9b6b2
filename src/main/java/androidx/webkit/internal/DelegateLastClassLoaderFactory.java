/*
 * Builds a DelegateLastClassLoader for a dex path, so classes found there take precedence over
 * same-named classes the parent can see.
 */
package androidx.webkit.internal;

import dalvik.system.DelegateLastClassLoader;

public final class DelegateLastClassLoaderFactory {
    public static DelegateLastClassLoader create(String dexPath, ClassLoader parent) {
        // Loads classes from dexPath before asking the parent, the reverse of the usual
        // parent-first order.
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
