/*
 * Contract for executors: observe gives an action's status stream, execute runs it, and destroy
 * releases resources.
 */
package app.alravex.admob.executors;

import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;

import io.reactivex.Flowable;

public interface IActionExecutor {
    Flowable<ActionEvents.ActionStatus> observe(final ActionInfo info);

    void execute(ActionInfo info);

    default void destroy(){}
}
