/*
 * Detail screen for one timeline event. newInstance stores in the arguments the delegate, which
 * can make the encounter's calls, and the event; onCreateView inflates the layout, and
 * onViewCreated reads both back, fills in the title, kind and start time at once, then starts the
 * one detail call that matches the event's kind. Each call's complete listener passes showDetails
 * a list of label resources and the matching values, and every call shares this fragment as its
 * error listener, which forwards the failure to TimelineFragment.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.InpatientTimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.AppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.MedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.SurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.TaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.UserEventDetailsResponse;

/**
 * One event of the timeline: its title, kind and time, and the details that the detail call of its
 * kind gives.
 */
public class EventDetailFragment extends Fragment implements OnWebServiceErrorListener {
    /**
     * Argument keys: the delegate travels as a Parcelable and the event as a Serializable.
     */
    private static final String KEY_DELEGATE = "EventDetailFragment.KEY_DELEGATE";
    private static final String KEY_EVENT = "EventDetailFragment.KEY_EVENT";

    /**
     * The event must be of a known kind.
     */
    public static EventDetailFragment newInstance(InpatientTimelineDelegate delegate, InpatientScheduleResponse.Event event) {
        // onViewCreated reads both keys back without checks, so the fragment must be created
        // through this method.
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_DELEGATE, delegate);
        arguments.putSerializable(KEY_EVENT, event);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_happening_soon_event_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        InpatientTimelineDelegate delegate = getArguments().getParcelable(KEY_DELEGATE);
        // The title, kind and start instant need no call and are set before the switch.
        InpatientScheduleResponse.Event event = (InpatientScheduleResponse.Event) getArguments().getSerializable(KEY_EVENT);
        ((TextView) view.findViewById(R.id.wp_happening_soon_event_title)).setText(event.getTitle());
        ((TextView) view.findViewById(R.id.wp_happening_soon_event_type)).setText(event.getType().getName());
        ((TextView) view.findViewById(R.id.wp_happening_soon_event_time)).setText(DateUtil.formatDateWithType(getContext(), event.getStartInstant(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
        // Only one detail call starts per view; a kind with no case here starts none and leaves
        // the loading view shown, so a new EventType needs its own case. A null kind would already
        // have thrown at getName above.
        switch (event.getType()) {
            case APPOINTMENT:
                // The listeners go on the call before execute sends it.
                delegate.getAppointmentDetails(event.getId()).setCompleteListener(new OnWebServiceCompleteListener<AppointmentEventDetailsResponse>() {
                    @Override
                    public void onComplete(AppointmentEventDetailsResponse details) {
                        // Labels and values are given in the same order; showDetails pairs them by
                        // index.
                        showDetails(new int[]{R.string.wp_happening_soon_detail_provider, R.string.wp_happening_soon_detail_department, R.string.wp_happening_soon_detail_location, R.string.wp_happening_soon_detail_instructions},
                                details.getProvider(), details.getDepartment(), details.getLocation(), details.getInstructions());
                    }
                }).setErrorListener(this).execute();
                break;
            case MED_ADMIN:
                delegate.getMedAdminDetails(event.getId()).setCompleteListener(new OnWebServiceCompleteListener<MedAdminEventDetailsResponse>() {
                    @Override
                    public void onComplete(MedAdminEventDetailsResponse details) {
                        showDetails(new int[]{R.string.wp_happening_soon_detail_medication, R.string.wp_happening_soon_detail_dose, R.string.wp_happening_soon_detail_route, R.string.wp_happening_soon_detail_instructions},
                                details.getMedication(), details.getDose(), details.getRoute(), details.getInstructions());
                    }
                }).setErrorListener(this).execute();
                break;
            case SURGERY:
                delegate.getSurgeryDetails(event.getId()).setCompleteListener(new OnWebServiceCompleteListener<SurgeryEventDetailsResponse>() {
                    @Override
                    public void onComplete(SurgeryEventDetailsResponse details) {
                        showDetails(new int[]{R.string.wp_happening_soon_detail_procedure, R.string.wp_happening_soon_detail_surgeon, R.string.wp_happening_soon_detail_location, R.string.wp_happening_soon_detail_instructions},
                                details.getProcedure(), details.getSurgeon(), details.getLocation(), details.getInstructions());
                    }
                }).setErrorListener(this).execute();
                break;
            case TASK:
                delegate.getTaskDetails(event.getId()).setCompleteListener(new OnWebServiceCompleteListener<TaskEventDetailsResponse>() {
                    @Override
                    public void onComplete(TaskEventDetailsResponse details) {
                        // A task has two labels, so only two values follow.
                        showDetails(new int[]{R.string.wp_happening_soon_detail_description, R.string.wp_happening_soon_detail_performed_by},
                                details.getDescription(), details.getPerformedBy());
                    }
                }).setErrorListener(this).execute();
                break;
            case USER:
                delegate.getUserDetails(event.getId()).setCompleteListener(new OnWebServiceCompleteListener<UserEventDetailsResponse>() {
                    @Override
                    public void onComplete(UserEventDetailsResponse details) {
                        // A single label and value, giving at most one row.
                        showDetails(new int[]{R.string.wp_happening_soon_detail_note}, details.getNote());
                    }
                }).setErrorListener(this).execute();
                break;
        }
    }

    /**
     * One row per label whose value is not blank.
     */
    private void showDetails(int[] labels, String... values) {
        // The answer may come after the view is gone; getView is then null and nothing is drawn.
        View view = getView();
        if (view == null) {
            return;
        }
        // The loading view is hidden only here, once details arrive; onError does not touch it in
        // this class.
        view.findViewById(R.id.wp_happening_soon_loading).setVisibility(View.GONE);
        ViewGroup rows = (ViewGroup) view.findViewById(R.id.wp_happening_soon_event_details);
        // labels.length drives the loop, so values must have at least as many entries. Example: a
        // task with the description Walk and a blank performed-by gives one row, formatted from
        // wp_happening_soon_detail_row with the description label's text and Walk.
        for (int i = 0; i < labels.length; i++) {
            if (!StringUtils.isBlank(values[i])) {
                // Each row is inflated against the container for its layout parameters but is
                // attached by addView below, so the rows appear in label order.
                TextView row = (TextView) getLayoutInflater().inflate(R.layout.wp_happening_soon_event_detail_row, rows, false);
                row.setText(getString(R.string.wp_happening_soon_detail_row, getString(labels[i]), values[i]));
                rows.addView(row);
            }
        }
    }

    @Override
    public void onError(WebServiceFailedException ex) {
        // This fragment and the failure are handed on; the same handler serves all five kinds.
        TimelineFragment.onWebServiceError(this, ex);
    }
}
