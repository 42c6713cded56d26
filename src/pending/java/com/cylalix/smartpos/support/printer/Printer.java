/*
 * Binds to the printer manager's print service by package and action, keeps the IPrinter interface
 * handed back in the connection callback, and turns the service's raw results into shared codes: 0
 * success, -2, -3 and -4 for mapped device states, -1 for other failures, -5 for bad arguments and
 * -6 while no interface is held. Callers run initPrinter, wait for the listener to report true,
 * then print or feed; releasePrinter unbinds. Exceptions from the service are caught and printed,
 * and the call then reports -1.
 */
package com.cylalix.smartpos.support.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.cylalix.smartpos.typrintermanager.aidl.IPrinter;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

public class Printer {
	private final String TAG = Printer.class.getSimpleName();

	private final Context mContext;
	private PrinterInitListener mInitListener;
	private IPrinter mPrinter;
	private boolean mBound;

	public Printer(Context context) {
		mContext = context;
	}

	/**
	 * Raw 0 stays 0, 1 becomes -2, -1, -2 and -3 all become -1, -11 becomes -3 and -12 becomes -4;
	 * any other value passes through unchanged, so raw 5 returns 5.
	 */
	private int checkStatus(int result) {
		if (result == 0)
			return 0;
		if (result == 1)
			return -2;
		if (result == -1 || result == -2 || result == -3)
			return -1;
		if (result == -11)
			return -3;
		if (result == -12)
			return -4;
		return result;
	}

	public int feedPaper(int step) {
		if (step < 0) {
			TYLog.e(TAG, "params error !");
			return -5;
		}
		int result = -1;
		try {
			// The status query also calls startPrint, and a nonzero status such as -6 when unbound
			// or -2 is returned as is, without feeding.
			int status = getPrinterStatus();
			if (status == 0) {
				mPrinter.startPrint();
				mPrinter.feedPaper(step);
				result = 0;
			} else {
				result = status;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}

	public int getPrinterStatus() {
		if (mPrinter == null)
			return -6;
		int result = -1;
		try {
			mPrinter.startPrint();
			result = mPrinter.getPrinterDeviceStatus();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return checkStatus(result);
	}

	public boolean initPrinter(PrinterInitListener listener) {
		mInitListener = listener;
		// The guard is the service interface rather than mBound, so true may also mean a bind is
		// still waiting for its callback; the listener is replaced on every call.
		if (mPrinter == null) {
			TYLog.d(TAG, "print service bind");
			Intent intent = new Intent();
			intent.setPackage("com.cylalix.smartpos.typrintermanager");
			intent.setAction("com.cylalix.smartpos.typrintermanager.PRINT_SERVICE");
			boolean bound = mContext.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
			if (bound)
				mBound = true;
			return bound;
		} else {
			TYLog.d(TAG, "print service has bound");
			return true;
		}
	}

	public int printBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			TYLog.e(TAG, "params is null !");
			return -5;
		}
		if (mPrinter == null)
			return -6;
		int result = -1;
		try {
			mPrinter.startPrint();
			result = mPrinter.printBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return checkStatus(result);
	}

	public void releasePrinter() {
		if (mBound) {
			TYLog.d(TAG, "print service unbind");
			mContext.getApplicationContext().unbindService(conn);
			// Unbinding does not trigger onServiceDisconnected, so the interface is cleared here
			// to make later calls return -6.
			mPrinter = null;
			mBound = false;
		} else {
			TYLog.w(TAG, "print service not bound");
		}
	}

	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				TYLog.i(TAG, "onServiceConnected");
				mPrinter = IPrinter.Stub.asInterface(service);
				if (mInitListener != null)
					mInitListener.onPrinterInit(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			TYLog.e(TAG, "onServiceDisconnected");
			mPrinter = null;
			if (mInitListener != null)
				mInitListener.onPrinterInit(false);
		}
	};

}
