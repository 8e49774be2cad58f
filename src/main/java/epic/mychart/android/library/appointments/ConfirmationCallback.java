/*
 * A single-method callback that AppointmentActions runs when the positive button of a confirm
 * dialog is tapped.
 */
package epic.mychart.android.library.appointments;

/**
 * Told when the user has confirmed an action.
 */
public interface ConfirmationCallback {
    void onConfirmed();
}
