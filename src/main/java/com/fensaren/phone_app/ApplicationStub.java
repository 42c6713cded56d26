/*
 * An empty abstract class with no members.
 */
package com.fensaren.phone_app;

public abstract class ApplicationStub {
}
