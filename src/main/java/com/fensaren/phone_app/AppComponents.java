/*
 * Builds the app's dependency graph as a tree of Hilt components. At the root, AppComponentImpl
 * creates each network Api, the database and the printer object once, on first use, and keeps
 * them. Child components for retained activities, activities, services, fragments, views and
 * ViewModels hold references to their parents and reach those cached objects through them. Callers
 * start at builder() and must supply an ApplicationContextModule before build(). ViewModels are
 * made on demand by integer-keyed SwitchingProviders, which wrap fresh repositories around the
 * cached Apis and are found by class-name strings. Provider ids, switch cases and name strings
 * must therefore stay in step.
 */
package com.fensaren.phone_app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.fensaren.data.change_schedule.ChangeScheduleApi;
import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource;
import com.fensaren.data.checkout.repository.CheckoutRepository;
import com.fensaren.data.checkout.request.CheckoutApi;
import com.fensaren.data.checkout.request.GhlPayApi;
import com.fensaren.data.crm.repository.CRMRepository;
import com.fensaren.data.crm.request.CRMApi;
import com.fensaren.data.dish.repository.DishesRepository;
import com.fensaren.data.dish.request.DishesApi;
import com.fensaren.data.login.repository.LoginRepository;
import com.fensaren.data.login.request.LoginApi;
import com.fensaren.data.manage.repository.CallServiceRepository;
import com.fensaren.data.manage.repository.MessageCenterRepository;
import com.fensaren.data.manage.request.CallServiceApi;
import com.fensaren.data.manage.request.MessageCenterApi;
import com.fensaren.data.online_pay.repository.OnlinePayRepository;
import com.fensaren.data.online_pay.request.OnlinePayApi;
import com.fensaren.data.order.repository.CloudPrinterRepository;
import com.fensaren.data.order.repository.OrderRepository;
import com.fensaren.data.order.request.CloudPrinterApi;
import com.fensaren.data.order.request.OrderApi;
import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.printer.request.PrinterApi;
import com.fensaren.data.shop.repository.ShopRepository;
import com.fensaren.data.shop.request.ExperienceModeApi;
import com.fensaren.data.shop.request.ShopApi;
import com.fensaren.data.subscription.repository.SubscriptionRepository;
import com.fensaren.data.subscription.request.SubscriptionApi;
import com.fensaren.data.table.repository.TableRepository;
import com.fensaren.data.table.request.TableApi;
import com.fensaren.data.user.repository.UserRepository;
import com.fensaren.data.user.request.UserApi;
import com.fensaren.export_db.AppDatabase;
import com.fensaren.export_db.DatabaseModule;
import com.fensaren.export_db.dao.PrinterDao;
import com.fensaren.hardware_sdk_middleware.printer.MobPrinter;
import com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity;
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel;
import com.fensaren.phone_app.main.view_model.MainViewModel;
import com.fensaren.phone_app.payment.activity.AddPaymentTerminalActivity;
import com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel;
import com.fensaren.phone_app.splash.activity.SplashActivity;
import com.fensaren.phone_app.splash.view_model.SplashViewModel;
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity;
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel;
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity;
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel;
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity;
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel;
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity;
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel;
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel;
import com.fensaren.phone_common.guide.StepGuideViewModel;
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel;
import com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel;
import com.fensaren.phone_common.subscription.view_model.SubscriptionViewModel;
import com.fensaren.phone_login.activity.LoginActivity;
import com.fensaren.phone_login.view_model.LoginViewModel;
import com.fensaren.phone_manage.manage.view_model.ManageViewModel;
import com.fensaren.phone_manage.manage.view_model.SettingViewModel;
import com.fensaren.phone_manage.message_center.MessageCenterViewModel;
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity;
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity;
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel;
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel;
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel;
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel;
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel;
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel;
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity;
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel;
import com.fensaren.phone_order.place_order.view_model.WebSocketViewModel;
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel;
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity;
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel;
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity;
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity;
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel;
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel;
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity;
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel;
import com.fensaren.phone_table.table.view_model.SearchTableViewModel;
import com.fensaren.phone_table.table.view_model.TableViewModel;
import com.fensaren.project_common.view_model.ImageViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import app.addprinter.AddPrinterViewModelKeyModule;
import app.bluetoothprinter.AutoPrintViewModelKeyModule;
import app.bluetoothprinter.BluetoothPrinterAutoPrintViewModelKeyModule;
import app.bluetoothprinter.BluetoothPrinterListViewModelKeyModule;
import app.bluetoothprinter.BluetoothPrinterViewModelKeyModule;
import app.bluetoothprinter.PrinterConnectGuideViewModelKeyModule;
import app.callservice.CallServiceNotificationViewModelKeyModule;
import app.checkout.CheckoutMembersInjector;
import app.checkout.CheckoutViewModelFactory;
import app.checkout.CheckoutViewModelKeyModule;
import app.checkout2.CheckoutApiFactory;
import app.checkout2.CheckoutApiProvider;
import app.checkout2.GhlPayApiFactory;
import app.checkouthistory.CheckoutHistoryViewModelKeyModule;
import app.confirmorder.NewConfirmOrderViewModelKeyModule;
import app.crmapi.CrmApiFactory;
import app.crmapi.CrmApiModule;
import app.crmcoupon.CrmVipCouponSendListViewModelKeyModule;
import app.crmcoupon.CrmVipRedeemViewModelKeyModule;
import app.database.AppDatabaseFactory;
import app.database.PrinterDaoProvider;
import app.dishapi.DishesApiFactory;
import app.dishapi.DishesApiModule;
import app.experiencemode.ExperienceModeSettingViewModelKeyModule;
import app.hardware.MobPrinterProvider;
import app.historyonlineorder.HistoryOnlineOrderDetailViewModelKeyModule;
import app.image.ImageViewModelKeyModule;
import app.elrenor.ElreNorSelectProductViewModelKeyModule;
import app.elrenor.ElreNorViewModelKeyModule;
import app.login.LoginViewModelKeyModule;
import app.loginapi.LoginApiFactory;
import app.loginapi.LoginApiModule;
import app.mainorder.HistoryInStoreOrderViewModelKeyModule;
import app.mainorder.HistoryOnlineOrderViewModelKeyModule;
import app.mainorder.HistoryOrderViewModelKeyModule;
import app.mainorder.NewOrderViewModelKeyModule;
import app.mainorder.UnpaidOrderViewModelKeyModule;
import app.mainscreen.MainViewModelKeyModule;
import app.manage.ManageViewModelKeyModule;
import app.manage.SettingViewModelKeyModule;
import app.manageapi.CallServiceApiFactory;
import app.manageapi.MessageCenterApiFactory;
import app.manageapi.ManageApiModule;
import app.messagecenter.MessageCenterViewModelKeyModule;
import app.onlineorder.OnlineOrderDetailViewModelKeyModule;
import app.onlinepayapi.OnlinePayApiModule;
import app.onlinepayapi.OnlinePayApiFactory;
import app.orderapi.CloudPrinterApiFactory;
import app.orderapi.OrderApiFactory;
import app.orderapi.OrderApiModule;
import app.orderreceipt.OrderReceiptViewModelKeyModule;
import app.parentorder.ParentOrderDetailViewModelKeyModule;
import app.payment.AddPaymentTerminalViewModelKeyModule;
import app.pricing.PlaceOrderViewModelKeyModule;
import app.pricing.WebSocketViewModelKeyModule;
import app.printerapi.PrinterApiFactory;
import app.printerapi.PrinterApiModule;
import app.schedule.ChangeScheduleApiFactory;
import app.schedule.ChangeScheduleModule;
import app.scroll.StepGuideViewModelKeyModule;
import app.selftest.HardwareSelfTestViewModelKeyModule;
import app.shop.ExperienceModeApiFactory;
import app.shop.ShopApiFactory;
import app.shop.ShopApiModule;
import app.specialdiscount.SpecialDiscountViewModelKeyModule;
import app.splash.SplashViewModelKeyModule;
import app.splitorder.SplitOrderViewModelKeyModule;
import app.suborder.SubOrderDetailViewModelKeyModule;
import app.subscription.SubscriptionApiFactory;
import app.subscription.SubscriptionApiProvider;
import app.subscriptionpage.SubscriptionPageViewModelKeyModule;
import app.subscriptionpage.SubscriptionViewModelKeyModule;
import app.table.SearchTableViewModelKeyModule;
import app.table.TableViewModelKeyModule;
import app.tableapi.TableApiModule;
import app.tableapi.TableApiFactory;
import app.userapi.UserApiModule;
import app.userapi.UserApiProvider;

/**
 * A namespace with no state of its own: the nested builders and component classes hold everything,
 * and builder() is the entry point for creating the root component.
 */
public abstract class AppComponents {
  /**
   * Returns a new, empty builder on every call, so two builders never share modules and each
   * build() yields an independent graph with its own cached Apis and database.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Collects the modules for the root component. The module fields are public and can be assigned
   * directly, but only applicationContextModule has a fluent setter. Any other module left null is
   * replaced with a default no-argument instance when build() runs.
   */
  public static final class AppComponentBuilder {
    /**
     * The one mandatory module: build() refuses to proceed while it is null. It supplies the
     * application Context that UserRepository, ShopRepository, LoginRepository,
     * SubscriptionRepository, CheckoutRepository, the database and MobPrinterProvider are built
     * with.
     */
    public ApplicationContextModule applicationContextModule;

    /**
     * This and the module fields below are optional: a value set here before build() is kept, and
     * a null one is replaced with a fresh default instance of the same class.
     */
    public CrmApiModule crmApiModule;

    public ChangeScheduleModule changeScheduleModule;

    public CheckoutApiProvider checkoutApiProvider;

    public DishesApiModule dishesApiModule;

    public DatabaseModule databaseModule;

