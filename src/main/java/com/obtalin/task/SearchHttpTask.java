/*
 * Saves search history through HistoryRecorder, then runs the inherited HTTP JSON request.
 */
package com.obtalin.task;

import com.obtalin.util.HistoryRecorder;
import com.task.HttpJsonTask;

public class SearchHttpTask extends HttpJsonTask {

    @Override
    public final void execute() {
        HistoryRecorder.instance.save();

        super.execute();
    }
}
