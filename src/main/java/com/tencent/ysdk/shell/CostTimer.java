/*
 * Records wall-clock start and end times for stages and steps in one synchronized map, where a
 * stage is stored as its own step -1.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the stages of a job and the steps inside each stage.
 */
public class CostTimer {

    private final Map<Long, CostRecord> records = new HashMap<Long, CostRecord>();

    /**
     * Packs stage into the high 32 bits and step into the low 32; the mask keeps step -1 from
     * sign-extending over the stage, so stage 2, step -1 gives 0x2FFFFFFFF.
     */
    private static long key(int stage, int step) {
        return ((long) stage << 32) | (step & 0xffffffffL);
    }

    public synchronized void beginStage(int stage) {
        beginStep(stage, -1);
    }

    public synchronized void endStage(int stage) {
        endStep(stage, -1);
    }

    public synchronized void beginStep(int stage, int step) {
        // Beginning the same key again replaces the record and discards its earlier times.
        records.put(key(stage, step), new CostRecord(System.currentTimeMillis()));
    }

    public synchronized void endStep(int stage, int step) {
        CostRecord record = records.get(key(stage, step));
        if (record != null) {
            record.end(System.currentTimeMillis());
        }
    }

    public synchronized CostRecord getStageRecord(int stage) {
        return records.get(key(stage, -1));
    }

    public synchronized CostRecord getStepRecord(int stage, int step) {
        return records.get(key(stage, step));
    }
}
