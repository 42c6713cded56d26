package app.tableapi;

import com.fensaren.data.table.request.TableApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes TableApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class TableApiModule {

    public final TableApi provideTableApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(TableApi.class);
    }
}
