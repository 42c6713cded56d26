package com.fensaren.data.manage.repository

import com.fensaren.data.manage.request.ThirdDeliverySettingApi

/** The shop's third-party delivery settings, read and saved with the app's client. */
object ThirdDeliverySettingRepository : ThirdDeliverySettingNetSource() {
    fun apiService(): ThirdDeliverySettingApi = getThirdDeliverySettingApi(this)
}
