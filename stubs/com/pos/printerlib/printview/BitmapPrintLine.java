// Stand-in for the pos printerlib SDK: one picture of a PrinterLayout; position 0 left, 1 center,
// 2 right.
package com.pos.printerlib.printview;

import android.graphics.Bitmap;

public class BitmapPrintLine {
    private final Bitmap bitmap;
    private int position = 0;

    public BitmapPrintLine(Bitmap bitmap) { this.bitmap = bitmap; }
    public Bitmap getBitmap() { return bitmap; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
