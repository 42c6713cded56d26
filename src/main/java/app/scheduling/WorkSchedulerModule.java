package app.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;

public abstract class WorkSchedulerModule {
    /**
     * Builds a JobInfoScheduler from the context, store and config. A new instance is created on
     * each call.
     */
    public static WorkScheduler createWorkScheduler(Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
        return new JobInfoScheduler(context, eventStore, config);
    }


}
