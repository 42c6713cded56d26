package data

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import app.log.LogReporter
import app.receipt.PrintDispatcher
import backend.BackendServer
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiConfig
import com.fensaren.project_common.net.ConnectionValidity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in for a test and points the app's client at it. */
object Backend {
    /**
     * Only the stand-in and the app's base URL. From a @BeforeClass it is up before the application
     * is made, whose start fetches the config from it.
     */
    fun startForTheApplication() {
        System.setProperty("api.base_url", "http://127.0.0.1:${BackendServer.start(0)}/")
    }

    fun start() {
        startForTheApplication()
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        SessionCache.clear()
        ConnectionValidity.instance.markValid()
    }

    /** [start], then [signIn]. */
    fun startWithToken() {
        start()
        signIn()
    }

    /** [start], then [saveUser]. */
    fun startSignedIn() {
        start()
        saveUser()
    }

    fun stop() {
        settle()
        BackendServer.stop()
        SessionCache.clear()
    }

    /**
     * Lets the calls, print jobs and log reports that the test started end against this stand-in, while
     * the test still has its display: one that ran on after the test failed in the next one's place,
     * and a failed report ends LogReporter's one scope, with every report of the tests after it.
     */
    fun settle() = runBlocking {
        val calls = (ApiConfig.apiRetrofit.callFactory() as OkHttpClient).dispatcher
        val reports = LogReporter::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(null) as CoroutineScope
        val jobs = listOf(PrintDispatcher.getScope(), reports).map { it.coroutineContext.job }
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            withTimeoutOrNull(200) { jobs.flatMap { it.children.toList() }.joinAll() }
        } while ((calls.runningCallsCount() > 0 || jobs.any { it.children.any() }) && System.currentTimeMillis() < end)
    }

    fun <T> api(type: Class<T>): T = ApiConfig.apiRetrofit.create(type)

    /** The app's store of the signed-in user. */
    val users get() = UserRepository(ApplicationProvider.getApplicationContext<Application>(), api(UserApi::class.java))

    fun login(password: String): BaseModel<UserInfo> = runBlocking {
        api(LoginApi::class.java).login(mapOf("username" to "kiosk",
            "password" to EncryptUtils.encryptMD5ToString(password).lowercase(), "device_model" to "test"))
    }

    /** Signs in as the seed's kiosk user and keeps the token as the app does. */
    fun signIn() = SessionCache.updateUserToken(login("123456").data!!.token)

    /** Signs in as the seed's kiosk user and saves the user as the app's login does. */
    fun saveUser(): UserInfo = login("123456").data!!.also { runBlocking { users.saveUser(it) } }
}

/**
 * For the tests of a class that runs the app itself: the application starts its config fetch as it is
 * made, before any test runs, and a live stand-in answers it.
 */
abstract class BackendForTheApplication {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = Backend.startForTheApplication()

        @JvmStatic
        @AfterClass
        fun stopBackend() = BackendServer.stop()
    }
}

/** And each test has a stand-in of its own, with the kiosk user signed in as the app keeps it (the test's own @After runs first). */
abstract class SignedInBackend : BackendForTheApplication() {
    @Before
    fun startSignedIn() = Backend.startSignedIn()

    @After
    fun stopSignedIn() = Backend.stop()
}

/** Runs the main looper (where the view models' coroutines resume) and Compose until [done] holds. */
fun ComposeTestRule.until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        waitForIdle()
        Thread.sleep(20)
    }
}
