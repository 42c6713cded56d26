/*
 * Declares the Hilt entry point, installed in the activity component, whose `inject` method fills
 * the order receipt activity's injected members. The component behind `generatedComponent()` is
 * cast to this interface.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OrderReceiptActivity.class
)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface OrderReceiptActivity_GeneratedInjector {
    void inject(OrderReceiptActivity orderReceiptActivity);
}
