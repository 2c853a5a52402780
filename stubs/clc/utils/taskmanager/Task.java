package clc.utils.taskmanager;

/**
 * Replacement for the clc.utils task library (not to be had): one unit of work that a TaskManager
 * runs. onExecute receives what the task run before it on the same manager returned.
 */
public abstract class Task {
    /** Where a task runs; every caller runs its tasks on the manager's worker thread. */
    public enum RunningStatus {
        WORK_THREAD
    }

    public Task(RunningStatus runningStatus) {
    }

    public abstract TaskOperation onExecute(TaskOperation lastOperation);
}
