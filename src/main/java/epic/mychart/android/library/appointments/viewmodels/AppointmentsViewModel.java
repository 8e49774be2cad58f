/*
 * Loads the patient's appointments and wait-list entries from AppointmentService, puts them in row
 * order and exposes them to the list screen through public fields and events. Each request sets
 * loading and fires itemsChangedEvent at once. On success, items is rebuilt before loading is
 * cleared; a failed request only clears loading. Row actions call openAppointment or fire events.
 * Wait-list changes reload the whole list once the server answers. As the community refresh data
 * source, a community refresh reloads the list the same way.
 */
package epic.mychart.android.library.appointments.viewmodels;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEEvent;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfo;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetAppointmentsResponse;
import epic.mychart.android.library.customobjects.CustomObjectInfo;

/**
 * The current patient's appointments and wait-list entries as rows, whether the patient may
 * schedule, and the events through which the rows' actions reach the screen.
 */
public class AppointmentsViewModel extends ViewModel implements CommunityDataSourceRefreshView.ICommunityDataSource {
    /**
     * Rebuilt in place on each successful load, so a screen holding this list sees the new rows
     * when itemsChangedEvent fires. A failed load leaves the previous rows.
     */
    public final List<AppointmentListItem> items = new ArrayList<>();
    public boolean canSchedule;

    /**
     * Fired when loading starts or ends: the rows, canSchedule and isLoading may have changed.
     */
    public final PEEvent itemsChangedEvent = new PEEvent();
    public final PEEvent visitGuideEvent = new PEEvent();
    public final PEEvent showAlertsEvent = new PEEvent();
    public final PEEvent manageAccountsEvent = new PEEvent();
    public final PEEventInfo<AppointmentActionInfo> appointmentSelectedEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> afterVisitSummaryEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> visitDocumentEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> directCancelEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> cancelRequestEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> appointmentOptionsEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> checkInEvent = new PEEventInfo<>();
    public final PEEventInfo<Appointment> organizationInfoEvent = new PEEventInfo<>();
    public final PEEventInfo<WaitListEntry> removeWaitListEntryEvent = new PEEventInfo<>();
    public final PEEventInfo<WaitListEntry> updateWaitListEntryEvent = new PEEventInfo<>();
    public final PEEventInfo<CustomObjectInfo> waitListEntryRemovedEvent = new PEEventInfo<>();
    public final PEEventInfo<ActionAlertInfo> waitListAlertEvent = new PEEventInfo<>();
    public final PEEventInfo<Boolean> pastAppointmentsEvent = new PEEventInfo<>();

    /**
     * Set on the first successful load and never cleared, so it tells whether items has ever been
     * filled.
     */
    private boolean loaded;
    private boolean loading;

    /**
     * Shared by the list and detail requests. It only clears loading, leaving items and loaded as
     * they were, and fires no separate error event.
     */
    private final OnWebServiceErrorListener stopLoading = new OnWebServiceErrorListener() {
        @Override
        public void onError(WebServiceFailedException e) {
            setLoading(false);
        }
    };

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The same as refreshAppointments: each call sends a new request and fires itemsChangedEvent
     * right away.
     */
    public void loadAppointments() {
        refreshAppointments();
    }

    public void refreshAppointments() {
        setLoading(true);
        AppointmentService.getAppointments(new OnWebServiceCompleteListener<GetAppointmentsResponse>() {
            @Override
            public void onComplete(GetAppointmentsResponse response) {
                // Upcoming appointments come first, then the wait list, then past visits.
                items.clear();
                // The appointments are walked twice with opposite tests, so each one lands in
                // exactly one place. For example, the response order past A, upcoming B, wait
                // entry W, upcoming C gives the rows B, C, W, A.
                for (Appointment appointment : response.getAppointments()) {
                    if (appointment.getVisitType() == Appointment.VisitType.Upcoming) {
                        items.add(new AppointmentListItem(AppointmentsViewModel.this, appointment));
                    }
                }
                for (WaitListEntry entry : response.getWaitList()) {
                    items.add(new WaitListItem(AppointmentsViewModel.this, entry));
                }
                for (Appointment appointment : response.getAppointments()) {
                    if (appointment.getVisitType() != Appointment.VisitType.Upcoming) {
                        items.add(new AppointmentListItem(AppointmentsViewModel.this, appointment));
                    }
                }
                // canSchedule and loaded are set before setLoading(false), so the
                // itemsChangedEvent it fires sees the new values along with the new rows.
                canSchedule = response.canSchedule();
                loaded = true;
                setLoading(false);
                // These fire after the list change event, so whatever handles them acts on a list
                // that is already updated.
                pastAppointmentsEvent.fire(response.hasPastAppointments());
                showAlertsEvent.fire();
            }
        }, stopLoading);
    }

    /**
     * Loads the appointment's details, then hands both to the screen.
     */
    void openAppointment(final Appointment appointment) {
        setLoading(true);
        // The request is keyed by getCsn(). The closure keeps the appointment itself and pairs it
        // with the details when the reply arrives.
        AppointmentService.getAppointmentDetails(appointment.getCsn(), new OnWebServiceCompleteListener<JsonObject>() {
            @Override
            public void onComplete(JsonObject details) {
                setLoading(false);
                appointmentSelectedEvent.fire(new AppointmentActionInfo(appointment, details));
            }
        }, stopLoading);
    }

    public void removeWaitListEntry(WaitListEntry entry) {
        AppointmentService.removeWaitListEntry(entry.getId(), onWaitListChanged(true), null);
    }

    public void updateWaitListEntry(WaitListEntry entry) {
        AppointmentService.updateWaitListEntry(entry.getId(), onWaitListChanged(false), null);
    }

    /**
     * What the server has to tell is shown; a removal it has nothing to tell about is confirmed.
     * The list is loaded again either way.
     */
    private OnWebServiceCompleteListener<CustomObjectInfo> onWaitListChanged(final boolean removal) {
        return new OnWebServiceCompleteListener<CustomObjectInfo>() {
            @Override
            public void onComplete(CustomObjectInfo info) {
                // A message that StringUtils.isBlank accepts means there is nothing to show. In
                // that case an update fires nothing, while a removal still fires
                // waitListEntryRemovedEvent with the reply.
                if (!StringUtils.isBlank(info.getMessage())) {
                    waitListAlertEvent.fire(new ActionAlertInfo(info.getTitle(), info.getMessage()));
                } else if (removal) {
                    waitListEntryRemovedEvent.fire(info);
                }
                // Reloads after either outcome so the entry shows its new state. The reload sets
                // loading and fires itemsChangedEvent again.
                refreshAppointments();
            }
        };
    }

    @Override
    public void refreshCommunityData() {
        refreshAppointments();
    }

    @Override
    public void manageCommunityAccounts() {
        manageAccountsEvent.fire();
    }

    /**
     * Each change of the loading flag also serves as the list change notice, so the screen redraws
     * at both the start and the end of every request.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        itemsChangedEvent.fire();
    }

    /**
     * Pairs the tapped appointment with the raw JSON details fetched for it, delivered together on
     * appointmentSelectedEvent.
     */
    public static class AppointmentActionInfo {
        public final Appointment appointment;
        public final JsonObject details;

        AppointmentActionInfo(Appointment appointment, JsonObject details) {
            this.appointment = appointment;
            this.details = details;
        }
    }

    public static class ActionAlertInfo {
        public final String title;
        public final String message;

        ActionAlertInfo(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
