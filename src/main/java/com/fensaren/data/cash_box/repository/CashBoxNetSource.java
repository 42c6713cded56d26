/*
 * Exposes a static helper that builds a CashBoxApi from the Retrofit instance held by ApiConfig.
 */
package com.fensaren.data.cash_box.repository;

import com.fensaren.data.cash_box.request.CashBoxApi;
import com.fensaren.project_common.net.ApiConfig;
import com.fensaren.project_common.net.NetSource;

public abstract class CashBoxNetSource implements NetSource {

    /**
     * The passed source is not used; only ApiConfig decides the result.
     */
    public static final CashBoxApi getCashBoxApi(CashBoxNetSource cashBoxNetSource) {
        return ApiConfig.INSTANCE.getApiRetrofit().create(CashBoxApi.class);
    }
}
