/*
 * Hosts the Compose AddPrinterPage. onCreate asks the view model to load printerId, sets the
 * content, then starts collecting the view model's events. Results from screens opened for a
 * result come back through onActivityResult and are passed to the view model by request code.
 * View-model events become toasts, and save_success also closes the activity.
 */
package com.fensaren.phone_printer.add_printer.activity

import addprinter.ui.page.AddPrinterPage
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class AddPrinterActivity(var printerId: Int? = -1) : Hilt_AddPrinterActivity() {

    /**
     * Scoped to this activity and kept across configuration changes.
     */
    private val viewModel: AddPrinterViewModel by viewModels()

    /**
     * 蓝牙连接返回结果
     * 1、小票打印机：OrderReceiptModel
     * 2、厨房打印机：ElreNorModel
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, so a cancelled screen changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                259 -> {
                    // Unchecked cast of the "result" extra to a list of receipt models.
                    val printerList =
                        data?.getSerializableExtra("result") as ArrayList<OrderReceiptModel>
                    viewModel.updateOrderReceipts(printerList)
                }

                260 -> {
                    val model =
                        data?.getSerializableExtra("result") as ElreNorModel
                    viewModel.updateElreNor(model)
                }

                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including recreation, against the same retained view model.
        viewModel.loadPrinter(printerId)
        setContent {
            AddPrinterPage()
        }
        //订阅事件
        observeEvents()
    }

    /**
     * 订阅事件
     * */
    private fun observeEvents() {
        lifecycleScope.launch {
            // Collection starts once the activity reaches CREATED and is cancelled when it is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.eventFlow
                    .collect(EventCollector(this@AddPrinterActivity))
            }
        }
    }

    /**
     * Holds the activity so handled events can finish it.
     */
    private class EventCollector(
        private val activity: AddPrinterActivity,
    ) : FlowCollector<EventModel<String>?> {
        override suspend fun emit(value: EventModel<String>?) {
            handleEvent(value)
        }

        private suspend fun handleEvent(value: EventModel<String>?) {
            // Null values and unknown event names are ignored; data is cast to String for both
            // known events.
            value?.let { event ->
                when (event.event) {
                    "save_success" -> withContext(Dispatchers.Main) {
                        ToastUtils.showLong(event.data as String)
                        (activity).finish()
                    }

                    "toast" -> withContext(Dispatchers.Main) {
                        ToastUtils.showLong(event.data as String)
                    }
                }
            }
        }
    }
}
