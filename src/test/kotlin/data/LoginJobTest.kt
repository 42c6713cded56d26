package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.user.request.UserApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiConfig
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
    private val loginApi get() = ApiConfig.apiRetrofit.create(LoginApi::class.java)
    private val userApi get() = ApiConfig.apiRetrofit.create(UserApi::class.java)

    @Before
    fun setUp() {
        val port = BackendServer.start(0)
        System.setProperty("api.base_url", "http://127.0.0.1:$port/")
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        SessionCache.clear()
        ConnectionValidity.instance.markValid()
    }

    @After
    fun tearDown() {
        BackendServer.stop()
        SessionCache.clear()
    }

    private fun login(password: String) = runBlocking {
        loginApi.login(mapOf("username" to "kiosk", "password" to EncryptUtils.encryptMD5ToString(password).lowercase(), "device_model" to "test"))
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneSignsIn() {
        assertEquals(15001, login("654321").code)
        val ok = login("123456")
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
        SessionCache.updateUserToken(login("123456").data!!.token)
        assertEquals(0, permissions().code)

        assertNotEquals(SessionCache.userToken, login("123456").data!!.token)
        permissions()
        assertEquals("", SessionCache.userToken)
        assertEquals("invalid", ConnectionValidity.validityState.value)
    }
}
