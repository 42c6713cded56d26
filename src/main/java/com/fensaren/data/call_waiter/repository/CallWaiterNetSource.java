/*
 * Gives call-waiter network sources a CallWaiterApi built by the Retrofit instance that ApiConfig
 * holds.
 */
package com.fensaren.data.call_waiter.repository;

import com.fensaren.data.call_waiter.request.CallWaiterApi;
import com.fensaren.project_common.net.ApiConfig;
import com.fensaren.project_common.net.NetSource;

public abstract class CallWaiterNetSource implements NetSource {
    /**
     * The source argument is not read, so the result depends only on ApiConfig.
     */
    public static final CallWaiterApi getCallWaiterApi(CallWaiterNetSource callWaiterNetSource) {
        return ApiConfig.INSTANCE.getApiRetrofit().create(CallWaiterApi.class);
    }
}
