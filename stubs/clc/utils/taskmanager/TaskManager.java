package clc.utils.taskmanager;

import com.normezo.watch.util.Log;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for the clc.utils task library (not to be had): a named queue of tasks run one after
 * another on the manager's own worker thread. next() only queues; execute() runs everything queued
 * so far, including tasks queued while it runs.
 */
public class TaskManager {
    private final String name;
    private final LinkedList<Task> queue = new LinkedList<>();
    private final ExecutorService worker;
    private TaskOperation lastOperation;

    public TaskManager(final String name) {
        this.name = name;
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "task-" + name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public TaskManager next(Task task) {
        synchronized (queue) {
            queue.add(task);
        }
        return this;
    }

    /** Drops a queued task that has not started yet. */
    public void removeTask(Task task) {
        synchronized (queue) {
            queue.remove(task);
        }
    }

    public void execute() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Task task;
                while ((task = poll()) != null) {
                    try {
                        lastOperation = task.onExecute(lastOperation);
                    } catch (RuntimeException e) {
                        Log.e("TaskManager", name + ": task failed", e);
                        lastOperation = null;
                    }
                }
            }
        });
    }

    private Task poll() {
        synchronized (queue) {
            return queue.poll();
        }
    }
}
