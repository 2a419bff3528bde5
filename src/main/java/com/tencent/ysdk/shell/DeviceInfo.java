/*
 * Collects device facts once, when the class loads. The static initializer copies OS and build
 * strings, then fills in CPU model, core count, frequency range, total memory and root state from
 * sysfs and procfs files. When a read fails, the helpers fall back to 0, 1, an empty string or
 * UNKNOWN. The initializer also calls the font-scale and board-info lookups. Public helpers answer
 * storage questions on demand: getStorageType picks phone or external storage from a path, and
 * getAvailableSpace turns that choice into free bytes. initDisplay is a separate once-only step
 * that needs a Context.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Every final field is fixed the first time the class is touched and cannot be refreshed. An
 * exception that escapes a helper called from the static block surfaces as
 * ExceptionInInitializerError.
 */
public class DeviceInfo {
    /**
     * Set only by a successful initDisplay, so later calls return true without touching any
     * Context.
     */
    private static boolean displayInitialized = false;
    public static final String osRelease;
    public static final int sdkVersion;
    public static final String brand;
    public static final String model;
    public static final String manufacturer;
    public static final String product;
    public static final String hardware;
    public static final String cpuModel;
    public static final int cpuCount;
    public static final int maxCpuFreq;
    public static final int minCpuFreq;
    public static final long totalMemory;
    public static final RootState rootState;

    static {
        // Runs once per class loader, calling the helpers below in this order; each helper that
        // can fail carries its own fallback value.
        osRelease = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
        getFontScale();
        brand = Build.BRAND;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        product = Build.PRODUCT;
        hardware = Build.HARDWARE;
        getBoardInfo();
        cpuModel = getCpuModel();
        cpuCount = getCpuCount();
        maxCpuFreq = getMaxCpuFreq();
        minCpuFreq = getMinCpuFreq();
        totalMemory = getTotalMemory();
        rootState = getRootState();
    }

    /**
     * Counts the entries under the sysfs cpu directory that pass CpuDirFilter. If listFiles yields
     * null, the resulting NullPointerException is caught like any other exception and 1 is
     * returned.
     */
    private static int getCpuCount() {
        try {
            return new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
        } catch (Exception exception) {
            return 1;
        }
    }

    /**
     * Reads only cpu0's cpuinfo_max_freq: the first line is trimmed and parsed as an int, and an
     * IOException leaves 0.
     */
    private static int getMaxCpuFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        int freq = 0;

        try {
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            bufferedReader = new BufferedReader(fileReader);
            freq = Integer.parseInt(bufferedReader.readLine().trim());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed on every path; closing the already closed FileReader again
            // through the BufferedReader has no further effect.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return freq;
    }

    /**
     * Same steps as getMaxCpuFreq, applied to cpu0's cpuinfo_min_freq and also defaulting to 0.
     */
    private static int getMinCpuFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        int freq = 0;

        try {
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            bufferedReader = new BufferedReader(fileReader);
            freq = Integer.parseInt(bufferedReader.readLine().trim());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return freq;
    }

    /**
     * Drops every character at or below the space code point (space and control characters) and
     * each of / _ & | -, keeping the rest in order. Null or empty input gives "". Example:
     * "V12.5_Global -x" becomes "V12.5Globalx".
     */
    private static String normalizeString(String input) {
        String str;
        if (TextUtils.isEmpty(input)) {
            str = "";
        }
        else {
            StringBuffer buffer = new StringBuffer();
            char[] chars = input.toCharArray();
            int i = 0;
            while (true) {
                if (i >= chars.length) {
                    str = buffer.toString();
                    break;
                }
                char c = chars[i];
                if ((c > ' ') && (c != '/') && (c != '_') && (c != '&') && (c != '|') && (c != '-')) {
                    buffer.append(c);
                }
                i += 1;
            }
        }
        return str;
    }

    /**
     * Returns the free bytes of the storage that getStorageType picks for the path, or -1 when
     * that type is UNKNOWN. The SDCARD branch measures the whole external storage, not the given
     * path.
     */
    public static long getAvailableSpace(String storagePath) {
        long space = -1;

        StorageType storageType = getStorageType(storagePath);
        if (storageType == StorageType.PHONE)
            space = getPhoneStorageSpace();
        else if (storageType == StorageType.SDCARD)
            space = getSdCardSpace();

        return space;
    }

    /**
     * Any non-null path containing "/data/data" is PHONE. Every other path, null included, is
     * SDCARD when isSdCardAvailable() holds and UNKNOWN otherwise. Example: with a writable
     * mounted card, both "/sdcard/x" and "/foo" give SDCARD.
     */
    public static StorageType getStorageType(String storagePath) {
        StorageType storageType;
        if ((storagePath != null) && (storagePath.contains("/data/data")))
            storageType = StorageType.PHONE;
        else if (isSdCardAvailable())
            storageType = StorageType.SDCARD;
        else
            storageType = StorageType.UNKNOWN;

        return storageType;
    }

