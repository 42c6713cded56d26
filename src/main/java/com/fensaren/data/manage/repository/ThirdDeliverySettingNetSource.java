/*
 * Provides a static helper that builds ThirdDeliverySettingApi from the Retrofit instance
 * ApiConfig holds.
 */
package com.fensaren.data.manage.repository;

import com.fensaren.data.manage.request.ThirdDeliverySettingApi;
import com.fensaren.project_common.net.ApiConfig;
import com.fensaren.project_common.net.NetSource;

public abstract class ThirdDeliverySettingNetSource implements NetSource {
    /**
     * The source argument plays no part; the result depends only on what ApiConfig's Retrofit
     * creates.
     */
    public static final ThirdDeliverySettingApi getThirdDeliverySettingApi(ThirdDeliverySettingNetSource thirdDeliverySettingNetSource) {
        return ApiConfig.INSTANCE.getApiRetrofit().create(ThirdDeliverySettingApi.class);
    }
}
