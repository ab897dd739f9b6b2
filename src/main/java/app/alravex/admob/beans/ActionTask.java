/*
 * Pairs an action with the status stream its executor created for that action's id, so a running
 * task can report progress to observers.
 */
package app.alravex.admob.beans;

import io.reactivex.processors.FlowableProcessor;

public class ActionTask {
    public final ActionInfo info;
    public final FlowableProcessor<ActionEvents.ActionStatus> processor;

    public ActionTask(ActionInfo info, FlowableProcessor<ActionEvents.ActionStatus> processor){
        this.info = info;
        this.processor = processor;
    }

    /**
     * Delivers to whoever subscribed through observe for the same id.
     */
    public final void publishStatus(ActionEvents.ActionStatus status){
        processor.onNext(status);
    }

}
