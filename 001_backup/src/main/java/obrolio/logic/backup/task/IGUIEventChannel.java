package obrolio.logic.backup.task;

/**
 * where running tasks report to the window.
 */
public interface IGUIEventChannel {

    enum TaskEvent {
        START,
        FAIL,
        FINISHED,
        INTERRUPTED,
        MESSAGE
    }

    enum GlobalEvent {
        FINISH
    }

    void dispatch(Task task, TaskEvent event, Object payload);

    void dispatch(GlobalEvent event);
}
