/*
 * Dagger-style factory for DefaultScheduler. create only stores the five providers. Each get()
 * pulls a value from every provider and passes them to newInstance, so every get() builds a new
 * DefaultScheduler, and whether its dependencies are shared depends on the providers. newInstance
 * can also be called directly with ready-made dependencies.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DefaultSchedulerFactory implements Factory {
    public static DefaultSchedulerFactory create(Provider<Executor> executorProvider, Provider<BackendRegistry> backendRegistryProvider, Provider<WorkScheduler> workSchedulerProvider, Provider<EventStore> eventStoreProvider, Provider<SynchronizationGuard> guardProvider) {
        return new DefaultSchedulerFactory(executorProvider, backendRegistryProvider, workSchedulerProvider, eventStoreProvider, guardProvider);
    }

    public static DefaultScheduler newInstance(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard synchronizationGuard) {
        return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, synchronizationGuard);
    }

    public final Provider<BackendRegistry> backendRegistryProvider;
    public final Provider<EventStore> eventStoreProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SynchronizationGuard> guardProvider;
    public final Provider<WorkScheduler> workSchedulerProvider;


    /**
     * Takes its parameters in the same order as create and the DefaultScheduler constructor. The
     * fields are declared in a different order but are assigned by name.
     */
    public DefaultSchedulerFactory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> guardProvider) {
        this.backendRegistryProvider = backendRegistryProvider;
        this.executorProvider = executorProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Providers are queried in the DefaultScheduler constructor's argument order on every
        // call, with no caching.
        return newInstance(executorProvider.get(), backendRegistryProvider.get(), workSchedulerProvider.get(), eventStoreProvider.get(), guardProvider.get());
    }
}
