// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.constant;

/** Only the type is needed here (a field of AccountResponse); the terminal stand-in sends none. */
public enum EbtCountType { }
