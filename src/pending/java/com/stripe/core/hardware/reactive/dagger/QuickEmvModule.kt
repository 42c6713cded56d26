/*
 * Supplies two KernelInterface bindings to Dagger, each a QuickKernelAutomator built from the same
 * controller, transaction listener and reader provider. The bindings differ only in the delegate
 * passed last: a KernelAuthNoResponseDelegate or a KernelAuthResponseDelegate. Both share the
 * KernelInterface type, so the @Named qualifiers are what let an injection site pick one.
 */
package com.stripe.core.hardware.reactive.dagger

import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.emv.EmvTransactionListener
import com.stripe.core.hardware.emv.KernelAuthNoResponseDelegate
import com.stripe.core.hardware.emv.KernelAuthResponseDelegate
import com.stripe.core.hardware.emv.KernelController
import com.stripe.core.hardware.emv.KernelInterface
import com.stripe.core.hardware.emv.QuickKernelAutomator

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Provider

/**
 * Module for providing Quick [KernelInterface] implementations.
 */
@Module
internal class QuickEmvModule {

  @Provides
  @Named("QuickKernelAutomator")
  fun provideQuickKernelAutomator(
      kernelController: KernelController,
      transactionListener: EmvTransactionListener,
      connectedReaderProvider: Provider<Reader>,
      kernelAuthNoResponseDelegate: KernelAuthNoResponseDelegate
  ): KernelInterface {
    // The reader is passed as a Provider, so no Reader instance has to exist when this automator
    // is built.
    return QuickKernelAutomator(kernelController,
        transactionListener,
        connectedReaderProvider,
        kernelAuthNoResponseDelegate)
  }

  @Provides
  @Named("QuickWithAuthResponseKernelAutomator")
  fun provideQuickWithAuthResponseKernelAutomator(
      kernelController: KernelController,
      transactionListener: EmvTransactionListener,
      connectedReaderProvider: Provider<Reader>,
      kernelAuthResponseDelegate: KernelAuthResponseDelegate
  ): KernelInterface {
    // Same constructor call as above; only the delegate type changes.
    return QuickKernelAutomator(kernelController,
        transactionListener,
        connectedReaderProvider,
        kernelAuthResponseDelegate)
  }
}
