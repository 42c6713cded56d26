/*
 * Runs the place-order Compose screen and wires it to three activity-scoped view models, a
 * WebSocket connection and several app-wide event flows. onCreate sets the content, connects the
 * socket, seeds table info and the order-type dialog state, and then starts the collectors;
 * onDestroy disconnects the socket. Socket messages either emit "update_menu" into MenuUpdates,
 * which a collector turns into a menu reload, or change ErrorReporter's network or file log
 * settings and save the applied filter. onNewIntent applies the order-type dialog flags again when
 * the activity is reused, and idle-timer and payment events reset the ad banner and the
 * confirm-order state.
 */
package com.fensaren.phone_order.place_order.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.log.ErrorReporter
import app.navigation.PhoneOrderNavigator
import app.menu.MenuUpdates
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.ui.base.BaseActivity
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.phone_order.place_order.view_model.WebSocketViewModel
import com.fensaren.project_common.cache.PreferenceStore
import com.fensaren.project_common.log.LogFilter
import dagger.hilt.android.AndroidEntryPoint
import events.PayEventBus
import kotlinx.coroutines.launch

/**
 * Android creates activities through the no-argument constructor, so these properties start at
 * their defaults unless assigned elsewhere; onCreate reads them, while onNewIntent reads intent
 * extras instead.
 */
