/*
 * Supplies the ChangeScheduleApi as a Retrofit proxy made from the shared ApiConfig Retrofit
 * instance, built anew on each call.
 */
package app.schedule;

import com.fensaren.data.change_schedule.ChangeScheduleApi;
import com.fensaren.project_common.net.ApiConfig;

public final class ChangeScheduleModule {

    public final ChangeScheduleApi createApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(ChangeScheduleApi.class);
    }
}
