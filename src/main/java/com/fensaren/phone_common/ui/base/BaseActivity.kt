/*
 * Base activity that keeps the screen full screen with the navigation bar hidden, reapplies the
 * app language, and runs an idle timer. Each resume or user interaction restarts two delayed
 * messages on a main-looper handler. When one fires, the handler emits an event keyed by its
 * message code on a shared flow. Pausing cancels both messages. The back key is consumed here and
 * forwarded to onBack rather than closing the activity.
 */
package com.fensaren.phone_common.ui.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.fensaren.phone_common.model.EventModel
import com.therouter.TheRouter

import display.DisplayMetricsHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Cleared by setIdleEnabled(false) to stop rescheduling; onResume sets it back to true.
     */
    private var idleEnabled = true

    class IdleTimerHandler : Handler(Looper.getMainLooper()) {

        companion object {
            /**
             * Shared by every activity through the companion, with no replay or buffer: events
             * with no collector are dropped, and emit suspends until each collector takes the
             * event.
             */
            private val idleEvents = MutableSharedFlow<EventModel<*>>()
            fun getIdleEvents(): MutableSharedFlow<EventModel<*>> {
                return idleEvents
            }
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {

                IDLE_1 -> {
                    // Emits from a new IO scope because emit may suspend, while handleMessage runs
                    // on the main thread.
                    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                        idleEvents.emit(EventModel(IDLE_1.toString(), true))
                    }
                }

                IDLE_2 -> {
                    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                        idleEvents.emit(EventModel(IDLE_2.toString(), true))
                    }
                }
            }
        }
    }

    /**
     * Assigned only in onCreate when shouldTrackIdle() is true, and every use checks the same
     * condition.
     */
    private lateinit var handler: Handler

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LanguageUtils.attachBaseContext(newBase)
    }

    /**
     * Subclasses return false to skip the idle timer, in which case the handler is never created.
     */
    open fun shouldTrackIdle(): Boolean = true

    fun cancelIdleMessages() {
        if (shouldTrackIdle()) {
            handler.removeMessages(IDLE_1)
            handler.removeMessages(IDLE_2)
        }
    }

    fun scheduleIdleMessages() {
        if (shouldTrackIdle() && idleEnabled) {
            // 先取消所有未执行的消息
            handler.removeMessages(IDLE_1)
            // Removing before resending keeps at most one pending copy, so each interaction
            // restarts the countdown: 3 minutes, or 180000 ms, to IDLE_1.
            handler.sendEmptyMessageDelayed(IDLE_1, 3 * 60 * 1000L) // 3分钟

            handler.removeMessages(IDLE_2)
            // IDLE_2 is due after 2 minutes, so with no interaction it fires one minute before
            // IDLE_1.
            handler.sendEmptyMessageDelayed(IDLE_2, 2 * 60 * 1000L) // 2分钟
        }
    }

    fun setIdleEnabled(enabled: Boolean) {
        this.idleEnabled = enabled
    }

    /** A screen that must not be left by the back key (the kiosk self-test) returns false. */
    open fun isBackPressAllowed(): Boolean = true

    open fun configureWindow() {
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageUtils.attachBaseContext(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DisplayMetricsHelper.update(resources.displayMetrics)
        TheRouter.inject(this)
        configureWindow()
        if (shouldTrackIdle()) {
            // Created here so it exists before onResume first schedules messages.
            handler = IdleTimerHandler()
        }
        // Reapplied on every user interaction, since the system bars can reappear.
        ScreenUtils.setFullScreen(this)
        BarUtils.setNavBarVisibility(this, false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true either way, so default back handling never runs; tryEmit drops the
            // press when the single buffer slot is full.
            if (isBackPressAllowed()) onBack.tryEmit(Unit)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        cancelIdleMessages()
    }

    override fun onResume() {
        super.onResume()
        LanguageUtils.attachBaseContext(this)
        scheduleIdleMessages()
        // Set after scheduling, so a timer disabled before the pause stays unscheduled on this
        // resume and starts again with the next interaction.
        idleEnabled = true
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        scheduleIdleMessages()
        ScreenUtils.setFullScreen(this)
        BarUtils.setNavBarVisibility(this, false)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
    }

    companion object {
        /**
         * Handler message codes; their toString() values, "4097" and "4098", become the event
         * keys.
         */
        const val IDLE_1 = 0x1001
        const val IDLE_2 = 0x1002

        /** The back key presses that onKeyDown swallows, for screens that close their own panels. */
        val onBack = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    }
}
