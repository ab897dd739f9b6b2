/*
 * Passes a DMusicServiceConnection result to a CancelAwareSender. The result is cast to a raw List
 * and handed to sendData unchanged, so a non-List result throws ClassCastException first.
 */
package com.obtalin.fragments;

import com.taldalio.dplayer.DMusicServiceConnection;
import com.obtalin.model.datasource.CancelAwareSender;

import java.util.List;

public final class DataSourceCallback implements DMusicServiceConnection.Callback
{
    public final CancelAwareSender source;

    public DataSourceCallback(CancelAwareSender source)
    {
        this.source = source;
    }

    @Override
    public void onResult(Object result)
    {
        List infos = (List) result;
        source.sendData(infos);
    }
}
