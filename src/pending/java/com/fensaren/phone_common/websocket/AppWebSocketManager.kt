package com.fensaren.phone_common.websocket

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.websocket.model.ConnectedDataModel
import com.fensaren.phone_common.websocket.model.WebSocketEventModel

import app.log.ErrorReporter

import app.log.AppLogger

import app.common.AppConfig

import socket.SocketClient
import socket.SubscriptionEventListener
import socket.UnsubscribeEvent
import socket.ConnectedEvent
import socket.DisconnectedEvent
import socket.ErrorEvent
import socket.SocketEventListener
import socket.SocketOptions
import socket.PublishEvent
import socket.SubscribeErrorEvent
import socket.SubscribeSuccessEvent
import socket.Subscription

class AppWebSocketManager(
    userId: String,
    userToken: String
) {
    private var socket: SocketClient? = null

    private var subscription: Subscription? = null


    private val listener = object : SocketEventListener() {

        override fun onConnected(client: SocketClient, event: ConnectedEvent?) {
            event?.let {
                // Only a connect reply with data leads to a subscription. A null event or null
                // data fires no callback at all.
                it.getData()?.let { bt ->
                    val json = String(bt)
                    try {
                        val connectData = GsonUtils.fromJson(json, ConnectedDataModel::class.java)
                        // onConnected is reported before subscribing. If the channel cannot be
                        // parsed, error() fires instead and no subscription is made.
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

        override fun onError(client: SocketClient?, errorEvent: ErrorEvent?) {
            super.onError(client, errorEvent)
            callback?.error(errorEvent?.getException()?.message)
            AppLogger.log("===WebSocket=== onError: ${errorEvent?.getException()?.message}")
        }

        override fun onDisconnected(client: SocketClient?, closeEvent: DisconnectedEvent?) {
            // A missing close event is reported as an empty reason with reconnect false.
            callback?.onDisconnected(closeEvent?.getReason() ?: "", closeEvent?.getReconnect() ?: false)
            AppLogger.log("===WebSocket=== disconnected")

        }
    }

    /**
     * Stays null until connect() runs, so events that arrive earlier reach no callback.
     */
    private var callback: WebSocketEventCallback? = null

    init {
        val socketURL = if (AppConfig.isDevBuild) "wss://dev.api.service.example/centrifugo/connection/websocket" else "wss://ws.us.service.example/centrifugo/connection/websocket"
        val options = SocketOptions()
        options.setHeaders(mapOf("Content-Type" to "text/plain"))
        // 1000 * 40 = 40000.
        options.setTimeout(1000 * 40)
        socket = SocketClient(socketURL, options, listener)
        // Connect data is the JSON {"token": userToken, "device": "app"}, sent as bytes.
        val authData = GsonUtils.toJson(mapOf("token" to userToken, "device" to "app"))
        socket?.setConnectData(authData.toByteArray())
        socket?.setClientName("app_$userId")
    }

    /**
     * The socket is closed before the subscription is removed. The subscription field is not
     * cleared, so a repeat call removes the same one again.
     */
    fun disconnect() {
        socket?.disconnect()
        unsubscribe()
    }

    fun connect(callback: WebSocketEventCallback) {
        this.callback = callback
        socket?.connect()
    }

    /**
     * Every payload is reported raw before parsing, including ones that later fail. Null or
     * unparsable payloads reach no callback.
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
            model?.let {
                callback?.onEvent(it)
                AppLogger.log("===WebSocket=== onReceivedEvent: msg_type: ${it.msg_type} biz_id:${it.biz_id}")
            }
        }
    }

    /**
     * Each call overwrites the stored subscription, so unsubscribe() removes only the latest one.
     */
    fun subscribe(channel: String) {
        subscription = socket?.newSubscription(channel, object : SubscriptionEventListener() {

            override fun onPublish(sub: Subscription?, publication: PublishEvent?) {
                super.onPublish(sub, publication)

                handleMessage(publication?.getData())
            }

            override fun onSubscribeSuccess(sub: Subscription?, subscribed: SubscribeSuccessEvent?) {
                super.onSubscribeSuccess(sub, subscribed)

                callback?.onSubscribed()
                AppLogger.log("===WebSocket=== subscribed")


            }

            override fun onUnsubscribe(sub: Subscription?, unSubscribed: UnsubscribeEvent?) {
                super.onUnsubscribe(sub, unSubscribed)

                callback?.onUnsubscribed()
                AppLogger.log("===WebSocket=== onUnsubscribe")
            }

            override fun onSubscribeError(sub: Subscription?, subscribeError: SubscribeErrorEvent?) {
                super.onSubscribeError(sub, subscribeError)

                callback?.error(subscribeError?.getMessage())
                AppLogger.log("===WebSocket=== onSubscribeError: ${subscribeError?.getMessage()}")
            }
        })
    }

    fun unsubscribe() {
        subscription?.let {
            socket?.removeSubscription(it)
        }
    }

    /**
     * Only onEvent must be implemented; the other methods default to no-ops.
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
