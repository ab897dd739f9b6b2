/*
 * Empty interface with an empty nested CallBack interface; it declares no methods.
 */
package com.obtalin.ktv.data.source;

public interface KtvLiveDataSource {
    interface CallBack {

    }
}
