/*
 * Thread factory that names each new thread "SVGAParser-Thread-" followed by the value returned by
 * SVGAParser.f.getAndIncrement().
 */
package com.opensource.svgaplayer;

import java.util.concurrent.ThreadFactory;

public final class a_2 implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "SVGAParser-Thread-" + SVGAParser.f.getAndIncrement());
    }
}
