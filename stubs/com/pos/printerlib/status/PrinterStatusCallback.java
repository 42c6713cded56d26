// Stand-in for the pos printerlib SDK: printer status after a job (0 overheated, 1 motor hot,
// 2 no paper, 3 done, 4 cover open, 5 ready).
package com.pos.printerlib.status;

public interface PrinterStatusCallback {
    void onStatus(int status);
}
