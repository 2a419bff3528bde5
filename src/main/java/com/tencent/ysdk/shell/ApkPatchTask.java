/*
 * Applies a patch file to an old APK to build a new APK, as a Callable run on a worker thread that
 * reports state through a callback and saves progress so a paused or interrupted run can resume.
 * call() checks free space, reloads saved progress, opens the gzip patch stream and reads its
 * header into a PatchContext, then picks a path by header algorithm. patchMergeV1 copies entries
 * in order from the patch or the old APK. patchMergeBsdiffV2 inflates old entry data on an
 * executor, runs bspatch, deflates the results in parallel and writes the remaining entries. The
 * listener fields, pause() and the merge loops share the status, errorCode and stop flags. The
 * finally block in call() handles temp files and saved progress according to the outcome, posts
 * the report and closes the streams.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * call() returns the final progress status; markSucceed is the only place that sets status 7, and
 * the failure paths set status 8.
 */
public class ApkPatchTask implements Callable<Integer> {
    public final TaskInfo taskInfo;
    private final String tag;
    private final PatchCallback callback;
    /**
     * Stores PatchProgress for this task; call() clears it on success, cancel or failure and saves
     * it on pause.
     */
    private final ProgressStore progressStore;

    /**
     * The single progress record for this run: status, stage reached on the bsdiff path, inflate
     * and deflate counts, and the V1 resume point. saveProgress stores it, and
     * loadLastPatchProgress copies accepted saved fields into it.
     */
    private final PatchProgress progress;
    /**
     * Statistics object fetched from PatchInfoStore by key; filled in across the run and sent by
     * reportPatchResult.
     */
    public PatchInfo patchInfo = null;

    /**
     * Times stage 2 as a whole and its steps 10001, 10003, 10004, 10005 and 10006, which
     * reportPatchResult maps to inflate, bspatch, deflate, entry merge and allocation costs.
     */
    private CostTimer costTimer = null;

    /**
     * Supplies the merging, old-entry and new-entry temp file paths derived from the old and new
     * APK paths.
     */
    private final ArchiveEntry filePaths;
    /**
     * Created in apkPatchInfoInit and still null if the run stops or fails before that point,
     * which is why pause, closeStreams and saveProgress check it.
     */
    private PatchContext patchContext;

    /**
     * Set by markSucceed; after that, setPatchingTaskCount no longer changes patchInfo.
     */
    private boolean oldApkReady = false;
    /**
     * Detail text for the current error; each failing step sets it next to its failPatch call, and
     * call() and the report read it.
     */
    private String errMsg = "";
    /**
     * volatile because the listener callbacks write it while the merge loops and waits read it; 0
     * means no error yet, and onError records only the first error.
     */
    private volatile int errorCode;

