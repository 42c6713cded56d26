package com.fensaren.phone_app;

import com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity_GeneratedInjector;
import com.fensaren.phone_app.payment.activity.AddPaymentTerminalActivity_GeneratedInjector;
import com.fensaren.phone_app.splash.activity.SplashActivity_GeneratedInjector;
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity_GeneratedInjector;
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity_GeneratedInjector;
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity_GeneratedInjector;
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity_GeneratedInjector;
import com.fensaren.phone_login.activity.LoginActivity_GeneratedInjector;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity_GeneratedInjector;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity_GeneratedInjector;
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity_GeneratedInjector;
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity_GeneratedInjector;
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity_GeneratedInjector;
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity_GeneratedInjector;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity_GeneratedInjector;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity_GeneratedInjector;
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity_GeneratedInjector;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager$FragmentComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ViewComponentManager$ViewComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * One activity component implements every listed activity injector, so each activity can cast its
 * component to its own injector. An injected activity left off this list fails that cast. It also
 * exposes the entry points for view model factories and for the fragment and view component
 * builders.
 */
public abstract class MerchantApplication_HiltComponents$ActivityC implements ActivityComponent, 
    DefaultViewModelFactories.ActivityEntryPoint, 
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, 
    FragmentComponentManager$FragmentComponentBuilderEntryPoint, 
    ViewComponentManager$ViewComponentBuilderEntryPoint, 
    HardwareSelfTestActivity_GeneratedInjector, 
    AddPaymentTerminalActivity_GeneratedInjector, 
    SplashActivity_GeneratedInjector, 
    CheckoutActivity_GeneratedInjector, 
    CheckoutHistoryActivity_GeneratedInjector, 
    SpecialDiscountActivity_GeneratedInjector, 
    SplitOrderActivity_GeneratedInjector, 
    LoginActivity_GeneratedInjector, 
    CrmVipCouponSendListActivity_GeneratedInjector, 
    CrmVipRedeemActivity_GeneratedInjector, 
    PlaceOrderActivity_GeneratedInjector, 
    AddPrinterActivity_GeneratedInjector, 
    BluetoothPrinterActivity_GeneratedInjector, 
    PrinterConnectGuideActivity_GeneratedInjector, 
    ElreNorActivity_GeneratedInjector, 
    ElreNorSelectProductActivity_GeneratedInjector, 
    OrderReceiptActivity_GeneratedInjector, 
    GeneratedComponent {
  /**
   * Builder through which ActivityComponentBuilder creates one component per activity.
   */
  @Subcomponent.Builder
  public interface Builder extends ActivityComponentBuilder {
  }
}