    public LoginApiModule loginApiModule;

    public ManageApiModule manageApiModule;

    public OnlinePayApiModule onlinePayApiModule;

    public OrderApiModule orderApiModule;

    public PrinterApiModule printerApiModule;

    public ShopApiModule shopApiModule;

    public SubscriptionApiProvider subscriptionApiProvider;

    public TableApiModule tableApiModule;

    public UserApiModule userApiModule;

    public AppComponentBuilder() {
    }

    /**
     * Validates the required module, fills in defaults for every optional module still null, then
     * passes all fifteen modules to AppComponentImpl. The component reads them lazily, so
     * constructing it does not yet create any Api. For example, a builder with only
     * applicationContextModule set ends up with fourteen new default modules.
     */
    public MerchantApplicationComponent build() {
      // Throws IllegalStateException naming ApplicationContextModule when
      // applicationContextModule(...) was never called. This check runs before the defaults below,
      // so a failed build leaves this builder untouched.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Each default is applied only when the field is null, so a module assigned by the caller,
      // for example a replacement Api module, survives build(). The order of these null checks has
      // no effect, because no module depends on another here.
      if (crmApiModule == null) {
        this.crmApiModule = new CrmApiModule();
      }
      if (changeScheduleModule == null) {
        this.changeScheduleModule = new ChangeScheduleModule();
      }
      if (checkoutApiProvider == null) {
        this.checkoutApiProvider = new CheckoutApiProvider();
      }
      if (dishesApiModule == null) {
        this.dishesApiModule = new DishesApiModule();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      if (loginApiModule == null) {
        this.loginApiModule = new LoginApiModule();
      }
      if (manageApiModule == null) {
        this.manageApiModule = new ManageApiModule();
      }
      if (onlinePayApiModule == null) {
        this.onlinePayApiModule = new OnlinePayApiModule();
      }
      if (orderApiModule == null) {
        this.orderApiModule = new OrderApiModule();
      }
      if (printerApiModule == null) {
        this.printerApiModule = new PrinterApiModule();
      }
      if (shopApiModule == null) {
        this.shopApiModule = new ShopApiModule();
      }
      if (subscriptionApiProvider == null) {
        this.subscriptionApiProvider = new SubscriptionApiProvider();
      }
      if (tableApiModule == null) {
        this.tableApiModule = new TableApiModule();
      }
      if (userApiModule == null) {
        this.userApiModule = new UserApiModule();
      }
      // The argument order must match AppComponentImpl's constructor. All fifteen parameter types
      // differ, so a swapped pair fails to compile rather than silently wiring the wrong module.
      return new AppComponentImpl(applicationContextModule, crmApiModule, changeScheduleModule, checkoutApiProvider, dishesApiModule, databaseModule, loginApiModule, manageApiModule, onlinePayApiModule, orderApiModule, printerApiModule, shopApiModule, subscriptionApiProvider, tableApiModule, userApiModule);
    }

    /**
     * @see dagger.hilt.android.internal.modules.ApplicationContextModule
     */
    public AppComponentBuilder applicationContextModule(
        ApplicationContextModule applicationContextModule) {
      // Rejects null with a NullPointerException at the call rather than at build(). It returns
      // the builder for chaining; calling it twice keeps the last module.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }
  }

  /**
   * Creates the component that outlives configuration changes of one activity. It takes its parent
   * at construction and needs a SavedStateHandleHolder before build().
   */
  public static final class ActivityRetainedCBuilder implements MerchantApplication_HiltComponents.ActivityRetainedC.Builder {
    /**
     * The root component every retained component built here hangs under; it is fixed at
     * construction and shared by all builders made from the same root.
     */
    public final AppComponentImpl appComponentImpl;

    /**
     * Stays null until savedStateHandleHolder(...) is called; build() checks it.
     */
    public SavedStateHandleHolder holder;

    public ActivityRetainedCBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
      // A null holder throws NullPointerException here, so a missing holder is reported as
      // IllegalStateException only when the setter was never called.
      this.holder = Preconditions.checkNotNull(holder);
      return this;
    }

    @Override
    public MerchantApplication_HiltComponents.ActivityRetainedC build() {
      // Fails with IllegalStateException if savedStateHandleHolder(...) was skipped. Only then is
      // a new ActivityRetainedComponentImpl created, with its own cached
      // ActivityRetainedLifecycle.
      Preconditions.checkBuilderRequirement(holder, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(appComponentImpl,
          holder);
    }
  }

  /**
   * Creates a per-service component under the root. A Service must be set before build(); the
   * resulting component reaches the Apis through appComponentImpl.
   */
  public static final class ServiceCBuilder implements MerchantApplication_HiltComponents.ServiceC.Builder {
    public final AppComponentImpl appComponentImpl;

    public Service service;

    public ServiceCBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Null is rejected immediately with NullPointerException; the builder is returned for
      // chaining.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MerchantApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException when service(...) was never called, and only then constructs
      // a new ServiceComponentImpl.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponentImpl, service);
    }
  }

  /**
   * Creates an activity component. Both parents are fixed when the retained component hands out
   * this builder, so every activity component made from it shares that retained component's
   * lifecycle object.
   */
  public static final class ActivityCBuilder implements MerchantApplication_HiltComponents.ActivityC.Builder {
    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public Activity activity;

