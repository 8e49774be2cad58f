/*
 * Offers three intent builders: a chooser for an external URL, and two that open this activity on
 * a web fragment, "avs" for a summary by CSN and "visitdocuments" for documents. The fragment gets
 * its options as alternating key and value strings, with booleans turned into "true" or "false".
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * A visit's after-visit summary or documents, as web pages; a summary kept on another website
 * opens in an app of the user's choice.
 */
public class AppointmentAvsWebViewActivity extends ComponentActivity {

    public static Intent createExternalIntent(Context context, String url, String title) {
        // The chooser, titled with title, lets the user pick any app that can view the parsed URL.
        return Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title);
    }

    public static Intent createIntent(Context context, String csn, String title, boolean isPastAdmission, String admissionInfo) {
        return ComponentActivity.createIntent(context, AppointmentNavigator.createWebFragment("avs", null, "CSN", csn, "Title", title,
                "PastAdmission", String.valueOf(isPastAdmission), "AdmissionInfo", admissionInfo)).setClass(context, AppointmentAvsWebViewActivity.class);
    }

    public static Intent createDocumentIntent(Context context, String csn, String title, boolean notMobileOptimized, boolean isPastAdmission) {
        // The flag is inverted here: notMobileOptimized true sends MobileOptimized "false".
        return ComponentActivity.createIntent(context, AppointmentNavigator.createWebFragment("visitdocuments", null, "CSN", csn, "Title", title,
                "MobileOptimized", String.valueOf(!notMobileOptimized), "PastAdmission", String.valueOf(isPastAdmission)))
                .setClass(context, AppointmentAvsWebViewActivity.class);
    }
}
