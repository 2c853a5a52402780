package clc.utils.taskmanager;

/**
 * Replacement for the clc.utils task library (not to be had): what a task hands on to the task that
 * runs after it on the same TaskManager.
 */
public class TaskOperation {
}
