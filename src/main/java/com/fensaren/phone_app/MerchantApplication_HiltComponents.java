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
//[wait BluetoothPrinterActivity_GeneratedInjector] import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity_GeneratedInjector;
//[wait PrinterConnectGuideActivity_GeneratedInjector] import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity_GeneratedInjector;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity_GeneratedInjector;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity_GeneratedInjector;
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity_GeneratedInjector;

import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * The component types below the app component, each with its builder. AppComponents holds their
 * implementations.
 */
public final class MerchantApplication_HiltComponents {
  private MerchantApplication_HiltComponents() {
  }

  /**
   * Parent of the activity component. It exposes the activity builder entry point and the retained
   * lifecycle entry point, and outlives configuration changes.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One activity component implements every listed activity injector, so each activity can cast its
   * component to its own injector. An injected activity left off this list fails that cast. It also
   * exposes the entry points for view model factories and for the fragment and view component
   * builders.
   */
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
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
      //[wait BluetoothPrinterActivity_GeneratedInjector] BluetoothPrinterActivity_GeneratedInjector,
      //[wait PrinterConnectGuideActivity_GeneratedInjector] PrinterConnectGuideActivity_GeneratedInjector,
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

  /**
   * Exposes the factories entry point that HiltViewModelFactory uses to build view models.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Implementing FireMessageService's injector lets Hilt_FireMessageService cast
   * generatedComponent() to it.
   */
  public abstract static class ServiceC implements ServiceComponent,
      FireMessageService_GeneratedInjector,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Fragment component. No fragment is an entry point, so it injects nothing.
   */
  public abstract static class FragmentC implements FragmentComponent,
      GeneratedComponent {
    /**
     * Builder for FragmentC, reached through FragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component. No view is an entry point, so it injects nothing.
   */
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Builder for ViewC, reached through ViewComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Component of a view inside a fragment. Nothing uses it.
   */
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder for ViewWithFragmentC, reached through ViewWithFragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends
        ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Declares ActivityRetainedC as a subcomponent, without an InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
  }

  /**
   * Declares ActivityC as a subcomponent. The install check is off because the module has no
   * InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
  }

  /**
   * Declares ViewModelC as a subcomponent, without an InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
  }

  /**
   * Declares ServiceC as a subcomponent, without an InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
  }

  /**
   * Declares FragmentC as a subcomponent, without an InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
  }

  /**
   * Declares ViewC as a subcomponent, without an InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
  }

  /**
   * Declares ViewWithFragmentC as a subcomponent, without an InstallIn.
   */
  @DisableInstallInCheck
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
  }
}
