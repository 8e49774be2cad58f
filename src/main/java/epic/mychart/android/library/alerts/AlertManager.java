/*
 * A process-wide singleton that, when a patient is present, sends the local broadcast
 * ACTION_PATIENT_ALERT_INVALIDATED. The broadcast carries no extras, so receivers must fetch and
 * redraw the alerts themselves.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.general.PatientAccess;

/**
 * The alert hub: the screens that show the patient's alerts listen for its broadcast and show
 * them anew.
 */
public final class AlertManager {
    public static final String ACTION_PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";
    private static final AlertManager instance = new AlertManager();

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return instance;
    }

    /**
     * Does nothing without a current patient.
     */
    public void showAlerts(Context context, PatientAccess patientAccess) {
        if (patientAccess != null) {
            // LocalBroadcastManager delivers only to receivers in this app's process, never to
            // other apps.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PATIENT_ALERT_INVALIDATED));
        }
    }
}
