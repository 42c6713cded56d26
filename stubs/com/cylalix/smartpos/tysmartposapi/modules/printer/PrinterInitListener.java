// Stand-in for the Cylalix/TianYu smart-POS SDK (vendor, not served by any registry): told whether
// the built-in printer is ready.
package com.cylalix.smartpos.tysmartposapi.modules.printer;

public interface PrinterInitListener {
    void onResult(boolean ready);
}
