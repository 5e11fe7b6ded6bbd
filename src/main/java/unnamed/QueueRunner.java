/*
 * Worker loop for a TaskRunner: it takes the next task under the runner's lock, runs it, reports
 * the result back and keeps going until no task is ready. The thread is renamed after each task
 * and gets its original name back on exit. An interrupted run restores the thread's interrupt flag
 * and stops quietly, while any other failure is rethrown.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class QueueRunner implements Runnable {
    public final TaskRunner queue;

    public QueueRunner(TaskRunner taskRunner) {
        this.queue = taskRunner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TaskRunner taskRunner = this.queue;
        Task nextTask;
        synchronized (taskRunner) {
            // The busy count goes up under the lock, in the same step that picks the first task.
            taskRunner.busyCount++;
            nextTask = taskRunner.nextTask();
        }
        if (nextTask == null) {
            return;
        }
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        try {
            while (true) {
                Throwable failure;
                try {
                    currentThread.setName(nextTask.name);
                    Logger logger = this.queue.logger;
                    TaskQueue taskQueue = nextTask.queue;
                    taskQueue.getClass();
                    // Timing and the start, finish and failure lines are logged only when FINE is
                    // enabled, so nanoTime is read only then.
                    boolean isLoggable = logger.isLoggable(Level.FINE);
                    long nanoTime = -1;
                    if (isLoggable) {
                        nanoTime = System.nanoTime();
                        logger.fine(taskQueue + " " + nextTask.name + ": starting");
                    }
                    long runOnce;
                    try {
                        runOnce = nextTask.runOnce();
                    } catch (Throwable th) {
                        if (isLoggable) {
                            logger.fine(taskQueue + " " + nextTask.name + ": failed a run in " + (System.nanoTime() - nanoTime) / 1000000L + " ms");
                        }
                        throw th;
                    }
                    if (isLoggable) {
                        logger.fine(taskQueue + " " + nextTask.name + ": finished run in " + (System.nanoTime() - nanoTime) / 1000000L + " ms");
                    }
                    TaskRunner runner = this.queue;
                    Task followingTask;
                    synchronized (runner) {
                        // The run's return value goes to afterRun before the next task is taken,
                        // both under the same lock.
                        runner.afterRun(nextTask, runOnce, true);
                        followingTask = runner.nextTask();
                    }
                    if (followingTask == null) {
                        return;
                    }
                    nextTask = followingTask;
                    continue;
                } catch (Throwable th2) {
                    failure = th2;
                }
                TaskRunner runner = this.queue;
                synchronized (runner) {
                    // A failed run is reported with -1 and false, under the lock, before the
                    // exception is examined.
                    runner.afterRun(nextTask, -1L, false);
                }
                if (!(failure instanceof InterruptedException)) {
                    throw sneakyThrow(failure);
                }
                Thread.currentThread().interrupt();
                return;
            }
        } finally {
            currentThread.setName(name);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
