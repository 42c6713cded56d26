/*
 * Supplies BbposBluetoothDiscoveryFilter objects to the Dagger graph with a factory that needs no
 * dependencies, and each get call builds a new filter through newInstance.
 */
package com.stripe.core.bbpos.hardware.discovery;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BbposBluetoothDiscoveryFilter_Factory implements Factory<BbposBluetoothDiscoveryFilter> {
  @Override
  public BbposBluetoothDiscoveryFilter get() {
    return newInstance();
  }

  public static BbposBluetoothDiscoveryFilter_Factory create() {
    // Returns the one instance kept in InstanceHolder, which the JVM builds on first access of
    // that nested class, so repeated create calls share a single factory.
    return InstanceHolder.INSTANCE;
  }

  public static BbposBluetoothDiscoveryFilter newInstance() {
    return new BbposBluetoothDiscoveryFilter();
  }

  public static final class InstanceHolder {
    private static final BbposBluetoothDiscoveryFilter_Factory INSTANCE = new BbposBluetoothDiscoveryFilter_Factory();

    private InstanceHolder() {}
  }
}
