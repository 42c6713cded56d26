/*
 * Drives a second printer service, bound by explicit class name, by turning each request into a
 * ReceiptObject from one shared ReceiptBuilder and sending it through print. The PrinterResult
 * error is compared with four known results and mapped to 0 for success, -2 out of paper, -3 low
 * power and -4 overheated; any other error, or an exception, leaves -1. Calls return -6 until
 * onServiceConnected has stored the interface, so initPrinter and its listener come first, and
 * releasePrinter unbinds and clears it.
 */
package com.cylalix.smartpos.support.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.cylalix.smartpos.printerreceipt.PrinterResult;
import com.cylalix.smartpos.printerreceipt.ReceiptBuilder;
import com.cylalix.smartpos.printerreceipt.ReceiptObject;
import com.cylalix.smartpos.typrintermanager.IPrinterInterface;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

public class PrinterV30 {
	private final String TAG = PrinterV30.class.getSimpleName();

	private final Context mContext;
	private IPrinterInterface mPrinterService;
	private PrinterInitListener mInitListener;
	private boolean mBound;
	/**
	 * Holds the receipt content in progress; each print call fills it, builds, and clears it in
	 * finally so the next request starts empty.
	 */
	private ReceiptBuilder mBuilder;

	public PrinterV30(Context mContext) {
		super();
		this.mContext = mContext;
		mBuilder = new ReceiptBuilder();
	}

	public int feedPaper(int step) {
		// The service check runs before the argument check, so feedPaper(-1) while unbound returns
		// -6, where Printer would return -5.
		if (mPrinterService == null)
			return -6;
		if (step < 0) {
			TYLog.e(TAG, "params error !");
			return -5;
		}
		int result = -1;
		try {
			ReceiptObject receiptobj = mBuilder.setFeedPaperMm(step).build();
			PrinterResult resultobj = mPrinterService.print(receiptobj);
			int status = resultobj.getError();
			resultobj.getMessage();
			if (status == PrinterResult.PRINTER_OK.getError()) {// success
				result = 0;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER.getError()) {// out
																								// of
																								// paper
				result = -2;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_LOW_POWER.getError()) {// low
																									// power
				result = -3;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_OVERHEATED.getError()) {// print
																									// overheated
				result = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, failure and exception alike, so a feed amount left in the builder
			// never reaches a later bitmap print.
			mBuilder.clearBuilder();
		}
		return result;
	}

	public int getPrinterStatus() {
		if (mPrinterService == null) {
			TYLog.e(TAG, "print service not bound !");
			return -6;
		}
		// Only checkPrinterStatus is used here, so the builder is untouched; an error outside the
		// four known results stays -1.
		int result = -1;
		try {
			int status = mPrinterService.checkPrinterStatus().getError();
			if (status == PrinterResult.PRINTER_OK.getError()) {// success
				result = 0;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER.getError()) {// out
																								// of
																								// paper
				result = -2;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_LOW_POWER.getError()) {// low
																									// power
				result = -3;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_OVERHEATED.getError()) {// print
																									// overheated
				result = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}

	public boolean initPrinter(PrinterInitListener listener) {
		// Replaced on every call, even when already bound, so later connect and disconnect events
		// go to the newest listener.
		mInitListener = listener;
		if (!mBound && conn != null) {
			TYLog.d(TAG, "print service bind");
			Intent intent = new Intent();
			intent.setClassName("com.cylalix.smartpos.typrintermanager",
					"com.cylalix.smartpos.typrintermanager.PrinterService");
			intent.setAction("com.cylalix.smartpos.typrintermanager.PrinterService.ACTION_BIND");
			// mBound takes the bind result, so a failed bind leaves it false and a later call
			// tries again; true means the bind was accepted, not that onServiceConnected has run.
			mBound = mContext.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
			return mBound;
		} else {
			TYLog.d(TAG, "print service has bound");
			return true;
		}
	}

	public int printBitmap(Bitmap bitmap) {
		if (mPrinterService == null)
			return -6;
		if (bitmap == null) {
			TYLog.e(TAG, "params is null !");
			return -5;
		}
		int result = -1;
		try {
			ReceiptObject receiptobj = mBuilder.writeToBuf(0, bitmap).build();
			PrinterResult resultobj = mPrinterService.print(receiptobj);
			int status = resultobj.getError();
			resultobj.getMessage();
			if (status == PrinterResult.PRINTER_OK.getError()) {// success
				result = 0;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER.getError()) {// out
																								// of
																								// paper
				result = -2;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_LOW_POWER.getError()) { // low
																									// power
				result = -3;
			} else if (status == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_OVERHEATED.getError()) {// print
																									// overheated
				result = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mBuilder.clearBuilder();
		}
		return result;
	}

	public void releasePrinter() {
		if (mBound) {
			TYLog.d(TAG, "print service unbind");
			// Unbinding does not trigger onServiceDisconnected, so the interface is cleared below
			// to make later calls return -6.
			mContext.getApplicationContext().unbindService(conn);
			mBound = false;
			mPrinterService = null;
		} else {
			TYLog.d(TAG, "print service not bound");
		}
	}

	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				TYLog.i(TAG, "onServiceConnected");
				mPrinterService = IPrinterInterface.Stub.asInterface(service);
				// If enableDebug throws, the catch skips the listener, though mPrinterService is
				// already set and later calls use it.
				mPrinterService.enableDebug(true);
				if (mInitListener != null) {
					mInitListener.onPrinterInit(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			TYLog.e(TAG, "onServiceDisconnected");
			// The listener receives false; the binding stays in place, so the service connects
			// again when it restarts.
			mPrinterService = null;
			if (mInitListener != null) {
				mInitListener.onPrinterInit(false);
			}

		}
	};

}
