package app.userapi;

import com.fensaren.data.user.request.UserApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes UserApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class UserApiModule {

    public final UserApi provideUserApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(UserApi.class);
    }
}
