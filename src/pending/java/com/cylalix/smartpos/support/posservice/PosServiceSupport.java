/*
 * Wraps a remote POS system service behind one facade that can talk to either of two binder
 * interfaces: the older IPosService or its v30 counterpart. initPosService binds one of them,
 * starting the service by explicit component if lookup fails, and links a death recipient. When
 * the remote process dies, that recipient rebuilds the connection and re-registers the stored
 * listeners. Most public methods prefer the v30 binding when it is non-null, fall back to the old
 * one, and otherwise return false, null or an empty list; several calls are v30-only.
 * RemoteException is caught and printed throughout, so callers see only the default result.
 * Listener setup has an order: setPosServiceListener must run before the security-chip and HCE
 * setters have an object to configure.
 */
package com.cylalix.smartpos.support.posservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cylalix.smartpos.service.ByteArray;
import com.cylalix.smartpos.service.IPosService;
import com.cylalix.smartpos.service.SmartPosService;
import com.cylalix.smartpos.service.info.AppInfo;
import com.cylalix.smartpos.service.info.BatteryInfo;
import com.cylalix.smartpos.service.info.CpuInfo;
import com.cylalix.smartpos.service.info.DeviceInfo;
import com.cylalix.smartpos.service.info.MemoryInfo;
import com.cylalix.smartpos.service.info.NetworkInfo;
import com.cylalix.smartpos.service.info.StorageInfo;
import com.cylalix.smartpos.service.info.TrafficInfo;
import com.cylalix.smartpos.support.DeviceSupport;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYHceListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.APN;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.ArrayList;
import java.util.List;

public class PosServiceSupport extends DeviceSupport {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Single callback object used with the v30 binding; created by setPosServiceListener and
     * handed again to a new proxy by resetPosServiceListener after a reconnect.
     */
    private TYPosServiceListenerV30 posServiceListenerV30;
    /**
     * Old-interface callback objects, kept in fields so resetPosServiceListener can pass the same
     * instances to a freshly bound service.
     */
    private TYPosServiceListener securityChipListener;
    private TYPosServiceListener hceListener;
    /**
     * Volatile because binderDied sets these to null on a binder thread while most methods read
     * them without holding the lock; initPosService sets only one of the two on each call, chosen
     * by isOldVersion().
     */
    private volatile IPosService mPosService;
    private volatile com.cylalix.smartpos.service.v30.IPosService mPosServiceV30;
    /**
     * One listener per old-interface card registration; each stays null until
     * setCardSearchedListener runs on the old binding, and resetPosServiceListener skips null
     * ones.
     */
    private TYPosServiceListener icCardListener;
    private TYPosServiceListener mscCardListener;
    private TYPosServiceListener nfcCardListener;
    /**
     * Stored by initPosService; binderDied reuses it to reconnect and recovery needs it on the old
     * path, so initPosService must run before either.
     */
    private Context mContext;

