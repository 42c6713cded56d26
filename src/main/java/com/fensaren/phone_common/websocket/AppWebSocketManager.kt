/*
 * Wraps a Centrifuge client that authenticates with a user token, subscribes to the channel the
 * server returns on connect, and forwards parsed publications to a callback. The constructor
 * builds the client, and connect stores the callback and opens the socket. onConnected parses the
 * connect data as ConnectedDataModel and passes its channel to subscribe. That subscription's
 * listener sends each publication through handleMessage, which turns it into a
 * WebSocketEventModel. Connection events, subscription events and errors all go to one callback
 * field, which stays null until connect runs, so callback events raised before then are dropped.
 * disconnect tears the socket down and nulls it, so later connect or subscribe calls reach no
 * client.
 */
package com.fensaren.phone_common.websocket

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.websocket.model.ConnectedDataModel
import com.fensaren.phone_common.websocket.model.WebSocketEventModel

import app.log.ErrorReporter

import app.log.AppLogger

import app.common.AppConfig

import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import io.github.centrifugal.centrifuge.UnsubscribedEvent
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.SubscriptionErrorEvent
import io.github.centrifugal.centrifuge.SubscribedEvent
import io.github.centrifugal.centrifuge.Subscription

class AppWebSocketManager(
    userId: String,
    userToken: String
) {
    private var socket: Client? = null

    private var subscription: Subscription? = null


    /**
     * Client-level listener. It reads the callback field only when events fire, so it works even
     * though callback is declared after it.
     */
    private val listener = object : EventListener() {

        override fun onConnected(client: Client, event: ConnectedEvent?) {
            // With no event or no connect data, nothing is reported and no channel is subscribed.
            event?.let {
                it.getData()?.let { bt ->
                    val json = String(bt)
                    try {
                        // A parse failure is caught and reported through error. onConnected is
                        // called only after parsing succeeds, and before subscribing.
                        val connectData = GsonUtils.fromJson(json, ConnectedDataModel::class.java)
                        callback?.onConnected()
                        AppLogger.log("===WebSocket=== connected")
                        subscribe(connectData.channel)
                    } catch (e: Exception) {
                        callback?.error(e.message)
                        AppLogger.log("===WebSocket=== connected error: ${e.message}")
                    }
                }
            }
        }

        override fun onError(client: Client?, errorEvent: ErrorEvent?) {
            super.onError(client, errorEvent)
            // Only the error's message is forwarded, and it may be null.
            callback?.error(errorEvent?.getError()?.message)
            AppLogger.log("===WebSocket=== onError: ${errorEvent?.getError()?.message}")
        }

        override fun onDisconnected(client: Client?, closeEvent: DisconnectedEvent?) {
            // The client reconnects by itself only through onConnecting, so a disconnect that
            // arrives here is final: reconnect is false. A missing close event gives an empty reason.
            callback?.onDisconnected(closeEvent?.getReason() ?: "", false)
            AppLogger.log("===WebSocket=== disconnected")

        }
    }

    private var callback: WebSocketEventCallback? = null

    init {
        // The ws.url setting (a system property, see README's settings) names the Centrifugo
        // endpoint.
        val socketURL = System.getProperty("ws.url", "ws://127.0.0.1:8000/centrifugo/connection/websocket")
        val options = Options()
        options.setHeaders(mapOf("Content-Type" to "text/plain"))
        // Timeout of 40 000 ms.
        options.setTimeout(1000 * 40)
        // Connect data is the JSON {"token": userToken, "device": "app"}, sent as bytes. The client
        // copies its options when made, so they are all set first.
        val authData = GsonUtils.toJson(mapOf("token" to userToken, "device" to "app"))
        options.setData(authData.toByteArray())
        // The client name is the user id with a prefix, e.g. userId "42" gives "app_42".
        options.setName("app_$userId")
        socket = Client(socketURL, options, listener)
    }

    /**
     * The socket is disconnected before the subscription is removed, then closed and released.
     * The subscription field is not cleared, but a repeat call finds no socket and does nothing.
     */
    fun disconnect() {
        socket?.disconnect()
        unsubscribe()
        socket?.close(0)
        socket = null
    }

    /**
     * The callback is stored before connecting so that connection events reach it. After
     * disconnect the socket is null, so only the callback is replaced.
     */
    fun connect(callback: WebSocketEventCallback) {
        this.callback = callback
        socket?.connect()
    }

    /**
     * Bytes are decoded with the platform default charset. The raw text is reported to
     * ErrorReporter before parsing, so even unparseable payloads are recorded. A null payload does
     * nothing.
     */
    private fun handleMessage(bt: ByteArray?) {
        bt?.let {
            var model: WebSocketEventModel? = null
            try {
                val str = String(it)
                ErrorReporter.report(
                    "WebSocket", mapOf(
                        "msg" to "Socket Data: $str"
                    )
                )

                model = GsonUtils.fromJson(str, WebSocketEventModel::class.java)
            } catch (e: Exception) {
                // Payloads that cannot be parsed are ignored
            }
            // Only a successfully parsed, non-null model reaches onEvent and the log.
            model?.let {
                callback?.onEvent(it)
                AppLogger.log("===WebSocket=== onReceivedEvent: msg_type: ${it.msg_type} biz_id:${it.biz_id}")
            }
        }
    }

    fun subscribe(channel: String) {
        // Each call overwrites the subscription field. With no socket, the field becomes null and
        // the later subscribe call does nothing.
        subscription = socket?.newSubscription(channel, object : SubscriptionEventListener() {

            override fun onPublication(sub: Subscription?, publication: PublicationEvent?) {
                super.onPublication(sub, publication)

                // Publication data may be null, in which case handleMessage ignores it.
                handleMessage(publication?.getData())
            }

            override fun onSubscribed(sub: Subscription?, subscribed: SubscribedEvent?) {
                super.onSubscribed(sub, subscribed)

                callback?.onSubscribed()
                AppLogger.log("===WebSocket=== subscribed")


            }

            override fun onUnsubscribed(sub: Subscription?, unSubscribed: UnsubscribedEvent?) {
                super.onUnsubscribed(sub, unSubscribed)

                callback?.onUnsubscribed()
                AppLogger.log("===WebSocket=== onUnsubscribe")
            }

            override fun onError(sub: Subscription?, subscribeError: SubscriptionErrorEvent?) {
                super.onError(sub, subscribeError)

                // Subscription errors share the same error callback as connection errors, so the
                // receiver cannot tell them apart.
                callback?.error(subscribeError?.getError()?.message)
                AppLogger.log("===WebSocket=== onSubscribeError: ${subscribeError?.getError()?.message}")
            }
        })
        // A new subscription starts unsubscribed; it joins the channel once asked.
        subscription?.subscribe()
    }

    /**
     * The subscription is removed from the client only if both exist. The field keeps its
     * reference.
     */
    fun unsubscribe() {
        subscription?.let {
            socket?.removeSubscription(it)
        }
    }

    /**
     * Every method except onEvent has an empty default, so an implementer must supply only
     * onEvent.
     */
    interface WebSocketEventCallback {
        fun onDisconnected(reason: String, reconnect: Boolean) {}

        fun onSubscribed() {}

        fun onConnected() {}

        fun onUnsubscribed() {}

        fun error(message: String?) {}

        fun onEvent(event: WebSocketEventModel)
    }
}
