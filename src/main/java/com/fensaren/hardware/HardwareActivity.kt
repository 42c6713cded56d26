/*
 * Hosts a Compose screen that ties together the device hardware features. Once the permission
 * callback reports a grant, it shows a HelpHandPresentation, and it collects scan results from the
 * shared ScanEvent flow to show as toasts. It also initializes NFC through NFCUtils. Scan results
 * returned through onActivityResult are toasted one item at a time. onResume refreshes the
 * presentation, which stays null until the grant callback has run, so that refresh does nothing
 * before then.
 */
package com.fensaren.hardware

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.brand.CameraBrandFactory
import com.fensaren.hardware.common.event.ScanEvent
import com.fensaren.hardware.nfc.NFCUtils
import com.fensaren.hardware.nfc.OnNFCResult
import com.fensaren.hardware.screen2.HelpHandPresentation
import com.fensaren.hardware.ui.theme.OrderpinandroidTheme
import kotlinx.coroutines.launch

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class HardwareActivity : ComponentActivity() {

    var presentation: HelpHandPresentation? = null

    private var nfcUtils: NFCUtils? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 998 are read. The extra named data is cast to a
        // serializable list of maps, each holding TYPE and VALUE entries, and each entry gives one
        // toast.
        if (requestCode == CameraBrandFactory.scanRequestCode) {
            if (data != null) {
                var dataList = data.extras?.getSerializable("data") as? ArrayList<*> ?: return
                for (item in dataList) {
                    var map = item as HashMap<*, *>
                    var type = map["TYPE"]
                    var value = map["VALUE"]
                    ToastUtils.showShort("扫码成功：$type-----$value")
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.init(application)
        setContent {
            OrderpinandroidTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    Greeting("Android")
                }
            }
        }
        PermissionUtils.requestDrawOverlays(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                // Reuses an existing presentation so repeated grants don't create a second one,
                // but addPresentation still runs on every grant.
                if (presentation == null) {
                    presentation = HelpHandPresentation()
                }
                presentation?.addPresentation(this@HardwareActivity)
            }

            override fun onDenied() {

            }
        })
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed; events with other names are ignored.
        lifecycleScope.launch {
            ScanEvent.scanEvent.collect {
                if (it.event == "scan_event_success") {
                    ToastUtils.showShort("扫码成功：" + it.data)
                } else if (it.event == "scan_event_failed") {
                    ToastUtils.showShort("扫码失败")
                }
            }
        }
        // NFC is set up after the content and callbacks, with an empty result callback, so NFC
        // results trigger nothing here.
        if (nfcUtils == null) {
            nfcUtils = NFCUtils()
        }
        nfcUtils?.initNfc(this)
        nfcUtils?.setOnNFCResult(object : OnNFCResult {
            override fun onSuccess(result: String) {}

            override fun onFailed(error: String) {}
        })
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onResume() {
        super.onResume()
        presentation?.updatePresentation()
    }
}
