/*
 * Builds the intent that opens this activity on an "avs" web fragment, passing AppointmentID and
 * Title as key and value pairs.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The after-visit summary page of a visit whose summary is not mobile-optimized, found by its
 * appointment id.
 */
public class AppointmentAfterVisitSummaryActivity extends ComponentActivity {

    public static Intent createIntent(Context context, String appointmentId, String title) {
        // setClass runs after ComponentActivity.createIntent so the intent targets this subclass.
        return ComponentActivity.createIntent(context, AppointmentNavigator.createWebFragment("avs", null, "AppointmentID", appointmentId, "Title", title))
                .setClass(context, AppointmentAfterVisitSummaryActivity.class);
    }
}
