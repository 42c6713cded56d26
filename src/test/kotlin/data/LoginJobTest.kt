package data

import android.app.Application
import com.fensaren.data.user.request.UserApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.apiErrorHandler
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Signing in and losing the session, through the app's client against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginJobTest {
    private val userApi get() = Backend.api(UserApi::class.java)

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

    @Suppress("UNCHECKED_CAST")
    private suspend fun permissions() = coroutineScope {
        apiErrorHandler { userApi.queryPermission("10001", "mobile") as BaseModel<Any> }
    }

    @Test
    fun aLoginElsewhereEndsThisSession() = runBlocking {
        Backend.signIn()
        assertEquals(0, permissions().code)

        assertNotEquals(SessionCache.userToken, Backend.login("123456").data!!.token)
        permissions()
        assertEquals("", SessionCache.userToken)
        assertEquals("invalid", ConnectionValidity.validityState.value)
    }
}