    /**
     * Returns true at once after one success. A null Context returns false without setting the
     * flag, so a later call can still succeed. Any exception while reading metrics or
     * configuration from the Context's resources also returns false and leaves the flag unset.
     */
    public static boolean initDisplay(Context context) {
        if (displayInitialized) {
            return true;
        }

        if (context == null)
            return false;

        try {
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            int orientation = context.getResources().getConfiguration().orientation;
            if ((orientation != Configuration.ORIENTATION_PORTRAIT) && (orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                Math.min(widthPixels, heightPixels);
            }
        }
        catch (Exception e) {
            return false;
        }

        displayInitialized = true;
        return true;

    }

    /**
     * Splits the first line of /proc/cpuinfo on runs of whitespace and joins every token from the
     * third onward, each followed by a space, so the result ends in a space. Example: "Processor :
     * ARMv7 rev 4" gives "ARMv7 rev 4 ". An IOException leaves the empty string.
     */
    private static String getCpuModel() {
        String model = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            String[] parts = bufferedReader.readLine().split("\\s+");
            for (int j = 2; j < parts.length; j++) {
                model = model + parts[j] + " ";
            }
        } catch (IOException e) {
            // an unreadable file leaves the model empty
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return model;
    }

    /**
     * Computes free bytes on mounted external storage as (available blocks minus a reserve of 4)
     * times block size, clamped at 0; unmounted storage returns 0. Example: 1000 free blocks of
     * 4096 bytes give 996 × 4096 = 4079616.
     */
    public static long getSdCardSpace() {
        long space = 0L;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            space = fs.getAvailableBlocks() - 4L;
            // space is already a long, so the product with the int block size is computed in long
            // arithmetic.
            space = fs.getBlockSize() * space;
            if (space < 0L)
                space = 0;
        }
        return space;
    }

    /**
     * Reaches the system Configuration by reflection through ActivityManagerNative.getDefault().
     * Because getDefault is static, the class object passed to invoke is ignored as the receiver.
     * Any failure, including an absent class, leaves 1.0.
     */
    private static float getFontScale() {
        float scale = 1.0F;
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNativeClass.getMethod("getDefault");
            Object activityManagerNative = getDefaultMethod.invoke(activityManagerNativeClass);
            Method getConfigurationMethod = activityManagerNative.getClass().getMethod("getConfiguration");
            Configuration configuration = (Configuration) getConfigurationMethod.invoke(activityManagerNative);
            scale = configuration.fontScale;
        } catch (Exception e) {
            // keeps the default scale when the hidden API is unavailable
        }
        return scale;
    }

    /**
     * Same arithmetic and zero clamp as getSdCardSpace, applied to the data directory with no
     * mount check.
     */
    public static long getPhoneStorageSpace() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long space = fs.getAvailableBlocks() - 4L;
        space = fs.getBlockSize() * space;
        if (space < 0L)
            space = 0;
        return space;
    }

    /**
     * Starts from two empty strings, replaced by MiuiDetector.getMiuiVersion() when isMiui()
     * holds, else by FallbackHardwareInfo.getInfo() when that is available. Both entries then pass
     * through normalizeString, so a replacement array must hold at least two elements or the
     * indexing throws.
     */
    private static String[] getBoardInfo() {
        String[] data = {"", ""};
        if (MiuiDetector.isMiui())
            data = MiuiDetector.getMiuiVersion();
        else if (FallbackHardwareInfo.isAvailable())
            data = FallbackHardwareInfo.getInfo();
        data[0] = normalizeString(data[0]);
        data[1] = normalizeString(data[1]);
        return data;
    }

    /**
     * Performs no detection and returns UNKNOWN, so rootState is UNKNOWN on every device.
     */
    private static RootState getRootState() {
        return RootState.UNKNOWN;
    }

    /**
     * Parses the first line of /proc/meminfo: the text between the first ':' and the first 'k' is
     * read as kB and divided by 1024 with integer division. Example: "MemTotal:  3844112 kB" gives
     * 3844112 / 1024 = 3754. Any exception, including a parse failure or a missing delimiter,
     * leaves 0.
     */
    private static long getTotalMemory() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        long memory = 0L;

        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();
            if (line != null) {
                int colon = line.indexOf(':');
                int unit = line.indexOf('k');
                memory = Long.parseLong(line.substring(colon + 1, unit).trim()) / 1024L;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe1) {
                    ioe1.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe2) {
                    ioe2.printStackTrace();
                }
            }
        }

        return memory;
    }

    /**
     * True only when external storage is mounted and its root directory is writable; an exception
     * from either check returns false.
     */
    public static boolean isSdCardAvailable() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public enum RootState {
        UNKNOWN,
        ROOTED,
        UNROOTED
        ;
    }

    /**
     * Result of getStorageType; UNKNOWN makes getAvailableSpace return -1.
     */
    public enum StorageType {
        UNKNOWN,
        PHONE,
        SDCARD
        ;
    }

    /**
     * Pattern.matches requires the whole name to match, so cpu0 to cpu9 pass while cpufreq,
     * cpuidle and two-digit names such as cpu10 do not.
     */
    private static class CpuDirFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    }

}
