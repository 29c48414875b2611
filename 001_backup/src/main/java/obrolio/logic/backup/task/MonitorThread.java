/*
 * Runs the tasks in list order on this daemon thread and reports each to the channel as START,
 * followed by FINISHED, FAIL or INTERRUPTED, then sends one global FINISH. After cancellAll, each
 * remaining task is reported INTERRUPTED without being run.
 */
package obrolio.logic.backup.task;

import java.util.List;

import obrolio.common.gui.GUIListener;
import obrolio.logic.backup.task.IGUIEventChannel.GlobalEvent;
import obrolio.logic.backup.task.IGUIEventChannel.TaskEvent;
import obrolio.logic.backup.task.execproc.ExecResult;

/**
 * runs the tasks one after the other and reports them to the channel.
 */
public class MonitorThread extends Thread {

    private List<Task> tasks;
    private IGUIEventChannel channel;
    private volatile boolean cancelled = false;

    /**
     * @param listener not used: the window passes none
     */
    public MonitorThread(List<Task> tasks, IGUIEventChannel channel, GUIListener listener) {
        super("MonitorThread");
        setDaemon(true);
        this.tasks = tasks;
        this.channel = channel;
    }

    @Override
    public void run() {
        for (Task task : tasks) {
            if (cancelled) {
                channel.dispatch(task, TaskEvent.INTERRUPTED, null);
                continue;
            }
            channel.dispatch(task, TaskEvent.START, null);
            boolean success;
            try {
                success = task.run(channel);
            } catch (Exception ex) {
                channel.dispatch(task, TaskEvent.MESSAGE,
                        new ExecResult(ExecResult.OutputType.EXCEPTION, ex.toString()));
                success = false;
            }
            // The cancel flag wins over the task's own result, so a task that returned true after
            // a cancel still counts as INTERRUPTED.
            channel.dispatch(task, cancelled ? TaskEvent.INTERRUPTED : success ? TaskEvent.FINISHED : TaskEvent.FAIL, null);
        }
        channel.dispatch(GlobalEvent.FINISH);
    }

    /**
     * stops the running task and skips the rest.
     */
    public void cancellAll() {
        // The flag is set before the interrupt, so the check made after the running task returns
        // already sees it.
        cancelled = true;
        interrupt();
    }
}