    /**
     * Phase marker used in error messages: 1 space check, 2 progress load, 3 init, 4 merge, 6
     * inside the V1 loop.
     */
    private int procCode;
    private boolean canceled;
    /**
     * Set by pause(); together with canceled it makes up isStopped(), which every merge loop
     * polls.
     */
    private boolean paused;
    /**
     * Shared copy buffer for entry copies on the patch thread; byteBuffer wraps the same array, so
     * each chunk is exposed through clear() and limit(n) without copying.
     */
    private byte[] buffer = new byte[8196];
    private ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);

    /**
     * Receives cumulative entry counts and errors from the inflate and deflate tasks; the counts
     * are compared against header.recordCount.
     */
    private ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onInflated(int entryCount) {
            progress.inflatedCount = entryCount;
            // Once the count reaches recordCount, every old entry has been inflated, so stage 1 is
            // recorded and saved and a resumed run skips inflation.
            if (entryCount == patchContext.header.recordCount) {
                progress.stage = 1;
                saveProgress();
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Keeps only the first error raised while running; later errors and errors after a
            // pause are ignored, so the reported code is the original cause.
            if (!isStopped() && errorCode == 0) {
                errorCode = errCode;
                ApkPatchTask.this.errMsg = errMsg;
                // Cancelling bspatch and shutting the executor down stop the other workers, so the
                // merge thread waiting on them is released.
                if (patchContext.bsPatcher != null) {
                    patchContext.bsPatcher.cancel();
                }
                if (patchContext.executor != null) {
                    patchContext.executor.shutdownNow();
                }
                ThrowableUtil.error(tag, errMsg);
                ApkPatchTask.this.onPatchFailed();
            }
        }


        @Override
        public void onDeflated(int entryCount) {
            progress.deflatedCount = entryCount;
            // When every record is deflated, stage 3 lets a resumed run skip both bspatch and
            // deflate. Step 10004 ends here after beginning at the first onRecordPatched call.
            if (entryCount == patchContext.header.recordCount) {
                progress.stage = 3;
                costTimer.endStep(2, 10004);
                if (costTimer.getStepRecord(2, 10004) != null) {
                    ThrowableUtil.debug("cost analysis", "deflate done,cost = " + costTimer.getStepRecord(2, 10004).getCost());
                }
                saveProgress();
            }
        }
    };

    /**
     * Driven by BsPatcher: onRecordPatched hands newly completed records to deflate tasks, and
     * onProgress records the bspatch position and decides when to save.
     */
    private BspatchListener bspatchListener = new BspatchListener() {

        // lastIndex is the last record already handed out. dataOffset is where the next record's
        // data starts in the new-entry file, i.e. the sum of dataLength over all earlier records.
        int lastIndex = -1;
        int dataOffset = 0;

        @Override
        public void onRecordPatched(int index) {
            // 第一个压缩文件开始deflate压缩
            if (lastIndex == -1) {
                costTimer.beginStep(2, 10004);
                ThrowableUtil.debug("cost analysis", "deflate begin,time = " + costTimer.getStepRecord(2, 10004).getStartTime());
            }
            // Handles every record from lastIndex+1 through index, so a call that jumps ahead
            // still dispatches each record exactly once. With lengths 100 and 50 and a first call
            // with index 1, record 0 starts at offset 0, record 1 at offset 100, and dataOffset
            // ends at 150.
            for (int i = lastIndex + 1; i <= index; i++) {
                FileEntry compressEntry = patchContext.compressRecords.get(i);
                int dataLen = compressEntry.dataLength;

                // Records with i+1 <= deflatedCount were deflated in an earlier run and are only
                // counted through skipTask; dataOffset still advances for them so later offsets
                // stay correct.
                if (i + 1 > progress.deflatedCount) {
                    ZipDeflateTask deflateTask = new ZipDeflateTask(
                            filePaths,
                            dataOffset,
                            compressEntry.outputOffset,
                            compressEntry.compressedSize,
                            dataLen,
                            compressEntry.compressLevel,
                            compressEntry.compressMethod,
                            compressEntry.crc);

                    deflateTask.setIoPool(patchContext.ioPool);
                    deflateTask.setListener(progressListener);
                    try {
                        patchContext.executor.execute(deflateTask);
                    } catch (OutOfMemoryError e) {
                        String oomExpString = "deflate OOM," + ThrowableUtil.getStackTraceString(e);
                        progressListener.onError(-60, oomExpString);
                    }
                } else {
                    patchContext.executor.skipTask();
                }
                dataOffset += dataLen;
            }

            lastIndex = index;
        }

        @Override
        public boolean onProgress(int diffLen, int newFileLen, int currentLen, int percent) {
            progress.diffLength = diffLen;
            progress.currentLength = currentLen;
            progress.percent = percent;

            // 每1/3，保存一下进度
            if (diffLen == newFileLen / 3 || diffLen == newFileLen / 3 * 2 || diffLen == newFileLen) {

                // Completion counts only when the full length differs from both third marks. For
                // newFileLen 2 the marks are 0, 0 and 2, so diffLen 2 counts as done; for
                // newFileLen 0 all three marks coincide and stage 2 is not set here.
                if (diffLen == newFileLen && diffLen != newFileLen / 3 && diffLen != newFileLen / 3 * 2) {
                    progress.stage = 2;
                    costTimer.endStep(2, 10003);
                    //更新新的实际大小
                    patchInfo.newEntrySize = (int) new File(filePaths.getNewEntryPath()).length();

                    // Once bspatch has produced the new entries, the inflated old data is no
                    // longer needed.
                    FileUtil.deleteFile(filePaths.getOldEntryPath());

                    ThrowableUtil.debug("cost analysis", "bspatch done,cost = " + costTimer.getStepRecord(2, 10003).getCost());
                }

                return saveProgress();
            }
            return true;
        }
    };

    public void setPatchingTaskCount(int patchingTaskCount) {
        if (!oldApkReady) {
            patchInfo.patchingTaskCount = patchingTaskCount;
            ThrowableUtil.debug(tag + "-PatchingTask", "setPatchingTaskCount:" + patchingTaskCount);
        }
    }

    /**
     * Per-run state built by apkPatchInfoInit and closed by closeStreams. The V1 path uses oldApk
     * and entry; the bsdiff path uses oldApkStream, entry64, the record lists, executor, bsPatcher
     * and ioPool.
     */
    static class PatchContext {

        ZipRandomAccessFile apkOutput;
        InputStream patchStream;
        PatchReader patchReader;
        OldApkStream oldApkStream = null;
        OldApkFile oldApk;
        PatchFileHeader header;
        PatchFlag patchFlag;
        EntryRecord entry;
        EntryRecord64 entry64;
        List<PatchEntry> bsdiffRecords;
        List<FileEntry> compressRecords;
        TaskExecutor executor;
        BsPatcher bsPatcher;
        ResourcePool ioPool;
        /**
         * Set only after every init step succeeds; checkPatchExists uses it to tell a missing
         * merged file apart from a failure before init.
         */
        boolean initialized = false;
    }

    /**
     * Runs reportPatchResult off the patch thread with the context captured at the end of call();
     * exceptions are printed so they don't escape into the dispatcher.
     */
    private class ReportRunnable implements Runnable {
        private PatchContext context;

        ReportRunnable(PatchContext context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                reportPatchResult(this.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ApkPatchTask(TaskInfo task, PatchCallback callback, ProgressStore progressStore) {
        this.taskInfo = task;
        this.callback = callback;
        this.progressStore = progressStore;
        this.tag = "ApkPatchCallable ~ " + task.taskId;
        progress = new PatchProgress(task.oldApkPath,
                task.patchStream.getPath(),
                task.newApkPath,
                task.algorithm);
        filePaths = new ArchiveEntry(task.oldApkPath, task.newApkPath);

        // The lines after this dereference the result, so getPatchInfo has to return an object for
        // patchInfoKey.
        this.patchInfo = PatchInfoStore.getInstance().getPatchInfo(taskInfo.patchInfoKey);
        patchInfo.oldApkPath = task.oldApkPath;
        patchInfo.newApkPath = task.newApkPath;

        if (task.patchStream != null) {
            patchInfo.patchPath = task.patchStream.getPath();
            // Links the patch stream to this task's patchInfo so both record into the same
            // statistics object.
            task.patchStream.patchInfo = this.patchInfo;
        }

        costTimer = new CostTimer();
    }

    public void notifyState() {
        // Reports status, errorCode and errMsg as they stand at the moment of the call.
        callback.onApkPatchState(taskInfo, progress.status, errorCode, errMsg);
    }

    public void setStatus(int newStatus) {
        progress.status = newStatus;
    }

    /**
     * Stops a running patch from another thread: marks it paused, reports status 3, then stops
     * each worker source so blocked reads and waits return. In its finally block, call() then
     * waits for the executor, saves progress and sets status 4.
     */
    public void pause() {
        ThrowableUtil.debug(tag, "pause");

        // Once stopped, any further pause is ignored.
        if (isStopped()) {
            ThrowableUtil.info(tag, "ignore pause, stop request is running, status: " + progress.status);
            return;
        }
        paused = true;
        setStatus(3);
        notifyState();

        if ((patchContext != null) && (patchContext.executor != null)) {
            patchContext.executor.shutdown();
        }

        if (patchContext != null && patchContext.bsPatcher != null) {
            patchContext.bsPatcher.cancel();
        }

        try {
            // Closing the patch stream makes pending reads on the merge thread fail, which ends
            // the merge loops; the finally block in call() sets status 4 afterwards, whatever
            // status the failing read left.
            taskInfo.patchStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            ThrowableUtil.warn(tag, "pause, task.patchInputStream close failed");
        }

        try {
            if (patchContext != null && patchContext.oldApk != null) {
                patchContext.oldApk.close();
                // Nulled so that closeStreams does not close it a second time.
                patchContext.oldApk = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ThrowableUtil.warn(tag, "pause, apkPatchInfo.oldApk close failed");
        }
    }

    public boolean isStopped() {
        return paused || canceled;
    }

    @Override
    public Integer call() {
        final long threadBegin = System.currentTimeMillis();

        procCode = 0;

        try {
            ThrowableUtil.debug(tag, "start patching");
            setStatus(2);
            notifyState();

            // A pause or cancel that arrived before the thread started skips all work, and only
            // the finally block runs.
            if (canceled) {
                ThrowableUtil.debug(tag, "canceling");
            } else if (paused) {
                ThrowableUtil.debug(tag, "pausing");
            } else {
                costTimer.beginStage(2);

                procCode = 1;    //检查空间是否足够
                // Too little space fails with -2, and the finally block also uses that code to
                // skip the patch-existence check.
                if (!isEnoughFreeSpace()) {
                    ThrowableUtil.warn(tag, "isEnoughFreeSpace() == false");
                    failPatch(-2);
                } else {
                    procCode = 2;//检查进度文件是否完善
                    // Saved progress that can't be used is dropped, so the run starts from the
                    // beginning.
                    if (!loadLastPatchProgress()) {
                        clearProgress();
                    }

                    procCode = 3;

                    if (!apkPatchInfoInit()) {
                        ThrowableUtil.error(tag, "apkPatchInfoInit() = false, " + errMsg);
                    } else if (!checkPatchHeader()) {
                        ThrowableUtil.error(tag, "apkPatchInfoCheck() = false, " + errMsg);
                    } else {
                        procCode = 4;

                        // Dispatches by header algorithm: 32 takes the entry-copy path, while 64
                        // and 128 take the bsdiff path.
                        if (patchContext.header.algorithm == 32) {
                            patchMergeV1();
                        } else if (patchContext.header.algorithm == 64
                                || patchContext.header.algorithm == 128) {
                            patchMergeBsdiffV2();
                        }
                    }
                }
            }
        } catch (Throwable e) {//发生异常的情形
            e.printStackTrace();

            if (e.getMessage() != null && e.getMessage().contains("No space")) {
                failPatch(-59);
            } else {
                failPatch(-1);
            }

            // errMsg is replaced with the phase, stop flags and stack trace, so the report shows
            // where the exception happened.
            errMsg = "proCode = " + procCode + " pause = " + paused + " cancel = " + canceled + " status: " + progress.status + " "
                    + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
        } finally {
            //发生异常或者非异常的情形
            try {
                // Handles the outcome. Success clears saved progress. Cancel clears it, deletes
                // temp files and sets status 6 with errorCode 1. Pause waits for the executor,
                // saves progress and sets status 4 with errorCode 2. Anything else is treated as a
                // failure.
                if (progress.status == 7) {
                    progressStore.clear(taskInfo);
                } else if (canceled) {
                    progressStore.clear(taskInfo);
                    FileUtil.deleteFile(filePaths.getMergingApkPath());
                    deleteTempFiles();
                    errorCode = 1;
                    setStatus(6);
                } else if (paused) {
                    ThrowableUtil.debug(tag, "finally,join");
                    if ((patchContext != null) && (patchContext.executor != null)) {
                        // Waiting first lets running inflate or deflate tasks finish or stop
                        // before their counts are saved.
                        patchContext.executor.waitForStop();
                    }
                    saveProgress();
                    errorCode = 2;
                    setStatus(4);
                } else {
                    // A failure caused by full storage is recoded to -59. Otherwise, apart from
                    // the space-check failure, a missing merged file after init or a missing patch
                    // file is recoded to -39, replacing the earlier code.
                    if (!TextUtils.isEmpty(errMsg) && errMsg.contains("No space")) {
                        failPatch(-59);
                    } else if ((errorCode != -2) && !checkPatchExists()) {
                        failPatch(-39);
                    }

                    // A failed run keeps nothing: temp files and saved progress are removed, so
                    // the next attempt starts fresh.
                    deleteTempFiles();
                    clearProgress();
                }
            } catch (Throwable e) {
                ThrowableUtil.error(tag, e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e));
                e.printStackTrace();
            }
            try {
                costTimer.endStage(2);
                // The report runs on the dispatcher and may execute after closeStreams below; it
                // reads patchInfo, the timing records, file lengths, progress, the error fields
                // and the header held in the context.
                TaskDispatcher.getInstance().execute(new ReportRunnable(patchContext));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                closeStreams();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        ThrowableUtil.info(tag, "[patch finished] cost: " + (System.currentTimeMillis() - threadBegin)
                + " status = " + progress.status
                + " errCode = " + errorCode
                + " errMsg = " + errMsg);

        return progress.status;
    }

    /**
     * Returns false with errMsg set when init completed but the merging file is missing, or when
     * the patch file is missing; otherwise returns true. Before init completes, only the patch
     * file is checked.
     */
    private boolean checkPatchExists() {
        File newApkFile = new File(filePaths.getMergingApkPath());

        if (this.patchContext != null && this.patchContext.initialized
                && !newApkFile.exists() && newApkFile.length() <= 0) {
            this.errMsg = "newApkFile.exists(): " + newApkFile.exists() + " length: " + newApkFile.length() + " " + filePaths.getMergingApkPath();
        } else {
            File patchFile = new File(taskInfo.patchStream.getPath());
            if (patchFile.exists() || patchFile.length() > 0) {
                return true;
            }

            this.errMsg = "patch not exists:" + taskInfo.patchStream.fileSize + "," + procCode + "," + canceled + "," + paused + "," + errMsg;
        }

        return false;
    }

    /**
     * Removes the three temp files; called on cancel, on failure, after a successful bsdiff merge
     * and when saved progress is rejected.
     */
    private void deleteTempFiles() {
        FileUtil.deleteFile(filePaths.getOldEntryPath());
        FileUtil.deleteFile(filePaths.getNewEntryPath());
        FileUtil.deleteFile(filePaths.getMergingApkPath());
    }

    private void clearProgress() {
        progressStore.clear(taskInfo);
    }

    /**
     * Closes each resource at most once by nulling it after the close, and carries on when one
     * close throws. Nothing is closed when patchContext is null.
     */
    private void closeStreams() {
        if (patchContext != null) {
            if (patchContext.apkOutput != null) {
                try {
                    patchContext.apkOutput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                patchContext.apkOutput = null;
            }
            if (patchContext.patchReader != null) {
                try {
                    patchContext.patchReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                patchContext.patchReader = null;
            }
            if (patchContext.oldApk != null) {
                try {
                    patchContext.oldApk.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                patchContext.oldApk = null;
            }

            if (patchContext.oldApkStream != null) {
                try {
                    patchContext.oldApkStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                patchContext.oldApkStream = null;
            }

            // The executor is shut down only if a pause or an error has not already done so.
            if ((patchContext.executor != null) && !patchContext.executor.isShutdown()) {
                patchContext.executor.shutdown();
            }

            if (patchContext.ioPool != null) {
                patchContext.ioPool.release();
            }

            buffer = null;
            byteBuffer = null;
        }
    }

    /**
     * Overwrites errorCode, so a later call replaces an earlier code. Status 8 is set even when
     * stopped, and the finally block in call() then replaces it for pause or cancel.
     */
    private void failPatch(int errorCode) {
        if (!isStopped()) {
            ThrowableUtil.debug(tag, "patchFailed errCode = " + errorCode + " errMsg = " + errMsg);
        }
        this.errorCode = errorCode;
        setStatus(8);
    }

    /**
     * Sets status 8 and keeps the errorCode already recorded by onError.
     */
    private void onPatchFailed() {
        if (!isStopped()) {
            ThrowableUtil.debug(tag, "patchFailed errCode = " + errorCode + " errMsg = " + errMsg);
        }

        setStatus(8);
    }

    /**
     * The only place status 7 is set; errorCode is reset to 0 so the report shows success.
     */
    private void markSucceed() {
        oldApkReady = true;
        errorCode = 0;
        setStatus(7);
    }


    /**
     * Synchronized with saveProgress, so a save never stores the position from one entry with the
     * count from another.
     */
    private synchronized void updatePatchProgress() {
        progress.successFilePosition = patchContext.apkOutput.getPosition();
        progress.successEntryCount = patchContext.patchReader.getEntryIndex();
    }

    private void notifyPatchProcess() {
        // Index and count are copied into finals before posting, so the callback sees the values
        // for this entry and not later ones.
        final int entryIndex = patchContext.patchReader.getEntryIndex();
        final int entryCount = patchContext.header.entryCount;
        Runnable notifyTask = new Runnable() {
            @Override
            public void run() {
                callback.onApkPatchProcess(taskInfo, entryIndex, entryCount);
            }
        };
        TaskDispatcher.getInstance().execute(notifyTask);
    }

    /**
     * Writes progress to the store, then flushes buffered output; returns true only when the store
     * accepted it. Returns false when there is no output yet, and a Throwable fails the patch with
     * -57.
     */
    private synchronized boolean saveProgress() {
        try {
            if ((progressStore != null)
                    && (progress != null)
                    && (patchContext != null)
                    && (patchContext.apkOutput != null)) {

                if (progressStore.save(progress)) {
                    if (patchContext != null) {
                        if (patchContext.apkOutput != null) {
                            patchContext.apkOutput.flushBuffer();
                        }
                    }
                    if (progress.algorithm == 32) {
                        ThrowableUtil.debug(tag, "savePatchProgress success," +
                                " algorithm=" + progress.algorithm +
                                " successEntryCount:" + progress.successEntryCount +
                                " successFilePosition:" + progress.successFilePosition);
                    }

                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            errMsg = "savePatchProgress failed" + e.getClass().getName() + ": " + ThrowableUtil.getStackTraceString(e);
            failPatch(-57);
        }

        return false;
    }

    private boolean isEnoughFreeSpace() {
        // Estimates the space needed from the old APK size, minus the temp files an earlier run
        // already wrote. For algorithm 32 with a 100 MB old APK and a 30 MB merging file, more
        // than 120 MB must be free. For 64 and 128 the factor is 3, so 300 MB minus the merging,
        // old-entry and new-entry files. Any other algorithm passes.
        long oldApkLength = new File(taskInfo.oldApkPath).length();
        short algorithm = taskInfo.algorithm;
        // 可用空间需大于按旧apk大小估算的空间减去已生成的临时文件大小
        if (algorithm == 32) {
            long mergingLength = new File(filePaths.getMergingApkPath()).length();
            return StorageUtil.getAvailableSize(taskInfo.newApkPath) > oldApkLength * 1.5F - mergingLength;
        }
        if (algorithm != 64 && algorithm != 128) {
            return true;
        }
        long mergingLength = new File(filePaths.getMergingApkPath()).length();
        long oldEntryLength = new File(filePaths.getOldEntryPath()).length();
        long newEntryLength = new File(filePaths.getNewEntryPath()).length();
        return StorageUtil.getAvailableSize(taskInfo.newApkPath) > oldApkLength * 3.0F - mergingLength - oldEntryLength - newEntryLength;
    }

    private boolean loadLastPatchProgress() {
        // Restores only what the files on disk still support; fields that are not copied keep the
        // values set at construction.
        PatchProgress lastPatchProgress = progressStore.load(taskInfo);
        boolean result = false;

        if (lastPatchProgress != null) {
            if (lastPatchProgress.algorithm == 32) {

                // A V1 resume needs at least one merged entry, the old APK, and a merging file at
                // least as long as the saved write position, because skipLastPatchEntry seeks back
                // to that position.
                if (lastPatchProgress.successEntryCount > 0) {
                    File newApkFile = new File(filePaths.getMergingApkPath());
                    File oldApkFile = new File(taskInfo.oldApkPath);

                    if (oldApkFile.exists()
                            && oldApkFile.length() > 0
                            && newApkFile.exists()
                            && newApkFile.length() >= lastPatchProgress.successFilePosition) {

                        progress.successEntryCount = lastPatchProgress.successEntryCount;
                        progress.successFilePosition = lastPatchProgress.successFilePosition;
                        progress.status = lastPatchProgress.status;
                        // Reported as successEntryCount - 1, the same offset reportPatchResult
                        // applies to mergedEntryCount.
                        patchInfo.resumedEntryCount = progress.successEntryCount - 1;

                        ThrowableUtil.debug(tag, "loadLastPatchProgress success");

                        result = true;
                    } else {
                        ThrowableUtil.warn(tag, "last newApkFile.exists:" + newApkFile.exists() +
                                " length:" + newApkFile.length() +
                                " oldApkFile.exists:" + oldApkFile.exists() +
                                " length:" + oldApkFile.length());
                    }
                }
            } else if (lastPatchProgress.algorithm == 128
                    || lastPatchProgress.algorithm == 64) {

                // Each bsdiff stage resumes only if the file that stage produced still exists.
                switch (lastPatchProgress.stage) {
                    // Inflation was partial: inflatedCount is kept so assembleOldData reruns only
                    // the missing records, and the stage stays at its initial value.
                    case 0:
                        File oldEntryFile = new File(filePaths.getOldEntryPath());
                        if (oldEntryFile.exists()) {
                            progress.inflatedCount = lastPatchProgress.inflatedCount;
                            result = true;
                        } else {
                            ThrowableUtil.debug(tag, "load progress info failed,oldEntryFile is not existed");
                        }
                        break;

                    // All deflation is done, so only the merging file is needed.
                    case 3:
                        File newApkMergingFile = new File(filePaths.getMergingApkPath());
                        if (newApkMergingFile.exists()) {
                            progress.stage = lastPatchProgress.stage;
                            result = true;
                        } else {
                            ThrowableUtil.debug(tag, "load progress info failed,newApkMergingFile is not existed");
                        }
                        break;

                    // bspatch has finished; deflatedCount is kept only if the merging file still
                    // exists, otherwise every record is deflated again.
                    case 2:
                        File newEntryFile = new File(filePaths.getNewEntryPath());
                        if (newEntryFile.exists()) {
                            progress.stage = lastPatchProgress.stage;
                            result = true;

                            File mergingApkFile = new File(filePaths.getMergingApkPath());
                            if (mergingApkFile.exists()) {
                                progress.deflatedCount = lastPatchProgress.deflatedCount;
                            }
                        } else {
                            ThrowableUtil.debug(tag, "load progress info failed,newEntryFile is not existed");
                        }
                        break;

                    // Inflation has finished; the bspatch position and deflate count are restored
                    // only if a new-entry file exists, otherwise they keep their initial values.
                    case 1:
                        File inflatedOldEntryFile = new File(filePaths.getOldEntryPath());
                        if (inflatedOldEntryFile.exists()) {
                            progress.stage = lastPatchProgress.stage;
                            if (new File(filePaths.getNewEntryPath()).exists()) {
                                progress.diffLength = lastPatchProgress.diffLength;
                                progress.currentLength = lastPatchProgress.currentLength;
                                progress.percent = lastPatchProgress.percent;
                                progress.deflatedCount = lastPatchProgress.deflatedCount;
                            }
                            result = true;
                        } else {
                            ThrowableUtil.debug(tag, "load progress info failed,oldEntryFile is not existed");
                        }
                        break;

                    // Any other saved stage is accepted without restoring any fields.
                    default:
                        result = true;
                        break;
                }
                if (result) {
                    ThrowableUtil.debug(tag, "loadLastPatchProgress success,taskInfo:" + progress);
                }
            }
        } else {
            ThrowableUtil.debug(tag, "no last patch progress info");
        }

        // Rejected progress also deletes the temp files; accepted progress marks patchInfo as
        // resumed.
        if (!result) {
            deleteTempFiles();
        } else {
            patchInfo.resumed = 1;
        }

        return result;
    }

    /**
     * Validates the header that apkPatchInfoInit read, so it must run after that: the signature
     * must equal 61680, versionCode must be at most 3, and the algorithm must share a bit with
     * 0xe0, that is 32, 64 or 128. Each failure sets its own code: -6, -7 or -8.
     */
    private boolean checkPatchHeader() {
        boolean result = false;

        if (patchContext.header.signature != 61680) {
            errMsg = "patch file signature wrong, pfh.signature = " + patchContext.header.signature + " HEADSIGNATURE: 61680";

            failPatch(-6);
        } else if (patchContext.header.versionCode > 3) {
            errMsg = "patch file version not support, pfh.versionCode = " + patchContext.header.versionCode;

            failPatch(-7);
        } else if ((patchContext.header.algorithm & 0xe0) == 0) {
            errMsg = "patchAlorithms not support: "
                    + patchContext.header.algorithm;
            failPatch(-8);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Builds a new PatchContext in this order: gzip reader over the patch stream, header, flag,
     * then either the old APK source for algorithm 32 or preallocated temp files and an IO pool
     * for 64 and 128, and finally the output file. Each failing step stores its own code and
     * returns false.
     */
    private boolean apkPatchInfoInit() {
        patchContext = new PatchContext();
        try {
            //步骤一，获取patch中每一项及其子项的偏移信息
            patchContext.patchStream = new GzipPatchStream(new GZIPInputStream(taskInfo.patchStream, 8192));
            patchContext.patchReader = new PatchReader(patchContext.patchStream);
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "makeGzipIs falied:" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(-37);
            return false;
        }

        try {
            //步骤二，获取patch头部偏移之后的描述信息
            patchContext.header = patchContext.patchReader.readHeader();

            // Header values are copied to patchInfo right away, so they reach the report even if
            // later steps fail.
            patchInfo.patchAlgorithm = patchContext.header.algorithm;
            patchInfo.recordCount = patchContext.header.recordCount;
            patchInfo.oldDataSize = patchContext.header.oldDataSize;
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "getPatchFileHeader() falied:" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(-5);
            return false;
        }

        try {
            //步骤二，获取patch模块标识信息
            patchContext.patchFlag = patchContext.patchReader.readFlag();
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "getPatchFlag() falied:" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(-33);
            return false;
        }

        //步骤三，获取oldApk每一项及其子项的偏移信息
        if (patchContext.header.algorithm == 32) {
            try {
                patchContext.oldApk = new OldApkFile(taskInfo.oldApkPath);
            } catch (Throwable e) {
                e.printStackTrace();
                errMsg = "failed to decode oldApk: " + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
                // An open failure whose message names base.apk gets -40, kept apart from other
                // decode errors, which get -4.
                if (e.getMessage() != null && e.getMessage().contains("base.apk") && e.getMessage().contains("open failed"))
                    failPatch(-40);
                else
                    failPatch(-4);
                return false;
            }
        }

        if ((patchContext.header.algorithm == 64)
                || (patchContext.header.algorithm == 128)) {

            costTimer.beginStep(2, 10006);
            try {
                FileUtil.allocateFile(filePaths.getMergingApkPath(),
                        patchContext.header.newApkSize);
                // On a resume at stage 1 or later, the old-entry file already holds inflated data
                // and is not allocated again.
                if (progress.stage < 1) {
                    FileUtil.allocateFile(filePaths.getOldEntryPath(),
                            patchContext.header.oldDataSize);
                }
            } catch (IOException e) {
                failPatch(-55);
                errMsg = "failed to create temp file: "
                        + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
                return false;
            }
            costTimer.endStep(2, 10006);

            try {
                patchContext.ioPool = new ResourcePool(filePaths);
            } catch (Throwable e) {
                e.printStackTrace();
                if ((e instanceof FileNotFoundException) && e.getMessage().contains("base.apk"))
                    failPatch(-40);
                else {
                    errMsg = "failed to new IOPool: "
                            + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
                    failPatch(-56);
                }
                return false;
            }
        }

        try {
            patchContext.apkOutput = new ZipRandomAccessFile(filePaths.getMergingApkPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errMsg = "new ApkOutputStream(mergingApkPath) falied, mergingApkPath = " + filePaths.getMergingApkPath();
            failPatch(-3);
            return false;
        }

        patchContext.initialized = true;

        return true;
    }

    /**
     * Reads entries one by one and writes each to the output in order until nextEntry returns
     * null, then appends the remaining patch bytes and renames the result. Entries up to the saved
     * successEntryCount are skipped, and the loop exits without changing status once isStopped
     * becomes true.
     */
    private void patchMergeV1() {
        procCode = 6;
        while (!isStopped()) {
            long startTime = System.currentTimeMillis();

            try {
                patchContext.entry = patchContext.patchReader.nextEntry();//得到新的记录
            } catch (Exception e) {
                e.printStackTrace();
                failPatch(-15);
                break;
            }

            //patch合完
            if (patchContext.entry == null) {
                // Past the last entry, success requires both copying the rest of the patch and the
                // rename.
                boolean success = mergeCdfhAndEocd();
                if (success) {
                    success = finishMerge();
                    if (success) {
                        ThrowableUtil.info(tag, "patch succeed");
                        markSucceed();
                    }
                }
                return;
            }

            //patch处理中，获取新的记录的文件名称
            String entryFileName = "";

            try {
                entryFileName = new String(patchContext.entry.localHeader.fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Entries merged in an earlier run are skipped, and the last of them also seeks the
            // output back to the saved position.
            if (progress != null
                    && progress.successEntryCount > 0
                    && patchContext.patchReader.getEntryIndex() <= progress.successEntryCount) {
                if (!skipLastPatchEntry()) {
                    return;
                }
            } else {// Process according to file type
                switch (patchContext.entry.dataType) {

                    // Data type 0 writes only the header and descriptor, 1 takes its data from the
                    // patch, and 2 copies its data from the old APK.
                    case 0:
                        if (!mergeDirEntry(entryFileName)) {
                            failPatch(-27);
                            return;
                        }
                        break;

                    case 1:
                        if (!mergePatchEntryV2(entryFileName)) {
                            return;
                        }
                        break;

                    case 2:
                        if (!mergeOldEntryV2(entryFileName)) {
                            return;
                        }
                        break;

                    default:
                        errMsg = "Unsupport fileDataType: " + patchContext.entry.dataType
                                + " DataSize: " + patchContext.entry.dataSize
                                + " HeaderSize: " + patchContext.entry.getHeaderSize()
                                + " curPosition:" + patchContext.patchReader.getPosition()
                                + " " + entryFileName;
                        failPatch(-31);
                        return;
                }

                // Progress is recorded only while running, so a pause keeps the last complete
                // entry as the resume point.
                if (!isStopped()) {
                    updatePatchProgress();

                    // Progress is reported and saved each time the entry index reaches a multiple
                    // of a quarter of entryCount, except at the last entry. For example,
                    // entryCount 100 gives 25, 50 and 75; below 4 entries every entry counts.
                    if (patchContext.patchReader.getEntryIndex() != patchContext.header.entryCount
                            && patchContext.patchReader.getEntryIndex() % Math.max(1, patchContext.header.entryCount / 4) == 0) {
                        notifyPatchProcess();
                        saveProgress();
                        ThrowableUtil.debug(tag, "Log when patch 1/4," + "cost:" + (System.currentTimeMillis() - startTime) + "ms");
                    }
                }
            }
        }
    }

    /**
     * For types 1, 3 and 4 the entry's data sits in the patch stream and must be read past to keep
     * the reader aligned. At the entry equal to successEntryCount the output moves to
     * successFilePosition, so the next new entry is written right after it. Errors give -24 before
     * that point and -26 during the seek.
     */
    private boolean skipLastPatchEntry() {
        int innerErrorCode = -24;
        try {
            byte dataType = patchContext.entry.dataType;
            if (dataType == 1 || dataType == 3 || dataType == 4) {
                patchContext.patchReader.skipEntryData();
            }

            long entryIndex = patchContext.patchReader.getEntryIndex();
            if (entryIndex == progress.successEntryCount) {
                innerErrorCode = -26;
                long position = progress.successFilePosition;
                if (position > 0) {
                    // 回到上次保存的写入位置
                    patchContext.apkOutput.seekTo((int) position);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "skipLastPatchEntryV2 failed: " + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(innerErrorCode);
            return false;
        }
    }

    private boolean mergeDirEntry(String fileName) {
        try {
            patchContext.apkOutput.writeHeader(patchContext.entry.localHeader);//写入文件头

            EntryRecord newEntry = patchContext.entry;

            // 含数据描述符时一并写入
            if ((newEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(newEntry.dataDescriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "mergeDirEntry failed, fileName = " + fileName + " ," + ThrowableUtil.getStackTraceString(e);
            return false;
        }

        return true;
    }

    /**
     * Copies the entry's data from the patch reader, chunk by chunk, after its header.
     * innerErrorCode marks the last step reached, and an EOF message includes the total patch size
     * because the patch ended early.
     */
    private boolean mergePatchEntryV2(String fileName) {
        int innerErrorCode = -1;
        int result = 0;

        try {
            patchContext.apkOutput.writeHeader(patchContext.entry.localHeader);
            innerErrorCode = -2;

            // A pause leaves this loop between chunks; the entry is then incomplete, but
            // successFilePosition only advances after complete entries.
            while (!isStopped()) {
                result = patchContext.patchReader.readEntryData(buffer, 0, buffer.length);
                if (result <= 0)
                    break;
                else {
                    ((Buffer) byteBuffer).clear();
                    ((Buffer) byteBuffer).limit(result);
                    innerErrorCode = -3;

                    patchContext.apkOutput.writeBuffer(byteBuffer);
                }

                innerErrorCode = -4;
            }

            EntryRecord newEntry = patchContext.entry;
            if ((newEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(newEntry.dataDescriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof EOFException) {
                errMsg = "mergeEntryFromPatch EOF,fileName = " + fileName + ",totalPatchSize=" + taskInfo.patchStream.totalSize;
            } else {
                errMsg = "mergeEntryFromPatch failed, innerErrorCode = " + innerErrorCode + " fileName = " + fileName + " ," + ThrowableUtil.getStackTraceString(e);
            }
            failPatch(-28);
            return false;
        }

        return true;
    }

    /**
     * Copies the named entry's bytes from the old APK, located by name through getEntrySize and
     * getEntryOffset. A read that returns 0 bytes loops again, and a negative result means the old
     * APK ended early.
     */
    private boolean mergeOldEntryV2(String fileName) {
        int size = 0;
        int innerErrorCode = -1;

        try {
            patchContext.apkOutput.writeHeader(patchContext.entry.localHeader);//写入新的头信息

            innerErrorCode = -2;
            size = patchContext.oldApk.getEntrySize(fileName);
            // A size of 0 or less writes only the header and descriptor.
            if (size > 0) {
                innerErrorCode = -3;
                int offset = patchContext.oldApk.getEntryOffset(fileName);
                innerErrorCode = -4;
                patchContext.oldApk.input.seek(offset);//调整oldFile文件的偏移量指向fth偏移处
                innerErrorCode = -4;
                while (size > 0) {
                    int len = (size > buffer.length) ? buffer.length : size;
                    innerErrorCode = -5;
                    int result = patchContext.oldApk.input.read(buffer, 0, len);
                    if (result > 0) {
                        ((Buffer) byteBuffer).clear();
                        ((Buffer) byteBuffer).limit(result);
                        innerErrorCode = -6;
                        patchContext.apkOutput.writeBuffer(byteBuffer);

                        size -= result;
                        innerErrorCode = -6;
                    } else if (result < 0) {
                        throw new EOFException("the old apk ends inside " + fileName);
                    }
                }
            }

            EntryRecord oldEntry = patchContext.entry;
            if ((oldEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(oldEntry.dataDescriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if ((e instanceof FileNotFoundException) && e.getMessage().contains("base.apk"))
                failPatch(-40);
            else
                failPatch(-34);
            errMsg = "mergeEntryFromOldApkV2 failed, innerErrorCode = " + innerErrorCode + " fileName = " + fileName + " ," + ThrowableUtil.getStackTraceString(e);
            return false;
        }
        return true;
    }

    /**
     * Copies everything left in the patch after the last entry straight to the output, until read
     * returns 0 or less.
     */
    private boolean mergeCdfhAndEocd() {
        try {
            while (true) {
                int result = patchContext.patchReader.read(buffer);
                if (result > 0) {
                    ((Buffer) byteBuffer).clear();
                    ((Buffer) byteBuffer).limit(result);
                    patchContext.apkOutput.writeBuffer(byteBuffer);
                } else
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "mergeCdfhAndEocdNew falied," + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);

            failPatch(-36);
            return false;
        }
        return true;
    }

    /**
     * Flushes and closes the output, nulling it so closeStreams skips it, then renames the merging
     * file to newApkPath, trying up to 4 times; the fourth failure gives -23.
     */
    private boolean finishMerge() {
        int innerErrorCode = -21;
        try {
            patchContext.apkOutput.flushBuffer();
            innerErrorCode = -22;
            patchContext.apkOutput.close();// 关闭合并中apk

            patchContext.apkOutput = null;

            boolean fileRenamed = false;
            //尝试多次同名apk
            for (int i = 0; i < 4; i++) {
                fileRenamed = FileUtil.renameFile(filePaths.getMergingApkPath(), taskInfo.newApkPath);//合并后文件名修改为merge后的apk名称
                if (fileRenamed) break;
                if (i == 3) {
                    errMsg = "finishMerge - rename failed";

                    failPatch(-23);
                    return false;
                }
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "finishMerge falied," + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(innerErrorCode);
            return false;
        }
    }

    /**
     * Returns the running end offset of each record's data: lengths 10, 20 and 5 give [10, 30,
     * 35]. The result is passed to BsPatcher together with bspatchListener.
     */
    public int[] compressedOffset(List<FileEntry> records) {
        int[] compressedOffset = new int[records.size()];
        int os = 0;
        for (int i = 0; i < records.size(); i++) {
            FileEntry compressRecord = records.get(i);
            os += compressRecord.dataLength;
            compressedOffset[i] = os;
        }
        return compressedOffset;
    }

    /**
     * Copies the entry's raw bytes from the old APK starting at oldDataOffset; setLimit caps reads
     * at oldDataLength, so the loop ends when read returns 0 or less. Errors that happen after a
     * stop are not reported.
     */
    private boolean mergeOldEntryV64(String fileName) {
        try {
            patchContext.apkOutput.writeHeader(patchContext.entry64.localHeader);

            patchContext.oldApkStream.seek(patchContext.entry64.oldDataOffset);
            patchContext.oldApkStream.setLimit(patchContext.entry64.oldDataLength);

            int result;

            while ((result = patchContext.oldApkStream.read(buffer)) > 0) {
                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(result);
                patchContext.apkOutput.writeBuffer(byteBuffer);
            }

            EntryRecord64 oldEntry = patchContext.entry64;

            if ((oldEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(oldEntry.dataDescriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            failPatch(-34);
            errMsg = "mergeEntryFromOldApkV64 failed, innerErrorCode = fileName = " + fileName + " ," +
                    ThrowableUtil.getStackTraceString(e);

            return false;
        }
        return true;
    }

    /**
     * Copies the entry's compressed size from the patch, taking that size from the data descriptor
     * when flag bit 8 is set and from the local header otherwise. With dataSize 20000 and the
     * 8196-byte buffer, the chunks are 8196, 8196 and 3608.
     */
    private boolean mergePatchEntryV64(String composedFileName) {
        try {
            patchContext.apkOutput.writeHeader(patchContext.entry64.localHeader);

            int copyRows = 0;
            int bytesRead = 0;
            int dataSize = (patchContext.entry64.localHeader.flags & 8) == 8 ? patchContext.entry64.dataDescriptor.compressedSize
                    : patchContext.entry64.localHeader.compressedSize;

            while (copyRows < dataSize) {
                int tmpLen = ((dataSize - copyRows) > buffer.length) ? buffer.length : (dataSize - copyRows);
                bytesRead = patchContext.patchReader.read(buffer, 0, tmpLen);

                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(bytesRead);
                patchContext.apkOutput.writeBuffer(byteBuffer);

                copyRows += tmpLen;
            }

            EntryRecord64 newEntry = patchContext.entry64;

            if ((newEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(newEntry.dataDescriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }

            e.printStackTrace();

            errMsg = "mergeEntryFromPatch failed, innerErrorCode =  fileName = " + composedFileName + " ," +
                    ThrowableUtil.getStackTraceString(e);

            failPatch(-28);
            return false;
        }
        return true;
    }

    /**
     * Type 3 entries get their header and descriptor written, but the output moves past the data
     * without writing it, leaving those bytes in the preallocated merging file as they are.
     */
    private boolean skipEntryV64(String fileName) {
        try {
            patchContext.apkOutput.writeHeader(patchContext.entry64.localHeader);

            int skipPos = (patchContext.entry64.localHeader.flags & 8) == 8 ? patchContext.entry64.dataDescriptor.compressedSize
                    : patchContext.entry64.localHeader.compressedSize;

            patchContext.apkOutput.skipBytes(skipPos);

            EntryRecord64 newEntry = patchContext.entry64;

            if ((newEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(newEntry.dataDescriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }

            e.printStackTrace();

            errMsg = "mergeEntryFromPatch failed, innerErrorCode =  fileName = " + fileName + " ," +
                    ThrowableUtil.getStackTraceString(e);
            failPatch(-44);
            return false;
        }
        return true;
    }

    /**
     * Same tail copy as mergeCdfhAndEocd, except that errors after a stop return false without
     * setting a code.
     */
    private boolean mergeCdfhAndEocd64() {
        try {
            int result = 0;

            while ((result = patchContext.patchReader.read(buffer)) > 0) {
                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(result);
                patchContext.apkOutput.writeBuffer(byteBuffer);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            e.printStackTrace();
            errMsg = "mergeCdfhAndEocd64 falied," + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);

            failPatch(-36);
            return false;
        }
        return true;
    }

    /**
     * Runs these steps in order: read bsdiff records, start inflate tasks, read compress records,
     * wait for inflation, read the diff length, run or skip bspatch according to the saved stage,
     * write every entry, copy the rest of the patch, wait for deflation, and rename. Returns true
     * on success and also when found stopped after the inflate wait or after bspatch.
     */
    private boolean patchMergeBsdiffV2() {
        ThrowableUtil.debug(tag, "begin to patchMergeBsdiffV2()");

        try {
            patchContext.bsdiffRecords = patchContext.patchReader.readBsdiffRecords();
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -41;
            errMsg = "get bsdiffRecord error" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(errorCode);
            return false;
        }

        // The executor is sized by recordCount, and each phase below makes one execute or skipTask
        // call per record; resetTaskCount restarts the count before deflation.
        patchContext.executor = new TaskExecutor(patchContext.header.recordCount);
        costTimer.beginStep(2, 10001);
        ThrowableUtil.debug("cost analysis", "inflate begin,time = " + costTimer.getStepRecord(2, 10001).getStartTime());

        //1，组装oldentry数据
        if (!assembleOldData()) {
            return false;
        }

        //2，装入bspatch后的 compress record
        try {
            patchContext.compressRecords = patchContext.patchReader.readCompressRecords();
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -53;
            errMsg = "get compressRecord error" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(errorCode);
            return false;
        }

        //3，等待组装old数据完成
        try {
            if (null != patchContext.executor) {
                // With networkType "0", the wait for inflation is limited to 300 seconds and a
                // timeout fails with -58; otherwise there is no time limit.
                if (patchInfo.networkType.equals("0")) {
                    if (!patchContext.executor.awaitWithTimeout(300L, TimeUnit.SECONDS)) {
                        failPatch(-58);
                        return false;
                    }
                } else {
                    patchContext.executor.awaitAll();
                }

                if (isStopped()) {
                    return true;
                }

                // A worker error recorded by onError is turned into status 8 here, keeping its
                // code.
                if (errorCode != 0) {
                    onPatchFailed();
                    return false;
                }
                // The inflate records and read resources are freed once inflation is complete.
                patchContext.bsdiffRecords.clear();

                patchContext.ioPool.releaseReadResources();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            errMsg = "wait for inflateTaskExecutor error" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            failPatch(-54);
            return false;
        }
        costTimer.endStep(2, 10001);
        ThrowableUtil.debug("cost analysis", "inflate done,cost = " + costTimer.getStepRecord(2, 10001).getCost());

        //4，进行bspatch
        int newFileLen;
        try {
            // The next int in the patch is the length of the diff data that follows; on a resume
            // at stage 2 or 3 that data is skipped.
            newFileLen = patchContext.patchReader.readInt();
            if (newFileLen < 0) {
                errMsg = "diffFileLen < 0";
                failPatch(-1);
                return false;
            }
            patchInfo.diffFileSize = newFileLen;
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "read diffFileLen error";
            failPatch(-1);
            return false;
        }

        costTimer.beginStep(2, 10003);

        // Below stage 2, bspatch runs and is passed progress. At stage 2 the diff is skipped and
        // all records go to deflation at once. At stage 3 the diff is skipped and deflation is not
        // redone.
        if (progress.stage < 2) {
            patchContext.executor.resetTaskCount(patchContext.header.recordCount);
            try {
                patchContext.bsPatcher = new BsPatcher();
                patchContext.bsPatcher.patch(
                        filePaths.getOldEntryPath(),
                        filePaths.getNewEntryPath(),
                        patchContext.patchStream,
                        compressedOffset(patchContext.compressRecords),
                        bspatchListener,
                        progress);
            } catch (Exception e) {//处理异常
                if (!isStopped()) { //没有停止
                    e.printStackTrace();
                    errMsg = "BspatchError:" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
                    failPatch(-47);
                } else {//停止
                    //for pause BspatchError
                    ThrowableUtil.debug(tag, "bspatch exit because of pause");
                }
                return false;
            }
            if (isStopped()) {
                return true;
            }
        } else if (progress.stage == 2) {
            try {
                patchContext.executor.resetTaskCount(patchContext.header.recordCount);
                patchContext.patchStream.skip(newFileLen);
                // Calling the listener directly with the last index dispatches every record from
                // 0, with skipTask for those already deflated.
                bspatchListener.onRecordPatched(patchContext.header.recordCount - 1);
                ThrowableUtil.debug(tag, "bspatch has been done,skip it");
            } catch (IOException e) {
                errMsg = "skip bspatch error";
                failPatch(-1);
                e.printStackTrace();
                return false;
            }
        } else if (progress.stage == 3) {
            try {
                //skip bspatch & deflate success
                ThrowableUtil.debug(tag, "bspatch has been done,skip it");
                patchContext.patchStream.skip(newFileLen);
                ThrowableUtil.debug(tag, "deflate has been done,skip it");
            } catch (IOException e) {
                errMsg = "skip deflate error";
                failPatch(-1);
                e.printStackTrace();
                return false;
            }
        }

        // An error from a deflate task during bspatch stops the run here, before any entries are
        // written.
        if (errorCode != 0) {
            return false;
        }
        //5，合并
        try {
            patchContext.oldApkStream = new OldApkStream(taskInfo.oldApkPath);
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "new oldApk RafStream failed " + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
            errorCode = e.getMessage() != null && e.getMessage().contains("base.apk") && e.getMessage().contains("open failed")
                    ? -40
                    : -45;
            failPatch(errorCode);
            return false;
        }
        costTimer.beginStep(2, 10005);

        EntryRecord64 entryHeader;

        // Writes the entries in patch order by data type: 0 header only, 1 data from the patch, 2
        // data from the old APK, 3 header with the data region passed over.
        for (int i = 0; i < patchContext.header.entryCount; i++) {
            if (isStopped()) {
                return false;
            }
            try {
                patchContext.entry64 = patchContext.patchReader.nextEntry64();
            } catch (Exception e) {
                errMsg = "getNextEntry64() failed " + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
                failPatch(-15);
                e.printStackTrace();
                return false;
            }

            entryHeader = patchContext.entry64;

            String entryFileName = "";
            try {
                entryFileName = new String(entryHeader.localHeader.fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                errMsg = "UnsupportedEncodingException when get entryFileName";
                failPatch(-1);
                return false;
            }

            switch (patchContext.entry64.dataType) {
                case 0:
                    if (!mergeDirEntryV64(entryFileName)) {
                        return false;
                    }
                    break;
                case 1:
                    if (!mergePatchEntryV64(entryFileName)) {
                        return false;
                    }
                    break;
                case 2:
                    if (!mergeOldEntryV64(entryFileName)) {
                        return false;
                    }
                    break;
                case 3:
                    if (!skipEntryV64(entryFileName)) {
                        return false;
                    }
                    break;
                default:
                    errMsg = "Unsupport fileDataType: "
                            + patchContext.entry64.dataType
                            + ",entryFileName=" + entryFileName;

                    failPatch(-31);
                    return false;
            }
        }

        //6，完成deflate压缩和 信息写入
        if (!mergeCdfhAndEocd64()) {
            return false;
        }
        costTimer.endStep(2, 10005);

        ThrowableUtil.debug(tag, "finish to write new apk except deflated file , cost:" + costTimer.getStepRecord(2, 10005).getCost());

        try {
            if (null != patchContext.executor) {
                if (patchInfo.networkType.equals("0")) {
                    // The wait for deflation allows 500 seconds under networkType "0".
                    if (!patchContext.executor.awaitWithTimeout(500L, TimeUnit.SECONDS)) {
                        failPatch(-58);
                        return false;
                    }
                } else {
                    patchContext.executor.awaitAll();
                }
            }

            if (isStopped()) {
                return false;
            }

            if (errorCode != 0) {
                onPatchFailed();
                return false;
            }

            // finishWrite is called only after all deflate tasks have been waited for and no error
            // was recorded.
            patchContext.ioPool.finishWrite();
        } catch (InterruptedException e) {
            errMsg = "deflateTaskExecutor.join() error:" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);

            failPatch(-1);
            e.printStackTrace();
            return false;
        }

        boolean success = finishMerge();
        if (success) {
            markSucceed();
            ThrowableUtil.info(tag, "patch succeed");
            // On success the temp files are removed here; the finally block in call() does this
            // only for failures and cancels.
            deleteTempFiles();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Schedules one inflate task per record not yet inflated, each writing at oldFileOffset, the
     * sum of the earlier records' dataLength. With inflatedCount 2, records 0 and 1 are skipped
     * and record 2 starts at their combined length. At stage 1 or later every record is skipped,
     * and a RejectedExecutionException returns false without setting an error code.
     */
    private boolean assembleOldData() {
        try {
            if (progress.stage >= 1) {
                for (int i = 0; i < patchContext.header.recordCount; i++) {
                    patchContext.executor.skipTask();
                }

                ThrowableUtil.debug(tag, "assembleOldData has been done,skip it");
                return true;
            }

            int oldFileOffset = 0;
            for (int i = 0; i < patchContext.header.recordCount; i++) {
                PatchEntry patchEntry = patchContext.bsdiffRecords.get(i);

                if (i + 1 > progress.inflatedCount) {
                    ZipInflateTask inflateTask = new ZipInflateTask(
                            patchEntry.oldOffset,
                            oldFileOffset,
                            patchEntry.compressMethod,
                            patchEntry.compressedSize,
                            patchEntry.dataLength);

                    inflateTask.setIoPool(patchContext.ioPool);
                    inflateTask.setListener(progressListener);

                    patchContext.executor.execute(inflateTask);
                } else {
                    patchContext.executor.skipTask();
                }
                oldFileOffset += patchEntry.dataLength;
            }

            return true;
        } catch (Throwable e) {
            if (!(e instanceof RejectedExecutionException)) {
                e.printStackTrace();

                errMsg = "assemble old data failed:" + e.getClass().getName() + " " + ThrowableUtil.getStackTraceString(e);
                failPatch(-42);
            }
        }

        return false;
    }

    /**
     * Writes the header and, when flag bit 8 is set, the descriptor; fails with -27 unless the run
     * is stopped.
     */
    private boolean mergeDirEntryV64(String fileName) {
        try {
            patchContext.apkOutput.writeHeader(patchContext.entry64.localHeader);

            EntryRecord64 newEntry = patchContext.entry64;
            if ((newEntry.localHeader.flags & 8) == 8) {
                patchContext.apkOutput.writeDataDescriptor(newEntry.dataDescriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            errMsg = "mergeDirEntry failed, fileName = " + fileName + " ," + ThrowableUtil.getStackTraceString(e);

            failPatch(-27);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies step timings, sizes and the result into patchInfo and sends the report. context may be
     * null if initialization never started.
     */
    private void reportPatchResult(PatchContext context) {
        // 合并总耗时
        CostRecord costRecord = costTimer.getStageRecord(2);
        if (costRecord != null) {
            patchInfo.mergeStartTime = costRecord.getStartTime();
            patchInfo.mergeEndTime = costRecord.getEndTime();
        }
        // 临时文件空间分配耗时
        costRecord = costTimer.getStepRecord(2, 10006);
        if (costRecord != null) {
            patchInfo.allocateCost = costRecord.getCost();
        }
        // 基准文件解压耗时
        costRecord = costTimer.getStepRecord(2, 10001);
        if (costRecord != null) {
            patchInfo.inflateCost = costRecord.getCost();
            patchInfo.inflateStartTime = costRecord.getStartTime();
        }
        // bspatch 耗时
        costRecord = costTimer.getStepRecord(2, 10003);
        if (costRecord != null) {
            patchInfo.bspatchCost = costRecord.getCost();
        }
        // Deflate 耗时
        costRecord = costTimer.getStepRecord(2, 10004);
        if (costRecord != null) {
            patchInfo.deflateStartTime = costRecord.getStartTime();
            patchInfo.deflateCost = costRecord.getCost();
        }
        // EntryMerge（写入非deflate文件）耗时
        costRecord = costTimer.getStepRecord(2, 10005);
        if (costRecord != null) {
            patchInfo.entryMergeCost = costRecord.getCost();
        }

        // Fields already set elsewhere are kept; only values that are zero or negative are filled
        // in from this run.
        if (patchInfo.patchEndTime <= 0) {
            patchInfo.patchEndTime = patchInfo.mergeEndTime;
        }

        if (patchInfo.patchDataSize <= 0) {
            patchInfo.patchDataSize = this.taskInfo.patchStream.fileSize - this.taskInfo.patchStream.startOffset;
        }

        // Uses the same minus-one offset as resumedEntryCount.
        patchInfo.mergedEntryCount = progress.successEntryCount - 1;

        if (context != null && context.header != null) {
            patchInfo.totalEntryCount = context.header.entryCount;
        } else {
            patchInfo.totalEntryCount = 0;
        }

        try {
            if (context != null && context.header != null && context.header.extraInfo != null) {
                patchInfo.extraInfo = (new String(context.header.extraInfo, "UTF-8"));
            } else {
                patchInfo.extraInfo = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        patchInfo.oldApkSize = new File(taskInfo.oldApkPath).length();

        // A mismatch between the recorded patch size and the file length is only logged; a
        // positive recorded value is kept.
        if (patchInfo.patchSize != new File(taskInfo.patchStream.getPath()).length()) {
            ThrowableUtil.error(tag, "mPatchSize: " + patchInfo.patchSize + " " + new File(taskInfo.patchStream.getPath()).length());
        }

        if (patchInfo.patchSize <= 0) {
            patchInfo.patchSize = new File(taskInfo.patchStream.getPath()).length();
        }

        if (patchInfo.newApkSize <= 0) {
            patchInfo.newApkSize = new File(taskInfo.newApkPath).length();
        }

        patchInfo.errorCode = errorCode;

        // Non-negative codes pass through as the result, for example 0 for success, 1 for cancel
        // and 2 for pause; every negative failure code becomes 3.
        patchInfo.resultCode = errorCode >= 0 ? errorCode : 3;

        patchInfo.errorMessage = errMsg != null ? errMsg : "";

        ThrowableUtil.info(tag, patchInfo.toString());

        PatchInfoStore.getInstance().report(patchInfo);
    }

}
