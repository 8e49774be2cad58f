/*
 * Builds the intent for the check-in web page: AppointmentNavigator makes the fragment in the
 * echeckin mode, and setClass points the generic host intent at this activity. The three flags are
 * always sent as "true" or "false", while a blank CSN or title is dropped.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The eCheck-In page of an appointment; a video visit is joined from there.
 */
public class WebCheckInOnlineActivity extends ComponentActivity {

    public static Intent createIntent(Context context, String csn, String title, boolean checkInEnabled, boolean isCheckedIn, boolean isVideoVisit) {
        return ComponentActivity.createIntent(context, AppointmentNavigator.createWebFragment("echeckin", null, "CSN", csn, "Title", title,
                "CheckInEnabled", String.valueOf(checkInEnabled), "CheckedIn", String.valueOf(isCheckedIn), "VideoVisit", String.valueOf(isVideoVisit)))
                .setClass(context, WebCheckInOnlineActivity.class);
    }
}
