/*
 * Writes one log event per call, tagged with the cached user's id and shop id and the configured
 * region, without keeping any session state between calls.
 */
package user.session

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.PreferenceStore
import app.common.AppConfig
import app.log.LogBean
import app.log.LoganUtils

abstract class UserSession {
    companion object {
        /** Logs the given action together with the cached user's id, shop id and region. */
        suspend fun updateUserSession(actionName: String, data: Any?) {
            // An empty stored string and JSON that fails to parse both yield null, so the event is
            // still logged instead of the call throwing.
            val userInfo =
                PreferenceStore.getString(Utils.getApp(), "user", "").let { localUserInfo ->
                    if (StringUtils.isEmpty(localUserInfo)) {
                        null
                    } else {
                        try {
                            GsonUtils.fromJson(localUserInfo, UserInfo::class.java)
                        } catch (_: Exception) {
                            null
                        }
                    }
                }
            // A null userInfo or user gives empty-string ids, and data goes into the bean as
            // given.
            LoganUtils.logEvent(
                LogBean(
                    actionName = actionName,
                    userId = userInfo?.user?.userId ?: "",
                    shopId = userInfo?.user?.shopId ?: "",
                    countryCode = AppConfig.regionOrDefault,
                    data = data,
                )
            )
        }
    }
}
