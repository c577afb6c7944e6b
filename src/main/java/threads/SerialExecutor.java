/*
 * Runs tasks one after another on a wrapped executor using a single permit. execute queues a task,
 * and scheduleNext hands the head task over, wrapped in a kind-20 TaskRunnable, only when the
 * permit is free. That wrapper releases the permit and schedules the next task after each task
 * finishes, even one that throws.
 */
package threads;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import app.task.TaskRunnable;

/** Runs its tasks one at a time, in order, on the executor it wraps. */
public final class SerialExecutor implements Executor {
    public final Semaphore permits = new Semaphore(1);
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(task);
        scheduleNext();
    }

    /** Hands the next task on when no task holds the permit. */
    public synchronized void scheduleNext() {
        // tryAcquire fails while a task is running, so new tasks wait in the queue until the
        // running one gives the permit back.
        if (!tasks.isEmpty() && permits.tryAcquire()) {
            executor.execute(new TaskRunnable(20, this, tasks.poll()));
        }
    }
}
