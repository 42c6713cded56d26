/*
 * Static helpers shared by the logging classes: stack traces as strings, null-or-empty checks and
 * string conversion, and short caller descriptions. They also find the caller frame in a stack
 * trace, optionally skipping past classes named in a `LogFilter`. `getCaller` is the filter-aware
 * search that `FileLogger.log` and the filtered overload of `getCallerStackTraceElement` depend
 * on.
 */
package com.pax.log;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

@Keep
public class LogUtils {
    /**
     * Null gives an empty string; otherwise the full printed trace, including any causes, is
     * captured through a `StringWriter`.
     */
    public static String getStackTraceString(final Throwable e) {
        if (null == e) {
            return "";
        }

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();

        return sw.toString();
    }

    /**
     * 判断字符串是否为空;
     */
    public static boolean isEmpty(CharSequence x) {
        return x == null || x.length() == 0;
    }

    /**
     * 获取调用者统计信息：类名、方法名、行数
     *
     * @param caller 调用者的栈
     * @return 格式化后的调用者信息
     */
    public static String formatCallerStackTrace(StackTraceElement caller) {
        String cls = caller.getClassName();
        // Keeps the simple class name: "com.pax.log.FileLogger" becomes "FileLogger"; a name with
        // no dot is kept whole because -1 + 1 = 0.
        cls = cls.substring(cls.lastIndexOf(".") + 1);
        // For example, "FileLogger.log(L:42)".
        return String.format(Locale.ENGLISH, "%s.%s(L:%d)",
                cls, caller.getMethodName(), caller.getLineNumber());
    }

    public static StackTraceElement getCallerStackTraceElement(final int hierarchy) {
        final StackTraceElement[] callers = new Throwable().getStackTrace();
        // Index 0 is this method's own frame; a depth past the end of the stack is clamped to the
        // outermost frame.
        if (hierarchy >= callers.length) {
            return callers[callers.length - 1];
        }
        return callers[hierarchy];
    }

    public static StackTraceElement getCallerStackTraceElement(final int hierarchy, LogFilter logFilter) {
        if (logFilter.filters.isEmpty()) {
            // The +1 skips this overload's own frame before delegating.
            return getCallerStackTraceElement(hierarchy + 1);
        }
        final StackTraceElement[] callers = new Throwable().getStackTrace();
        if (hierarchy >= callers.length) {
            return getCaller(logFilter, callers, callers.length - 1);
        }
        return getCaller(logFilter, callers, hierarchy);
    }

    /**
     * 返回调用栈中紧跟在过滤类之后的第一个栈元素，没有则返回 null
     */
    public static StackTraceElement getCaller(LogFilter logFilter, StackTraceElement[] callers, int hierarchy) {
        StackTraceElement caller = null;
        boolean prevClsHasFilter = false;

        // Example: for frames [App, Logger, Wrapper, Caller] with Logger and Wrapper filtered, the
        // search returns Caller. If no unfiltered frame follows a filtered one, the result is
        // null.
        for (int i = hierarchy; i < callers.length; i++) {
            StackTraceElement s = callers[i];
            boolean currClsHasFilter = false;
            for (String filter : logFilter.filters) {
                if (s.getClassName().equals(filter)) {
                    currClsHasFilter = true;
                    break;
                }
            }

            if (prevClsHasFilter && !currClsHasFilter) {
                caller = s;
                break;
            }

            prevClsHasFilter = currClsHasFilter;
        }
        return caller;
    }

    /**
     * Android 判断
     *
     * @return 若是Android系统，返回true
     */
    public static boolean isAndroid() {
        Class clazz = getClass("android.os.Build$VERSION");
        if (clazz != null) {
            int result = 0;
            try {
                // The field is static, so `getInt(null)` reads it without an instance; a non-zero
                // SDK level counts as Android.
                result = clazz.getDeclaredField("SDK_INT").getInt(null);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
                return false;
            }
            return result != 0;
        }
        return false;
    }

    /**
     * Any failure to load the class, such as it being absent off Android, gives null instead of an
     * exception.
     */
    private static <T> Class<T> getClass(final String name) {
        try {
            //noinspection unchecked
            return (Class<T>) Class.forName(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 生成TAG。
     *
     * @param customTAG 客户自定义TAG
     * @param tag  package或者类名TAG
     * @param caller    调用者信息
     * @return 完整的tag
     */
    public static String generateTag(String customTAG, String tag, StackTraceElement caller) {
        // Parts are joined with spaces as custom tag, then tag, then caller, each skipped when
        // empty, e.g. "MY net FileLogger.log(L:42)".
        String tempTag = formatCallerStackTrace(caller);
        if (!LogUtils.isEmpty(tag)) {
            tempTag = tag + " " + tempTag;
        }
        if (!LogUtils.isEmpty(customTAG)) {
            tempTag = customTAG + " " + tempTag;
        }

        return tempTag;
    }

    /**
     * 返回非空字符串，参数为 null 或空时返回空串。
     */
    @NonNull
    public static String getNonNullString(final Object arg) {
        final String argString;
        // Empty character sequences and null both map to ""; any other object goes through
        // `String.valueOf`.
        if (arg instanceof CharSequence) {
            final CharSequence cs = (CharSequence) arg;
            argString = isEmpty(cs) ? "" : cs.toString();
        } else {
            argString = (arg == null) ? "" : String.valueOf(arg);
        }
        return argString;
    }
}
