/*
 * MVCHelper calls isEmpty after each result to choose the empty view or the content.
 */
package com.obtalin.component.ultraptr.mvc;

/** Adapter fed by MVCHelper: a refresh replaces the data, a loaded page is appended. */
public interface IDataAdapter<DATA> {
    void setData(DATA data, boolean isRefresh);

    boolean isEmpty();
}
