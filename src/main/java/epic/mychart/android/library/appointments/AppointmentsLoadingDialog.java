/*
 * Shows a progress dialog while polling AppointmentService for a visit guide, then passes a
 * successful response to a callback. onCreateDialog builds the dialog and sends the first request,
 * and each answer is routed by status. INPROGRESS schedules another request 300 ms later, up to 30
 * retries. SUCCESS hands the response to the callback set with setVisitGuideCallback, or else to a
 * host activity that implements VisitGuideCallback, and then dismisses. FAILED, INVALID or an
 * exhausted retry count leave the dialog open with a failure message and a gray cancel icon.
 */
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customobjects.CustomObjectInfo;

public class AppointmentsLoadingDialog extends DialogFragment implements AppointmentService.VisitGuideListener {

    /**
     * Counts retries already run; it is raised only inside the delayed runnable, so the first
     * answer is seen with 0.
     */
    private int retryCount = 0;
    private VisitGuideCallback callback;
    /**
     * The no-argument Handler posts to the looper of the thread that creates the fragment.
     */
    private final Handler retryHandler = new Handler();

    public static AppointmentsLoadingDialog newInstance() {
        return new AppointmentsLoadingDialog();
    }

    public void setVisitGuideCallback(VisitGuideCallback callback) {
        this.callback = callback;
    }

    private void requestVisitGuide() {
        AppointmentService.getVisitGuide(this);
    }

    private void setLoadingMessage(String message) {
        // The cast holds because onCreateDialog always returns a ProgressDialog; callers check
        // that the dialog still exists first.
        ProgressDialog dialog = (ProgressDialog) getDialog();
        dialog.setMessage(message);
    }

    private void handleVisitGuideResponse(GetVisitGuideResponse response) {
        // The icon is prepared on every response, but it is used only when a failure replaces the
        // spinner.
        Drawable cancelDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.wp_icon_cancel);
        if (cancelDrawable != null) {
            cancelDrawable.clearColorFilter();
        }
        UiUtil.tintDrawable(cancelDrawable, Color.GRAY);
        switch (response.getStatus()) {
            case FAILED:
            case INVALID:
                setLoadingMessage(getString(R.string.wp_pvg_loading_failed));
                ((ProgressDialog)getDialog()).setIndeterminateDrawable(cancelDrawable);
                if (cancelDrawable != null) {
                    cancelDrawable.setBounds(0, 0, cancelDrawable.getIntrinsicWidth(), cancelDrawable.getIntrinsicHeight());
                }
                break;
            case SUCCESS:
                // A callback that was set explicitly takes precedence; the activity cast is only a
                // fallback, and an activity that is not a VisitGuideCallback ends in the failure
                // state.
                if (callback != null) {
                    callback.onVisitGuideResult(response);
                    dismiss();
                    break;
                }
                try {
                    VisitGuideCallback visitGuideCallback = (VisitGuideCallback) getActivity();
                    visitGuideCallback.onVisitGuideResult(response);
                    dismiss();
                } catch (ClassCastException e) {
                    setLoadingMessage(getString(R.string.wp_pvg_loading_failed));
                    ((ProgressDialog)getDialog()).setIndeterminateDrawable(cancelDrawable);
                    if (cancelDrawable != null) {
                        cancelDrawable.setBounds(0, 0, cancelDrawable.getIntrinsicWidth(), cancelDrawable.getIntrinsicHeight());
                    }
                }
                break;
            case INPROGRESS:
                // Counts 16 to 29 show the longer-wait text, so the 17th answer switches the
                // message. The 31st answer, seen with count 30, ends polling after at least 30 ×
                // 300 ms = 9 s of delays.
                if (retryCount < 30) {
                    if (retryCount > 15) {
                        setLoadingMessage(getString(R.string.wp_pvg_loading_longer));
                    } else {
                        setLoadingMessage(getString(R.string.wp_pvg_loading_initialtext));
                    }
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            requestVisitGuide();
                        }
                    }, 300);
                } else {
                    // Retry limit reached
                    setLoadingMessage(getString(R.string.wp_pvg_loading_failed));
                    ((ProgressDialog)getDialog()).setIndeterminateDrawable(cancelDrawable);
                    if (cancelDrawable != null) {
                        cancelDrawable.setBounds(0, 0, cancelDrawable.getIntrinsicWidth(), cancelDrawable.getIntrinsicHeight());
                    }
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), 0);
        dialog.setTitle(R.string.wp_pvg_loading_title);
        dialog.setMessage(getString(R.string.wp_pvg_loading_initialtext));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_pvg_loading_dismiss),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });

        // The first request goes out while the dialog is being built, so polling starts as soon as
        // the dialog is shown.
        requestVisitGuide();
        return dialog;
    }

    @Override
    public void onDestroy() {
        // A retry still waiting is dropped with the dialog.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onVisitGuideResult(GetVisitGuideResponse response) {
        // Dismiss drops the dialog at once but removes the fragment from its activity only later, so
        // an answer or an error that arrives once the dialog is gone is dropped, which ends the polling.
        if (getDialog() == null) {
            return;
        }
        handleVisitGuideResponse(response);
    }

    @Override
    public void onVisitGuideError(CustomObjectInfo customObjectInfo) {
        if (getDialog() == null) {
            return;
        }
        // An error changes only the message; no retry is scheduled and the spinner is not
        // replaced.
        setLoadingMessage(getString(R.string.wp_pvg_loading_failed));
    }

    public interface VisitGuideCallback {
        void onVisitGuideResult(GetVisitGuideResponse response);
    }
}
