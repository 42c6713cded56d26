/*
 * Builds the library's default SchedulerConfig from the given clock; the module holds no state.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

public abstract class SchedulerConfigModule {

    public static SchedulerConfig schedulerConfig(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
