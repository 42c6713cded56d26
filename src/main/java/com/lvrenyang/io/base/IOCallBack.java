/*
 * Listener interface with three no-argument hooks: onStart, onSuccess, onFailure.
 */
package com.lvrenyang.io.base;

public interface IOCallBack {
	public void onStart();
	public void onSuccess();
	public void onFailure();
}
