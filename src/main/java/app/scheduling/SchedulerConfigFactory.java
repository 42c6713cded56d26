/*
 * Supplies the scheduler configuration. get() reads a Clock from its provider and passes it to
 * provideSchedulerConfig, which delegates to SchedulerConfigModule and throws NullPointerException
 * with the @Provides message if the result is null.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SchedulerConfigFactory implements Factory {
	public static SchedulerConfigFactory create(Provider<Clock> clockProvider) {
		return new SchedulerConfigFactory(clockProvider);
	}

	public static SchedulerConfig provideSchedulerConfig(Clock clock) {
		// The module's result passes through Preconditions.checkNotNull with the @Provides null
		// message.
		return Preconditions.checkNotNull(SchedulerConfigModule.schedulerConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
	}

	public final Provider<Clock> clockProvider;

	public SchedulerConfigFactory(Provider<Clock> clockProvider) {
		this.clockProvider = clockProvider;
	}

	@Override
	public SchedulerConfig get() {
		// A clock is fetched and a config built on every get(); nothing is cached.
		return provideSchedulerConfig(clockProvider.get());
	}
}
