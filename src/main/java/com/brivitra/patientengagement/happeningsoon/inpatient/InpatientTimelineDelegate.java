/*
 * Wraps one EncounterContext and turns timeline requests into HappeningSoonWebServices calls for
 * that encounter. Every method reads the encounter from the context when it is called and passes
 * its CSN and UCI along with the request's own input, so the context must hold an encounter. The
 * context is the only state; writeToParcel and the parcel constructor carry it across, letting a
 * fragment that receives the delegate in its arguments, such as EventDetailFragment, make the same
 * calls.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebServices;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.AppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.MedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.SurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.TaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.UserEventDetailsResponse;

import java.util.Date;

/**
 * The timeline's data for an inpatient encounter: the schedule and event detail calls of
 * HappeningSoonWebServices for the encounter's CSN and UCI. The calls are returned unsent, for the
 * caller to add its listeners. Parcelable, so it goes into the timeline's arguments.
 */
public class InpatientTimelineDelegate implements Parcelable {
    /**
     * Set once; in a copy rebuilt from a parcel it comes from readParcelable.
     */
    private final EncounterContext encounterContext;

    public InpatientTimelineDelegate(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    private InpatientTimelineDelegate(Parcel in) {
        // EncounterContext's class loader is given so that readParcelable can find its class when
        // unparcelling.
        encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
    }

    /**
     * The events of the given date's day, from its first to its last millisecond.
     */
    public IWebService<InpatientScheduleResponse> getSchedule(Date day) {
        // Any time on the same day gives the same request: 09:00 and 21:30 on one date both map to
        // that date's start and end of day.
        IPEEncounter encounter = encounterContext.getEncounter();
        return HappeningSoonWebServices.getInstance().getInpatientSchedule(encounterContext, encounter.getCsn(), encounter.getUci(),
                DateUtil.startOfDay(day), DateUtil.endOfDay(day));
    }

    public IWebService<AppointmentEventDetailsResponse> getAppointmentDetails(String eventId) {
        // EventDetailFragment passes the ID of a schedule event here; the value is sent as given.
        IPEEncounter encounter = encounterContext.getEncounter();
        return HappeningSoonWebServices.getInstance().getAppointmentDetails(encounterContext, encounter.getCsn(), encounter.getUci(), eventId);
    }

    public IWebService<MedAdminEventDetailsResponse> getMedAdminDetails(String eventId) {
        // Like the appointment call, each detail method differs only in the service method it
        // reaches and the response type it returns.
        IPEEncounter encounter = encounterContext.getEncounter();
        return HappeningSoonWebServices.getInstance().getMedAdminDetails(encounterContext, encounter.getCsn(), encounter.getUci(), eventId);
    }

    public IWebService<SurgeryEventDetailsResponse> getSurgeryDetails(String eventId) {
        IPEEncounter encounter = encounterContext.getEncounter();
        return HappeningSoonWebServices.getInstance().getSurgeryDetails(encounterContext, encounter.getCsn(), encounter.getUci(), eventId);
    }

    public IWebService<TaskEventDetailsResponse> getTaskDetails(String eventId) {
        IPEEncounter encounter = encounterContext.getEncounter();
        return HappeningSoonWebServices.getInstance().getTaskDetails(encounterContext, encounter.getCsn(), encounter.getUci(), eventId);
    }

    public IWebService<UserEventDetailsResponse> getUserDetails(String eventId) {
        IPEEncounter encounter = encounterContext.getEncounter();
        return HappeningSoonWebServices.getInstance().getUserDetails(encounterContext, encounter.getCsn(), encounter.getUci(), eventId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The only value written, and the parcel constructor reads just this one back.
        out.writeParcelable(encounterContext, flags);
    }

    /**
     * Needed for getParcelable of the delegate, as EventDetailFragment does with KEY_DELEGATE.
     */
    public static final Creator<InpatientTimelineDelegate> CREATOR = new Creator<InpatientTimelineDelegate>() {
        @Override
        public InpatientTimelineDelegate createFromParcel(Parcel in) {
            return new InpatientTimelineDelegate(in);
        }

        @Override
        public InpatientTimelineDelegate[] newArray(int size) {
            return new InpatientTimelineDelegate[size];
        }
    };
}
