/*
 * Schedules events asynchronously: each schedule call hands its work to the executor. There the
 * backend named in the transport context is looked up and decorates the event, and the event is
 * stored and an upload is requested inside the synchronization guard. The callback receives null
 * on success, an IllegalArgumentException when the backend is not registered, or whatever
 * exception was thrown along the way.
 */
package app.scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    /**
     * The logger is named after TransportRuntime, so warnings appear under that logger's name.
     */
    public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry backendRegistry;
    public final WorkScheduler workScheduler;
    public final EventStore eventStore;
    public final SynchronizationGuard guard;

    public DefaultScheduler(
            Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(final TransportContext transportContext, final EventInternal event, final TransportScheduleCallback callback) {
        // schedule returns at once, and the callback runs on the executor's thread, not the
        // caller's.
        executor.execute(() -> {
            try {
                TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
                if (backend == null) {
                    String format = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    logger.warning(format);
                    // An unregistered backend reports an error instead of throwing, so nothing is
                    // stored or scheduled.
                    callback.onSchedule(new IllegalArgumentException(format));
                } else {
                    final EventInternal decorated = backend.decorate(event);
                    // 在临界区内持久化事件并安排上传
                    guard.runCriticalSection(() -> {
                        // The event is persisted before the upload is requested, so the scheduled
                        // work can find it in the store. The guard runs both steps as one critical
                        // section.
                        eventStore.persist(transportContext, decorated);
                        workScheduler.schedule(transportContext, 1);
                        return null;
                    });
                    callback.onSchedule(null);
                }
            } catch (Exception e) {
                // Any exception from lookup, decoration, storage or scheduling is logged and
                // passed to the callback, not rethrown.
                logger.warning("Error scheduling event " + e.getMessage());
                callback.onSchedule(e);
            }
        });
    }
}
