package app.loginapi;

import com.fensaren.data.login.request.LoginApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes LoginApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class LoginApiModule {

    public final LoginApi provideLoginApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(LoginApi.class);
    }
}
