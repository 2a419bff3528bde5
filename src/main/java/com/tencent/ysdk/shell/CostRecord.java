/*
 * Start and end times of one timed step, created by CostTimer; the end stays 0 until end is
 * called.
 */
package com.tencent.ysdk.shell;

public class CostRecord {
    private final long startTime;
    private long endTime;

    CostRecord(long startTime) {
        this.startTime = startTime;
    }

    void end(long time) {
        endTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** 0 while the step runs. */
    public long getCost() {
        // For example, start 1000 and end 1250 give 250.
        return endTime > 0 ? endTime - startTime : 0;
    }
}
