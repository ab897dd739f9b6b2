/*
 * Owns the cached thread pool that runs artwork loads; shutdown refuses new tasks but lets queued
 * ones finish.
 */
package com.taldalio.dplayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DServiceJob {


    public final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    public final void shutdown() {
        executor.shutdown();
    }


}
