/*
 * Persists PatchProgress rows in the SQLite table patch_progress of database ysdk_patch.db, keyed
 * by new apk path, so a paused patch can resume. save writes every field, load rebuilds a
 * PatchProgress for a task's new apk, and clear removes that row; all three are synchronized on
 * the store, so they never interleave.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Saved patch progress, one row per new apk path.
 */
public class ProgressStore extends SqliteTableHelper {

    private static final String TABLE = "patch_progress";

    public ProgressStore(Context context) {
        super(context, "ysdk_patch.db");
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    @Override
    protected String getCreateTableSql() {
        // new_apk is the primary key, so there is at most one row per target apk; each
        // PatchProgress field has its own column.
        return "CREATE TABLE " + TABLE + " (new_apk TEXT PRIMARY KEY, old_apk TEXT, patch TEXT, algorithm INTEGER,"
                + " status INTEGER, stage INTEGER, inflated INTEGER, deflated INTEGER, diff_length INTEGER,"
                + " current_length INTEGER, percent INTEGER, entry_count INTEGER, file_position INTEGER)";
    }

    public synchronized boolean save(PatchProgress progress) {
        ContentValues values = new ContentValues();
        values.put("new_apk", progress.newApkPath);
        values.put("old_apk", progress.oldApkPath);
        values.put("patch", progress.patchPath);
        values.put("algorithm", progress.algorithm);
        values.put("status", progress.status);
        values.put("stage", progress.stage);
        values.put("inflated", progress.inflatedCount);
        values.put("deflated", progress.deflatedCount);
        values.put("diff_length", progress.diffLength);
        values.put("current_length", progress.currentLength);
        values.put("percent", progress.percent);
        values.put("entry_count", progress.successEntryCount);
        values.put("file_position", progress.successFilePosition);
        // replace inserts or overwrites the row with the same new_apk, so saving twice for one
        // path leaves only the second values; -1 from replace means the write failed, which gives
        // false.
        return getWritableDatabase().replace(TABLE, null, values) != -1;
    }

    /** The progress saved for the task's new apk, or null. */
    public synchronized PatchProgress load(TaskInfo task) {
        // The try-with-resources closes the cursor on every return, including the null one.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "new_apk = ?", new String[]{task.newApkPath},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The new apk path comes from the task, which matches the row the query found; the
            // other fields come from their columns, and getColumnIndexOrThrow throws if a column
            // is missing.
            PatchProgress progress = new PatchProgress(cursor.getString(cursor.getColumnIndexOrThrow("old_apk")),
                    cursor.getString(cursor.getColumnIndexOrThrow("patch")), task.newApkPath,
                    cursor.getShort(cursor.getColumnIndexOrThrow("algorithm")));
            progress.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            progress.stage = cursor.getInt(cursor.getColumnIndexOrThrow("stage"));
            progress.inflatedCount = cursor.getInt(cursor.getColumnIndexOrThrow("inflated"));
            progress.deflatedCount = cursor.getInt(cursor.getColumnIndexOrThrow("deflated"));
            progress.diffLength = cursor.getInt(cursor.getColumnIndexOrThrow("diff_length"));
            progress.currentLength = cursor.getInt(cursor.getColumnIndexOrThrow("current_length"));
            progress.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
            progress.successEntryCount = cursor.getInt(cursor.getColumnIndexOrThrow("entry_count"));
            // file_position is read as a long to match successFilePosition.
            progress.successFilePosition = cursor.getLong(cursor.getColumnIndexOrThrow("file_position"));
            return progress;
        }
    }

    public synchronized void clear(TaskInfo task) {
        getWritableDatabase().delete(TABLE, "new_apk = ?", new String[]{task.newApkPath});
    }
}
