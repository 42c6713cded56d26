// Stand-in for the pos printerlib SDK: told when USB permission for the printer was granted.
package com.pos.printerlib.helper;

public interface IPrinterPortListener {
    void onChanged();
}
