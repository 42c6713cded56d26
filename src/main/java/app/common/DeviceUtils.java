/*
 * Reports device hardware figures: the CPU hardware name from /proc/cpuinfo, total RAM and
 * data-partition size as two-decimal GiB strings, and total storage. getStorageInfo lists storage
 * volumes by calling StorageManager's hidden getVolumes through reflection. It takes private
 * volume sizes from getStorageTotalBytes, sums used and total bytes, and formats the result with
 * formatSize. If anything in that walk throws, it falls back to getRomInfo. Every method is static
 * and the class keeps no state beyond the log tag.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class DeviceUtils {

    private static final String TAG = "===DeviceUtils===";

    /**
     * Returns the trimmed text after the first colon on the first cpuinfo line containing
     * "Hardware", or an empty string when no line matches or reading fails.
     */
    public static String getCpuHardware() {

        //定义变量
        String cpuHardware = "";

        try {

            //读取文件
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStream inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            //读取CPU型号
            String line;
            while ((line = bufferedReader.readLine()) != null) {

                if (line.contains("Hardware")) {

                    String[] array = line.split(":");
                    cpuHardware = array[1].trim();
                    // Only the first matching line is used.
                    break;
                }
            }

            //关闭文件
            bufferedReader.close();
            inputStream.close();

        } catch (IOException ioException) {

            //打印日志
            ioException.printStackTrace();
        }

        //返回型号
        return cpuHardware;
    }


    /**
     * Returns total RAM in GiB with two decimals; for example, totalMem 8589934592 divided by 1024
     * three times gives "8.00". Available RAM is only logged.
     */
    public static String getRamInfo(Activity activity) {

        //获取总内存和可用内存
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // 获取总内存（字节）
        long totalMemory = memoryInfo.totalMem;
        // 获取可用内存（字节）
        long availableMemory = memoryInfo.availMem;

        // The English locale keeps a dot as the decimal separator whatever the device's default
        // locale is.
        String total = String.format(new Locale("en"), "%.2f", totalMemory / 1024f / 1024f / 1024f);

        Log.d(TAG, "可用RAM:" + String.format(new Locale("en"), "%.2f", availableMemory / 1024f / 1024f / 1024f) + "GB");
        Log.d(TAG, "总RAM:" + total + "GB");

        return total;
    }


    /**
     * 获取ROM内存信息。
     *
     * @return 返回ROM内存信息字符串。
     */
    public static String getRomInfo() {
        // Measures the filesystem that holds the data directory.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        long blockCount = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();

        // Block count times block size gives bytes; for example, 1,000,000 blocks of 4096 bytes
        // make 4,096,000,000 bytes, returned as "3.81".
        long totalMemory = blockCount * blockSize;
        long availableMemory = availableBlocks * blockSize;

        String total = String.format(new Locale("en"), "%.2f", totalMemory / 1024f / 1024f / 1024f);

        Log.d(TAG, " 可用ROM:" + String.format(new Locale("en"), "%.2f", availableMemory / 1024f / 1024f / 1024f) + "GB");
        Log.d(TAG, " 总ROM:" + total + "GB");

        return total;
    }


    /**
     * 获取存储空间大小。
     *
     * @param context 上下文对象。
     * @param uuid    存储设备的UUID。
     * @return 返回存储空间大小（字节）。
     */
    public static long getStorageTotalBytes(Context context, String uuid) {
        try {
            // A null uuid selects the default internal volume. A string that does not parse as a
            // UUID throws IllegalArgumentException, which the catch below does not list, so it
            // reaches the caller.
            UUID storageUuid = (uuid == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
            StorageStatsManager stats = context.getSystemService(StorageStatsManager.class);
            return stats.getTotalBytes(storageUuid);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
            e.printStackTrace();
            // Returns -1 for the listed failures; getStorageInfo then treats the volume as having
            // no known size.
            return -1;
        }
    }


    /**
     * 转换单位
     */
    public static String formatSize(float size, float flag) {
        final String[] units = new String[]{"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides until the size is no larger than flag or the GB unit is reached. For example,
        // 3,500,000,000 with flag 1000 is divided three times to 3.5, giving " 3.50 GB" with a
        // leading space.
        while (size > flag && i < 3) {
            size /= flag;
            i++;
        }
        // Uses the default locale, so the decimal separator can differ from the other methods.
        return String.format(Locale.getDefault(), " %.2f %s", size, units[i]);
    }


    /**
     * 获取存储总容量信息，失败时改用ROM信息
     */

    public static String getStorageInfo(Context context) {

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // Any reflection failure, missing method or field, or cast error falls through to the
        // generic catch and then to getRomInfo.
        try {
            // 通过反射读取存储卷列表
            Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List<Object>) getVolumes.invoke(storageManager);
            // flag starts at 1024 and switches to 1000 once a type 1 volume is seen, so the unit
            // base of the returned total depends on which volumes exist.
            float flag = 1024f;
            long totalStorage = 0;
            long usedStorage = 0;
            for (Object obj : volumes) {
                // Only types 1 and 0 are counted; any other type is logged and skipped.
                Field typeField = obj.getClass().getField("type");
                int type = typeField.getInt(obj);

                Log.d(TAG, "type: " + type);

                if (type == 1) { // private
                    String uuid = (String) obj.getClass().getDeclaredMethod("getFsUuid").invoke(obj);
                    long storageSize = getStorageTotalBytes(context, uuid);
                    long systemSize;
                    boolean isMounted = (boolean) obj.getClass().getDeclaredMethod("isMountedReadable").invoke(obj);
                    if (isMounted) {
                        File file = (File) obj.getClass().getDeclaredMethod("getPath").invoke(obj);
                        // A size of 0 is replaced by the filesystem's total space. A size of -1
                        // from a failed lookup is kept as it is.
                        if (storageSize == 0) {
                            storageSize = file.getTotalSpace();
                        }
                        // systemSize is the gap between the volume size and the filesystem size,
                        // and it is used only in the log.
                        systemSize = storageSize - file.getTotalSpace();
                        // Used space counts everything that is not free, so it includes the system
                        // part.
                        usedStorage += (storageSize - file.getFreeSpace());
                        totalStorage += storageSize;
                    } else {
                        systemSize = 0;
                    }

                    Log.d(TAG, "设备内存大小：" + formatSize(storageSize, 1000f) + "\n系统大小：" + formatSize(systemSize, 1000f));
                    Log.d(TAG, "totalSize = " + formatSize(storageSize, 1000f) + " ,used(with system) = " + formatSize(usedStorage,  1000f) + " ,free = " + formatSize((storageSize -usedStorage),  1000f));
                    flag = 1000f;
                } else if (type == 0) {
                    boolean isMounted = (boolean) obj.getClass().getDeclaredMethod("isMountedReadable").invoke(obj);
                    if (isMounted) {
                        File file = (File) obj.getClass().getDeclaredMethod("getPath").invoke(obj);
                        // Mounted type 0 volumes add only their filesystem totals.
                        usedStorage += (file.getTotalSpace() - file.getFreeSpace());
                        totalStorage += file.getTotalSpace();
                    }
                }
            }

            Log.d(TAG, "总内存 total = " + formatSize(totalStorage, flag) + "\n已用 used(with system) = " + formatSize(usedStorage,  1000f) + "\n可用 available = " + formatSize((totalStorage -usedStorage),  flag));

            return formatSize(totalStorage, flag);
        } catch (SecurityException e) {
            // A SecurityException is logged as a missing usage-stats permission before the
            // fallback.
            Log.e(TAG, "缺少权限：permission.PACKAGE_USAGE_STATS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback returns a plain GiB number with no unit, unlike formatSize, which appends
        // one.
        return getRomInfo();
    }


}
