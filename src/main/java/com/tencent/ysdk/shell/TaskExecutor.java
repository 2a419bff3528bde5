package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Two uses: the shared instance runs the SDK's background work (execute) and hands screen work to
 * the main looper (post, postDelayed); a counted instance runs a known number of tasks, each either
 * executed or skipped, and lets the caller wait until all are done. Stopping the counted instance
 * also releases its waiters.
 */
public class TaskExecutor {

    private static TaskExecutor instance = null;
    private final ExecutorService executor;
    private int remaining;
    private boolean stopped = false;

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor(Executors.newFixedThreadPool(2), 0);
        }
        return instance;
    }

    public TaskExecutor(int taskCount) {
        this(Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors())), taskCount);
    }

    private TaskExecutor(ExecutorService executor, int taskCount) {
        this.executor = executor;
        this.remaining = taskCount;
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Runs one counted task; it counts as done when it ends, even by an exception.
     */
    public void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    taskDone();
                }
            }
        });
    }

    public void skipTask() {
        taskDone();
    }

    private synchronized void taskDone() {
        remaining--;
        if (remaining <= 0) {
            notifyAll();
        }
    }

    public synchronized void resetTaskCount(int taskCount) {
        remaining = taskCount;
    }

    public synchronized void awaitAll() throws InterruptedException {
        while (remaining > 0 && !stopped) {
            wait();
        }
    }

    /**
     * Returns false when the tasks are not all done, nor the executor stopped, within the time.
     */
    public synchronized boolean awaitWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (remaining > 0 && !stopped) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }

    public void shutdown() {
        executor.shutdown();
    }

    public void shutdownNow() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        executor.shutdownNow();
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    /**
     * Stops taking tasks and waits for the running ones to end.
     */
    public void waitForStop() {
        shutdownNow();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
