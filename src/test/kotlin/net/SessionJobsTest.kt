/*
 * Starts BackendServer on a free port and points the API and log URLs at it. It then sets up the
 * utility and Logan libraries, signs the kiosk account in and stores the user through
 * UserRepository. The tests end that session by signing in again, cut the server off to see a
 * failed call logged locally, and report an error to the local log directly. tearDown stops the
 * server and resets the shared ConnectionValidity and SessionCache, so the next test starts signed
 * out and valid.
 */
package net

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.log.ErrorReporter
import app.log.LoganUtils
import backend.BackendServer
import data.Backend
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.net.ApiConfig
import com.fensaren.project_common.net.ConnectionValidity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** A signed-in kiosk's calls against the backend stand-in when the session or the network fails. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionJobsTest {
    private lateinit var app: Application
    private lateinit var user: UserRepository

    @Before
    fun setUp() {
        // Port 0 lets the operating system pick a free port, which start returns for the URLs
        // below.
        val port = BackendServer.start(0)
        System.setProperty("api.base_url", "http://127.0.0.1:$port/")
        System.setProperty("log.url", "http://127.0.0.1:$port/log")
        app = ApplicationProvider.getApplicationContext()
        // Utils.init gives the blankj utilities, EncryptUtils among them, their application
        // context.
        Utils.init(app)
        LoganUtils.initLogan(app, "YOUR_16_CHAR_KEY")
        user = UserRepository(app, ApiConfig.apiRetrofit.create(UserApi::class.java))
        runBlocking { user.saveUser(signIn()) }
    }

    @After
    fun tearDown() {
        Backend.settle()
        BackendServer.stop()
        ConnectionValidity.instance.markValid()
        SessionCache.clear()
    }

    /**
     * The password is sent as the lowercase hex MD5 of "123456".
     */
    private suspend fun signIn() = ApiConfig.apiRetrofit.create(LoginApi::class.java).login(
        mapOf("username" to "kiosk", "password" to EncryptUtils.encryptMD5ToString("123456").lowercase(), "device_model" to "test")
    ).data!!

    @Test
    fun signingInElsewhereEndsThisSessionAtItsNextCall() = runBlocking {
        val token = SessionCache.userToken
        assertTrue(token.isNotEmpty())
        // the same account signs in on another device, which ends this kiosk's token on the server
        signIn()
        // The second sign-in ends the first token. This authenticated call is then rejected, which
        // clears the stored token and marks the connection invalid.
        user.updatePermission()
        assertEquals("", SessionCache.userToken)
        assertEquals("invalid", ConnectionValidity.validityState.value)
    }

    @Test
    fun aCallThatGetsNoAnswerIsLoggedLocallyWithItsUrl() = runBlocking {
        BackendServer.stop()
        user.updatePermission()
        // Log lines land in files under logan_v1 in the app's files directory. The loop polls
        // every 50 ms, for up to five seconds, until a line mentions apiError.
        val dir = File(app.filesDir, "logan_v1")
        val deadline = System.currentTimeMillis() + 5_000
        var entry: String? = null
        while (entry == null && System.currentTimeMillis() < deadline) {
            entry = dir.listFiles()?.flatMap { it.readLines() }?.firstOrNull { "apiError" in it }
            if (entry == null) Thread.sleep(50)
        }
        // entry.toString() is the failure message, so a timeout reports "null" rather than failing
        // silently.
        assertTrue(entry.toString(), entry!!.contains("permission/query") && entry.contains("\"phase\":1"))
        // the session stays: nothing said the token was wrong
        assertTrue(SessionCache.userToken.isNotEmpty())
    }

    @Test
    fun aLocalLogEntryNamesItsActionAndUserUnderTheirKeys() {
        ErrorReporter.report("print", "printData is empty")
        val deadline = System.currentTimeMillis() + 5_000
        var entry: String? = null
        while (entry == null && System.currentTimeMillis() < deadline) {
            entry = File(app.filesDir, "logan_v1").listFiles()?.flatMap { it.readLines() }?.firstOrNull { "printData" in it }
            if (entry == null) Thread.sleep(50)
        }
        // The user_id comes from the user stored in setUp, which is 20001 in the seed.
        assertTrue(entry.toString(), entry!!.contains("\"action\":\"print\"") && entry.contains("\"user_id\":\"20001\""))
    }
}
