// Stand-in for the pos printerlib SDK: splits data into packages of at most 4096 bytes.
package com.pos.printerlib.utils;

import java.util.Arrays;

public class Subcontract {
    public static final int PACKAGE_SIZE = 4096;
    public int packageCount = 0;
    private byte[][] bytes = new byte[0][];

    public void goSubcontract(byte[] data) {
        packageCount = (data.length + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
        bytes = new byte[packageCount][];
        for (int i = 0; i < packageCount; i++) {
            bytes[i] = Arrays.copyOfRange(data, i * PACKAGE_SIZE, Math.min(data.length, (i + 1) * PACKAGE_SIZE));
        }
    }

    public byte[][] getBytes() { return bytes; }
}
