// Stand-in for the pos printerlib SDK: the ESC/POS commands its printer class sends.
package com.pos.printerlib.command;

public class PrintCMD {
    /** GS V 66 0: feed to the cutter and cut. */
    public static byte[] cutPaper() { return new byte[]{0x1D, 0x56, 0x42, 0x00}; }

    /** GS I 65: firmware version. */
    public static byte[] getVersionInfo() { return new byte[]{0x1D, 0x49, 0x41}; }

    /** DLE EOT 1: printer status. */
    public static byte[] queryStatus() { return new byte[]{0x10, 0x04, 0x01}; }
}
