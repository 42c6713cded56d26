package app.manageapi;

import com.fensaren.data.manage.request.CallServiceApi;
import com.fensaren.data.manage.request.MessageCenterApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes CallServiceApi and MessageCenterApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class ManageApiModule {

    public final CallServiceApi provideCallServiceApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(CallServiceApi.class);
    }

    public final MessageCenterApi provideMessageCenterApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(MessageCenterApi.class);
    }
}
