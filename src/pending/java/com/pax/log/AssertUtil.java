package com.pax.log;

public class AssertUtil {
    private static final int DEFAULT_LEVEL = 1;
    protected static AssertWrapper wrapper;

    static {
        // Level 1 skips this facade's own frame, so the reported location is the code that called
        // AssertUtil.
        wrapper = new AssertWrapper(DEFAULT_LEVEL);
    }


    /**
     * 设置断言是否打开，默认不打开
     */
    public static void setAssertOpen(boolean assertOpen) {
        wrapper.setAssertOpen(assertOpen);
    }

    /**
     * 如果未开启断言，return
     * 如果 expression != expected 抛出异常
     * 不做其他任何处理
     *
     * @param expression  断言语句
     * @param expected 期望值
     */
    public static void asserts(boolean expression, boolean expected) {
        wrapper.asserts(expression, expected);
    }

    /**
     * 如果未开启断言，return
     * 如果 expression != expected 抛出异常
     * 不做其他任何处理
     *
     * @param expression   断言语句
     * @param expected 期望值
     * @param message  断言失败时错误信息
     */
    public static void asserts(boolean expression, boolean expected, String message) {
        wrapper.asserts(expression, expected, message);
    }

    /**
     * 当调用栈有多层时，使用该方法修改打印日志代码行的层次；
     *
     * @param hierarchy 获取正确的栈元素的层次，默认 0，表示当前类的栈元素
     */
    public static void setCallerStackTraceHierarchy(int hierarchy) {
        // The added 1 accounts for the AssertUtil frame; hierarchy 0 reports the direct caller of
        // AssertUtil.
        wrapper.callerDepth = hierarchy + 1;
    }
}
