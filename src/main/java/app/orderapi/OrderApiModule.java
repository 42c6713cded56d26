package app.orderapi;

import com.fensaren.data.order.request.CloudPrinterApi;
import com.fensaren.data.order.request.OrderApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes CloudPrinterApi and OrderApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class OrderApiModule {

    public final CloudPrinterApi provideCloudPrinterApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(CloudPrinterApi.class);
    }

    public final OrderApi provideOrderApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(OrderApi.class);
    }
}
