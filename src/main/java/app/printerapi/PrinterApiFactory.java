/*
 * Dagger's static provider of PrinterApi, taken from PrinterApiModule.
 */
package app.printerapi;

import com.fensaren.data.printer.request.PrinterApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class PrinterApiFactory implements Factory<PrinterApi> {

   public static PrinterApi providePrinterApi(PrinterApiModule instance) {
      // A null from the module throws here; each call gets a new proxy.
      return Preconditions.checkNotNull(instance.providePrinterApi());
   }
}
