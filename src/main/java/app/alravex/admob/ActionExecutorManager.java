/*
 * Builds a registry from action type codes to executors, filled once at construction with code 1
 * for links and code 2 for reward videos.
 */
package app.alravex.admob;

import android.util.SparseArray;

import app.alravex.admob.executors.IActionExecutor;
import app.alravex.admob.executors.LinkActionExecutor;
import app.alravex.admob.executors.RewardVideoActionExecutor;

public class ActionExecutorManager {
    public final SparseArray<IActionExecutor> executors = new SparseArray<>();

    public ActionExecutorManager() {
        executors.put(1, new LinkActionExecutor());
        executors.put(2, new RewardVideoActionExecutor());
    }
}
