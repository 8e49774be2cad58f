/*
 * Wraps one appointment for a list row and sends each row action back to the view model that built
 * it. Opening a row goes through the view model's detail load; every other action fires the
 * matching view model event, carrying the appointment, for the screen to handle.
 */
package epic.mychart.android.library.appointments.viewmodels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row of the appointment list: its appointment and the actions the row offers, each of which
 * the view model carries out or hands to the screen as an event.
 */
public class AppointmentListItem {
    /**
     * Visible to the package so that WaitListItem can fire its own events through the same view
     * model.
     */
    final AppointmentsViewModel viewModel;
    private final Appointment appointment;

    AppointmentListItem(AppointmentsViewModel viewModel, Appointment appointment) {
        this.viewModel = viewModel;
        this.appointment = appointment;
    }

    /**
     * Null for a wait-list row.
     */
    public Appointment getAppointment() {
        return appointment;
    }

    public void open() {
        viewModel.openAppointment(appointment);
    }

    public void openAfterVisitSummary() {
        viewModel.afterVisitSummaryEvent.fire(appointment);
    }

    public void openVisitDocuments() {
        viewModel.visitDocumentEvent.fire(appointment);
    }

    public void openVisitGuide() {
        // The event carries no appointment, so every row opens the same guide.
        viewModel.visitGuideEvent.fire();
    }

    public void checkIn() {
        viewModel.checkInEvent.fire(appointment);
    }

    /**
     * An appointment the patient may cancel is cancelled; any other gets a request to cancel it.
     */
    public void cancel() {
        // The choice between the two events is made here from canCancel, so the screen only has to
        // handle whichever event arrives.
        if (appointment.canCancel()) {
            viewModel.directCancelEvent.fire(appointment);
        } else {
            viewModel.cancelRequestEvent.fire(appointment);
        }
    }

    public void showOptions() {
        viewModel.appointmentOptionsEvent.fire(appointment);
    }

    public void showOrganizationInfo() {
        viewModel.organizationInfoEvent.fire(appointment);
    }
}
