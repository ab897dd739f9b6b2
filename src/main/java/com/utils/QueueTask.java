/*
 * Wraps ChildTask, an empty marker interface with no methods of its own.
 */
package com.utils;

/**
 * Holder of the marker type for tasks that run one after another in a queue.
 */
public class QueueTask {
    public interface ChildTask {
    }
}
