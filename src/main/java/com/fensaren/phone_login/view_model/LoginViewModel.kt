/*
 * Holds the phone login screen's state and runs the login flow. Compose states hold the
 * credentials and load status, and each outcome goes to the page as a named event through
 * eventFlow. initEntrance reads the remote config flags and restores the last account. When
 * registration is enabled, it also listens on the event bus so that a registration success can
 * fill in the credentials and call login. On success, login stores the user, fetches payment,
 * operate and kiosk settings in parallel, applies the kiosk theme and clears a mismatched payment
 * terminal before emitting login_success; each failure maps to its own event name.
 */
package com.fensaren.phone_login.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.LoginWrongCountryException
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.config.MobConfig
import com.fensaren.project_common.utils.PriceFormatter
import app.common.AppConfig
import kiosk.theme.KioskThemeManager
import cache.CacheRefresher
import event.EventBus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 登录界面所依赖的数据对象
 *
 * @property loadState 加载状态
 * @property username 用户名
 * @property password 密码
 * @property eventFlow 事件，主要用于将事件发送给对应的页面
 * @property registerEntrance 是否打开注册入口
 * @property registerEntranceState apply_entrance 开关的状态（仅在注册入口关闭时读取）
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Set to Loading when login starts and to Completed after both the success and failure paths.
     */
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val username: MutableState<String> = mutableStateOf("")

    val password: MutableState<String> = mutableStateOf("")

    /**
     * Starts as null; collectors only ever see the latest value, so an event replaced before it is
     * collected is lost.
     */
    val eventFlow = MutableStateFlow<EventModel<Any>?>(null)

    private val registerEntrance: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Written only when register_entrance is off, so it stays false while registration is enabled.
     */
    val registerEntranceState: MutableState<Boolean>
        by lazy {
            mutableStateOf(false)
        }

    val applyEntrance: MutableState<String> = mutableStateOf("")

    fun initEntrance() {
        // A missing or non-Boolean config value becomes false through the safe cast.
        registerEntrance.value = MobConfig.configData["register_entrance"] as? Boolean ?: false
        if (registerEntrance.value) {
            // Each call starts another collector that lives until viewModelScope is cancelled.
            viewModelScope.launch {
                EventBus.events()
                    .collect(RegisterSuccessCollector(this@LoginViewModel))
            }
        } else {
            // 仅在 register_entrance 关闭时才读取 apply_entrance
            registerEntranceState.value = MobConfig.configData["apply_entrance"] as? Boolean ?: false
        }
        // 加载上次登录的用户名
        viewModelScope.launch {
            // Runs in its own coroutine, so the field may be filled after the screen first draws.
            setUsername(userRepository.getLastLoginAccount())
        }
    }

    fun login() {

        viewModelScope.launch {
            loadState.value = LoadState.Loading

            // Sends the field values as they are at this moment, with the fixed "mobile" argument.
            val result = loginRepository.login(username.value, password.value, "mobile")
            // onSuccess is inline, so the awaits below suspend this coroutine and loadState stays
            // Loading until the settings are fetched; a null userInfoModel skips saving the user
            // and makes every shopId below an empty string.
            result.onSuccess { userInfoModel ->
                userInfoModel?.let { userInfo ->
                    // 登录成功且 token 不为空时，更新连接状态
                    if (!userInfo.token.isNullOrBlank()) {
                        // Marks the connection valid only when the token is non-blank.
                        com.fensaren.project_common.net.ConnectionValidity.instance.markValid()
                    }
                    // 保存用户登录信息
                    userRepository.saveUser(userInfo)
                    // 保存上次登录用户名，方便下次登录时自动填充
                    userRepository.setLastLoginAccount(username.value)

                    // 需要时记录用户所在国家/地区
                    if (AppConfig.isSupported) {
                        // A null country is stored as an empty string.
                        AppConfig.regionCode = userInfo.user.country ?: ""
                    }
                }

                val paymentDeferred = async {
                    // When the payment setting or its currency_setting is null, PriceFormatter is
                    // left unchanged; each separator uses only its first character, or null when
                    // the string is empty.
                    CacheRefresher.fetchPaymentSetting(
                        shopRepository, false, userInfoModel?.user?.shopId ?: ""
                    )?.currency_setting?.also { cs ->
                        PriceFormatter.configure(
                            currencyCode = cs.currency,
                            decimalSeparator = cs.decimal_separator.toCharArray().firstOrNull(),
                            groupingSeparator = cs.thousand_separator.toCharArray().firstOrNull(),
                            decimalPlaces = cs.decimal_places
                        )
                    }
                }
                val operateDeferred = async {
                    shopRepository.fetchAndCacheOperateSetting(userInfoModel?.user?.shopId ?: "")
                }
                // 查询 kiosk_setting，用于刷新 KioskThemeManager
                val kioskDeferred = async {
                    shopRepository.fetchKioskSetting(userInfoModel?.user?.shopId ?: "")
                }

                // 先等 kiosk setting 加载完并更新主题
                kioskDeferred.await().onSuccess { setting ->
                    KioskThemeManager.updateSetting(setting)
                    // 检测支付终端 platform 是否与 kiosk 设置中的 bank_card_platform 一致，
                    // 不一致则清空终端配置
                    val userId = CacheRefresher.getUserId(userRepository)
                    // 读取已保存的支付终端配置中的 platform
                    val oldPlatform = shopRepository.getPaymentTerminalConfig(userId)?.platform
                    // A saved terminal without a platform is kept; otherwise a kiosk
                    // bank_card_platform of null also counts as different and clears the config.
                    if (!oldPlatform.isNullOrEmpty()) {
                        val kioskPlatformName = setting.payment_setting?.bank_card_platform
                        if (oldPlatform != kioskPlatformName) {
                            shopRepository.clearPaymentTerminalConfig(CacheRefresher.getUserId(userRepository))
                        }
                    }
                }

                // 等货币配置和营业设置完成后再发送登录成功事件
                paymentDeferred.await()
                // Both are awaited before the success event, so formatting and operate settings
                // are ready when the page reacts; a failed kiosk fetch only skips the theme and
                // terminal steps.
                operateDeferred.await()

                eventFlow.value = EventModel("login_success")
            }

            // Runs after onSuccess; on success the exception is null, so login_success is not
            // overwritten.
            when (val exception = result.exceptionOrNull()) {
                is LoginIncorrectAccountException -> {
                    eventFlow.value = EventModel("incorrect_account")
                }

                is LoginUnavailableAccountException -> {
                    eventFlow.value = EventModel("unavailable_account")
                }

                is LoginWithStoreNoPosException -> {
                    eventFlow.value = EventModel("store_without_pos")
                }

                is LoginOperationTooFrequentException -> {
                    // Listeners must match this exact spelling.
                    eventFlow.value = EventModel("operation_to_frequent")
                }

                is LoginWrongCountryException -> {
                    eventFlow.value = EventModel("wrong_country")
                }

                null -> {
                    // successful, no exception
                }

                else -> {
                    // Any other exception type maps to the generic failure event.
                    eventFlow.value = EventModel("login_failed")
                }
            }
            loadState.value = LoadState.Completed
        }
    }

    /**
     * Also called when the last account is restored and by RegisterSuccessCollector.
     */
    fun setUsername(name: String) {
        this.username.value = name
    }

    fun setPassword(password: String) {
        this.password.value = password
    }

    companion object
}
