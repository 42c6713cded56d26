package com.stripe.core.aidlrpcserver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.stripe.core.aidlrpc.AidlRpc
import com.stripe.core.aidlrpc.AidlRpcListener
import com.stripe.core.aidlrpc.AidlRpcUpdateListener
import com.stripe.jvmcore.logging.terminal.log.Log

/**
 * An abstract class representing the server side of a bound AIDL service.
 *
 * This base class implements the [AidlRpc] AIDL interface used by clients,
 * using [aidlRpcRawMessageHandler] to process requests with the rest of the server code
 * and return a response to it, while preserving the identity of the calling package.
 *
 * Subclasses are also required to provide their own [notification], [notificationChannel]
 * and [notificationId] for use as a foreground service.
 *
 * Subclasses must also provide an implementation of an [component] to inject application specific
 * components to this generic implementation.
 *
 * The onStartCommand for subclasses is final.
 */
abstract class AidlRpcServer private constructor() : Service() {

    /**
     * Read lazily by the properties below, so it needs to be ready only by their first use. That
     * first use is the log call in onCreate, after beforeCreate.
     */
    abstract val component: Component

    /**
     * Lazy because a subclass's component override is not yet initialized while this base class is
     * being constructed.
     */
    val logger: Log by lazy {
        component.logger
    }

    val aidlRpcRawMessageHandler: AidlRpcRawMessageHandler by lazy {
        component.aidlRpcRawMessageHandler
    }

    val notificationManager: NotificationManager by lazy {
        component.notificationManager
    }

    /**
     * Callback invoked at the beginning of [onCreate].
     */
    abstract fun beforeCreate()

    /**
     * The [Notification] associated to this foreground [Service].
     */
    abstract val notification: Notification

    /**
     * The [NotificationChannel] associated to notification presented by this foreground [Service].
     */
    abstract val notificationChannel: NotificationChannel

    /**
     * The [Int] id of [notification] presented by this foreground [Service].
     */
    abstract val notificationId: Int

    /**
     * One binder serves every client. Each call records the caller's package name, then runs the
     * handler with the calling identity cleared.
     */
    private val binder = object : AidlRpc.Stub() {
        override fun setUpdateListener(service: String, updateListener: AidlRpcUpdateListener) {
            AidlRpcUtils.withIdentityPreserved(this@AidlRpcServer) {
                aidlRpcRawMessageHandler.setUpdateListener(from = it, service, updateListener)
            }
        }

        override fun clearUpdateListener(service: String) {
            AidlRpcUtils.withIdentityPreserved(this@AidlRpcServer) {
                aidlRpcRawMessageHandler.clearUpdateListener(from = it, service)
            }
        }

        override fun makeRequest(request: ByteArray, listener: AidlRpcListener) {
            AidlRpcUtils.withIdentityPreserved(this@AidlRpcServer) {
                aidlRpcRawMessageHandler.makeRequest(from = it, request, listener)
            }
        }
    }

    /**
     * Every bind gets the same binder instance, whatever the intent.
     */
    final override fun onBind(intent: Intent?): IBinder {
        logger.d("onBind")
        return binder
    }

    final override fun onCreate() {
        // Runs before anything here reads component, so a subclass can set up its component in
        // this callback.
        beforeCreate()
        logger.d("onCreate")
        super.onCreate()
    }

    final override fun onDestroy() {
        logger.d("onDestroy")
        super.onDestroy()
    }

    /**
     * Implementation to the call to [Service.onStartCommand] to be used directly by subclasses.
     */
    abstract class Default : AidlRpcServer() {

        /**
         * Final so subclasses keep the platform's default start behaviour.
         */
        final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            return super.onStartCommand(intent, flags, startId)
        }
    }

    /**
     * Implementation to the call to [Service.onStartCommand] to be used directly by subclasses.
     *
     * This is an only implementation that always eagerly starts the associated [Service] as a
     * foreground service as soon as it is started, and for that the client must provide a
     * concrete [notification], [notificationChannel] and [notificationId] associated with it.
     */
    abstract class Foreground : AidlRpcServer() {

        final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            logger.d("onStartCommand")
            // The channel must exist before startForeground posts the notification. Creating a
            // channel that already exists is allowed, so this can run on every start.
            notificationManager.createNotificationChannel(notificationChannel)
            startForeground(notificationId, notification)
            // START_STICKY asks the system to recreate the service after it is killed, possibly
            // with a null intent. That is fine here because the intent is ignored.
            return START_STICKY
        }
    }

    /**
     * The component of [AidlRpcServer] must provide an [AidlRpcRawMessageHandler],
     * a logger and a [NotificationManager].
     */
    interface Component {
        /**
         * The [AidlRpcRawMessageHandler] implementation for this component
         */
        val aidlRpcRawMessageHandler: AidlRpcRawMessageHandler

        /**
         * The [Log] implementation for this component
         */
        val logger: Log

        /**
         * The [NotificationManager] implementation for this component
         */
        val notificationManager: NotificationManager
    }

    companion object {
        /**
         * Starts the aidlRpcServer described by [S]. It is started as a foreground [Service]
         * when [S] extends [Foreground], and as a background [Service] otherwise.
         */
        inline fun <reified S : AidlRpcServer> Context.start() {
            Intent(this, S::class.java).apply {
                when {
                    // startForegroundService obliges the service to call startForeground soon
                    // after starting. Foreground does this in onStartCommand, so only Foreground
                    // subclasses take this path.
                    Foreground::class.java.isAssignableFrom(S::class.java) -> {
                        startForegroundService(this)
                    }
                    else -> {
                        startService(this)
                    }
                }
            }
        }
    }
}
