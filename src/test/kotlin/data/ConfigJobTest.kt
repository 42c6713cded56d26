/*
 * Starts BackendServer on a free port for each test and points api.base_url at it before
 * Utils.init, with no sign-in. One test polls MobConfig until its refresh reports success. The
 * other writes a truncated config into MobConfig's cache file and reads it back.
 */
package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.config.MobConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import kotlinx.coroutines.runBlocking
import testing.field

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigJobTest {
    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port, which start returns.
        val port = BackendServer.start(0)
        System.setProperty("api.base_url", "http://127.0.0.1:$port/")
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
    }

    @After
    fun tearDown() {
        BackendServer.stop()
    }

    @Test
    fun splashConfigComesFromTheBackend() {
        MobConfig.startRefresh()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 seconds, and the assertion that follows reports a
        // timeout.
        while (MobConfig.status.value != "success" && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("success", MobConfig.status.value)
        assertEquals("MY", MobConfig.appConfig?.countryCode)
    }

    @Test
    fun aCutOffCachedConfigReadsAsNoneInsteadOfThrowing() {
        // The cache path is a private field, read by its name.
        val cache = File(MobConfig.field<String>("cacheFilePath"))
        // The JSON stops partway through a key, so it cannot parse.
        cache.writeText("""{"code":0,"data":{"app_config":{"country_co""")
        try {
            assertNull(runBlocking { MobConfig.readCache() })
        } finally {
            // The file is deleted so that later reads do not find the broken cache.
            cache.delete()
        }
    }
}
