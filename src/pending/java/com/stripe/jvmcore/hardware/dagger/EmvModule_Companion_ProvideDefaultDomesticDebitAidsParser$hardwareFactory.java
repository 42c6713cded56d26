/*
 * Supplies the DefaultDomesticDebitAidsParser from EmvModule.Companion and keeps no state of its
 * own: get() and the static provide method both call the Companion and reject a null result, and
 * create() returns one shared factory.
 */
package com.stripe.jvmcore.hardware.dagger;

import com.stripe.jvmcore.hardware.emv.DefaultDomesticDebitAidsParser;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class EmvModule_Companion_ProvideDefaultDomesticDebitAidsParser$hardwareFactory implements Factory<DefaultDomesticDebitAidsParser> {
  @Override
  public DefaultDomesticDebitAidsParser get() {
    return provideDefaultDomesticDebitAidsParser$hardware();
  }

  public static EmvModule_Companion_ProvideDefaultDomesticDebitAidsParser$hardwareFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultDomesticDebitAidsParser provideDefaultDomesticDebitAidsParser$hardware() {
    // A null from the Companion makes checkNotNullFromProvides throw instead of passing null on to
    // whoever asked for the parser.
    return (DefaultDomesticDebitAidsParser) Preconditions.checkNotNullFromProvides(EmvModule.Companion.provideDefaultDomesticDebitAidsParser$hardware());
  }

  /**
   * Class initialization of this holder runs once, so INSTANCE is built lazily and every create()
   * returns the same object.
   */
  public static final class InstanceHolder {
    private static final EmvModule_Companion_ProvideDefaultDomesticDebitAidsParser$hardwareFactory INSTANCE = new EmvModule_Companion_ProvideDefaultDomesticDebitAidsParser$hardwareFactory();

    private InstanceHolder() {}
  }
}
