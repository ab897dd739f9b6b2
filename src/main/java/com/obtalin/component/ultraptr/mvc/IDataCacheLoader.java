/*
 * MVCHelper calls loadCache only while its adapter is empty; null means no cache.
 */
package com.obtalin.component.ultraptr.mvc;

/** A source that can hand back cached data before its first request returns. */
public interface IDataCacheLoader<DATA> {
    DATA loadCache(boolean force);
}
