package com.fensaren.hardware.brand.tianyu;

/** A marker used to introduce overloaded constructors.  */
public abstract class ConstructorMarker {
}
