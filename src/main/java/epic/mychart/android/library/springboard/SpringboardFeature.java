/*
 * Lists the library's springboard features and what each one needs before it can be shown. A
 * feature is offered when its server feature is in the session's feature set (isServerSupported)
 * and the patient passes its security point (isSecurityEnabled). Both checks read the global
 * SessionState, so they answer for whoever is signed in at the time of the call. Features with a
 * web mode open through createWebFragment, which wraps the page in a MyChartWebViewFragment.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AppUtils;

/**
 * The library's features: each has its name, the server feature it needs, the security point the
 * current patient needs, and the activity that shows it (for most, the feature's web page).
 */
public enum SpringboardFeature {
    /**
     * APPOINTMENTS_LIST has no activity class and no web mode, so getActivityClass returns null
     * for it, and createWebFragment would pass a null web mode.
     */
    APPOINTMENTS_LIST(R.string.wp_springboard_appointments, AuthenticateResponse.Feature.APPOINTMENTS, "APPOINTMENTS", null, null, "WB_APPOINTMENTS"),
    LETTERS(R.string.wp_springboard_letters, AuthenticateResponse.Feature.LETTERS, "LETTERS", LettersActivity.class, "letters", "WB_LETTERS"),
    HEALTH_SUMMARY(R.string.wp_springboard_health_summary, AuthenticateResponse.Feature.HEALTH_SUMMARY, "HEALTHSUMMARY", HealthSummaryActivity.class, "healthsummary", "WB_HEALTH_SUMMARY"),
    INSURANCE(R.string.wp_springboard_insurance, AuthenticateResponse.Feature.INSURANCE, "INSURANCE", InsuranceActivity.class, "insurance", "WB_INSURANCE"),
    HEALTH_REMINDERS_LIST(R.string.wp_springboard_health_reminders, AuthenticateResponse.Feature.HEALTH_REMINDERS, "HEALTHREMINDERS", HealthRemindersActivity.class, "healthreminders", "WB_HEALTH_REMINDERS"),
    /**
     * Its descriptor is the one the MyChart Now screen uses for its medications activity.
     */
    MEDICATIONS_LIST(R.string.wp_springboard_medications, AuthenticateResponse.Feature.MEDICATIONS, "MEDICATIONS", MedicationsActivity.class, "medications", "WB_MEDICATIONS");

    /**
     * String resource of the display name, which getName resolves through a Context.
     */
    private final int nameResource;
    private final AuthenticateResponse.Feature serverFeature;
    /**
     * Passed to IPEPatient.checkAccess; a null patient fails before it is used.
     */
    private final String securityPoint;
    private final Class<? extends Activity> activityClass;
    private final String webMode;
    /**
     * One descriptor per feature, each beginning with WB_, returned as is by
     * getActivityDescriptor.
     */
    private final String activityDescriptor;

    SpringboardFeature(@StringRes int nameResource, AuthenticateResponse.Feature serverFeature, String securityPoint,
                       Class<? extends Activity> activityClass, String webMode, String activityDescriptor) {
        this.nameResource = nameResource;
        this.serverFeature = serverFeature;
        this.securityPoint = securityPoint;
        this.activityClass = activityClass;
        this.webMode = webMode;
        this.activityDescriptor = activityDescriptor;
    }

    public String getName(Context context) {
        return context.getString(nameResource);
    }

    /**
     * True only when AppUtils finds this feature in SessionState's feature set for the current
     * session.
     */
    public boolean isServerSupported() {
        return AppUtils.hasFeature(serverFeature);
    }

    public boolean isSecurityEnabled() {
        // Checks the patient SessionState holds right now, so the answer changes when the
        // signed-in patient changes.
        return isSecurityEnabled(SessionState.getCurrentPatient());
    }

    public boolean isSecurityEnabled(IPEPatient patient) {
        // A null patient is refused without any check, so with nobody signed in every feature
        // reads as disabled.
        return patient != null && patient.checkAccess(securityPoint);
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public String getActivityDescriptor() {
        return activityDescriptor;
    }

    /**
     * The feature's web page for the current patient.
     */
    Fragment createWebFragment() {
        // Uses the session's current patient context and passes null for the parameters.
        return createWebFragment(SessionState.getPatientContext(), null);
    }

    /**
     * The feature's web page for the patient (or encounter) of the context, with the parameters.
     */
    Fragment createWebFragment(PatientContext patientContext, List<Parameter> parameters) {
        // The one context fills both context slots of MyChartWebArgs, the same way the problem
        // list component uses its encounter context.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(patientContext, patientContext, webMode, parameters));
    }
}
