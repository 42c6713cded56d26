/*
 * Appends formatted log lines to files on a single background thread. Each level method calls
 * `log`, which captures the caller's file, line and method on the calling thread. It then queues
 * `writeLog`, which builds a daily or single file name, skips writing when the file is over the
 * size cap, and appends one line. After a write, or when the size cap is hit, `writeLog` deletes
 * `.log` files whose embedded date is at least `maxDay` days old. Nothing is written until
 * `configure` has set `logPath`.
 */
package com.pax.log;

import android.support.annotation.RestrictTo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FileLogger {
    private static final String ERROR = "E";
    private static final String WARN = "W";
    private static final String INFO = "I";
    private static final String VERBOSE = "V";
    private static final String DEBUG = "D";

    private static final String LOG_SUFFIX = ".log";
    /**
     * `SimpleDateFormat` is not thread-safe; these two formatters are touched only inside
     * `writeLog`, which runs solely on the single executor thread.
     */
    private final SimpleDateFormat logTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    LogFilter logFilter;

    /**
     * 20 << 20 is 20 × 1,048,576 = 20,971,520 bytes; a value of 0 turns the size check in
     * `writeLog` off.
     */
    int maxFileSize = 20 << 20;   //默认上限值是20M
    String logPath = null;      //日志路径
    String logName = "";           //文件前缀名
    boolean singleFile = false;
    /**
     * A value of 0 turns off expired-file deletion entirely.
     */
    int maxDay = 30;               //默认保持最近30天的日志
    int callerDepth;

    /**
     * 线程池，异步写入文件
     */
    private ExecutorService executor;

    public FileLogger() {
        // A single worker thread keeps writes in submission order and never runs two appends to
        // the same file at once.
        executor = Executors.newSingleThreadExecutor();
    }

    private void setLogFilter(LogFilter logFilter) {
        this.logFilter = logFilter;
    }

    /**
     * 删除指定目录下距离当前日期一定天数的文件
     *
     * @param dirPath 文件夹路径
     */
    private void deleteExpiredFiles(String dirPath) {
        File directory = new File(dirPath);
        if (!directory.isDirectory())
            return;

        Date now = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMdd");

        if (maxDay != 0) {
            //要删除日志的日期
            Date outDate;

            File[] children = directory.listFiles();
            //去除字符串中的所有非数字符号的规则
            Pattern p = Pattern.compile("[^0-9]");
            // Only plain files ending in ".log" are candidates; subdirectories are never descended
            // into.
            for (int i = 0; children != null && i < children.length; i++) {
                if (children[i].isDirectory()) {
                    continue;
                }

                if (!children[i].getName().endsWith(LOG_SUFFIX))
                    continue;

                //日志文件以日期(yyyyMMdd)来命名
                String fileDate = p.matcher(children[i].getName()).replaceAll("").trim();
                try {
                    // The digits in the name are parsed as yyyyMMdd; if the name has no digits,
                    // the empty string fails to parse and the file is skipped.
                    outDate = df.parse(fileDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    outDate = null;
                }
                //文件名中没有日期时跳过
                if (outDate == null) {
                    continue;
                }

                Calendar calFileDate = Calendar.getInstance();
                //当前日志的日期+指定的天数=删除日志的那天
                calFileDate.setTime(outDate);
                // The file date and today are both cut to midnight, so the age is counted in whole
                // calendar days rather than by time of day.
                calFileDate.set(Calendar.HOUR_OF_DAY, 0);
                calFileDate.set(Calendar.MINUTE, 0);
                calFileDate.set(Calendar.SECOND, 0);
                calFileDate.set(Calendar.MILLISECOND, 0);

                Calendar calCurDate = Calendar.getInstance();
                calCurDate.setTime(now);
                calCurDate.set(Calendar.HOUR_OF_DAY, 0);
                calCurDate.set(Calendar.MINUTE, 0);
                calCurDate.set(Calendar.SECOND, 0);
                calCurDate.set(Calendar.MILLISECOND, 0);

                //日志的日期离当前的时间达到指定的天数就删除
                if (daysBetween(calFileDate.getTime(), calCurDate.getTime()) >= maxDay) {
                    children[i].delete();
                }
            }

        }
    }

    /**
     * Returns whole days from `early` to `late`, with both set to midnight first; the result is
     * negative if `early` is later. For example, three days apart gives 259,200,000 ms /
     * 86,400,000 = 3.
     */
    private static int daysBetween(Date early, Date late) {

        java.util.Calendar calst = java.util.Calendar.getInstance();
        java.util.Calendar caled = java.util.Calendar.getInstance();
        calst.setTime(early);
        caled.setTime(late);

        //设置时间为0时
        calst.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calst.set(java.util.Calendar.MINUTE, 0);
        calst.set(java.util.Calendar.SECOND, 0);
        caled.set(java.util.Calendar.HOUR_OF_DAY, 0);
        caled.set(java.util.Calendar.MINUTE, 0);
        caled.set(java.util.Calendar.SECOND, 0);
        calst.set(Calendar.MILLISECOND, 0);
        caled.set(Calendar.MILLISECOND, 0);
        //得到两个日期相差的天数
        int days = (int) ((caled.getTime().getTime() - calst.getTime().getTime()) / 86400000L);

        return days;
    }

    /**
     * 当调用栈有多层时，使用该方法修改打印日志代码行的层次；
     *
     * @param hierarchy 获取正确的栈元素的层次，默认 0，表示当前类的栈元素
     */
    private void setCallerStackTraceHierarchy(int hierarchy) {
        this.callerDepth = hierarchy;
    }

    public void v(String tag, String msg) {
        log(VERBOSE, tag, msg);
    }

    public void d(String tag, String msg) {
        log(FileLogger.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        log(FileLogger.INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        log(FileLogger.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        log(FileLogger.ERROR, tag, msg);
    }

    public void exception(Throwable t) {
        log(FileLogger.ERROR, "Exception:", LogUtils.getStackTraceString(t));
    }


    /**
     * When `isStdOut` is true, every entry goes to one file named `logName` + ".log" instead of a
     * file per day.
     */
    private void configure(String path, String name, boolean isStdOut) {
        logPath = path;
        logName = LogUtils.isEmpty(name) ? "" : name;
        singleFile = isStdOut;
    }

    /**
     * 设置日志大小上限
     *
     * @param maxSize 日志大小上限
     */
    private void setMaxSize(int maxSize) {
        // Negative values are ignored and the previous limit stays; 0 disables the size check.
        if (maxSize >= 0)
            maxFileSize = maxSize;
    }

    /**
     * 设置日志文件保存天数
     *
     * @param maxDay 保存天数
     */
    private void setMaxDay(int maxDay) {
        if (maxDay >= 0)
            this.maxDay = maxDay;
    }

    private void log(String level, String tag, String msg) {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // In the fresh stack, index 0 is `log` and index 1 is the `v`/`d`/`i`/`w`/`e`/`exception`
        // wrapper, so index 2 is the wrapper's caller; `callerDepth` moves further out.
        int rawDepth = 2 + callerDepth;
        StackTraceElement e;
        // With filters set, `getCaller` picks the first frame just past a run of filtered classes;
        // if it finds none, the fixed depth is used instead.
        if (logFilter == null || logFilter.filters.isEmpty()) {
            e = elements[rawDepth];
        } else {
            e = LogUtils.getCaller(logFilter, elements, rawDepth);
            if (e == null) {
                e = elements[rawDepth];
            }
        }

        // Caller details and the thread id are read here, before submitting, because the executor
        // thread's stack and id are different.
        String className = e.getFileName();
        int lineNumber = e.getLineNumber();
        String methodName = e.getMethodName();
        long threadId = Thread.currentThread().getId();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                writeLog(level, tag, msg, className, lineNumber, methodName, threadId);
            }
        });
    }

    /**
     * 写入日志，一行
     *
     * @param level    日志级别
     * @param tag      TAG
     * @param msg      内容
     * @param caller   调用者文件名
     * @param line     行号
     * @param function 方法名
     * @param threadID 线程ID
     */
    private void writeLog(String level, String tag, String msg, String caller, int line,
                          String function, long threadID) {
        // Entries logged before `configure` supplies a path are reported to stderr and dropped.
        if (LogUtils.isEmpty(logPath)) {
            System.err.println("logPath is empty，未初始化LogToFile");
            return;
        }

        // For example, with `logName` "app" this is "app" + yyyyMMdd + ".log" per day, or
        // "app.log" in single-file mode.
        String logName = singleFile ? this.logName + LOG_SUFFIX :
                this.logName + fileDateFormat.format(new Date()) + LOG_SUFFIX;

        // Produces a line like "[MM-dd HH:mm:ss.SSS] D Foo.java[42](bar)[7]TAG msg"; there is no
        // space between the thread id and the tag.
        String logInfo = String.format(Locale.ENGLISH, "[%s] %s %s[%d](%s)[%d]%s %s\n",
                logTimeFormat.format(new Date()), level, caller, line, function, threadID, tag, msg);

        //在指定的路径中生成日志文件路径
        File dir = new File(logPath);

        //如果目录不存在，就创建目录
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String logFilePath = logPath + File.separator + logName;

        //判断文件是否大于限制的大小，如果大于，直接返回
        if (maxFileSize > 0) {
            File file = new File(logFilePath);
            // Once the file is over the cap, the entry is dropped and only old files are cleaned
            // up; the oversized current file is written to again only after it is deleted.
            if (file.length() > maxFileSize)
                //如果超出大小，删除过期文件
            {
                deleteExpiredFiles(logPath);
                return;
            }
        }

        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            // Opened in append mode so each entry adds to the file rather than replacing it.
            fos = new FileOutputStream(logFilePath, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(logInfo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer flushes the buffered line to disk and closes `fos`; closing `fos`
            // again after that does nothing.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //删除过期的日志文件
        deleteExpiredFiles(logPath);
    }
}
