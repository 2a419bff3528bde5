package com.tencent.ysdk.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the patcher's callbacks and reports one after another, off the patching thread.
 */
public class TaskDispatcher {

    private static final TaskDispatcher instance = new TaskDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