    /**
     * Returns false at once with no v30 binding, true at once if the binder answers both
     * isBinderAlive and pingBinder. Otherwise it waits up to 5000 ms on this object's monitor for
     * binderDied to reconnect and call notifyAll, then checks the possibly replaced field again.
     * Callers such as transceive can therefore block for up to five seconds right after the
     * service dies.
     */
    private synchronized boolean isBinderAlive() {
        if (mPosServiceV30 == null) {
            return false;
        } else if (mPosServiceV30.asBinder().isBinderAlive() && mPosServiceV30.asBinder().pingBinder()) {
            return true;
        }
        TYLog.w(TAG, "binder not alive, wait 5s");
        try {
            // wait releases the monitor; without that, binderDied, which synchronizes on the same
            // object, could not run until the timeout. The thread may wake by notifyAll, timeout
            // or spuriously, and the recheck below covers all three.
            wait(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TYLog.w(TAG, "thread notify");
        // Re-reads the field because binderDied may have set it to null or to a new proxy during
        // the wait.
        if (mPosServiceV30 != null) {
            if (mPosServiceV30.asBinder().isBinderAlive() && mPosServiceV30.asBinder().pingBinder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same wait-and-recheck logic as isBinderAlive, applied to the old-interface binding; both
     * share this object's monitor, so one notifyAll from binderDied wakes waiters of either kind.
     */
    private synchronized boolean isOVBinderAlive() {
        if (mPosService == null) {
            return false;
        } else if (mPosService.asBinder().isBinderAlive() && mPosService.asBinder().pingBinder()) {
            return true;
        }
        TYLog.w(TAG, "binder not alive, wait 5s");
        try {
            wait(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TYLog.w(TAG, "thread notify");
        if (mPosService != null) {
            if (mPosService.asBinder().isBinderAlive() && mPosService.asBinder().pingBinder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linked to whichever binder initPosService obtained. On death it runs under the same monitor
     * as the alive checks: it unlinks and clears the dead reference, binds again, re-registers
     * listeners, then wakes the waiting threads.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (PosServiceSupport.this) {
                TYLog.w(TAG, "binderDied, get PosService again!");

                // Only one reference is cleared, v30 first; initPosService then sees null and
                // fetches a new proxy instead of keeping the dead one.
                if (mPosServiceV30 != null) {
                    mPosServiceV30.asBinder().unlinkToDeath(deathRecipient, 0);
                    mPosServiceV30 = null;

                } else if (mPosService != null) {
                    mPosService.asBinder().unlinkToDeath(deathRecipient, 0);
                    mPosService = null;
                }

                // Runs while holding the monitor, so a restart inside initPosService, including
                // its three-second sleep, keeps threads waiting in the alive checks blocked until
                // this block exits.
                initPosService(mContext);
                // A new service instance has none of the listeners registered earlier, so the
                // stored listener objects are handed to it again.
                resetPosServiceListener();

                // 通知等待线程
                notifyAll();
            }
        }
    };

    /**
     * Binds lazily: an existing non-null reference is kept. If lookup returns null, it starts the
     * service by explicit package and class, sleeps three seconds and looks up once more; if still
     * null the field stays null and every facade method falls through to its default result. Any
     * exception, including interruption of the sleep, is printed and swallowed.
     */
    public void initPosService(Context context) {
        TYLog.d(TAG, "--------initPosService execute-----");
        try {
            mContext = context;
            // After this choice, the other methods pick their path only by which field is
            // non-null.
            if (isOldVersion()) {
                if (mPosService == null) {
                    mPosService = SmartPosService.get();
                }

                if (mPosService == null) {
                    TYLog.e(TAG, "------posservice is dead and restart it");
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.cylalix.smartpos.posservice", "com.cylalix.smartpos.posservice.PosService"));
                    context.startService(intent);
                    // Fixed delay to let the started service publish itself before the second
                    // lookup; there is no further retry.
                    Thread.sleep(3000);
                    mPosService = SmartPosService.get();
                }

                if (mPosService != null) {
                    // Links only after a successful lookup so binderDied can later reconnect;
                    // linkToDeath throws RemoteException if the binder is already dead, which the
                    // outer catch absorbs.
                    mPosService.asBinder().linkToDeath(deathRecipient, 0);
                }

            } else {
                if (mPosServiceV30 == null) {
                    mPosServiceV30 = com.cylalix.smartpos.service.v30.SmartPosService.get();
                }

                if (mPosServiceV30 == null) {
                    TYLog.e(TAG, "------posservice is dead and restart it");
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.cylalix.smartpos.posservice", "com.cylalix.smartpos.posservice.PosService"));
                    context.startService(intent);
                    Thread.sleep(3000);
                    mPosServiceV30 = com.cylalix.smartpos.service.v30.SmartPosService.get();
                }

                if (mPosServiceV30 != null) {
                    mPosServiceV30.asBinder().linkToDeath(deathRecipient, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TYLog.d(TAG, "--------initPosService finish-----");
    }

    /**
     * Only configures an existing listener object; if setPosServiceListener has not run, both
     * fields are null and the call does nothing.
     */
    public void setSecurityChipStartedListener(TYSecurityChipStartedListener securityChipStartedListener) {
        if (posServiceListenerV30 != null) {
            posServiceListenerV30.setSecurityChipStartedListener(securityChipStartedListener);
        } else if (securityChipListener != null) {
            securityChipListener.setSecurityChipStartedListener(securityChipStartedListener);
        }
    }

    /**
     * On v30 the single service listener carries the callback. On the old binding three new
     * listener objects, each forwarding to the same callback, replace any stored earlier and are
     * registered one after another for Msc, IC and NFC; a RemoteException midway leaves the later
     * ones unregistered.
     */
    public void setCardSearchedListener(TYCardSearchedListener cardSearchedListener) {
        try {
            if (posServiceListenerV30 != null) {
                posServiceListenerV30.setCardSearchedListener(cardSearchedListener);
            } else if (mPosService != null) {
                mscCardListener = new TYPosServiceListener();
                mscCardListener.setCardSearchedListener(cardSearchedListener);
                mPosService.setMscCardListener(mscCardListener);

                icCardListener = new TYPosServiceListener();
                icCardListener.setCardSearchedListener(cardSearchedListener);
                mPosService.setICCardListener(icCardListener);

                nfcCardListener = new TYPosServiceListener();
                nfcCardListener.setCardSearchedListener(cardSearchedListener);
                mPosService.setNFCCardListener(nfcCardListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like setSecurityChipStartedListener: a no-op until setPosServiceListener has created the
     * listener object for the active binding.
     */
    public void setHceListener(TYHceListener hceListener) {
        if (posServiceListenerV30 != null) {
            posServiceListenerV30.setHceListener(hceListener);
        } else if (this.hceListener != null) {
            this.hceListener.setHceListener(hceListener);
        }
    }

    /**
     * The old interface has no existence check, so the file is read and any non-empty content
     * counts as existing; an existing but empty file reports false there.
     */
    public boolean isFileExist(String path) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.isFileExist(path);
            } else if (mPosService != null) {
                // The old interface addresses files by bare name: "/data/system/aid.txt" becomes
                // "aid.txt", and with no slash lastIndexOf returns -1, so +1 gives 0 and the whole
                // string is kept.
                String fName = path.substring(path.lastIndexOf("/") + 1);
                String content = mPosService.loadSystemFile(fName);
                if (!TextUtils.isEmpty(content)) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The old path deletes by bare file name only, so paths in different directories with the same
     * name reach the same file.
     */
    public boolean deleteSystemFile(String path) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.deleteFile(path);
            } else if (mPosService != null) {
                String fName = path.substring(path.lastIndexOf("/") + 1);
                return mPosService.deleteSystemFile(fName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other file helpers, this checks liveness first and may block up to five seconds
     * per binding. The binding is copied into a local after the check so binderDied setting the
     * field to null cannot cause a NullPointerException before the call.
     */
    public boolean saveSystemFile(String path, String content, boolean append) {
        try {
            com.cylalix.smartpos.service.v30.IPosService v30;
            IPosService ov;
            if (isBinderAlive() && (v30 = mPosServiceV30) != null) {
                return v30.writeFile(path, content, append);
            } else if (isOVBinderAlive() && (ov = mPosService) != null) {
                String fName = path.substring(path.lastIndexOf("/") + 1);
                // The old interface has no append mode, so append is emulated by read then write:
                // with stored "A\n" and content "B\n" the saved text is "A\nB\n"; an empty or
                // missing old file leaves content as given.
                if (append) {
                    String oldContent = ov.loadSystemFile(fName);
                    if (!TextUtils.isEmpty(oldContent)) {
                        content = oldContent + content;
                    }
                }
                return ov.saveSystemFile(fName, content);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null is returned both when no binding exists and when the call fails, as well as whenever
     * the service itself returns null.
     */
    public String loadSystemFile(String path) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.readFile(path);
            } else if (mPosService != null) {
                String fName = path.substring(path.lastIndexOf("/") + 1);
                return mPosService.loadSystemFile(fName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No result is reported either way; a missing binding is a silent no-op.
     */
    public void reboot() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.reboot();
            } else if (mPosService != null) {
                mPosService.reboot();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by binderDied after reconnecting. On the old binding the security-chip listener is
     * always passed, the card listeners only when setCardSearchedListener has created them.
     */
    public void resetPosServiceListener() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.setPosServiceListener(posServiceListenerV30);
            } else if (mPosService != null) {
                mPosService.setSecurityChipListener(securityChipListener);
                if (mscCardListener != null) {
                    mPosService.setMscCardListener(mscCardListener);
                }
                if (icCardListener != null) {
                    mPosService.setICCardListener(icCardListener);
                }
                if (nfcCardListener != null) {
                    mPosService.setNFCCardListener(nfcCardListener);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one APDU to the service and returns its response bytes, or null if neither binding is
     * alive or the call fails. Each alive check can block up to five seconds while a reconnect is
     * in progress.
     */
    public byte[] transceive(byte[] apduCommand) {
        try {
            com.cylalix.smartpos.service.v30.IPosService v30;
            IPosService ov;
            if (isBinderAlive() && (v30 = mPosServiceV30) != null) {
                return v30.transceive(apduCommand);
            } else if (isOVBinderAlive() && (ov = mPosService) != null) {
                return ov.transceive(apduCommand);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Must run after initPosService has bound a service, because the listener type is chosen by
     * which field is set. On the old binding the hceListener object is only created here, for
     * setHceListener to configure later.
     */
    public void setPosServiceListener(DeviceApi tyDevice) {
        try {
            if (mPosServiceV30 != null) {
                posServiceListenerV30 = new TYPosServiceListenerV30(tyDevice);
                mPosServiceV30.setPosServiceListener(posServiceListenerV30);
            } else if (mPosService != null) {
                securityChipListener = new TYPosServiceListener();
                hceListener = new TYPosServiceListener();
                mPosService.setSecurityChipListener(securityChipListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards unchanged to the active binding; with no binding it does nothing.
     */
    public void setLed(int id, boolean isFlicker) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.setLed(id, isFlicker);
            } else if (mPosService != null) {
                mPosService.setLed(id, isFlicker);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same blocking alive checks as transceive, so a cancel issued during a reconnect
     * waits for it.
     */
    public void cancel() {
        try {
            com.cylalix.smartpos.service.v30.IPosService v30;
            IPosService ov;
            if (isBinderAlive() && (v30 = mPosServiceV30) != null) {
                v30.cancel();
            } else if (isOVBinderAlive() && (ov = mPosService) != null) {
                ov.cancel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bindings expose this as hideNavigation; paras is passed through unchanged.
     */
    public void disableStatusBar(int[] paras) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.hideNavigation(paras);
            } else if (mPosService != null) {
                mPosService.hideNavigation(paras);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * On v30 the list is a text file, and each call appends the entry plus "\n", which is the
     * format getRfAids splits back. On the old binding the string is converted with
     * GPMethods.str2bytes and sent as a parameter. Neither path checks for duplicates.
     */
    public void addRfAid(String aid) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/rf_aid.txt", aid + "\n", true);
            } else if (mPosService != null) {
                mPosService.setRFAIDParam(GPMethods.str2bytes(aid));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as addRfAid, for the IC list file read back by getIcAids.
     */
    public void addIcAid(String aid) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/ic_aid.txt", aid + "\n", true);
            } else if (mPosService != null) {
                mPosService.setICAIDParam(GPMethods.str2bytes(aid));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as addRfAid, for the list read back by getAids.
     */
    public void addAid(String aid) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/aid.txt", aid + "\n", true);
            } else if (mPosService != null) {
                mPosService.setAIDParam(GPMethods.str2bytes(aid));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as addRfAid, for the CAPK file read back by getCapks.
     */
    public void addCapk(String capk) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/capk.txt", capk + "\n", true);
            } else if (mPosService != null) {
                mPosService.setCAPKParam(GPMethods.str2bytes(capk));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * On v30, clearing means overwriting the file with an empty string (append false); getRfAids
     * then sees empty content and returns an empty list.
     */
    public void clearRfAIDParam() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/rf_aid.txt", "", false);
            } else if (mPosService != null) {
                mPosService.clearRFAIDParam();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clear-by-overwrite scheme for the IC list file.
     */
    public void clearIcAIDParam() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/ic_aid.txt", "", false);
            } else if (mPosService != null) {
                mPosService.clearICAIDParam();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clear-by-overwrite scheme for the list read by getAids.
     */
    public void clearAIDParam() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/aid.txt", "", false);
            } else if (mPosService != null) {
                mPosService.clearAIDParam();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clear-by-overwrite scheme for the CAPK file.
     */
    public void clearCAPKParam() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.writeFile("/data/system/capk.txt", "", false);
            } else if (mPosService != null) {
                mPosService.clearCAPKParam();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with an empty list, returned unchanged when there is no binding, the file is empty or
     * the call fails. On v30 each line becomes one entry: "A0\nB1\n" gives "A0" and "B1" because
     * String.split drops trailing empty strings, but a blank line in the middle would still give
     * an empty entry.
     */
    public List<byte[]> getRfAids() {
        List<byte[]> aidParam = new ArrayList<>();
        try {
            if (mPosServiceV30 != null) {
                String content = mPosServiceV30.readFile("/data/system/rf_aid.txt");
                if (!TextUtils.isEmpty(content)) {
                    String[] strs = content.split("\n");
                    for (String tmp : strs) {
                        aidParam.add(GPMethods.str2bytes(tmp));
                    }
                }
            } else if (mPosService != null) {
                ByteArray result = mPosService.getRFAIDParam();
                if (result != null) {
                    // Replaces the empty default with whatever list the service returned.
                    aidParam = result.getByteArray();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return aidParam;
    }

    /**
     * Same line-per-entry parsing as getRfAids, reading the file that addIcAid appends to.
     */
    public List<byte[]> getIcAids() {
        List<byte[]> aidParam = new ArrayList<>();
        try {
            if (mPosServiceV30 != null) {
                String content = mPosServiceV30.readFile("/data/system/ic_aid.txt");
                if (!TextUtils.isEmpty(content)) {
                    String[] strs = content.split("\n");
                    for (String tmp : strs) {
                        aidParam.add(GPMethods.str2bytes(tmp));
                    }
                }
            } else if (mPosService != null) {
                ByteArray result = mPosService.getICAIDParam();
                if (result != null) {
                    aidParam = result.getByteArray();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return aidParam;
    }

    /**
     * Same line-per-entry parsing as getRfAids, reading the file that addCapk appends to.
     */
    public List<byte[]> getCapks() {
        List<byte[]> capkParam = new ArrayList<>();
        try {
            if (mPosServiceV30 != null) {
                String content = mPosServiceV30.readFile("/data/system/capk.txt");
                if (!TextUtils.isEmpty(content)) {
                    String[] strs = content.split("\n");
                    for (String tmp : strs) {
                        capkParam.add(GPMethods.str2bytes(tmp));
                    }
                }
            } else if (mPosService != null) {
                ByteArray result = mPosService.getCAPKParam();
                if (result != null) {
                    capkParam = result.getByteArray();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return capkParam;
    }

    /**
     * Same line-per-entry parsing as getRfAids, reading the file that addAid appends to.
     */
    public List<byte[]> getAids() {
        List<byte[]> aidParam = new ArrayList<>();
        try {
            if (mPosServiceV30 != null) {
                String content = mPosServiceV30.readFile("/data/system/aid.txt");
                if (!TextUtils.isEmpty(content)) {
                    String[] strs = content.split("\n");
                    for (String tmp : strs) {
                        aidParam.add(GPMethods.str2bytes(tmp));
                    }
                }
            } else if (mPosService != null) {
                ByteArray result = mPosService.getAIDParam();
                if (result != null) {
                    aidParam = result.getByteArray();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return aidParam;
    }

    /**
     * The directory is passed unchanged to either binding; null means no binding, a failed call or
     * a null reply.
     */
    public String[] querySystemFiles(String directory) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.querySystemFiles(directory);
            } else if (mPosService != null) {
                return mPosService.querySystemFiles(directory);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On v30 the service sets the APN itself. On the old binding it is done locally with the given
     * context: addAPN returns -1 on failure, otherwise the new id, which setAPN then makes
     * current.
     */
    public boolean setAPN(Context context, String apnName, String apn, String userName, String pwd) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.setAPN(apnName, apn, userName, pwd);
            } else if (mPosService != null) {
                APN apnHelper = new APN(context);
                int apnId = apnHelper.addAPN(apnName, apn, userName, pwd);
                if (apnId == -1) {
                    return false;
                } else {
                    apnHelper.setAPN(apnId);
                    return true;
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setProperties(String key, String value) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.setProperties(key, value);
            } else if (mPosService != null) {
                return mPosService.setProperties(key, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The old path reads the property locally through GPMethods.getProperty instead of asking the
     * service. Null, not defaultValue, is returned when no binding exists or the v30 call fails.
     */
    public String getProperties(String key, String defaultValue) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getProperties(key, defaultValue);
            } else if (mPosService != null) {
                return GPMethods.getProperty(key, defaultValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * v30-only: with just the old binding, this and the similar calls below return false or null
     * without contacting the service.
     */
    public boolean clearAppCache(String[] pkgNames) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.clearAppCache(pkgNames);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<AppInfo> getAppInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getAppInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * v30-only; null when bound to the old interface or on failure.
     */
    public CpuInfo getCpuInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getCpuInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MemoryInfo getMemoryInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getMemoryInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DeviceInfo getDeviceInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getDeviceInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The old binding has no version-name call, so its API level string is returned in its place.
     */
    public String getVersionName() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getVersionName();
            } else if (mPosService != null) {
                return mPosService.getAPILevel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean switchGPS(boolean isOpen) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.switchGPS(isOpen);
            } else if (mPosService != null) {
                return mPosService.switchGPS(isOpen);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * v30-only; both times are passed through unchanged to the service.
     */
    public TrafficInfo getTrafficInfo(long startTime, long endTime) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getTrafficInfo(startTime, endTime);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BatteryInfo getBatteryInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getBatteryInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public NetworkInfo getNetworkInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getNetworkInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public StorageInfo getStorageInfo() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.getStorageInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * v30-only; type is interpreted by the service, and false also covers a missing v30 binding.
     */
    public boolean switchSettingsConfig(int type, boolean state) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.switchSettingsConfig(type, state);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * v30-only, as is unlockDevice below.
     */
    public boolean lockDevice(String password) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.lockDevice(password);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean unlockDevice() {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.unlockDevice();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * dateStr is passed unchanged; its format is checked by the service, not here.
     */
    public boolean setSystemClock(String dateStr) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.setSystemClock(dateStr);
            } else if (mPosService != null) {
                return mPosService.setSystemClock(dateStr);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * v30-only; the permission list is sent as given.
     */
    public boolean setPermissions(String appPackage, List<String> permissions) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.setPermissions(appPackage, permissions);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setLanguage(String language, boolean isOpen) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.setLanguage(language, isOpen);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both bindings expose the same call, so there is no v30-only restriction here.
     */
    public boolean switchAppEnable(String packageName, boolean isOpen) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.switchAppEnable(packageName, isOpen);
            } else if (mPosService != null) {
                return mPosService.switchAppEnable(packageName, isOpen);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On the old binding the service returns multi-line output and only the last line is kept:
     * "Streaming\nSuccess" yields "Success". Null or whitespace-only output gives null.
     */
    public String installApp(String filePath) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.appInstall(filePath);
            } else if (mPosService != null) {
                String lastResult = null;
                String result = mPosService.appInstall(filePath);
                if (result != null && result.trim().length() > 0) {
                    String[] res = result.split("\n");
                    if (res.length > 0) {
                        lastResult = res[res.length - 1];
                    }
                }

                return lastResult;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same last-line extraction as installApp on the old binding.
     */
    public String appUninstall(String packageName) {
        try {
            if (mPosServiceV30 != null) {
                return mPosServiceV30.appUninstall(packageName);
            } else if (mPosService != null) {
                String lastResult = null;
                String result = mPosService.appUninstall(packageName);
                if (result != null && result.trim().length() > 0) {
                    String[] res = result.split("\n");
                    if (res.length > 0) {
                        lastResult = res[res.length - 1];
                    }
                }
                return lastResult;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The old binding has no recovery call, so a master-clear broadcast is sent through mContext,
     * also asking to wipe external storage; this relies on initPosService having stored the
     * context.
     */
    public void recovery() {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.recovery();
            } else if (mPosService != null) {
                Intent intent = new Intent(ACTION_MASTER_CLEAR);
                // FLAG_RECEIVER_FOREGROUND lets the receiving side handle the broadcast at
                // foreground priority.
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                intent.putExtra(EXTRA_REASON, "MasterClearConfirm");
                intent.putExtra(EXTRA_WIPE_EXTERNAL_STORAGE, true);
                mContext.sendBroadcast(intent);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call wraps the callback in a new delegate for the active binding, which passes msgType,
     * slot and the command through and returns the listener's response bytes to the service.
     */
    public void setCcidListener(final TYCcidListener ccidListener) {
        try {
            if (mPosServiceV30 != null) {
                mPosServiceV30.setCcidListener(new TYCcidDelegateV30() {
                    @Override
                    public byte[] onCcidReceived(byte msgType, byte slot, byte[] apduCommand) {
                        return ccidListener.onCcidReceived(msgType, slot, apduCommand);
                    }
                });
            } else if (mPosService != null) {
                mPosService.setCcidListener(new TYCcidDelegate() {
                    @Override
                    public byte[] onCcidReceived(byte msgType, byte slot, byte[] apduCommand) {
                        return ccidListener.onCcidReceived(msgType, slot, apduCommand);
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Standard Android framework action and extras, used only by recovery on the old binding.
     */
    public static final String EXTRA_REASON = "android.intent.extra.REASON";
    public static final String ACTION_MASTER_CLEAR = "android.intent.action.MASTER_CLEAR";
    public static final String EXTRA_WIPE_EXTERNAL_STORAGE = "android.intent.extra.WIPE_EXTERNAL_STORAGE";

}
