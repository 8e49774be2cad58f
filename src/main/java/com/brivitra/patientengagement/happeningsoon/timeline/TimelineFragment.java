/*
 * Shows today's schedule for one encounter as rows sorted by start time. newInstance stores the
 * encounter context and the schedule delegate in the arguments. onViewCreated asks the delegate
 * for the schedule of the current moment, and the answer comes back through listeners. Success
 * goes to onScheduleLoaded, which hides the loading view and rebuilds the rows; failure goes to
 * onWebServiceError, which also hides it and passes the error to the host. The row drill-down and
 * the error path both look up the host when they run, through getComponentHost.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.InpatientTimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientScheduleResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The encounter's schedule for today: its events in time order, each with its time, title and
 * kind. Tapping an event drills down to its details.
 */
public class TimelineFragment extends Fragment {
    /**
     * Argument keys. Both values are stored as Parcelables, so they survive when the fragment is
     * recreated from its arguments.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "TimelineFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_DELEGATE = "TimelineFragment.KEY_DELEGATE";

    /**
     * Use this rather than the constructor, because the fragment reads both values only from its
     * arguments.
     */
    public static TimelineFragment newInstance(EncounterContext encounterContext, InpatientTimelineDelegate delegate) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        arguments.putParcelable(KEY_DELEGATE, delegate);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The nearest parent fragment that is an IComponentHost, else the activity if it is one; null
     * when there is none.
     */
    static IComponentHost getComponentHost(Fragment fragment) {
        // The search starts at the parent, so the fragment itself is never returned even if it is
        // a host, and the nearest host wins over any host further up.
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof IComponentHost) {
                return (IComponentHost) parent;
            }
        }
        // A detached fragment has a null context, and instanceof is false for null, so the result
        // is null rather than an exception.
        return fragment.getContext() instanceof IComponentHost ? (IComponentHost) fragment.getContext() : null;
    }

    /**
     * Hides the loading view and hands the error to the host.
     */
    static void onWebServiceError(Fragment fragment, WebServiceFailedException ex) {
        // The view may already be destroyed when the error arrives; the host is told either way.
        if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.wp_happening_soon_loading).setVisibility(View.GONE);
        }
        IComponentHost host = getComponentHost(fragment);
        if (host != null) {
            host.handleWebServiceError(ex);
        }
    }

    /**
     * Read from the arguments on every call rather than kept in a field, so a recreated fragment
     * uses the restored delegate.
     */
    private InpatientTimelineDelegate getDelegate() {
        return getArguments().getParcelable(KEY_DELEGATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_happening_soon_timeline_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EncounterContext encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Without an organization or a theme, the header keeps the colour from the layout.
        if (encounterContext.getOrganization() != null && encounterContext.getOrganization().getTheme() != null) {
            ((TextView) view.findViewById(R.id.wp_happening_soon_timeline_header)).setTextColor(encounterContext.getOrganization().getTheme().getHeaderColor());
        }
        // The request is not cancelled when the view goes away, so both listeners must cope with a
        // fragment that no longer has a view.
        getDelegate().getSchedule(new Date())
                .setCompleteListener(new OnWebServiceCompleteListener<InpatientScheduleResponse>() {
                    @Override
                    public void onComplete(InpatientScheduleResponse response) {
                        onScheduleLoaded(response.getEvents());
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException ex) {
                        onWebServiceError(TimelineFragment.this, ex);
                    }
                })
                .execute();
    }

    private void onScheduleLoaded(List<InpatientScheduleResponse.Event> loaded) {
        View view = getView();
        // The schedule can arrive after the view was destroyed, and then there is nothing to fill.
        if (view == null) {
            return;
        }
        view.findViewById(R.id.wp_happening_soon_loading).setVisibility(View.GONE);
        // The list is copied so that sorting never reorders the response's own list; a null list
        // becomes empty and shows the empty view.
        List<InpatientScheduleResponse.Event> events = loaded == null ? new ArrayList<InpatientScheduleResponse.Event>() : new ArrayList<>(loaded);
        // Sorts ascending by start instant. Collections.sort is stable, so events with the same
        // start keep the server's order: 14:00, 09:30a, 09:30b become 09:30a, 09:30b, 14:00.
        Collections.sort(events, new Comparator<InpatientScheduleResponse.Event>() {
            @Override
            public int compare(InpatientScheduleResponse.Event first, InpatientScheduleResponse.Event second) {
                return first.getStartInstant().compareTo(second.getStartInstant());
            }
        });
        view.findViewById(R.id.wp_happening_soon_timeline_empty).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        ViewGroup list = (ViewGroup) view.findViewById(R.id.wp_happening_soon_timeline_events);
        // Clears the rows of an earlier load so they are not shown twice.
        list.removeAllViews();
        for (final InpatientScheduleResponse.Event event : events) {
            // Inflated against the list to get its layout parameters but not attached, because
            // addView below adds the row once it is filled.
            View row = getLayoutInflater().inflate(R.layout.wp_happening_soon_timeline_event, list, false);
            ((TextView) row.findViewById(R.id.wp_happening_soon_event_time)).setText(DateUtil.formatDateWithType(getContext(), event.getStartInstant(), DateUtil.DateFormatType.TIME));
            ((TextView) row.findViewById(R.id.wp_happening_soon_event_title)).setText(event.getTitle());
            // An event of a kind this version does not know has no details to show.
            if (event.getType() != null) {
                ((TextView) row.findViewById(R.id.wp_happening_soon_event_type)).setText(event.getType().getName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host is looked up at click time, so a click while the fragment is
                        // detached does nothing.
                        IComponentHost host = getComponentHost(TimelineFragment.this);
                        if (host != null) {
                            host.navigateToFragment(EventDetailFragment.newInstance(getDelegate(), event), NavigationType.DRILLDOWN);
                        }
                    }
                });
            }
            list.addView(row);
        }
    }
}
