// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin.constant;

public enum TransactionType {
    SALE("1");

    private final String index;

    TransactionType(String index) {
        this.index = index;
    }

    /** The type with this index, or null for an index the terminal does not know. */
    public static TransactionType getValueByIndex(String index) {
        for (TransactionType type : values()) {
            if (type.index.equals(index)) return type;
        }
        return null;
    }
}
