package app.crmapi;

import com.fensaren.data.crm.request.CRMApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes CRMApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class CrmApiModule {

    public final CRMApi provideCrmApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(CRMApi.class);
    }
}
