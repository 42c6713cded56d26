package app.onlinepayapi;

import com.fensaren.data.online_pay.request.OnlinePayApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes OnlinePayApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class OnlinePayApiModule {

    public final OnlinePayApi provideOnlinePayApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(OnlinePayApi.class);
    }
}
