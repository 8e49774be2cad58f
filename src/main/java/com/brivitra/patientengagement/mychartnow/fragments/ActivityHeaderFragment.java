/*
 * Builds the header of the Now screen once, in onCreateView, entirely from its arguments: the
 * patient context, the NowInfo and the list of header features. Text fields are filled through
 * setText, which hides any field whose text is blank, so a missing date or an encounter without
 * reasons simply leaves out that line. A feature becomes a button only if the encounter has a
 * bedside context, the user has security for the feature's activity there, and the feature is
 * available. A click builds the feature's fragment and opens it as a new workflow through the
 * parent fragment.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The top of the Now screen: the welcome greeting and header of the encounter's context, the
 * encounter's start and end dates and its reasons, and the "button-plus" features as buttons that
 * open their screens through the host.
 */
public class ActivityHeaderFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.ActivityHeaderFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.ActivityHeaderFragment.KEY_NOW_INFO";
    private static final String KEY_HEADER_ITEMS = ".mychartnow.ActivityHeaderFragment.KEY_HEADER_ITEMS";

    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo, ArrayList<Feature> headerItems) {
        Fragment retVal = new ActivityHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        args.putParcelableArrayList(KEY_HEADER_ITEMS, headerItems);
        retVal.setArguments(args);
        return retVal;
    }

    /**
     * Made only once the encounter is registered and has a bedside context (MyChartNowFragment).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_header_fragment, container, false);
        Context context = inflater.getContext();
        // Final because the button listeners below use it at click time.
        final PatientContext patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        NowInfo nowInfo = getArguments().getParcelable(KEY_NOW_INFO);
        // No null check here: the caller must pass a NowInfo that has an encounter.
        NowEncounter encounter = nowInfo.getEncounter();
        NowContextType contextType = encounter.getContextId();
        // Passed to the start and end label lookups, so the wording of both labels depends on
        // whether the patient was changed.
        boolean inPatientsAccount = !patientContext.isPatientChanged();

        setText(view, R.id.wp_now_header_greeting, encounter.getWelcomeGreeting(context, patientContext));
        setText(view, R.id.wp_now_header_location, encounter.getWelcomeHeader(context, patientContext));
        CharSequence start = encounter.getStartDateText(context);
        // Only a non-blank date gets a label. A blank start gives null, which setText turns into a
        // hidden line.
        setText(view, R.id.wp_now_header_start, StringUtils.isBlank(start) ? null : context.getString(R.string.wp_now_encounter_date, contextType.getStartDateLabel(context, inPatientsAccount), start));
        CharSequence end = encounter.getEndDateText(context);
        setText(view, R.id.wp_now_header_end, StringUtils.isBlank(end) ? null : context.getString(R.string.wp_now_encounter_date, contextType.getEndDateLabel(context, inPatientsAccount), end));
        List<String> reasons = new ArrayList<>();
        if (encounter.getEncounterReasons() != null) {
            for (EncounterReason reason : encounter.getEncounterReasons()) {
                reasons.add(reason.getName());
            }
        }
        // Reason names are joined with commas, so reasons A and B fill the format with "A, B";
        // with no reasons the line is hidden.
        setText(view, R.id.wp_now_header_reasons, reasons.isEmpty() ? null : context.getString(R.string.wp_now_encounter_reasons, TextUtils.join(", ", reasons)));

        // Fetched once for all the buttons. When it is null no feature is shown, and each click
        // listener reuses this same context.
        final BedsideContext bedsideContext = ContextProvider.getInstance().getBedsideContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), encounter);
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.wp_now_header_buttons);
        ArrayList<Feature> headerItems = getArguments().getParcelableArrayList(KEY_HEADER_ITEMS);
        for (final Feature feature : headerItems) {
            // Any one of the three checks skips the feature. A null bedside context is tested
            // first, before it would be passed to hasSecurityForEncounter.
            if (bedsideContext == null || !feature.getActivity().hasSecurityForEncounter(bedsideContext) || !feature.isAvailable()) {
                continue;
            }
            Button button = new Button(context);
            button.setText(feature.getDisplayName(context));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch fragment is made fresh on each click, and a null one means
                    // nothing opens.
                    Fragment fragment = feature.getActivity().getLaunchFragment(patientContext, bedsideContext);
                    // Only the direct parent is tried as the host, never the activity, so outside
                    // a host fragment the buttons do nothing.
                    if (fragment != null && getParentFragment() instanceof IComponentHost) {
                        ((IComponentHost) getParentFragment()).navigateToFragment(fragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
            buttons.addView(button);
        }
        return view;
    }

    /**
     * Blank text hides its view.
     */
    private static void setText(View view, int id, CharSequence text) {
        // TextView shows null text as empty, so both null and blank text end up as an empty,
        // hidden view.
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
