/*
 * Connects an activity to NFC foreground dispatch and forwards tag reads to a listener. initNfc
 * must be called first: it stores the adapter, builds a single-top PendingIntent back to the same
 * activity and registers both a lifecycle observer and a new-intent listener. The observer turns
 * foreground dispatch on at resume and off at pause. Tag intents then flow through processIntent
 * to NFCCardUtil.readCard, and the result goes to onSuccess or onFailed. Results arriving before
 * setOnNFCResult is called are dropped.
 */
package com.fensaren.hardware.nfc

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcA
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils

/**
 * NFC 接收工具类
 */
class NFCUtils : LifecycleEventObserver {

    private var nfcAdapter: NfcAdapter? = null
    private var pi: PendingIntent? = null

    private val intentFilter = arrayOf(
        IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
        , IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
    )
    private val techList = arrayOf(
        arrayOf(
            NfcA::class.java.name,
            IsoDep::class.java.name
        )
    )

    private var activity: ComponentActivity? = null

    private var listener: OnNFCResult? = null

    private var isNfcOpened = false

    private fun processIntent(intent: Intent) {
        val tags = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
        tags?.let {
            // Runs synchronously inside the new-intent callback; IOExceptions thrown by readCard
            // are not caught here.
            val result = NFCCardUtil.readCard(it)
            if (result.isNotEmpty()) {
                listener?.onSuccess(result)
            } else {
                // onFailed receives the empty result string, not an error message.
                listener?.onFailed(result)
            }
        }
    }

    /**
     * 初始化NFC
     */
    fun initNfc(activity: ComponentActivity) {
        this.activity = activity
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        if (nfcAdapter == null) {
            ToastUtils.showShort("不支持NFC功能")
            return
        }

        // When NFC is off, this opens the system settings and returns without registering
        // anything; initNfc has to be called again once NFC is enabled.
        if (!nfcAdapter!!.isEnabled) {
            ActivityUtils.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
            return
        }
        println("isNfcOpened")
        isNfcOpened = true
        // FLAG_MUTABLE lets the system add the tag extras to this intent. SINGLE_TOP delivers it
        // to the running activity's onNewIntent instead of starting a new instance.
        pi = PendingIntent.getActivity(
            activity,
            0,
            Intent(
                activity, activity::class.java
            ).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            ),
            PendingIntent.FLAG_MUTABLE
        )

        // Added after pi is built; if the activity is already resumed, the observer receives
        // ON_RESUME immediately, so pi must exist by then.
        activity.lifecycle.addObserver(this)

        activity.addOnNewIntentListener {
            if (it.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
                processIntent(it)
            }
        }
    }

    fun isNfcOpened(): Boolean {
        return isNfcOpened
    }

    /**
     * 生命周期监听
     */
    override fun onStateChanged(
        source: LifecycleOwner, event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // With null filters and tech lists, every tag arrives as ACTION_TAG_DISCOVERED,
                // which is the only action the new-intent listener handles.
                nfcAdapter?.enableForegroundDispatch(activity, pi, null, null)
            }
            Lifecycle.Event.ON_PAUSE -> {
                nfcAdapter?.disableForegroundDispatch(activity)
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Only the observer is removed; the activity reference and the new-intent listener
                // stay in place.
                activity?.lifecycle?.removeObserver(this)
            }
            else -> {}
        }
    }

    /**
     * 返回结果监听
     * @param listener OnNFCResult
     */
    fun setOnNFCResult(listener: OnNFCResult) {
        this.listener = listener
    }

}
