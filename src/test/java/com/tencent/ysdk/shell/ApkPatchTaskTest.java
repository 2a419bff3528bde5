/*
 * Tests ApkPatchTask by building small zips in memory, writing patch files by hand in the two
 * formats it reads, running the task and comparing its output with the expected zip byte for byte.
 * The helpers read zip structures directly: entries walks the end record and central directory to
 * find each entry's local header, data and optional descriptor. patch and bsdiffPatch then write
 * these pieces into a gzip stream, each ending with the new zip's central directory copied as is.
 * The tests expect status 7 when the new apk is built, 8 for bad input and 4 after a pause.
 * Failures are also checked through error codes the task reports to a LocalReportServer listening
 * on the configured YSDK_URL.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkPatchTaskTest {

    private File dir;
    private LocalReportServer server;

    @Before
    public void setUp() throws Exception {
        // YSDKManager is initialised first so that getAppContext has a context for each
        // ProgressStore; the cache dir holds every old, patch and new file the tests write.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKManager.getInstance().init(activity);
        server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        dir = activity.getCacheDir();
    }

    /** A zip of the entries, names ending in "/" being folders. */
    public static byte[] zip(Map<String, String> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                // Entries use ZipOutputStream's default deflate method with sizes unknown up
                // front, so flag bit 3 is set and a data descriptor follows the data, which
                // entries reads back as the fourth part.
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue().getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Zip fields are little-endian: bytes 0x50, 0x4b read as 0x4b50.
     */
    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int off) {
        return le16(b, off) | le16(b, off + 2) << 16;
    }

    /** Each entry of a zip: {name, local header, data, descriptor or null}, and its central directory. */
    private static Map<String, byte[][]> entries(byte[] zip, int[] cdStart) throws Exception {
        // The end record is taken as the last 22 bytes, which holds only while the zip has no
        // comment; offset 10 is the entry count and offset 16 the central directory's start.
        int eocd = zip.length - 22;
        int count = le16(zip, eocd + 10);
        int p = le32(zip, eocd + 16);
        cdStart[0] = p;
        Map<String, byte[][]> entries = new LinkedHashMap<String, byte[][]>();
        for (int i = 0; i < count; i++) {
            // Central header fields: 8 is the flags, 20 the compressed size, 28 the name length,
            // 42 the local header offset, and the name starts at 46.
            int flags = le16(zip, p + 8);
            int size = le32(zip, p + 20);
            int nameLength = le16(zip, p + 28);
            int local = le32(zip, p + 42);
            String name = new String(zip, p + 46, nameLength, "UTF-8");
            // The local header's length is read from its own name and extra lengths, since its
            // extra field need not match the central one.
            int headerLength = 30 + le16(zip, local + 26) + le16(zip, local + 28);
            int data = local + headerLength;
            // The descriptor is 16 bytes (signature, CRC, compressed and uncompressed size) and is
            // taken only when flag bit 3 is set.
            byte[][] parts = {java.util.Arrays.copyOfRange(zip, local, data), java.util.Arrays.copyOfRange(zip, data, data + size),
                    (flags & 8) == 8 ? java.util.Arrays.copyOfRange(zip, data + size, data + size + 16) : null};
            entries.put(name, parts);
            // Steps over the fixed 46 bytes, the name, the extra field (length at 30) and the
            // comment (length at 32) to reach the next central header.
            p += 46 + nameLength + le16(zip, p + 30) + le16(zip, p + 32);
        }
        return entries;
    }

    /**
     * A whole-entry patch (algorithm 32) from oldZip to newZip: entries without data are type 0, entries whose
     * compressed data the old zip has are type 2, the rest carry their data, type 1.
     */
    public static byte[] patch(byte[] oldZip, byte[] newZip, int signature, int version) throws Exception {
        int[] cd = new int[1];
        Map<String, byte[][]> old = entries(oldZip, new int[1]);
        Map<String, byte[][]> next = entries(newZip, cd);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // DataOutputStream writes big-endian, and the whole patch, header included, is
        // gzip-compressed.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // Header: signature and version as given, algorithm 32, entry count, new zip length,
            // and zero in the other four ints.
            out.writeShort(signature);
            out.writeShort(version);
            out.writeShort(32);
            out.writeInt(next.size());
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(newZip.length);
            out.writeInt(0);
            out.writeInt(0);
            for (Map.Entry<String, byte[][]> entry : next.entrySet()) {
                byte[][] parts = entry.getValue();
                byte[][] oldParts = old.get(entry.getKey());
                // Compressed bytes are compared as stored: in version() classes.dex has the same
                // text in both zips, so its deflated bytes match and it becomes type 2, while the
                // changed level.txt becomes type 1.
                int type = parts[1].length == 0 ? 0
                        : oldParts != null && java.util.Arrays.equals(oldParts[1], parts[1]) ? 2 : 1;
                out.writeByte(type);
                // Each record is the type byte, a data length that is nonzero only for type 1, the
                // local header's length and bytes, the descriptor if any, then the data for type
                // 1.
                out.writeInt(type == 1 ? parts[1].length : 0);
                out.writeInt(parts[0].length);
                out.write(parts[0]);
                if (parts[2] != null) {
                    out.write(parts[2]);
                }
                if (type == 1) {
                    out.write(parts[1]);
                }
            }
            // The central directory and end record are copied from the new zip, so its offsets
            // match the output only if the task rebuilds every entry at the same length and in the
            // same order.
            out.write(newZip, cd[0], newZip.length - cd[0]);
        }
        return bytes.toByteArray();
    }

    /**
     * A bsdiff patch (algorithm 64) between two zips of the same deflated entries: each entry is a
     * record, inflated from the old zip, bspatched by one block and deflated again.
     */
    private static byte[] bsdiffPatch(byte[] oldZip, Map<String, String> oldEntries, byte[] newZip,
                                      Map<String, String> newEntries) throws Exception {
        int[] cd = new int[1];
        Map<String, byte[][]> old = entries(oldZip, new int[1]);
        Map<String, byte[][]> next = entries(newZip, cd);
        ByteArrayOutputStream oldData = new ByteArrayOutputStream();
        ByteArrayOutputStream newData = new ByteArrayOutputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // The old stream is all old texts joined in map order; the folder's empty text adds
            // nothing, and since zip() also writes in map order, this matches the order of entries
            // in the old zip.
            for (String text : oldEntries.values()) {
                oldData.write(text.getBytes("UTF-8"));
            }
            // Uses the same signature as the passing algorithm-32 tests, with version 2 and
            // algorithm 64; both counts equal the new entry count, followed by the old stream's
            // length and the new zip's length.
            out.writeShort(61680);
            out.writeShort(2);
            out.writeShort(64);
            out.writeInt(next.size());
            out.writeInt(next.size());
            out.writeInt(oldData.size());
            out.writeInt(newZip.length);
            out.writeInt(0);
            out.writeInt(0);
            // One record per old entry: where its data starts in the old zip, method 8 (deflate),
            // compressed length and uncompressed length.
            for (Map.Entry<String, byte[][]> entry : old.entrySet()) {
                out.writeInt(indexOf(oldZip, entry.getValue()));
                out.writeShort(8);
                out.writeInt(entry.getValue()[1].length);
                out.writeInt(oldEntries.get(entry.getKey()).getBytes("UTF-8").length);
            }
            // One record per new entry: data offset, compressed and uncompressed lengths, a byte
            // of -1, method 8, and the CRC32 of the uncompressed text so the deflated result can
            // be checked.
            for (Map.Entry<String, byte[][]> entry : next.entrySet()) {
                byte[] text = newEntries.get(entry.getKey()).getBytes("UTF-8");
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(text);
                out.writeInt(indexOf(newZip, entry.getValue()));
                out.writeInt(entry.getValue()[1].length);
                out.writeInt(text.length);
                out.writeByte(-1);
                out.writeShort(8);
                out.writeInt((int) crc.getValue());
                newData.write(text);
            }
            byte[] o = oldData.toByteArray();
            byte[] n = newData.toByteArray();
            // A single control block covers everything: diff length is the shorter stream's
            // length, extra length is whatever new bytes remain, seek is 0, and 12 + n counts
            // those three ints plus n data bytes.
            int diff = Math.min(o.length, n.length);
            out.writeInt(n.length == 0 ? 0 : 12 + n.length);
            if (n.length > 0) {
                out.writeInt(diff);
                out.writeInt(n.length - diff);
                out.writeInt(0);
            }
            for (int i = 0; i < n.length; i++) {
                // Diff bytes are new minus old, so adding the old byte back restores the new one:
                // old 'a' (97) and new 'c' (99) give 2; writeByte keeps the low 8 bits, so a
                // wrapped difference still adds back modulo 256.
                out.writeByte(i < diff ? n[i] - o[i] : n[i]);
            }
            // Every new entry ends as a type-3 record holding its local header and descriptor,
            // followed by two zero ints.
            for (byte[][] parts : next.values()) {
                out.writeByte(3);
                out.writeInt(parts[0].length);
                out.write(parts[0]);
                if (parts[2] != null) {
                    out.write(parts[2]);
                }
                out.writeInt(0);
                out.writeInt(0);
            }
            out.write(newZip, cd[0], newZip.length - cd[0]);
        }
        return bytes.toByteArray();
    }

    /** Where an entry's data starts in its zip. */
    private static int indexOf(byte[] zip, byte[][] parts) {
        // Scans for the first copy of the local header's bytes and returns the position just past
        // it, or -1 if none is found.
        for (int i = 0; i + parts[0].length <= zip.length; i++) {
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(zip, i, i + parts[0].length), parts[0])) {
                return i + parts[0].length;
            }
        }
        return -1;
    }

    private int run(String id, byte[] oldZip, byte[] patch, String newPath) throws Exception {
        // Algorithm 32 is the default, matching patch().
        return run(id, oldZip, patch, newPath, (short) 32);
    }

    private int run(String id, byte[] oldZip, byte[] patch, String newPath, short algorithm) throws Exception {
        File oldApk = new File(dir, id + "-old.apk");
        // A null old zip writes no old apk, so the task is handed a path to a file that does not
        // exist.
        if (oldZip != null) {
            Files.write(oldApk.toPath(), oldZip);
        }
        File patchFile = new File(dir, id + ".patch");
        Files.write(patchFile.toPath(), patch);
        TaskInfo task = new TaskInfo(id, oldApk.getPath(), patchFile.getPath(), newPath, algorithm);
        // Each run gets a new ProgressStore on the app context.
        return call(new ApkPatchTask(task, CALLBACK, new ProgressStore(YSDKManager.getInstance().getAppContext())));
    }

    /**
     * Callbacks are ignored; the tests look only at the status the task returns and at the
     * reports.
     */
    private static final PatchCallback CALLBACK = new PatchCallback() {
        public void onApkPatchState(TaskInfo taskInfo, int status, int errorCode, String errMsg) {
        }

        public void onApkPatchProcess(TaskInfo taskInfo, int entryIndex, int entryCount) {
        }
    };

    /** The task's status, failing the test where it does not return within a minute. */
    private static int call(ApkPatchTask task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get(60, TimeUnit.SECONDS);
    }

    private static Map<String, String> version(String text) {
        // Three entries: a folder, a dex entry whose text never changes, and a level file whose
        // text is the only part that differs between versions.
        Map<String, String> entries = new LinkedHashMap<String, String>();
        entries.put("assets/", "");
        entries.put("classes.dex", "dex code that stays the same in both versions");
        entries.put("assets/level.txt", text);
        return entries;
    }

    /**
     * Algorithm 32 from "level one" to a longer text must give status 7, a file identical to the
     * new zip and a YSDK_APK_PATCH report.
     */
    @Test
    public void patchBuildsTheNewApk() throws Exception {
        byte[] oldZip = zip(version("level one"));
        byte[] newZip = zip(version("level two, with more to play"));
        File newApk = new File(dir, "job-new.apk");
        assertEquals(7, run("job", oldZip, patch(oldZip, newZip, 61680, 1), newApk.getPath()));
        assertArrayEquals(newZip, Files.readAllBytes(newApk.toPath()));
        assertNotNull(server.await("/ysdk/report", "event=YSDK_APK_PATCH", 5000));
    }

    /** An algorithm-64 patch from oldEntries to newEntries builds the new zip byte for byte. */
    private void assertBsdiffPatchBuildsTheNewApk(String id, Map<String, String> oldEntries, Map<String, String> newEntries)
            throws Exception {
        byte[] oldZip = zip(oldEntries);
        byte[] newZip = zip(newEntries);
        File newApk = new File(dir, id + "-new.apk");
        // Algorithm 64 is passed explicitly, since run() would otherwise default to 32.
        assertEquals(7, run(id, oldZip, bsdiffPatch(oldZip, oldEntries, newZip, newEntries), newApk.getPath(), (short) 64));
        assertArrayEquals(newZip, Files.readAllBytes(newApk.toPath()));
    }

    /**
     * Runs the bsdiff builder over the same version() pair used by the algorithm-32 test.
     */
    @Test
    public void bsdiffPatchInflatesPatchesAndDeflatesTheNewApk() throws Exception {
        assertBsdiffPatchBuildsTheNewApk("bsdiff", version("level one"), version("level two, with more to play"));
    }

    /**
     * All new texts are empty, so n is 0: the block length is written as 0 and no control ints or
     * diff bytes follow, and the task must still build the new zip.
     */
    @Test
    public void bsdiffPatchOfOnlyEmptyRecordsReturns() throws Exception {
        Map<String, String> oldEntries = new LinkedHashMap<String, String>();
        oldEntries.put("a.txt", "one");
        oldEntries.put("b.txt", "two");
        Map<String, String> newEntries = new LinkedHashMap<String, String>();
        newEntries.put("a.txt", "");
        newEntries.put("b.txt", "");
        assertBsdiffPatchBuildsTheNewApk("empty", oldEntries, newEntries);
    }

    @Test
    public void pausedRunResumesToTheSameApk() throws Exception {
        Map<String, String> oldEntries = version("level one");
        // Eight extra entries beyond version() give the run more records to save progress between.
        Map<String, String> newEntries = new LinkedHashMap<String, String>(oldEntries);
        for (int i = 0; i < 8; i++) {
            newEntries.put("assets/part" + i + ".txt", "part " + i);
        }
        byte[] oldZip = zip(oldEntries);
        byte[] newZip = zip(newEntries);
        File oldApk = new File(dir, "paused-old.apk");
        File patchFile = new File(dir, "paused.patch");
        File newApk = new File(dir, "paused-new.apk");
        Files.write(oldApk.toPath(), oldZip);
        Files.write(patchFile.toPath(), patch(oldZip, newZip, 61680, 1));
        // A one-slot array lets the anonymous store reach the task, which is created only after
        // the store.
        final ApkPatchTask[] first = new ApkPatchTask[1];
        ProgressStore pausingStore = new ProgressStore(YSDKManager.getInstance().getAppContext()) {
            @Override
            public synchronized boolean save(PatchProgress progress) {
                // Pauses the first task whenever progress is saved, then still saves, so the run
                // stops with status 4 and leaves stored progress.
                first[0].pause();
                return super.save(progress);
            }
        };
        first[0] = new ApkPatchTask(new TaskInfo("paused", oldApk.getPath(), patchFile.getPath(), newApk.getPath(), (short) 32),
                CALLBACK, pausingStore);
        assertEquals(4, call(first[0]));
        // A second task with the same id and files and a plain store must finish with 7 and the
        // exact new zip.
        TaskInfo again = new TaskInfo("paused", oldApk.getPath(), patchFile.getPath(), newApk.getPath(), (short) 32);
        assertEquals(7, call(new ApkPatchTask(again, CALLBACK, new ProgressStore(YSDKManager.getInstance().getAppContext()))));
        assertArrayEquals(newZip, Files.readAllBytes(newApk.toPath()));
    }

    /**
     * Five bad inputs, each expected to end with 8: wrong signature (-6), missing old apk (-4),
     * old zip without classes.dex although the patch marks it type 2 (-34), a new path in a folder
     * that does not exist (-3), and a corrupt central size.
     */
    @Test
    public void badHeaderMissingOldApkAndMissingOldEntryFail() throws Exception {
        byte[] oldZip = zip(version("a"));
        byte[] newZip = zip(version("b"));
        String newApk = new File(dir, "bad-new.apk").getPath();
        assertEquals(8, run("sig", oldZip, patch(oldZip, newZip, 1234, 1), newApk));
        assertNotNull(server.await("/ysdk/report", "errorCode=-6", 5000));
        assertEquals(8, run("gone", null, patch(oldZip, newZip, 61680, 1), newApk));
        assertNotNull(server.await("/ysdk/report", "errorCode=-4", 5000));
        Map<String, String> lacking = version("a");
        lacking.remove("classes.dex");
        assertEquals(8, run("lacking", zip(lacking), patch(oldZip, newZip, 61680, 1), newApk));
        assertNotNull(server.await("/ysdk/report", "errorCode=-34", 5000));
        // Clearing stored requests, plus the regex below, keeps the -3 check from matching the
        // earlier -34 report, whose text also contains "errorCode=-3".
        server.clear();
        assertEquals(8, run("unwritable", oldZip, patch(oldZip, newZip, 61680, 1), new File(dir, "none/new.apk").getPath()));
        assertTrue(server.await("/ysdk/report", "errorCode=-3", 5000).body.matches("(.*&)?errorCode=-3(&.*)?"));
        byte[] shortOld = oldZip.clone();
        int cd = le32(shortOld, shortOld.length - 22 + 16);
        // Assuming the first central record has no extra field or comment, this is offset 22 in
        // the next record, the third byte of its compressed size, so that entry claims at least
        // 65536 more bytes than the old zip holds.
        shortOld[cd + 46 + le16(shortOld, cd + 28) + 22] = 1;
        assertEquals(8, run("short", shortOld, patch(oldZip, newZip, 61680, 1), newApk));
    }
}
