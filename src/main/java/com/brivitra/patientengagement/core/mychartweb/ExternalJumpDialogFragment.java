/*
 * Shows a non-cancelable confirmation dialog before opening an external URI and reports the user's
 * choice, with that URI, to a listener. newInstance stores the URI in the fragment arguments.
 * onCreate reads it back and adopts a target fragment as the listener when it implements Listener.
 * onCreateDialog builds the yes/no dialog, whose buttons go to the listener or, if there is none,
 * dismiss the fragment.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

public class ExternalJumpDialogFragment extends DialogFragment {

    private static final String TARGET_URI_KEY = "ExternalJumpDialogFragment.TARGET_URI_KEY";
    private Listener listener;
    private Uri targetUri;

    public static ExternalJumpDialogFragment newInstance(Uri targetUri) {
        Bundle args = new Bundle();
        args.putParcelable(TARGET_URI_KEY, targetUri);
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first, and the arguments fill in only when it held no URI.
        if (savedInstanceState != null) {
            targetUri = savedInstanceState.getParcelable(TARGET_URI_KEY);
        }
        if (targetUri == null && getArguments() != null) {
            targetUri = getArguments().getParcelable(TARGET_URI_KEY);
        }
        // A target fragment that implements Listener replaces any listener given to setListener
        // before onCreate ran.
        if (getTargetFragment() instanceof Listener) {
            listener = (Listener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The URI's string form goes into the message format, so targetUri must be set by onCreate
        // before the dialog is built.
        String dialogMsg = getString(R.string.wp_core_mychartweb_opennewapp, targetUri.toString());
        builder.setMessage(dialogMsg);

        String yesText = getString(R.string.wp_core_mychartweb_opennewapp_yes);
        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                confirmJump();
            }
        });

        String noText = getString(R.string.wp_core_mychartweb_opennewapp_no);
        builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                cancelJump();
            }
        });

        return builder.create();
    }

    /**
     * With no listener, nothing acts on the URI and the fragment just closes.
     */
    private void confirmJump() {
        if (listener != null) {
            listener.onJumpConfirmed(targetUri);
        } else {
            dismiss();
        }
    }

    private void cancelJump() {
        if (listener != null) {
            listener.onJumpCancelled(targetUri);
        } else {
            dismiss();
        }
    }

    public interface Listener {
        void onJumpConfirmed(Uri targetUri);
        void onJumpCancelled(Uri targetUri);
    }

}
