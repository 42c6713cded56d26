package shell

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.fensaren.phone_app.FireMessageService
import com.fensaren.phone_app.splash.activity.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import data.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 4: a push message shows a notification that opens the app at the message's url, and a new
 * push token is sent to the backend for the signed-in user.
 */
// Runs the app itself (MerchantApplication); its own sandbox keeps the app's start-up state from other tests.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class PushMessageJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun messageIsShownAndOpensTheAppAtItsUrlAndANewTokenIsUploaded() {
        Backend.saveUser()
        Backend.signIn()
        val service = Robolectric.buildService(FireMessageService::class.java).create().get()

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("url", "https://127.0.0.1/orders/1")
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New order")
            putString("gcm.n.body", "Table A2")
        }))
        // single() fails unless exactly one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New order", shown.extras.getString(Notification.EXTRA_TITLE))
        // savedIntent is the Intent the PendingIntent wraps, so its target activity and data can
        // be checked without firing it.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component?.className)
        assertEquals("https://127.0.0.1/orders/1", opens.dataString)

        service.onNewToken("fcm-token-1")
        val end = System.currentTimeMillis() + 10_000
        // The upload completes off the test thread, so the map is read while holding the store's
        // monitor. The main looper is idled between checks for up to 10 seconds.
        while (synchronized(BackendServer.store) { BackendServer.store.deviceTokens["20001"] } == null) {
            check(System.currentTimeMillis() < end) { "token not uploaded" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The entry stored for user 20001 is a map whose device_token value must be the token just
        // handed to onNewToken.
        assertEquals("fcm-token-1", BackendServer.store.deviceTokens["20001"]!!["device_token"])
    }
}
