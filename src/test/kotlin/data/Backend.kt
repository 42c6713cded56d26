package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiConfig
import com.fensaren.project_common.net.ConnectionValidity
import kotlinx.coroutines.runBlocking

/** Starts the backend stand-in for a test and points the app's client at it. */
object Backend {
    fun start() {
        val port = BackendServer.start(0)
        System.setProperty("api.base_url", "http://127.0.0.1:$port/")
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        SessionCache.clear()
        ConnectionValidity.instance.markValid()
    }

    fun stop() {
        BackendServer.stop()
        SessionCache.clear()
    }

    fun <T> api(type: Class<T>): T = ApiConfig.apiRetrofit.create(type)

    fun login(password: String): BaseModel<UserInfo> = runBlocking {
        api(LoginApi::class.java).login(mapOf("username" to "kiosk",
            "password" to EncryptUtils.encryptMD5ToString(password).lowercase(), "device_model" to "test"))
    }

    /** Signs in as the seed's kiosk user and keeps the token as the app does. */
    fun signIn() = SessionCache.updateUserToken(login("123456").data!!.token)
}
