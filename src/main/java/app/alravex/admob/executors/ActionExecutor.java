/*
 * Base for executors that track one running task per action id and one status stream per id.
 * execute starts a task only when none is registered for that id. Subclasses report through the
 * task or getProcessor and call removeTask when they finish.
 */
package app.alravex.admob.executors;

import android.util.SparseArray;

import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionTask;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;

public abstract class ActionExecutor implements IActionExecutor{
    /**
     * Running tasks keyed by action id. An entry blocks further execute calls for that id until
     * removeTask drops it.
     */
    public final SparseArray<ActionTask> tasks = new SparseArray<>();
    /**
     * Streams are kept after their task is removed, so a later run of the same id reuses the
     * stream and its subscribers.
     */
    public final SparseArray<FlowableProcessor<ActionEvents.ActionStatus>> statusProcessors = new SparseArray<>();

    @Override
    public final Flowable<ActionEvents.ActionStatus> observe(ActionInfo info) {
        return getProcessor(info.id);
    }

    @Override
    public final void execute(ActionInfo info) {
        // A second execute for an id whose task is still registered does nothing.
        if(tasks.get(info.id) ==null){
            FlowableProcessor<ActionEvents.ActionStatus> processor = getProcessor(info.id);
            ActionTask task = new ActionTask(info, processor);
            tasks.put(info.id, task);
            start(task);
        }
    }

    public final void removeTask(ActionTask task){
        int index = tasks.indexOfKey(task.info.id);
        if(index>=0){
            tasks.removeAt(index);
        }
    }

    public final FlowableProcessor<ActionEvents.ActionStatus> getProcessor(int id){
        FlowableProcessor<ActionEvents.ActionStatus> processor = statusProcessors.get(id);
        // Created lazily on first observe, execute or timer tick. BehaviorProcessor replays the
        // latest status to new subscribers, and toSerialized makes concurrent onNext calls arrive
        // one at a time.
        if(processor==null){
            BehaviorProcessor<ActionEvents.ActionStatus> p = BehaviorProcessor.create();
            processor = p.toSerialized();
            statusProcessors.put(id,processor);
        }
        return processor;
    }

    public abstract void start(ActionTask task);
}
