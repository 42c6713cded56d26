// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin.constant;

/** How the card was read. */
public enum EntryMode { MANUAL, CONTACTLESS }
