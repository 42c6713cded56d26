package shell

import android.app.Application
import com.fensaren.phone_common.websocket.AppWebSocketManager
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.centrifugo.CentrifugoServer

/**
 * Job 5: the store's websocket. The client signs in with its token, joins the channel the connect
 * reply names, hands on each store event, and reports the server's "other device login" close.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreEventsJobTest {
    private val seen = LinkedBlockingQueue<String>()
    private val events = LinkedBlockingQueue<WebSocketEventModel>()
    private val callback = object : AppWebSocketManager.WebSocketEventCallback {
        override fun onEvent(event: WebSocketEventModel) { events += event }
        override fun onSubscribed() { seen += "subscribed" }
        override fun onDisconnected(reason: String, reconnect: Boolean) { seen += "closed:$reason:$reconnect" }
        override fun error(message: String?) { seen += "error:$message" }
    }

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port. The returned port goes into ws.url for the
        // client to connect to.
        val port = CentrifugoServer.start(0)
        System.setProperty("ws.url", "ws://127.0.0.1:$port/centrifugo/connection/websocket")
    }

    @After
    fun tearDown() {
        CentrifugoServer.stop()
        System.clearProperty("ws.url")
    }

    @Test
    fun menuUpdateArrivesAndAnotherDeviceLoginEndsTheSession() {
        val manager = AppWebSocketManager("20001", "tok-1")
        manager.connect(callback)
        assertEquals("subscribed", seen.poll(10, TimeUnit.SECONDS))
        // single() also asserts that exactly one connect was made, and that connect must carry the
        // token given to the manager.
        assertTrue(CentrifugoServer.connectData.single().contains("\"token\":\"tok-1\""))

        val sent = CentrifugoServer.publish("app_20001",
            """{"biz_id":"10001","msg_type":"OrderPin:UpdateDishes","custom_data_type":0,"custom_data":""}""".toByteArray())
        // One delivery means the client is subscribed to app_20001, the channel for user 20001.
        assertEquals(1, sent)
        assertEquals("OrderPin:UpdateDishes", events.poll(10, TimeUnit.SECONDS)?.msg_type)

        CentrifugoServer.disconnect("app_20001", 3501, "other device login")
        // The callback must report reconnect as false for this close.
        assertEquals("closed:other device login:false", seen.poll(10, TimeUnit.SECONDS))
        manager.disconnect()
    }
}
