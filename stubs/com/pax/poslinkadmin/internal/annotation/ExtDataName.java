// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin.internal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Key of a response field inside the terminal's extended data. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExtDataName {
    String value();
}
