package com.tencent.ysdk.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskExecutorTest {

    @Test
    public void countedTasksEndTheWaitAndStoppingReleasesIt() throws Exception {
        TaskExecutor executor = new TaskExecutor(2);
        final CountDownLatch gate = new CountDownLatch(1);
        executor.execute(new Runnable() {
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        executor.skipTask();
        assertFalse(executor.awaitWithTimeout(50, TimeUnit.MILLISECONDS));
        gate.countDown();
        assertTrue(executor.awaitWithTimeout(5, TimeUnit.SECONDS));

        executor.resetTaskCount(1);
        executor.shutdownNow();
        assertTrue(executor.awaitWithTimeout(5, TimeUnit.SECONDS));
        assertTrue(executor.isShutdown());
    }
}
