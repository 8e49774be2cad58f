/*
 * Builds an alert whose title is the encounter's greeting and whose message joins the welcome
 * header with the organization's onboarding text, then reports the outcome to a target fragment.
 * show stores the context and NowInfo as arguments, sets the target and request code, and adds the
 * dialog to the target's parent fragment manager. The OK button and a cancel both go through
 * sendResult, which calls the target's onActivityResult directly with no data.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/**
 * The organization's welcome (onboarding) message for the encounter, under the context's greeting
 * and header. The target fragment gets RESULT_DISMISSED when the user closes it with OK, and
 * Activity.RESULT_CANCELED when it is cancelled, so that it shows again on a later visit.
 */
public class WelcomeMessageDialog extends DialogFragment {
    /**
     * Distinct from Activity.RESULT_CANCELED (0) and RESULT_OK (-1), so the target can tell the
     * two endings apart.
     */
    public static final int RESULT_DISMISSED = 1;

    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.WelcomeMessageDialog.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.WelcomeMessageDialog.KEY_NOW_INFO";

    @SuppressWarnings("deprecation")
    public static void show(Fragment target, PatientContext patientContext, NowInfo nowInfo, int requestCode) {
        WelcomeMessageDialog dialog = new WelcomeMessageDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, requestCode);
        dialog.show(target.getParentFragmentManager(), WelcomeMessageDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PatientContext patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        NowInfo nowInfo = getArguments().getParcelable(KEY_NOW_INFO);
        // With no encounter there is no header and no title, and the dialog shows only the
        // onboarding message.
        CharSequence header = nowInfo.getEncounter() == null ? null : nowInfo.getEncounter().getWelcomeHeader(getActivity(), patientContext);
        StringBuilder message = new StringBuilder();
        for (CharSequence part : new CharSequence[] {header, nowInfo.getOnboardingMessage()}) {
            if (!StringUtils.isBlank(part)) {
                // A blank line separates the parts only when both exist. Header "4 West" and
                // message "Hi" give "4 West\n\nHi", while a blank header gives just "Hi".
                message.append(message.length() > 0 ? "\n\n" : "").append(part);
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(nowInfo.getEncounter() == null ? null : nowInfo.getEncounter().getWelcomeGreeting(getActivity(), patientContext))
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(RESULT_DISMISSED);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as the back button, reaches the target as RESULT_CANCELED and never as
        // RESULT_DISMISSED.
        sendResult(Activity.RESULT_CANCELED);
    }

    @SuppressWarnings("deprecation")
    private void sendResult(int resultCode) {
        // Once the target is gone, no result is sent.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}