    public ActivityCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected with NullPointerException; the builder is returned for chaining.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MerchantApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException when activity(...) was skipped; otherwise returns a new
      // ActivityComponentImpl linked to both parents.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponentImpl,
          activityRetainedComponentImpl,
          activity);
    }
  }

  /**
   * Creates one ViewModelComponentImpl per request. Its parent is the retained component, not an
   * activity component, so ViewModels built through it can reach root-level and retained bindings
   * but nothing tied to a single activity instance.
   */
  public static final class ViewModelCBuilder implements MerchantApplication_HiltComponents.ViewModelC.Builder {
    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Must be set before build(); it stays null until savedStateHandle(...) is called.
     */
    public SavedStateHandle handle;

    /**
     * Must also be set before build(); both setters can be called in either order.
     */
    public ViewModelLifecycle lifecycle;

    public ViewModelCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Rejects a null handle with NullPointerException at the call.
      this.handle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Rejects a null lifecycle with NullPointerException at the call.
      this.lifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MerchantApplication_HiltComponents.ViewModelC build() {
      // The two requirement checks run in sequence, so when both values are missing the exception
      // names SavedStateHandle first.
      Preconditions.checkBuilderRequirement(handle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(lifecycle, ViewModelLifecycle.class);
      // Each build() creates a new component with its own set of 43 ViewModel providers; nothing
      // is reused between two builds.
      return new ViewModelComponentImpl(appComponentImpl,
      activityRetainedComponentImpl, handle, lifecycle);
    }
  }

  /**
   * Builds a fragment component. No fragment is an entry point, so the component only records its
   * parents.
   */
  public static final class FragmentCBuilder implements MerchantApplication_HiltComponents.FragmentC.Builder {
    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public Fragment fragment;

    public FragmentCBuilder(AppComponentImpl appComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MerchantApplication_HiltComponents.FragmentC build() {
      // Throws IllegalStateException when fragment(...) was not called, even though the built
      // component keeps only the parent references.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponentImpl, activityComponentImpl);
    }
  }

  /**
   * Builds a view component. No view is an entry point, so the component only records its parents.
   */
  public static final class ViewCBuilder implements MerchantApplication_HiltComponents.ViewC.Builder {
    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public View view;

    public ViewCBuilder(AppComponentImpl appComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MerchantApplication_HiltComponents.ViewC build() {
      // Throws IllegalStateException when view(...) was not called before build().
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewComponentImpl(appComponentImpl, activityComponentImpl);
    }
  }

  /**
   * Holds its two parents and exposes nothing further, so asking it for a binding finds none of
   * its own.
   */
  public static final class FragmentComponentImpl extends MerchantApplication_HiltComponents.FragmentC {
    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public FragmentComponentImpl(AppComponentImpl appComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }
  }

  /**
   * Like FragmentComponentImpl, it only links back to the activity and root components.
   */
  public static final class ViewComponentImpl extends MerchantApplication_HiltComponents.ViewC {
    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public ViewComponentImpl(AppComponentImpl appComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }
  }

  /**
   * Serves one ViewModel request. On construction it creates 43 uncached providers, one per
   * ViewModel class. Each provider builds a new ViewModel on every get(), using repositories that
   * are also new per call. The Apis and the database inside those repositories come from the root
   * and are shared across the whole app.
   */
  public static final class ViewModelComponentImpl extends MerchantApplication_HiltComponents.ViewModelC {
    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * A field initializer runs before the constructor body, so this reference is already set when
     * initialize() passes it into each SwitchingProvider; assigning it inside the constructor
     * after the initialize calls would leave every provider holding null.
     */
    public final ViewModelComponentImpl viewModelComponentImpl = this;

    /**
     * This and the 42 provider fields below are filled by initialize() and initialize2(). Each
     * holds a SwitchingProvider whose id selects one constructor call in SwitchingProvider.get(),
     * and getHiltViewModelMap() exposes them by class name.
     */
    public Provider<AddPaymentTerminalViewModel> addPaymentTerminalViewModelProvider;

    public Provider<AddPrinterViewModel> addPrinterViewModelProvider;

    public Provider<AutoPrintViewModel> autoPrintViewModelProvider;

    public Provider<BluetoothPrinterAutoPrintViewModel> bluetoothPrinterAutoPrintViewModelProvider;

    public Provider<BluetoothPrinterListViewModel> bluetoothPrinterListViewModelProvider;

    public Provider<BluetoothPrinterViewModel> bluetoothPrinterViewModelProvider;

    public Provider<CallServiceNotificationViewModel> callServiceNotificationViewModelProvider;

    public Provider<CheckoutHistoryViewModel> checkoutHistoryViewModelProvider;

    /**
     * Unlike most providers here, id 8 builds its ViewModel through CheckoutViewModelFactory and
     * then injects a MobPrinter into it.
     */
    public Provider<CheckoutViewModel> checkoutViewModelProvider;

    public Provider<CrmVipCouponSendListViewModel> crmVipCouponSendListViewModelProvider;

    public Provider<CrmVipRedeemViewModel> crmVipRedeemViewModelProvider;

    public Provider<ExperienceModeSettingViewModel> experienceModeSettingViewModelProvider;

    public Provider<HardwareSelfTestViewModel> hardwareSelfTestViewModelProvider;

    public Provider<HistoryInStoreOrderViewModel> historyInStoreOrderViewModelProvider;

    public Provider<HistoryOnlineOrderDetailViewModel> historyOnlineOrderDetailViewModelProvider;

    public Provider<HistoryOnlineOrderViewModel> historyOnlineOrderViewModelProvider;

    public Provider<HistoryOrderViewModel> historyOrderViewModelProvider;

    public Provider<ImageViewModel> imageViewModelProvider;

    public Provider<ElreNorSelectProductViewModel> elreNorSelectProductViewModelProvider;

    public Provider<ElreNorViewModel> elreNorViewModelProvider;

    public Provider<LoginViewModel> loginViewModelProvider;

    public Provider<MainViewModel> mainViewModelProvider;

    public Provider<ManageViewModel> manageViewModelProvider;

    public Provider<MessageCenterViewModel> messageCenterViewModelProvider;

    public Provider<NewConfirmOrderViewModel> newConfirmOrderViewModelProvider;

    public Provider<NewOrderViewModel> newOrderViewModelProvider;

    public Provider<OnlineOrderDetailViewModel> onlineOrderDetailViewModelProvider;

    public Provider<OrderReceiptViewModel> orderReceiptViewModelProvider;

    public Provider<ParentOrderDetailViewModel> parentOrderDetailViewModelProvider;

    public Provider<PlaceOrderViewModel> placeOrderViewModelProvider;

    public Provider<PrinterConnectGuideViewModel> printerConnectGuideViewModelProvider;

    public Provider<SearchTableViewModel> searchTableViewModelProvider;

    public Provider<SettingViewModel> settingViewModelProvider;

    public Provider<SpecialDiscountViewModel> specialDiscountViewModelProvider;

    public Provider<SplashViewModel> splashViewModelProvider;

    public Provider<SplitOrderViewModel> splitOrderViewModelProvider;

    public Provider<StepGuideViewModel> stepGuideViewModelProvider;

    public Provider<SubOrderDetailViewModel> subOrderDetailViewModelProvider;

    public Provider<SubscriptionPageViewModel> subscriptionPageViewModelProvider;

    public Provider<SubscriptionViewModel> subscriptionViewModelProvider;

    public Provider<TableViewModel> tableViewModelProvider;

    public Provider<UnpaidOrderViewModel> unpaidOrderViewModelProvider;

    public Provider<WebSocketViewModel> webSocketViewModelProvider;

    /**
     * The parent fields are assigned before the initialize calls because each SwitchingProvider
     * copies appComponentImpl and activityRetainedComponentImpl into final fields. Initializing
     * first would make every provider capture null parents.
     */
    public ViewModelComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle handle, ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;

      // Both halves must run: a provider field left null would make getHiltViewModelMap() fail,
      // because ImmutableMap's builder throws NullPointerException on a null value. The
      // SavedStateHandle and lifecycle are passed along but not used by any provider created here.
      initialize(handle, viewModelLifecycleParam);
      initialize2(handle, viewModelLifecycleParam);

    }

    /**
     * Builds a new repository on every call, wrapped around the root's single cached
     * MessageCenterApi.
     */
    private MessageCenterRepository messageCenterRepository() {
      return new MessageCenterRepository(appComponentImpl.messageCenterApi.get());
    }

    /**
     * Every call creates a new UserRepository from the application Context and the cached UserApi.
     * Thirty-six of the 43 ViewModels request one, and each gets its own instance, so state kept
     * inside a UserRepository object is not shared between them.
     */
    private UserRepository userRepository() {
      return new UserRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.userApi.get());
    }

    /**
     * Runs after the factory has created the ViewModel and sets its MobPrinter through
     * CheckoutMembersInjector. The printer comes from the root's cached provider, so every
     * CheckoutViewModel receives the same MobPrinter object.
     */
    public final CheckoutViewModel injectCheckoutViewModel(CheckoutViewModel instance) {
      CheckoutMembersInjector.injectMobPrinter(instance, appComponentImpl.mobPrinterProvider.get());
      return instance;
    }

    /**
     * Combines the cached LoginApi with the application Context into a new repository per call;
     * LoginViewModel, PlaceOrderViewModel and SettingViewModel use it.
     */
    public final LoginRepository loginRepository() {
      return new LoginRepository(appComponentImpl.loginApi.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));
    }

    /**
     * Each call gets a new repository over the shared OnlinePayApi; checkout and the order-detail
     * ViewModels (ids 8, 14, 28, 37) request it.
     */
    public final OnlinePayRepository onlinePayRepository() {
      return new OnlinePayRepository(appComponentImpl.onlinePayApi.get());
    }

    /**
     * Each call yields a new OrderRepository over the single cached OrderApi.
     */
    public final OrderRepository orderRepository() {
      return new OrderRepository(appComponentImpl.orderApi.get());
    }

    /**
     * Pairs local storage with the remote Api. providePrinterDao() obtains a dao from the one
     * cached AppDatabase, so opening the database happens at most once even though a new
     * repository is built per call.
     */
    public final PrinterRepository printerRepository() {
      return new PrinterRepository(appComponentImpl.providePrinterDao(), appComponentImpl.printerApi.get());
    }

    /**
     * Needs two Apis that both come from shopApiModule (root cases 1 and 2), plus the application
     * Context; each is cached separately at the root.
     */
    public final ShopRepository shopRepository() {
      return new ShopRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.shopApi.get(), appComponentImpl.experienceModeApi.get());
    }

    /**
     * A new repository per call, built from the cached SubscriptionApi and the application
     * Context; ids 38 and 39 use it.
     */
    public final SubscriptionRepository subscriptionRepository() {
      return new SubscriptionRepository(appComponentImpl.subscriptionApi.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));
    }

    /**
     * A new repository per call over the cached TableApi; shared by SearchTableViewModel and
     * TableViewModel through the Api, not through this object.
     */
    public final TableRepository tableRepository() {
      return new TableRepository(appComponentImpl.tableApi.get());
    }

    /**
     * Builds a CRMRepository around the cached CRMApi; ids 9 and 10 request it.
     */
    public final CRMRepository crmRepository() {
      return new CRMRepository(appComponentImpl.crmApi.get());
    }

    /**
     * Wraps the cached CallServiceApi; ids 6 and 40 use it.
     */
    public final CallServiceRepository callServiceRepository() {
      return new CallServiceRepository(appComponentImpl.callServiceApi.get());
    }

    /**
     * Returns a ChangeScheduleNetSource, not a repository class, built on the cached
     * ChangeScheduleApi; ids 8 and 28 take it.
     */
    public final ChangeScheduleNetSource changeScheduleRepository() {
      return new ChangeScheduleNetSource(appComponentImpl.changeScheduleApi.get());
    }

    /**
     * Both Apis here come from checkoutApiProvider (root cases 3 and 4) and are cached
     * independently; the application Context is the first constructor argument.
     */
    public final CheckoutRepository checkoutRepository() {
      return new CheckoutRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.checkoutApi.get(), appComponentImpl.ghlPayApi.get());
    }

    /**
     * Wraps the cached CloudPrinterApi, which shares orderApiModule with OrderApi.
     */
    public final CloudPrinterRepository cloudPrinterRepository() {
      return new CloudPrinterRepository(appComponentImpl.cloudPrinterApi.get());
    }

    /**
     * Wraps the cached DishesApi; PlaceOrderViewModel and ElreNorSelectProductViewModel use it.
     */
    public final DishesRepository dishesRepository() {
      return new DishesRepository(appComponentImpl.dishesApi.get());
    }

    /**
     * Assigns ids 0 to 24 in the same order as the provider fields. Each id must equal the switch
     * case that builds that field's ViewModel type; a mismatch is not caught by the compiler
     * because get() casts without checking.
     */
    public final void initialize(final SavedStateHandle handle, ViewModelLifecycle viewModelLifecycleParam) {
      this.addPaymentTerminalViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.addPrinterViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.autoPrintViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.bluetoothPrinterAutoPrintViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.bluetoothPrinterListViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.bluetoothPrinterViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.callServiceNotificationViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.checkoutHistoryViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
      this.checkoutViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
      this.crmVipCouponSendListViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
      this.crmVipRedeemViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
      this.experienceModeSettingViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
      this.hardwareSelfTestViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
      this.historyInStoreOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 13);
      this.historyOnlineOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 14);
      this.historyOnlineOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 15);
      this.historyOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 16);
      this.imageViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 17);
      this.elreNorSelectProductViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 18);
      this.elreNorViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 19);
      this.loginViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 20);
      this.mainViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 21);
      this.manageViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 22);
      this.messageCenterViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 23);
      this.newConfirmOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 24);
    }

    /**
     * Continues the numbering from 25 to 42. A new ViewModel needs a field, a line here or in
     * initialize() with the next free id, a matching switch case, and entries in both name maps.
     */
    public final void initialize2(final SavedStateHandle handle, ViewModelLifecycle viewModelLifecycleParam) {
      this.newOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 25);
      this.onlineOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 26);
      this.orderReceiptViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 27);
      this.parentOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 28);
      this.placeOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 29);
      this.printerConnectGuideViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 30);
      this.searchTableViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 31);
      this.settingViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 32);
      this.specialDiscountViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 33);
      this.splashViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 34);
      this.splitOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 35);
      this.stepGuideViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 36);
      this.subOrderDetailViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 37);
      this.subscriptionPageViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 38);
      this.subscriptionViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 39);
      this.tableViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 40);
      this.unpaidOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 41);
      this.webSocketViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 42);
    }

    /**
     * Builds a new map on every call. It maps fully qualified class names to providers, not to
     * ViewModels, so nothing is constructed until a provider's get() runs. LazyClassKeyMap lets
     * callers look entries up by Class, matched on its name. Trace: a request for
     * CheckoutViewModel matches CHECKOUT_VIEW_MODEL, yields checkoutViewModelProvider, and its id
     * 8 leads to case 8. ImmutableMap's build() throws IllegalArgumentException on a duplicate
     * key; the expected size of 43 only presizes the builder.
     */
    @Override
    public Map getHiltViewModelMap() {
      return LazyClassKeyMap.of(ImmutableMap.<String, Provider>builderWithExpectedSize(43)
          .put(ViewModelClassNames.ADD_PAYMENT_TERMINAL_VIEW_MODEL, addPaymentTerminalViewModelProvider)
          .put(ViewModelClassNames.ADD_PRINTER_VIEW_MODEL, addPrinterViewModelProvider)
          .put(ViewModelClassNames.AUTO_PRINT_VIEW_MODEL, autoPrintViewModelProvider)
          .put(ViewModelClassNames.BLUETOOTH_PRINTER_AUTO_PRINT_VIEW_MODEL, bluetoothPrinterAutoPrintViewModelProvider)
          .put(ViewModelClassNames.BLUETOOTH_PRINTER_LIST_VIEW_MODEL, bluetoothPrinterListViewModelProvider)
          .put(ViewModelClassNames.BLUETOOTH_PRINTER_VIEW_MODEL, bluetoothPrinterViewModelProvider)
          .put(ViewModelClassNames.CALL_SERVICE_NOTIFICATION_VIEW_MODEL, callServiceNotificationViewModelProvider)
          .put(ViewModelClassNames.CHECKOUT_HISTORY_VIEW_MODEL, checkoutHistoryViewModelProvider)
          .put(ViewModelClassNames.CHECKOUT_VIEW_MODEL, checkoutViewModelProvider)
          .put(ViewModelClassNames.CRM_VIP_COUPON_SEND_LIST_VIEW_MODEL, crmVipCouponSendListViewModelProvider)
          .put(ViewModelClassNames.CRM_VIP_REDEEM_VIEW_MODEL, crmVipRedeemViewModelProvider)
          .put(ViewModelClassNames.EXPERIENCE_MODE_SETTING_VIEW_MODEL, experienceModeSettingViewModelProvider)
          .put(ViewModelClassNames.HARDWARE_SELF_TEST_VIEW_MODEL, hardwareSelfTestViewModelProvider)
          .put(ViewModelClassNames.HISTORY_IN_STORE_ORDER_VIEW_MODEL, historyInStoreOrderViewModelProvider)
          .put(ViewModelClassNames.HISTORY_ONLINE_ORDER_DETAIL_VIEW_MODEL, historyOnlineOrderDetailViewModelProvider)
          .put(ViewModelClassNames.HISTORY_ONLINE_ORDER_VIEW_MODEL, historyOnlineOrderViewModelProvider)
          .put(ViewModelClassNames.HISTORY_ORDER_VIEW_MODEL, historyOrderViewModelProvider)
          .put(ViewModelClassNames.IMAGE_VIEW_MODEL, imageViewModelProvider)
          .put(ViewModelClassNames.KITCHEN_RECEIPT_SELECT_PRODUCT_VIEW_MODEL, elreNorSelectProductViewModelProvider)
          .put(ViewModelClassNames.KITCHEN_RECEIPT_VIEW_MODEL, elreNorViewModelProvider)
          .put(ViewModelClassNames.LOGIN_VIEW_MODEL, loginViewModelProvider)
          .put(ViewModelClassNames.MAIN_VIEW_MODEL, mainViewModelProvider)
          .put(ViewModelClassNames.MANAGE_VIEW_MODEL, manageViewModelProvider)
          .put(ViewModelClassNames.MESSAGE_CENTER_VIEW_MODEL, messageCenterViewModelProvider)
          .put(ViewModelClassNames.NEW_CONFIRM_ORDER_VIEW_MODEL, newConfirmOrderViewModelProvider)
          .put(ViewModelClassNames.NEW_ORDER_VIEW_MODEL, newOrderViewModelProvider)
          .put(ViewModelClassNames.ONLINE_ORDER_DETAIL_VIEW_MODEL, onlineOrderDetailViewModelProvider)
          .put(ViewModelClassNames.ORDER_RECEIPT_VIEW_MODEL, orderReceiptViewModelProvider)
          .put(ViewModelClassNames.PARENT_ORDER_DETAIL_VIEW_MODEL, parentOrderDetailViewModelProvider)
          .put(ViewModelClassNames.PLACE_ORDER_VIEW_MODEL, placeOrderViewModelProvider)
          .put(ViewModelClassNames.PRINTER_CONNECT_GUIDE_VIEW_MODEL, printerConnectGuideViewModelProvider)
          .put(ViewModelClassNames.SEARCH_TABLE_VIEW_MODEL, searchTableViewModelProvider)
          .put(ViewModelClassNames.SETTING_VIEW_MODEL, settingViewModelProvider)
          .put(ViewModelClassNames.SPECIAL_DISCOUNT_VIEW_MODEL, specialDiscountViewModelProvider)
          .put(ViewModelClassNames.SPLASH_VIEW_MODEL, splashViewModelProvider)
          .put(ViewModelClassNames.SPLIT_ORDER_VIEW_MODEL, splitOrderViewModelProvider)
          .put(ViewModelClassNames.STEP_GUIDE_VIEW_MODEL, stepGuideViewModelProvider)
          .put(ViewModelClassNames.SUB_ORDER_DETAIL_VIEW_MODEL, subOrderDetailViewModelProvider)
          .put(ViewModelClassNames.SUBSCRIPTION_PAGE_VIEW_MODEL, subscriptionPageViewModelProvider)
          .put(ViewModelClassNames.SUBSCRIPTION_VIEW_MODEL, subscriptionViewModelProvider)
          .put(ViewModelClassNames.TABLE_VIEW_MODEL, tableViewModelProvider)
          .put(ViewModelClassNames.UNPAID_ORDER_VIEW_MODEL, unpaidOrderViewModelProvider)
          .put(ViewModelClassNames.WEB_SOCKET_VIEW_MODEL, webSocketViewModelProvider)
          .build());
    }

    /**
     * Returns an empty map, so none of the ViewModels in this component is created through
     * assisted construction.
     */
    @Override
    public Map getHiltViewModelAssistedMap() {
      return ImmutableMap.of();
    }

    /**
     * The keys used by getHiltViewModelMap(). Each string must equal the ViewModel's fully
     * qualified class name, or lookup by that class finds nothing. For example,
     * KITCHEN_RECEIPT_VIEW_MODEL holds the ElreNorViewModel class name, and the value, not the
     * constant's name, is what matters. The same strings appear again in ActivityClassNames, so
     * renaming or moving a ViewModel class means editing both tables.
     */
    public abstract static class ViewModelClassNames {
      public static String ADD_PAYMENT_TERMINAL_VIEW_MODEL = "com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel";

      public static String ADD_PRINTER_VIEW_MODEL = "com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel";

      public static String AUTO_PRINT_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel";

      public static String BLUETOOTH_PRINTER_AUTO_PRINT_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel";

      public static String BLUETOOTH_PRINTER_LIST_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel";

      public static String BLUETOOTH_PRINTER_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel";

      public static String CALL_SERVICE_NOTIFICATION_VIEW_MODEL = "com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel";

      public static String CHECKOUT_HISTORY_VIEW_MODEL = "com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel";

      public static String CHECKOUT_VIEW_MODEL = "com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel";

      public static String CRM_VIP_COUPON_SEND_LIST_VIEW_MODEL = "com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel";

      public static String CRM_VIP_REDEEM_VIEW_MODEL = "com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel";

      public static String EXPERIENCE_MODE_SETTING_VIEW_MODEL = "com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel";

      public static String HARDWARE_SELF_TEST_VIEW_MODEL = "com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel";

      public static String HISTORY_IN_STORE_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel";

      public static String HISTORY_ONLINE_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel";

      public static String HISTORY_ONLINE_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel";

      public static String HISTORY_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel";

      public static String IMAGE_VIEW_MODEL = "com.fensaren.project_common.view_model.ImageViewModel";

      /**
       * The constant's name does not match the class it points to; only the string value takes
       * part in the lookup.
       */
      public static String KITCHEN_RECEIPT_SELECT_PRODUCT_VIEW_MODEL = "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel";

      public static String KITCHEN_RECEIPT_VIEW_MODEL = "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel";

      public static String LOGIN_VIEW_MODEL = "com.fensaren.phone_login.view_model.LoginViewModel";

      public static String MAIN_VIEW_MODEL = "com.fensaren.phone_app.main.view_model.MainViewModel";

      public static String MANAGE_VIEW_MODEL = "com.fensaren.phone_manage.manage.view_model.ManageViewModel";

      public static String MESSAGE_CENTER_VIEW_MODEL = "com.fensaren.phone_manage.message_center.MessageCenterViewModel";

      public static String NEW_CONFIRM_ORDER_VIEW_MODEL = "com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel";

      public static String NEW_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.NewOrderViewModel";

      public static String ONLINE_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel";

      public static String ORDER_RECEIPT_VIEW_MODEL = "com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel";

      public static String PARENT_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel";

      public static String PLACE_ORDER_VIEW_MODEL = "com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel";

      public static String PRINTER_CONNECT_GUIDE_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel";

      public static String SEARCH_TABLE_VIEW_MODEL = "com.fensaren.phone_table.table.view_model.SearchTableViewModel";

      public static String SETTING_VIEW_MODEL = "com.fensaren.phone_manage.manage.view_model.SettingViewModel";

      public static String SPECIAL_DISCOUNT_VIEW_MODEL = "com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel";

      public static String SPLASH_VIEW_MODEL = "com.fensaren.phone_app.splash.view_model.SplashViewModel";

      public static String SPLIT_ORDER_VIEW_MODEL = "com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel";

      public static String STEP_GUIDE_VIEW_MODEL = "com.fensaren.phone_common.guide.StepGuideViewModel";

      public static String SUB_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel";

      public static String SUBSCRIPTION_PAGE_VIEW_MODEL = "com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel";

      public static String SUBSCRIPTION_VIEW_MODEL = "com.fensaren.phone_common.subscription.view_model.SubscriptionViewModel";

      public static String TABLE_VIEW_MODEL = "com.fensaren.phone_table.table.view_model.TableViewModel";

      public static String UNPAID_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel";

      public static String WEB_SOCKET_VIEW_MODEL = "com.fensaren.phone_order.place_order.view_model.WebSocketViewModel";
    }

    /**
     * One class serves all 43 ViewModel providers. The id chosen at construction selects a branch
     * in get(), and no result is cached, so every get() builds a new ViewModel with new
     * repositories.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      public final ViewModelComponentImpl viewModelComponentImpl;

      /**
       * Selects the branch in get(); valid values are 0 to 42, matching the assignments in
       * initialize() and initialize2().
       */
      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel 
          // Needs the user, shop and checkout repositories, each newly created for this ViewModel.
          return (T) new AddPaymentTerminalViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.checkoutRepository());

          case 1: // com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel 
          return (T) new AddPrinterViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.printerRepository());

          case 2: // com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel 
          return (T) new AutoPrintViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.printerRepository());

          case 3: // com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel 
          return (T) new BluetoothPrinterAutoPrintViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 4: // com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel 
          return (T) new BluetoothPrinterListViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.printerRepository());

          case 5: // com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel 
          // Takes no arguments, so this case touches neither the root component nor any
          // repository.
          return (T) new BluetoothPrinterViewModel();

          case 6: // com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel 
          // The callServiceRepository here is built on the CallServiceApi that comes from
          // manageApiModule.
          return (T) new CallServiceNotificationViewModel(viewModelComponentImpl.callServiceRepository(), viewModelComponentImpl.userRepository());

          case 7: // com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel 
          return (T) new CheckoutHistoryViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.checkoutRepository());

          case 8: // com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel 
          // Eight repositories are created in argument order and passed to
          // CheckoutViewModelFactory, whose parameter order must match. The result then goes
          // through injectCheckoutViewModel so its MobPrinter is set before it is returned. This
          // is the largest set of dependencies of any case here.
          return (T) viewModelComponentImpl.injectCheckoutViewModel(CheckoutViewModelFactory.provideCheckoutViewModel(viewModelComponentImpl.printerRepository(), viewModelComponentImpl.cloudPrinterRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.orderRepository(), viewModelComponentImpl.checkoutRepository(), viewModelComponentImpl.changeScheduleRepository(), viewModelComponentImpl.onlinePayRepository()));

          case 9: // com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel 
          return (T) new CrmVipCouponSendListViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.crmRepository());

          case 10: // com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel 
          return (T) new CrmVipRedeemViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.crmRepository());

          case 11: // com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel 
          return (T) new ExperienceModeSettingViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 12: // com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel 
          // Four repositories; the printerRepository argument is what makes this case open the
          // cached database on first use.
          return (T) new HardwareSelfTestViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.printerRepository(), viewModelComponentImpl.checkoutRepository());

          case 13: // com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel 
          return (T) new HistoryInStoreOrderViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.userRepository());

          case 14: // com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel 
          // Six repositories, including both the local printer repository and the cloud printer
          // repository; the same group, minus changeScheduleRepository, as case 28.
          return (T) new HistoryOnlineOrderDetailViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.cloudPrinterRepository(), viewModelComponentImpl.printerRepository(), viewModelComponentImpl.onlinePayRepository());

          case 15: // com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel 
          return (T) new HistoryOnlineOrderViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.userRepository());

          case 16: // com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel 
          return (T) new HistoryOrderViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 17: // com.fensaren.project_common.view_model.ImageViewModel 
          // Takes no arguments; the ViewModel is created without any repository.
          return (T) new ImageViewModel();

          case 18: // com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel 
          // Combines dishes and user repositories; the dishesRepository comes from the cached
          // DishesApi.
          return (T) new ElreNorSelectProductViewModel(viewModelComponentImpl.dishesRepository(), viewModelComponentImpl.userRepository());

          case 19: // com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel 
          // No arguments, like cases 5, 17, 27, 30 and 33.
          return (T) new ElreNorViewModel();

          case 20: // com.fensaren.phone_login.view_model.LoginViewModel 
          // Gets a loginRepository in addition to the user and shop repositories; cases 29 and 32
          // are the other two ViewModels built with one.
          return (T) new LoginViewModel(viewModelComponentImpl.loginRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 21: // com.fensaren.phone_app.main.view_model.MainViewModel 
          // The main ViewModel gets four repositories: user, shop, order and printer.
          return (T) new MainViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.orderRepository(), viewModelComponentImpl.printerRepository());

          case 22: // com.fensaren.phone_manage.manage.view_model.ManageViewModel 
          return (T) new ManageViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 23: // com.fensaren.phone_manage.message_center.MessageCenterViewModel 
          return (T) new MessageCenterViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.messageCenterRepository());

          case 24: // com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel 
          return (T) new NewConfirmOrderViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 25: // com.fensaren.phone_order.main_order.view_model.NewOrderViewModel 
          return (T) new NewOrderViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.userRepository());

          case 26: // com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel 
          // Only the order repository is passed; this is the one non-empty constructor here that
          // does not also receive a userRepository.
          return (T) new OnlineOrderDetailViewModel(viewModelComponentImpl.orderRepository());

          case 27: // com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel 
          return (T) new OrderReceiptViewModel();

          case 28: // com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel 
          // Seven repositories, adding changeScheduleRepository to the set used by cases 14 and
          // 37; a change to any of these repository constructors affects this case.
          return (T) new ParentOrderDetailViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.cloudPrinterRepository(), viewModelComponentImpl.printerRepository(), viewModelComponentImpl.changeScheduleRepository(), viewModelComponentImpl.onlinePayRepository());

          case 29: // com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel 
          // Dishes, login, user and shop repositories, each new for this ViewModel.
          return (T) new PlaceOrderViewModel(viewModelComponentImpl.dishesRepository(), viewModelComponentImpl.loginRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 30: // com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel 
          return (T) new PrinterConnectGuideViewModel();

          case 31: // com.fensaren.phone_table.table.view_model.SearchTableViewModel 
          return (T) new SearchTableViewModel(viewModelComponentImpl.tableRepository(), viewModelComponentImpl.userRepository());

          case 32: // com.fensaren.phone_manage.manage.view_model.SettingViewModel 
          return (T) new SettingViewModel(viewModelComponentImpl.loginRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 33: // com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel 
          return (T) new SpecialDiscountViewModel();

          case 34: // com.fensaren.phone_app.splash.view_model.SplashViewModel 
          // The splash ViewModel receives user and shop repositories, both built from the root's
          // cached Apis.
          return (T) new SplashViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 35: // com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel 
          return (T) new SplitOrderViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.orderRepository());

          case 36: // com.fensaren.phone_common.guide.StepGuideViewModel 
          return (T) new StepGuideViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          case 37: // com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel 
          return (T) new SubOrderDetailViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.cloudPrinterRepository(), viewModelComponentImpl.printerRepository(), viewModelComponentImpl.onlinePayRepository());

          case 38: // com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel 
          return (T) new SubscriptionPageViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.subscriptionRepository());

          case 39: // com.fensaren.phone_common.subscription.view_model.SubscriptionViewModel 
          // Gets a subscriptionRepository, which, like the user repository, also carries the
          // application Context.
          return (T) new SubscriptionViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.subscriptionRepository());

          // Tables and call-service notifications share this ViewModel, and the repositories each
          // wrap a separately cached Api.
          case 40: // com.fensaren.phone_table.table.view_model.TableViewModel 
          // The table view also needs callServiceRepository, whose Api comes from manageApiModule.
          return (T) new TableViewModel(viewModelComponentImpl.tableRepository(), viewModelComponentImpl.userRepository(), viewModelComponentImpl.callServiceRepository());

          case 41: // com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel 
          return (T) new UnpaidOrderViewModel(viewModelComponentImpl.orderRepository(), viewModelComponentImpl.shopRepository(), viewModelComponentImpl.userRepository());

          case 42: // com.fensaren.phone_order.place_order.view_model.WebSocketViewModel 
          return (T) new WebSocketViewModel(viewModelComponentImpl.userRepository(), viewModelComponentImpl.shopRepository());

          // Reached only with an id outside 0 to 42; the AssertionError carries that id so the bad
          // provider can be traced to its initialize line.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Lives across configuration changes of one activity and is the parent of its activity and
   * ViewModel components. Its one binding, the ActivityRetainedLifecycle, is created on first
   * request and then reused.
   */
  public static final class ActivityRetainedComponentImpl extends MerchantApplication_HiltComponents.ActivityRetainedC {
    public final AppComponentImpl appComponentImpl;

    /**
     * Set by a field initializer, which runs before the constructor body, so initialize() can
     * already hand it to the SwitchingProvider.
     */
    public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    /**
     * Wrapped in DoubleCheck, so the first get() creates the lifecycle and later calls return that
     * same object for this retained component.
     */
    public Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    public ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponentImpl = appComponentImpl;

      // The holder is passed in but not stored; only the lifecycle provider is set up.
      initialize(savedStateHandleHolderParam);

    }

    public final void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck serializes the first creation under a lock, so concurrent callers still
      // receive one ActivityRetainedLifecycle per retained component.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(appComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder per call, each bound to this retained component, so activity
      // instances recreated under it share the cached lifecycle.
      return new ActivityCBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Triggers creation on the first call; later calls on the same retained component return the
      // same instance.
      return activityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-based dispatch as the ViewModel providers, but with a single valid id; caching is
     * added by the DoubleCheck wrapper in initialize(), not here.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Obtains the lifecycle from Hilt's lifecycle module factory; nothing from this
          // component is needed to build it.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 throws AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Injects services under the root component; the Service instance passed in is not stored. Its
   * repositories are built fresh per injection from the root's cached Apis.
   */
  public static final class ServiceComponentImpl extends MerchantApplication_HiltComponents.ServiceC {
    public final AppComponentImpl appComponentImpl;

    public final ServiceComponentImpl serviceComponentImpl = this;

    public ServiceComponentImpl(AppComponentImpl appComponentImpl, Service serviceParam) {
      this.appComponentImpl = appComponentImpl;


    }

    /**
     * Constructed exactly like ViewModelComponentImpl.userRepository(), so a change to
     * UserRepository's constructor has to be made in both places.
     */
    public final UserRepository userRepository() {
      return new UserRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.userApi.get());
    }

    /**
     * A new repository per call over the same cached MessageCenterApi that ViewModels use.
     */
    public final MessageCenterRepository messageCenterRepository() {
      return new MessageCenterRepository(appComponentImpl.messageCenterApi.get());
    }

    @Override
    public void injectFireMessageService(FireMessageService fireMessageService) {
      injectFireMessageService2(fireMessageService);
    }

    public final FireMessageService injectFireMessageService2(FireMessageService instance) {
      // Each injection builds a new MessageCenterRepository and a new UserRepository for the
      // service, then sets them through its members injector in this order.
      FireMessageService_MembersInjector.injectMessageCenterRepository(instance, messageCenterRepository());
      FireMessageService_MembersInjector.injectUserRepository(instance, userRepository());
      return instance;
    }
  }

  /**
   * Per-activity component. None of the listed activities has members injected here, so its real
   * work is handing out builders for fragments, views and ViewModels, plus the factory used to
   * create Hilt ViewModels.
   */
  public static final class ActivityComponentImpl extends MerchantApplication_HiltComponents.ActivityC {
    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Set by a field initializer before the constructor body, so fragmentComponentBuilder() and
     * viewComponentBuilder() pass a non-null parent.
     */
    public final ActivityComponentImpl activityComponentImpl = this;

    public ActivityComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;


    }

    /**
     * This and the inject methods below have empty bodies: the activities they accept declare
     * nothing for this component to set, and their ViewModels are obtained through the factory
     * instead.
     */
    @Override
    public void inject(BluetoothPrinterActivity bluetoothPrinterActivity) {
    }

    @Override
    public void inject(
        PrinterConnectGuideActivity printerConnectGuideActivity) {
    }

    @Override
    public void inject(AddPrinterActivity addPrinterActivity) {
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
    }

    @Override
    public void injectSplashActivity(SplashActivity splashActivity) {
    }

    @Override
    public void injectSplitOrderActivity(SplitOrderActivity splitOrderActivity) {
    }

    @Override
    public void injectAddPaymentTerminalActivity(
        AddPaymentTerminalActivity addPaymentTerminalActivity) {
    }

    @Override
    public void injectCheckoutActivity(CheckoutActivity checkoutActivity) {
    }

    @Override
    public void inject(PlaceOrderActivity placeOrderActivity) {
    }

    @Override
    public void injectHardwareSelfTestActivity(HardwareSelfTestActivity hardwareSelfTestActivity) {
    }

    @Override
    public void injectSpecialDiscountActivity(SpecialDiscountActivity specialDiscountActivity) {
    }

    @Override
    public void inject(ElreNorActivity elreNorActivity) {
    }

    @Override
    public void inject(
        ElreNorSelectProductActivity elreNorSelectProductActivity) {
    }

    @Override
    public void injectCheckoutHistoryActivity(CheckoutHistoryActivity checkoutHistoryActivity) {
    }

    @Override
    public void injectCrmVipCouponSendListActivity(
        CrmVipCouponSendListActivity crmVipCouponSendListActivity) {
    }

    @Override
    public void injectCrmVipRedeemActivity(CrmVipRedeemActivity crmVipRedeemActivity) {
    }

    @Override
    public void inject(OrderReceiptActivity orderReceiptActivity) {
    }

    /**
     * Builds view model components for HiltViewModelFactory, under this activity's retained scope.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // The new builder is parented on the retained component, not this activity component, so
      // ViewModels survive activity recreation and cannot depend on this activity's objects.
      return new ViewModelCBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // A new builder per call, parented on this activity component and the root.
      return new FragmentCBuilder(appComponentImpl, activityComponentImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // A new builder per call; views built through it share this activity's component as parent.
      return new ViewCBuilder(appComponentImpl, activityComponentImpl);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory holder on every call from the key map and a new ViewModelCBuilder.
      // Hilt uses the keys to recognise ViewModels this graph can build and the builder to create
      // a ViewModelComponentImpl whose provider map does the construction.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(appComponentImpl, activityRetainedComponentImpl));
    }

    /**
     * Maps the same 43 class-name strings as getHiltViewModelMap(), but each value comes from that
     * ViewModel's KeyModule rather than from a provider. A class name present here and missing
     * from the provider map would be recognised yet find no provider, so both maps must list the
     * same names.
     */
    public Map getViewModelKeys() {
      return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(43)
          .put(ActivityClassNames.ADD_PAYMENT_TERMINAL_VIEW_MODEL, AddPaymentTerminalViewModelKeyModule.provide())
          .put(ActivityClassNames.ADD_PRINTER_VIEW_MODEL, AddPrinterViewModelKeyModule.provide())
          .put(ActivityClassNames.AUTO_PRINT_VIEW_MODEL, AutoPrintViewModelKeyModule.provide())
          .put(ActivityClassNames.BLUETOOTH_PRINTER_AUTO_PRINT_VIEW_MODEL, BluetoothPrinterAutoPrintViewModelKeyModule.provide())
          .put(ActivityClassNames.BLUETOOTH_PRINTER_LIST_VIEW_MODEL, BluetoothPrinterListViewModelKeyModule.provide())
          .put(ActivityClassNames.BLUETOOTH_PRINTER_VIEW_MODEL, BluetoothPrinterViewModelKeyModule.provide())
          .put(ActivityClassNames.CALL_SERVICE_NOTIFICATION_VIEW_MODEL, CallServiceNotificationViewModelKeyModule.provide())
          .put(ActivityClassNames.CHECKOUT_HISTORY_VIEW_MODEL, CheckoutHistoryViewModelKeyModule.provide())
          .put(ActivityClassNames.CHECKOUT_VIEW_MODEL, CheckoutViewModelKeyModule.provide())
          .put(ActivityClassNames.CRM_VIP_COUPON_SEND_LIST_VIEW_MODEL, CrmVipCouponSendListViewModelKeyModule.provide())
          .put(ActivityClassNames.CRM_VIP_REDEEM_VIEW_MODEL, CrmVipRedeemViewModelKeyModule.provide())
          .put(ActivityClassNames.EXPERIENCE_MODE_SETTING_VIEW_MODEL, ExperienceModeSettingViewModelKeyModule.provide())
          .put(ActivityClassNames.HARDWARE_SELF_TEST_VIEW_MODEL, HardwareSelfTestViewModelKeyModule.provide())
          .put(ActivityClassNames.HISTORY_IN_STORE_ORDER_VIEW_MODEL, HistoryInStoreOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.HISTORY_ONLINE_ORDER_DETAIL_VIEW_MODEL, HistoryOnlineOrderDetailViewModelKeyModule.provide())
          .put(ActivityClassNames.HISTORY_ONLINE_ORDER_VIEW_MODEL, HistoryOnlineOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.HISTORY_ORDER_VIEW_MODEL, HistoryOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.IMAGE_VIEW_MODEL, ImageViewModelKeyModule.provide())
          .put(ActivityClassNames.KITCHEN_RECEIPT_SELECT_PRODUCT_VIEW_MODEL, ElreNorSelectProductViewModelKeyModule.provide())
          .put(ActivityClassNames.KITCHEN_RECEIPT_VIEW_MODEL, ElreNorViewModelKeyModule.provide())
          .put(ActivityClassNames.LOGIN_VIEW_MODEL, LoginViewModelKeyModule.provide())
          .put(ActivityClassNames.MAIN_VIEW_MODEL, MainViewModelKeyModule.provide())
          .put(ActivityClassNames.MANAGE_VIEW_MODEL, ManageViewModelKeyModule.provide())
          .put(ActivityClassNames.MESSAGE_CENTER_VIEW_MODEL, MessageCenterViewModelKeyModule.provide())
          .put(ActivityClassNames.NEW_CONFIRM_ORDER_VIEW_MODEL, NewConfirmOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.NEW_ORDER_VIEW_MODEL, NewOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.ONLINE_ORDER_DETAIL_VIEW_MODEL, OnlineOrderDetailViewModelKeyModule.provide())
          .put(ActivityClassNames.ORDER_RECEIPT_VIEW_MODEL, OrderReceiptViewModelKeyModule.provide())
          .put(ActivityClassNames.PARENT_ORDER_DETAIL_VIEW_MODEL, ParentOrderDetailViewModelKeyModule.provide())
          .put(ActivityClassNames.PLACE_ORDER_VIEW_MODEL, PlaceOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.PRINTER_CONNECT_GUIDE_VIEW_MODEL, PrinterConnectGuideViewModelKeyModule.provide())
          .put(ActivityClassNames.SEARCH_TABLE_VIEW_MODEL, SearchTableViewModelKeyModule.provide())
          .put(ActivityClassNames.SETTING_VIEW_MODEL, SettingViewModelKeyModule.provide())
          .put(ActivityClassNames.SPECIAL_DISCOUNT_VIEW_MODEL, SpecialDiscountViewModelKeyModule.provide())
          .put(ActivityClassNames.SPLASH_VIEW_MODEL, SplashViewModelKeyModule.provide())
          .put(ActivityClassNames.SPLIT_ORDER_VIEW_MODEL, SplitOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.STEP_GUIDE_VIEW_MODEL, StepGuideViewModelKeyModule.provide())
          .put(ActivityClassNames.SUB_ORDER_DETAIL_VIEW_MODEL, SubOrderDetailViewModelKeyModule.provide())
          .put(ActivityClassNames.SUBSCRIPTION_PAGE_VIEW_MODEL, SubscriptionPageViewModelKeyModule.provide())
          .put(ActivityClassNames.SUBSCRIPTION_VIEW_MODEL, SubscriptionViewModelKeyModule.provide())
          .put(ActivityClassNames.TABLE_VIEW_MODEL, TableViewModelKeyModule.provide())
          .put(ActivityClassNames.UNPAID_ORDER_VIEW_MODEL, UnpaidOrderViewModelKeyModule.provide())
          .put(ActivityClassNames.WEB_SOCKET_VIEW_MODEL, WebSocketViewModelKeyModule.provide())
          .build());
    }

    /**
     * A second copy of the 43 class-name strings, used as keys by getViewModelKeys(). Each value
     * must match the corresponding ViewModelClassNames value exactly, character for character.
     */
    public abstract static class ActivityClassNames {
      public static String ADD_PAYMENT_TERMINAL_VIEW_MODEL = "com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel";

      public static String ADD_PRINTER_VIEW_MODEL = "com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel";

      public static String AUTO_PRINT_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel";

      public static String BLUETOOTH_PRINTER_AUTO_PRINT_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel";

      public static String BLUETOOTH_PRINTER_LIST_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel";

      public static String BLUETOOTH_PRINTER_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel";

      public static String CALL_SERVICE_NOTIFICATION_VIEW_MODEL = "com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel";

      public static String CHECKOUT_HISTORY_VIEW_MODEL = "com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel";

      public static String CHECKOUT_VIEW_MODEL = "com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel";

      public static String CRM_VIP_COUPON_SEND_LIST_VIEW_MODEL = "com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel";

      public static String CRM_VIP_REDEEM_VIEW_MODEL = "com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel";

      public static String EXPERIENCE_MODE_SETTING_VIEW_MODEL = "com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel";

      public static String HARDWARE_SELF_TEST_VIEW_MODEL = "com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel";

      public static String HISTORY_IN_STORE_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel";

      public static String HISTORY_ONLINE_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel";

      public static String HISTORY_ONLINE_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel";

      public static String HISTORY_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel";

      public static String IMAGE_VIEW_MODEL = "com.fensaren.project_common.view_model.ImageViewModel";

      public static String KITCHEN_RECEIPT_SELECT_PRODUCT_VIEW_MODEL = "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel";

      public static String KITCHEN_RECEIPT_VIEW_MODEL = "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel";

      public static String LOGIN_VIEW_MODEL = "com.fensaren.phone_login.view_model.LoginViewModel";

      public static String MAIN_VIEW_MODEL = "com.fensaren.phone_app.main.view_model.MainViewModel";

      public static String MANAGE_VIEW_MODEL = "com.fensaren.phone_manage.manage.view_model.ManageViewModel";

      public static String MESSAGE_CENTER_VIEW_MODEL = "com.fensaren.phone_manage.message_center.MessageCenterViewModel";

      public static String NEW_CONFIRM_ORDER_VIEW_MODEL = "com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel";

      public static String NEW_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.NewOrderViewModel";

      public static String ONLINE_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel";

      public static String ORDER_RECEIPT_VIEW_MODEL = "com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel";

      public static String PARENT_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel";

      public static String PLACE_ORDER_VIEW_MODEL = "com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel";

      public static String PRINTER_CONNECT_GUIDE_VIEW_MODEL = "com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel";

      public static String SEARCH_TABLE_VIEW_MODEL = "com.fensaren.phone_table.table.view_model.SearchTableViewModel";

      public static String SETTING_VIEW_MODEL = "com.fensaren.phone_manage.manage.view_model.SettingViewModel";

      public static String SPECIAL_DISCOUNT_VIEW_MODEL = "com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel";

      public static String SPLASH_VIEW_MODEL = "com.fensaren.phone_app.splash.view_model.SplashViewModel";

      public static String SPLIT_ORDER_VIEW_MODEL = "com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel";

      public static String STEP_GUIDE_VIEW_MODEL = "com.fensaren.phone_common.guide.StepGuideViewModel";

      public static String SUB_ORDER_DETAIL_VIEW_MODEL = "com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel";

      public static String SUBSCRIPTION_PAGE_VIEW_MODEL = "com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel";

      public static String SUBSCRIPTION_VIEW_MODEL = "com.fensaren.phone_common.subscription.view_model.SubscriptionViewModel";

      public static String TABLE_VIEW_MODEL = "com.fensaren.phone_table.table.view_model.TableViewModel";

      public static String UNPAID_ORDER_VIEW_MODEL = "com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel";

      public static String WEB_SOCKET_VIEW_MODEL = "com.fensaren.phone_order.place_order.view_model.WebSocketViewModel";
    }
  }

  /**
   * The root component. It keeps all fifteen modules and, through DoubleCheck, one lazily created
   * instance of each Api, the database and the MobPrinter. Every child component reaches them
   * through its appComponentImpl field, and nothing is created until something first calls get().
   */
  public static final class AppComponentImpl extends MerchantApplicationComponent {
    public final ShopApiModule shopApiModule;

    public final UserApiModule userApiModule;

    public final TableApiModule tableApiModule;

    public final ManageApiModule manageApiModule;

    public final CheckoutApiProvider checkoutApiProvider;

    public final SubscriptionApiProvider subscriptionApiProvider;

    public final ApplicationContextModule applicationContextModule;

    public final DatabaseModule databaseModule;

    public final DishesApiModule dishesApiModule;

    public final OrderApiModule orderApiModule;

    public final ChangeScheduleModule changeScheduleModule;

    public final CrmApiModule crmApiModule;

    public final PrinterApiModule printerApiModule;

    public final OnlinePayApiModule onlinePayApiModule;

    public final LoginApiModule loginApiModule;

    /**
     * Initialized before the constructor body runs, so initialize() can pass a non-null reference
     * into each SwitchingProvider.
     */
    public final AppComponentImpl appComponentImpl = this;

    /**
     * This and the provider fields below are filled by initialize(). Reading one before the
     * constructor finishes would return null; after that, get() creates the object on first use
     * and returns the same one afterwards.
     */
    public Provider<UserApi> userApi;

    public Provider<ShopApi> shopApi;

    public Provider<ExperienceModeApi> experienceModeApi;

    public Provider<CheckoutApi> checkoutApi;

    public Provider<GhlPayApi> ghlPayApi;

    public Provider<AppDatabase> appDatabase;

    public Provider<PrinterApi> printerApi;

    public Provider<CallServiceApi> callServiceApi;

    public Provider<OnlinePayApi> onlinePayApi;

    public Provider<OrderApi> orderApi;

    public Provider<CloudPrinterApi> cloudPrinterApi;

    public Provider<ChangeScheduleApi> changeScheduleApi;

    /**
     * The raw, uncached provider from case 12; calling get() on it directly builds a new
     * MobPrinterProvider each time.
     */
    public Provider<MobPrinterProvider> mobPrinterProviderProvider;

    /**
     * Caches case 12's result. The raw cast in initialize() lets the MobPrinterProvider object be
     * handed out as a MobPrinter, so injectCheckoutViewModel receives it and every
     * CheckoutViewModel shares that one object.
     */
    public Provider<MobPrinter> mobPrinterProvider;

    public Provider<CRMApi> crmApi;

    public Provider<TableApi> tableApi;

    public Provider<MessageCenterApi> messageCenterApi;

    public Provider<SubscriptionApi> subscriptionApi;

    public Provider<DishesApi> dishesApi;

    public Provider<LoginApi> loginApi;

    /**
     * Stores the modules first, then calls initialize(). SwitchingProvider reads the module fields
     * only inside get(), so the assignment order among these fields does not matter as long as
     * they all precede the first get().
     */
    public AppComponentImpl(ApplicationContextModule applicationContextModuleParam,
        CrmApiModule crmApiModuleParam, ChangeScheduleModule changeScheduleModuleParam,
        CheckoutApiProvider checkoutApiProviderParam, DishesApiModule dishesApiModuleParam,
        DatabaseModule databaseModuleParam, LoginApiModule loginApiModuleParam,
        ManageApiModule manageApiModuleParam, OnlinePayApiModule onlinePayApiModuleParam, OrderApiModule orderApiModuleParam,
        PrinterApiModule printerApiModuleParam, ShopApiModule shopApiModuleParam,
        SubscriptionApiProvider subscriptionApiProviderParam, TableApiModule tableApiModuleParam,
        UserApiModule userApiModuleParam) {
      this.shopApiModule = shopApiModuleParam;
      this.userApiModule = userApiModuleParam;
      this.tableApiModule = tableApiModuleParam;
      this.manageApiModule = manageApiModuleParam;
      this.checkoutApiProvider = checkoutApiProviderParam;
      this.subscriptionApiProvider = subscriptionApiProviderParam;
      this.applicationContextModule = applicationContextModuleParam;
      this.databaseModule = databaseModuleParam;
      this.dishesApiModule = dishesApiModuleParam;
      this.orderApiModule = orderApiModuleParam;
      this.changeScheduleModule = changeScheduleModuleParam;
      this.crmApiModule = crmApiModuleParam;
      this.printerApiModule = printerApiModuleParam;
      this.onlinePayApiModule = onlinePayApiModuleParam;
      this.loginApiModule = loginApiModuleParam;

      // All module parameters are forwarded but not read by initialize(); the providers use the
      // stored fields instead.
      initialize(applicationContextModuleParam, crmApiModuleParam, changeScheduleModuleParam, checkoutApiProviderParam, dishesApiModuleParam, databaseModuleParam, loginApiModuleParam, manageApiModuleParam, onlinePayApiModuleParam, orderApiModuleParam, printerApiModuleParam, shopApiModuleParam, subscriptionApiProviderParam, tableApiModuleParam, userApiModuleParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final ApplicationContextModule applicationContextModuleParam,
        final CrmApiModule crmApiModuleParam, final ChangeScheduleModule changeScheduleModuleParam,
        final CheckoutApiProvider checkoutApiProviderParam, final DishesApiModule dishesApiModuleParam,
        final DatabaseModule databaseModuleParam, final LoginApiModule loginApiModuleParam,
        final ManageApiModule manageApiModuleParam, final OnlinePayApiModule onlinePayApiModuleParam,
        final OrderApiModule orderApiModuleParam, final PrinterApiModule printerApiModuleParam,
        final ShopApiModule shopApiModuleParam, final SubscriptionApiProvider subscriptionApiProviderParam,
        final TableApiModule tableApiModuleParam, final UserApiModule userApiModuleParam) {
      // Ids follow the order of these assignments, not the order of the field declarations; each
      // id must match the case in SwitchingProvider.get() that returns the declared type.
      this.userApi = DoubleCheck.provider(new SwitchingProvider<UserApi>(appComponentImpl, 0));
      this.shopApi = DoubleCheck.provider(new SwitchingProvider<ShopApi>(appComponentImpl, 1));
      this.experienceModeApi = DoubleCheck.provider(new SwitchingProvider<ExperienceModeApi>(appComponentImpl, 2));
      this.checkoutApi = DoubleCheck.provider(new SwitchingProvider<CheckoutApi>(appComponentImpl, 3));
      this.ghlPayApi = DoubleCheck.provider(new SwitchingProvider<GhlPayApi>(appComponentImpl, 4));
      // The database is cached like the Apis, so every PrinterRepository built anywhere in the app
      // receives a dao from the same AppDatabase.
      this.appDatabase = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(appComponentImpl, 5));
      this.printerApi = DoubleCheck.provider(new SwitchingProvider<PrinterApi>(appComponentImpl, 6));
      this.callServiceApi = DoubleCheck.provider(new SwitchingProvider<CallServiceApi>(appComponentImpl, 7));
      this.cloudPrinterApi = DoubleCheck.provider(new SwitchingProvider<CloudPrinterApi>(appComponentImpl, 8));
      this.orderApi = DoubleCheck.provider(new SwitchingProvider<OrderApi>(appComponentImpl, 9));
      this.changeScheduleApi = DoubleCheck.provider(new SwitchingProvider<ChangeScheduleApi>(appComponentImpl, 10));
      this.onlinePayApi = DoubleCheck.provider(new SwitchingProvider<OnlinePayApi>(appComponentImpl, 11));
      // Kept uncached on purpose and wrapped on the next line; reading mobPrinterProviderProvider
      // instead of mobPrinterProvider would bypass the single shared instance.
      this.mobPrinterProviderProvider = new SwitchingProvider<MobPrinterProvider>(appComponentImpl, 12);
      // The raw Provider cast changes only the declared type; if MobPrinterProvider could not be
      // used as a MobPrinter, the failure would come as ClassCastException where the value is
      // read, not here.
      this.mobPrinterProvider = DoubleCheck.provider((Provider) mobPrinterProviderProvider);
      this.crmApi = DoubleCheck.provider(new SwitchingProvider<CRMApi>(appComponentImpl, 13));
      this.dishesApi = DoubleCheck.provider(new SwitchingProvider<DishesApi>(appComponentImpl, 14));
      this.loginApi = DoubleCheck.provider(new SwitchingProvider<LoginApi>(appComponentImpl, 15));
      this.messageCenterApi = DoubleCheck.provider(new SwitchingProvider<MessageCenterApi>(appComponentImpl, 16));
      this.tableApi = DoubleCheck.provider(new SwitchingProvider<TableApi>(appComponentImpl, 17));
      this.subscriptionApi = DoubleCheck.provider(new SwitchingProvider<SubscriptionApi>(appComponentImpl, 18));
    }

    /**
     * Asks PrinterDaoProvider for a dao on every call; the first call also triggers creation of
     * the cached database through appDatabase.get().
     */
    public final PrinterDao providePrinterDao() {
      return PrinterDaoProvider.providePrinterDao(databaseModule, appDatabase.get());
    }

    /**
     * Nothing contributes to this set, so the fragment getContext fix stays on.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call returns a new service builder tied to this root component.
      return new ServiceCBuilder(appComponentImpl);
    }

    @Override
    public void inject(MerchantApplication merchantApplication) {
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new retained-component builder; it still needs a
      // SavedStateHandleHolder before build().
      return new ActivityRetainedCBuilder(appComponentImpl);
    }

    /**
     * Dispatches on an id from 0 to 18 to build one root-level object. The DoubleCheck wrappers in
     * initialize() do the caching, so calling get() on an unwrapped instance creates a new object
     * each time.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.fensaren.data.user.request.UserApi 
          // Delegates to UserApiProvider with the stored userApiModule, so a replacement module
          // passed to the builder changes the Api returned here.
          return (T) UserApiProvider.provideUserApi(appComponentImpl.userApiModule);

          case 1: // com.fensaren.data.shop.request.ShopApi 
          // Cases 1 and 2 both read shopApiModule, but each result is cached by its own
          // DoubleCheck, so ShopApi and ExperienceModeApi stay two separate objects.
          return (T) ShopApiFactory.provideShopApi(appComponentImpl.shopApiModule);

          case 2: // com.fensaren.data.shop.request.ExperienceModeApi 
          return (T) ExperienceModeApiFactory.provideExperienceModeApi(appComponentImpl.shopApiModule);

          case 3: // com.fensaren.data.checkout.request.CheckoutApi 
          // Cases 3 and 4 both read checkoutApiProvider; CheckoutRepository is the one shown
          // consumer that receives both Apis together.
          return (T) CheckoutApiFactory.provideCheckoutApi(appComponentImpl.checkoutApiProvider);

          case 4: // com.fensaren.data.checkout.request.GhlPayApi 
          return (T) GhlPayApiFactory.provideGhlPayApi(appComponentImpl.checkoutApiProvider);

          case 5: // com.fensaren.export_db.AppDatabase 
          // The one root object that needs the application Context besides MobPrinterProvider; it
          // is created on the first providePrinterDao() call.
          return (T) AppDatabaseFactory.provideAppDatabase(appComponentImpl.databaseModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 6: // com.fensaren.data.printer.request.PrinterApi 
          return (T) PrinterApiFactory.providePrinterApi(appComponentImpl.printerApiModule);

          case 7: // com.fensaren.data.manage.request.CallServiceApi 
          // Cases 7 and 16 both come from manageApiModule and are still two distinct cached Apis.
          return (T) CallServiceApiFactory.provideCallServiceApi(appComponentImpl.manageApiModule);

          case 8: // com.fensaren.data.order.request.CloudPrinterApi 
          // Cases 8 and 9 both come from orderApiModule.
          return (T) CloudPrinterApiFactory.provideCloudPrinterApi(appComponentImpl.orderApiModule);

          case 9: // com.fensaren.data.order.request.OrderApi 
          return (T) OrderApiFactory.provideOrderApi(appComponentImpl.orderApiModule);

          case 10: // com.fensaren.data.change_schedule.ChangeScheduleApi 
          // Uses provideApi on changeScheduleModule; its result backs ChangeScheduleNetSource.
          return (T) ChangeScheduleApiFactory.provideApi(appComponentImpl.changeScheduleModule);

          case 11: // com.fensaren.data.online_pay.request.OnlinePayApi 
          return (T) OnlinePayApiFactory.provideOnlinePayApi(appComponentImpl.onlinePayApiModule);

          case 12: // app.hardware.MobPrinterProvider 
          // Constructed directly with the application Context instead of through a module factory;
          // reached through mobPrinterProviderProvider.
          return (T) new MobPrinterProvider(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 13: // com.fensaren.data.crm.request.CRMApi 
          return (T) CrmApiFactory.provideCrmApi(appComponentImpl.crmApiModule);

          case 14: // com.fensaren.data.dish.request.DishesApi 
          return (T) DishesApiFactory.provideDishesApi(appComponentImpl.dishesApiModule);

          case 15: // com.fensaren.data.login.request.LoginApi 
          return (T) LoginApiFactory.provideLoginApi(appComponentImpl.loginApiModule);

          case 16: // com.fensaren.data.manage.request.MessageCenterApi 
          return (T) MessageCenterApiFactory.provideMessageCenterApi(appComponentImpl.manageApiModule);

          case 17: // com.fensaren.data.table.request.TableApi 
          return (T) TableApiFactory.provideTableApi(appComponentImpl.tableApiModule);

          case 18: // com.fensaren.data.subscription.request.SubscriptionApi 
          // The last valid id; a new root-level binding would take id 19, a field, a line in
          // initialize() and a case here.
          return (T) SubscriptionApiFactory.provideSubscriptionApi(appComponentImpl.subscriptionApiProvider);

          // Any id outside 0 to 18 throws AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
