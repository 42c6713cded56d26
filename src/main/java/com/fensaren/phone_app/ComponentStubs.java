/*
 * An empty abstract holder; noOp takes nothing and does nothing.
 */
package com.fensaren.phone_app;

public abstract class ComponentStubs {

    public static void noOp() {}
}
