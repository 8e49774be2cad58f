/*
 * Adds only a factory. The intent opens this activity with the launch source's enum name, such as
 * APPOINTMENTS_ACTIVITY, under the "Source" extra; all other behavior comes from
 * WebSchedulingActivity.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.appointments.WebSchedulingActivity;

/**
 * Where scheduling starts for an organization that schedules in the app: the scheduling page,
 * told which screen it was opened from.
 */
public class ScheduleStartActivity extends WebSchedulingActivity {

    public static Intent createIntent(Context context, LaunchSource launchSource) {
        return new Intent(context, ScheduleStartActivity.class).putExtra("Source", launchSource.name());
    }

    /**
     * The single value is the only source the factory can send.
     */
    public enum LaunchSource {
        APPOINTMENTS_ACTIVITY
    }
}
