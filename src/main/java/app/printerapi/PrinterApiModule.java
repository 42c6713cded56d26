package app.printerapi;

import com.fensaren.data.printer.request.PrinterApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes PrinterApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class PrinterApiModule {

    public final PrinterApi providePrinterApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(PrinterApi.class);
    }
}
