/*
 * Gives out the CloudPrinterApi from OrderApiModule, the module OrderApiFactory shares; each call
 * builds a new proxy, and null throws NullPointerException.
 */
package app.orderapi;

import com.fensaren.data.order.request.CloudPrinterApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class CloudPrinterApiFactory implements Factory<CloudPrinterApi> {

   public static CloudPrinterApi provideCloudPrinterApi(OrderApiModule instance) {
      return Preconditions.checkNotNull(instance.provideCloudPrinterApi());
   }
}
