package com.pax.log;

import android.support.annotation.RestrictTo;

public class AssertWrapper {
    private boolean assertOpen = false;
    /**
     * Package-private so AssertUtil can adjust it directly.
     */
    int callerDepth;

    public AssertWrapper() {
        this(0);
    }

    public AssertWrapper(int hiberachy) {
        setCallerStackTraceHierarchy(hiberachy);
    }

    /**
     * 设置断言是否打开，默认不打开
     */
    public void setAssertOpen(boolean assertOpen) {
        this.assertOpen = assertOpen;
    }

    /**
     * 如果未开启断言，return
     * 如果 expression != expected 抛出异常
     * 不做其他任何处理
     *
     * @param expression  断言语句
     * @param expected 期望值
     */
    public void asserts(boolean expression, boolean expected) {
        // An empty message leaves the error text ending in "; ".
        checkAssert(expression, expected, "");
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
    public void asserts(boolean expression, boolean expected, String message) {
        checkAssert(expression, expected, message);
    }

    /**
     * 检查断言
     *
     * @param expression   断言语句
     * @param expected 期望值
     * @param message  断言失败时错误信息
     */
    private void checkAssert(boolean expression, boolean expected, String message) {
        // With assertions closed, nothing is checked. expected may be false, so asserts(x, false)
        // fails when x is true.
        if (assertOpen && expression != expected) {
            throwAssertion(message);
        }
    }

    /**
     * 核心方法，抛出断言异常
     *
     * @param message 断言失败时错误信息
     */
    private void throwAssertion(String message) {
        // Frames 0 to 2 are throwAssertion, checkAssert and asserts, so index 3 is their caller;
        // callerDepth skips further wrapper frames. A depth past the end of the stack raises
        // ArrayIndexOutOfBoundsException instead of AssertionError.
        int rawDepth = 3 + callerDepth;
        StringBuffer b = new StringBuffer("Assert fail: ").
                append(LogUtils.formatCallerStackTrace(new Throwable().getStackTrace()[rawDepth])).
                append("; ").append(message);
        throw new AssertionError(b.toString());
    }

    /**
     * 当调用栈有多层时，使用该方法修改打印日志代码行的层次；
     *
     * @param hierarchy 获取正确的栈元素的层次
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private void setCallerStackTraceHierarchy(int hierarchy) {
        this.callerDepth = hierarchy;
    }
}