@AndroidEntryPoint
class PlaceOrderActivity(
    var tableId: String? = "",
    var tableName: String? = "",
    var initShowOrderTypeSelect: Boolean? = false,
    var skipOrderTypeSelectIfSingle: Boolean? = false
) : Hilt_PlaceOrderActivity() {

    private val placeOrderViewModel: PlaceOrderViewModel by viewModels()
    private val confirmOrderViewModel: NewConfirmOrderViewModel by viewModels()
    private val webSocketViewModel: WebSocketViewModel by viewModels()

    /**
     * The socket connection calls this handler. It launches on lifecycleScope so it can call the
     * suspending emit and is cancelled when the activity is destroyed. Message types other than
     * the three matched below are ignored.
     */
    private val webSocketEventHandler: (WebSocketEventModel) -> Unit = { event ->
        lifecycleScope.launch {
            when (event.msg_type) {
                "OrderPin:UpdateDishes" -> MenuUpdates.updates.emit("update_menu")
                "OrderPin:ShopMenuUpdate" -> MenuUpdates.updates.emit("update_menu")
                "OrderPin:Log:Upload" -> {
                    // 100003 configures network logging and 100004 configures file logging; any
                    // other custom_data_type is ignored.
                    when (event.custom_data_type) {
                        100003 -> {
                            try {
                                // If parsing fails, funcID falls back to -1. That value matches no
                                // branch below, so the config is left as it was, but the status
                                // report still goes out.
                                val logFilter = try {
                                    GsonUtils.fromJson(event.custom_data, LogFilter::class.java)
                                } catch (e: Exception) {
                                    LogFilter(-1, 0, ArrayList())
                                }
                                // funcID 0 clears the network tags, and 1 replaces them with the
                                // payload's tags. For example, tags ["a"] with payload {funcID:1,
                                // tags:["b","c"]} become ["b","c"]. Any other funcID leaves the
                                // config untouched.
                                when (logFilter.funcID) {
                                    0 -> {
                                        ErrorReporter.netConfig.funcID = 0
                                        ErrorReporter.netConfig.tags.clear()
                                    }
                                    1 -> {
                                        ErrorReporter.netConfig.funcID = 1
                                        ErrorReporter.netConfig.tags.clear()
                                        ErrorReporter.netConfig.tags.addAll(logFilter.tags)
                                    }
                                }
                                // This checks the incoming funcID, so only a filter that was
                                // applied is saved; an unparseable payload leaves the stored one.
                                if (logFilter.funcID in 0..1) {
                                    PreferenceStore.putString(this@PlaceOrderActivity, "key_net_log_filter", GsonUtils.toJson(logFilter))
                                }
                                // The report is sent whether or not the filter was applied, and it
                                // carries the current config, so it shows the effective state even
                                // after a rejected payload.
                                ErrorReporter.report("ReportNetLogStatus", mapOf(
                                    "logFilter" to logFilter,
                                    "funcID" to ErrorReporter.netConfig.funcID,
                                    "tags" to ErrorReporter.netConfig.tags
                                ), upload = true)
                            } catch (e: Exception) {
                                // This outer catch covers failures in applying, saving or
                                // reporting. It reports them without the upload flag.
                                ErrorReporter.report("Exception", "type_msg_log_upload:100003 e: ${e.message}")
                            }
                        }
                        100004 -> {
                            try {
                                val logFilter = try {
                                    GsonUtils.fromJson(event.custom_data, LogFilter::class.java)
                                } catch (e: Exception) {
                                    LogFilter(-1, 0, ArrayList())
                                }
                                // funcID 0 resets funcID and subFuncID but keeps the tags. 1 sets
                                // funcID, and sets subFuncID only when the payload has one. 2 also
                                // replaces the tags. 9 sends all logs without changing the config.
                                when (logFilter.funcID) {
                                    0 -> {
                                        ErrorReporter.fileConfig.funcID = 0
                                        ErrorReporter.fileConfig.subFuncID = 0
                                    }
                                    1 -> {
                                        ErrorReporter.fileConfig.funcID = 1
                                        // A null subFuncID keeps the previously stored value.
                                        logFilter.subFuncID?.let {
                                            ErrorReporter.fileConfig.subFuncID = it
                                        }
                                    }
                                    2 -> {
                                        ErrorReporter.fileConfig.funcID = logFilter.funcID
                                        logFilter.subFuncID?.let {
                                            ErrorReporter.fileConfig.subFuncID = it
                                        }
                                        ErrorReporter.fileConfig.tags.clear()
                                        ErrorReporter.fileConfig.tags.addAll(logFilter.tags)
                                    }
                                    9 -> {
                                        try {
                                            // A failure in sendAllLogs is caught here, so the
                                            // status report below still runs. The error report
                                            // lists the current file tags under "dates".
                                            ErrorReporter.sendAllLogs()
                                        } catch (e: Exception) {
                                            ErrorReporter.report("Exception", mapOf(
                                                "desc" to "sendAllLogs exception",
                                                "msg" to e.message,
                                                "dates" to ErrorReporter.fileConfig.tags.toTypedArray()
                                            ), upload = true)
                                        }
                                    }
                                }
                                // Only funcIDs 0 to 2 are saved, so the one-off action 9 and an
                                // unparsed -1 never overwrite the stored filter.
                                if (logFilter.funcID in 0..2) {
                                    PreferenceStore.putString(this@PlaceOrderActivity, "key_file_log_filter", GsonUtils.toJson(logFilter))
                                }
                                ErrorReporter.report("ReportFileLogStatus", mapOf(
                                    "fileLogFilter" to logFilter,
                                    "funcID" to ErrorReporter.fileConfig.funcID,
                                    "subFuncID" to ErrorReporter.fileConfig.subFuncID,
                                    "tags" to ErrorReporter.fileConfig.tags
                                ), upload = true)
                            } catch (e: Exception) {
                                ErrorReporter.report("Exception", "type_msg_log_upload:100004 e: ${e.message}")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            PlaceOrderScreen()
        }

        // 连接WebSocket
        webSocketViewModel.connect(webSocketEventHandler)

        // A null skip flag is treated as false. In onCreate the skip case is handled by passing
        // this flag into initTableInfo rather than by touching the dialog state.
        placeOrderViewModel.initTableInfo(
            tableId, tableName, skipOrderTypeSelectIfSingle ?: false)
        confirmOrderViewModel.loadShopInfo()

        // When the order-type selection is requested, any earlier selection is cleared. The dialog
        // opens only when the skip flag is not set.
        if (initShowOrderTypeSelect == true) {
            placeOrderViewModel.orderTypeSelectState.value = false
            if (skipOrderTypeSelectIfSingle != true){
                placeOrderViewModel.orderTypeDialogState.value = true
            }
        }

        observeFlows()
    }

    /**
     * Disconnecting first ends socket callbacks into webSocketEventHandler before the activity is
     * torn down.
     */
    override fun onDestroy() {
        webSocketViewModel.disconnect()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent)
        // Missing extras read as false, so an intent without them changes nothing.
        val initShowOrderTypeSelect = intent?.getBooleanExtra("init_show_order_type_select", false)
        if (initShowOrderTypeSelect == true) {
            placeOrderViewModel.orderTypeSelectState.value = false
            val skipOrderTypeSelectIfSingle = intent?.getBooleanExtra("skip_order_type_select_if_single", false)
            if (skipOrderTypeSelectIfSingle == true) {
                // Unlike onCreate, the skip is applied directly here because loadTable is not run
                // again.
                placeOrderViewModel.skipOrderTypeSelect()
            } else {
                placeOrderViewModel.orderTypeDialogState.value = true
            }
        }
    }

    private fun observeFlows() {
        lifecycleScope.launch {
            // CREATED keeps each collector running while the activity is stopped and cancels it
            // only on destroy, so events that arrive in the background are still handled.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                PayEventBus.eventFlow().collect { status ->
                    when (status) {
                        "pay_success" -> updateAdBanner(true)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // This flow is also fed by webSocketEventHandler, which is how a menu update from
                // the socket reaches reloadMenu.
                MenuUpdates.updates.collect { status ->
                    when (status) {
                        "update_menu" -> placeOrderViewModel.reloadMenu()
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // "4097" navigates to the place-order screen and sets the banner from the event's
                // data. "4098" may set the pay button state.
                BaseActivity.IdleTimerHandler.getIdleEvents().collect { event ->
                    when (event.event) {
                        "4097" -> {
                            PhoneOrderNavigator.navigateToPlaceOrder()
                            updateAdBanner(event.data as Boolean)
                        }
                        "4098" -> {
                            // && binds tighter than ||, so the test reads as (no order-type
                            // selection and no dialog open) or the confirm dialog is showing. For
                            // example, select false, dialog true and showDialog false give false,
                            // and the pay button state stays as it is.
                            if (!placeOrderViewModel.orderTypeSelectState.value &&
                                !placeOrderViewModel.orderTypeDialogState.value ||
                                confirmOrderViewModel.showDialog.value
                            ) {
                                placeOrderViewModel.payButtonState.value = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called for a successful payment and for the "4097" idle event. It sets the banner and resets
     * the confirm-order state together.
     */
    fun updateAdBanner(isNeedAdBanner: Boolean) {
        placeOrderViewModel.setAdBanner(isNeedAdBanner)
        confirmOrderViewModel.resetState()
    }
}
