package data

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Signing in through the app's client against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginJobTest {
    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneSignsIn() {
        assertEquals(15001, Backend.login("654321").code)
        val ok = Backend.login("123456")
        assertEquals(0, ok.code)
        assertEquals("10001", ok.data!!.user.shopId)
        assertEquals("20001", ok.data!!.user.userId)
    }
}
