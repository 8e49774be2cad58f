/*
 * Builds and shows the dialogs and toasts of the appointment list's actions through AlertUtil's
 * dialog fragments. The public methods fill in the strings and buttons, then funnel through
 * createDialog, which uses the current organization context, and show, which hands the dialog to
 * the activity's fragment manager. Confirm dialogs call the ConfirmationCallback only on the
 * positive button, and the negative button has no listener here. The context passed in must be a
 * FragmentActivity, because show casts it.
 */
package epic.mychart.android.library.appointments.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ConfirmationCallback;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * The dialogs of the appointment list's actions, shown over the list's activity.
 */
public final class AppointmentActions {

    private AppointmentActions() {
    }

    /**
     * The appointment's options: adding it to the device's calendar.
     */
    public static void showOptions(final Context context, final Appointment appointment) {
        // A null message leaves the dialog with just the title and its two buttons.
        AlertUtil.AlertDialogFragment dialog = createDialog(appointment.getTitle(), null);
        dialog.setPositiveButton(context.getString(R.string.wp_apt_add_to_calendar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // ACTION_INSERT opens the device calendar's new-event screen prefilled with the
                // title and department, and this code writes no event itself.
                Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, appointment.getTitle())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, appointment.getDepartmentName());
                // A missing start time leaves the begin time out, so the event opens without one.
                if (appointment.getStartTime() != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, appointment.getStartTime().getTime());
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means the negative button runs no code of this class.
        dialog.setNegativeButton(context.getString(R.string.wp_generic_cancel), null);
        show(context, dialog);
    }

    public static void confirmRemoveWaitListEntry(Context context, WaitListEntry entry, ConfirmationCallback callback) {
        // The entry's title is formatted into the message string.
        confirm(context, context.getString(R.string.wp_apt_wait_list_remove_title), context.getString(R.string.wp_apt_wait_list_remove_message, entry.getTitle()),
                context.getString(R.string.wp_apt_wait_list_remove), callback);
    }

    public static void confirmUpdateWaitListEntry(Context context, WaitListEntry entry, ConfirmationCallback callback) {
        confirm(context, context.getString(R.string.wp_apt_wait_list_update_title), context.getString(R.string.wp_apt_wait_list_update_message, entry.getTitle()),
                context.getString(R.string.wp_apt_wait_list_update), callback);
    }

    public static void showWaitListEntryRemoved(Context context) {
        ToastUtil.makeText(context, R.string.wp_apt_wait_list_removed, Toast.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String title, String message) {
        AlertUtil.AlertDialogFragment dialog = createDialog(title, message);
        // The OK button has no listener, so closing the alert runs nothing here.
        dialog.setOkButton(context, null);
        show(context, dialog);
    }

    private static void confirm(Context context, String title, String message, String action, final ConfirmationCallback callback) {
        AlertUtil.AlertDialogFragment dialog = createDialog(title, message);
        dialog.setPositiveButton(action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The callback runs only from this click, so a removal or an update starts only
                // after the user agrees.
                callback.onConfirmed();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.wp_generic_cancel), null);
        show(context, dialog);
    }

    private static AlertUtil.AlertDialogFragment createDialog(String title, String message) {
        // Reads the organization context at the time the dialog is built, so each dialog follows
        // the session's current organization.
        return AlertUtil.createAlertDialog(ContextProvider.getInstance().getOrganizationContext(), title, message);
    }

    private static void show(Context context, AlertUtil.AlertDialogFragment dialog) {
        // Throws ClassCastException when the context is not a FragmentActivity, for example an
        // application context; the null tag leaves the fragment untagged.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }
}
