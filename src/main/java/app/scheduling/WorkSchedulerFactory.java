/*
 * Factory that supplies a WorkScheduler. Each get() fetches a context, event store, scheduler
 * config and clock from its providers. It passes them to provideWorkScheduler, which calls
 * WorkSchedulerModule.createWorkScheduler and rejects a null result with NullPointerException
 * carrying the @Provides message. Because that module builds a new JobInfoScheduler per call, each
 * get() returns a new scheduler.
 */
package app.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WorkSchedulerFactory implements Factory {
    public static WorkSchedulerFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> clockProvider) {
        return new WorkSchedulerFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }

    public static WorkScheduler provideWorkScheduler(
            Context context,
            EventStore eventStore,
            SchedulerConfig config,
            Clock clock) {
        // The module's result passes through Preconditions.checkNotNull with the @Provides null
        // message.
        return Preconditions.checkNotNull(WorkSchedulerModule.createWorkScheduler(context, eventStore, config, clock), "Cannot return null from a non-@Nullable @Provides method");
    }

    public final Provider<Clock> clockProvider;
    public final Provider<SchedulerConfig> configProvider;
    public final Provider<Context> contextProvider;
    public final Provider<EventStore> eventStoreProvider;

    /**
     * Takes its parameters in the same order as create and provideWorkScheduler: context, event
     * store, config, clock.
     */
    public WorkSchedulerFactory(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public WorkScheduler get() {
        // All four providers are queried on every call, so their own scoping decides whether the
        // dependencies are shared.
        return provideWorkScheduler(contextProvider.get(), eventStoreProvider.get(), configProvider.get(), clockProvider.get());
    }
}
