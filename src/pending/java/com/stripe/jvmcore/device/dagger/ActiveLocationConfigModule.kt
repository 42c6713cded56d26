/*
 * Dagger module that maps ActiveLocationConfigRepository to DefaultActiveLocationConfigRepository.
 * The companion provides one singleton instance per component, and the @Binds method hands out
 * that same instance under the interface type.
 */
package com.stripe.jvmcore.device.dagger

import com.stripe.jvmcore.device.ActiveLocationConfigRepository
import com.stripe.jvmcore.device.DefaultActiveLocationConfigRepository
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
abstract class ActiveLocationConfigModule {
  @Binds
  internal abstract fun bindActiveLocationConfigRepository(
    impl: DefaultActiveLocationConfigRepository
  ): ActiveLocationConfigRepository

  companion object {
    @Provides
    @Singleton
    internal fun provideDefaultActiveLocationConfigRepository():
      DefaultActiveLocationConfigRepository =
        DefaultActiveLocationConfigRepository()
  }
}
