/*
 * Creates one of two printer back ends in init, choosing Printer when isOldVersion() returns true
 * and PrinterV30 otherwise, then forwards each printer call to whichever exists. mPrinter is
 * checked first, so it is used if both are set. Before init the int calls return -1, initPrinter
 * returns false and releasePrinter does nothing.
 */
package com.cylalix.smartpos.support.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.cylalix.smartpos.support.DeviceSupport;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;

public class PrinterSupport extends DeviceSupport {

	private Printer mPrinter;
	private PrinterV30 mPrinterV30;

	public int feedPaper(int step) {
		if (mPrinter != null)
			return mPrinter.feedPaper(step);
		if (mPrinterV30 != null) {
			return mPrinterV30.feedPaper(step);
		}
		return -1;
	}

	public int getPrinterStatus() {
		if (mPrinter != null)
			return mPrinter.getPrinterStatus();
		if (mPrinterV30 != null) {
			return mPrinterV30.getPrinterStatus();
		}
		return -1;
	}

	@Override
	public void init(Context context) {
		// Each init call adds a back end without clearing the other field.
		if (isOldVersion()) {
			mPrinter = new Printer(context);
		} else {
			mPrinterV30 = new PrinterV30(context);
		}
	}

	public boolean initPrinter(PrinterInitListener listener) {
		if (mPrinter != null)
			return mPrinter.initPrinter(listener);
		if (mPrinterV30 != null) {
			return mPrinterV30.initPrinter(listener);
		}
		return false;
	}

	public int printBitmap(Bitmap bitmap) {
		if (mPrinter != null)
			return mPrinter.printBitmap(bitmap);
		if (mPrinterV30 != null) {
			return mPrinterV30.printBitmap(bitmap);
		}
		return -1;
	}

	public void releasePrinter() {
		if (mPrinter != null)
			mPrinter.releasePrinter();
		if (mPrinterV30 != null) {
			mPrinterV30.releasePrinter();
		}

	}

}
