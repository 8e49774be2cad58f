/*
 * Hosts the cancel web page in its own activity and turns the page's completion into an activity
 * result. createIntent builds the fragment arguments through AppointmentNavigator, moves them onto
 * a CancelFragment and stores the direct-cancel flag on the intent. When the page completes,
 * CancelFragment reads that flag back from the activity's intent and sets the result before the
 * base class closes the page.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import java.util.ArrayList;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.components.ComponentActivity;

/**
 * The page that cancels an appointment, or sends a request to cancel it. When the page completes
 * its workflow, the result names the appointments it cancelled (its "canceled" parameters) and
 * whether it was a direct cancel.
 */
public class CancelAppointmentActivity extends ComponentActivity {
    public static final String EXTRA_CANCELED_APPOINTMENTS = "extras_canceled_appts";
    public static final String EXTRA_IS_DIRECT_CANCEL = "isDirCancel";

    public static Intent createIntent(Context context, Appointment appointment, boolean isDirectCancel) {
        CancelFragment fragment = new CancelFragment();
        // Only the arguments of the built fragment are kept, because the CancelFragment subclass
        // is what carries the completion override.
        fragment.setArguments(AppointmentNavigator.createWebFragment("cancelappointment", null, "CSN", appointment.getCsn(),
                "Title", appointment.getTitle(), "Direct", String.valueOf(isDirectCancel)).getArguments());
        // setClass points the generic host intent at this activity; the flag extra is stored here
        // because completeAndClose reads it back from this same intent.
        return ComponentActivity.createIntent(context, fragment).setClass(context, CancelAppointmentActivity.class)
                .putExtra(EXTRA_IS_DIRECT_CANCEL, isDirectCancel);
    }

    public static class CancelFragment extends MyChartWebViewFragment {

        @Override
        public void completeAndClose(Uri uri) {
            Activity activity = getActivity();
            if (activity != null) {
                // Every "canceled" query value is copied, so one result can name several
                // appointments, and none gives an empty list; a missing flag reads as false.
                activity.setResult(Activity.RESULT_OK, new Intent()
                        .putStringArrayListExtra(EXTRA_CANCELED_APPOINTMENTS, new ArrayList<>(uri.getQueryParameters("canceled")))
                        .putExtra(EXTRA_IS_DIRECT_CANCEL, activity.getIntent().getBooleanExtra(EXTRA_IS_DIRECT_CANCEL, false)));
            }
            // The result is set before this base call, which closes the page.
            super.completeAndClose(uri);
        }
    }
}
