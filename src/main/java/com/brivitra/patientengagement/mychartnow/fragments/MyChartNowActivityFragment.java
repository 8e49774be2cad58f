/*
 * Shows one encounter's activities as a grid of tappable buttons under an optional, themed header.
 * The caller builds the fragment through newInstance, which packs the patient context, encounter
 * context, features and label into the arguments; the private getters read them back. onCreateView
 * sets up the header and grid and registers for patient-alert broadcasts, and onViewCreated fills
 * the grid. Each broadcast rebuilds the grid until onDestroyView unregisters the receiver. Tapping
 * a button either opens a deep link or hands a launch fragment to the nearest IComponentHost.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowActivityType;

import java.util.ArrayList;

public class MyChartNowActivityFragment extends Fragment {

    public static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT";
    public static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT";
    public static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES";
    public static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL";

    /**
     * Assigned in onCreateView and null before then, so populateGrid checks it before touching the
     * grid.
     */
    private SmartGridLayout activityGrid;
    /**
     * The same receiver instance must be passed to both register and unregister, so it is kept in
     * a field rather than created per call.
     */
    private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAlertInvalidated();
        }
    };

    /**
     * A null or blank headerLabel is allowed and makes onCreateView hide the header row.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activities, CharSequence headerLabel) {
        Fragment retVal = new MyChartNowActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelableArrayList(KEY_ACTIVITIES, activities);
        args.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, headerLabel);
        retVal.setArguments(args);
        return retVal;
    }

    /**
     * Returns null when there are no arguments or the key is absent; every caller has to handle
     * that null.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }

        return null;
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        return null;
    }

    private ArrayList<Feature> getFeatures() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }

        return null;
    }

    private CharSequence getHeaderLabel() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.wp_mychart_now_activity_fragment, container, false);
        CharSequence headerLabel = getHeaderLabel();
        TextView headerTextView = (TextView) v.findViewById(R.id.wp_mychart_now_activities_header);
        // A null or blank label collapses the header with GONE, so it takes no space in the
        // layout.
        if (headerLabel == null || StringUtils.isBlank(headerLabel)) {
            headerTextView.setVisibility(View.GONE);
        } else {
            // The organization's header color is applied only when the whole patient, organization
            // and theme chain is present; otherwise the layout's own text color stays.
            if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
                headerTextView.setTextColor(getPatientContext().getOrganization().getTheme().getHeaderColor());
            }
            // The label is upper-cased except in right-to-left layouts
            headerTextView.setText(getContext() == null || getContext().getResources() == null || getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)
                    ? headerLabel
                    : headerLabel.toString().toUpperCase());
            headerTextView.setVisibility(View.VISIBLE);
        }
        activityGrid = (SmartGridLayout) v.findViewById(R.id.activity_grid);
        // The dimension is rounded to whole pixels, so for example 96.6px becomes an item width of
        // 97.
        activityGrid.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_main_pt_activity_item_width)));

        // The receiver is registered only when a context is available, and this is paired with the
        // unregister in onDestroyView.
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(alertReceiver, new IntentFilter("WPAPIAlerts.Patient_Alert_Invalidated"));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView so no broadcast can rebuild a grid whose view is
        // being torn down.
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(alertReceiver);
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has assigned activityGrid, so the first fill has a grid to add
        // buttons to.
        populateGrid(view);
    }

    /**
     * Rebuilds the grid from the arguments and is also called again from the alert receiver. If
     * either context is missing it returns early and leaves the visibility unchanged.
     */
    private void populateGrid(View view) {
        ArrayList<Feature> features = getFeatures();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        if (patientContext == null || encounterContext == null) {
            return;
        }

        boolean anyAvailable = false;
        if (features != null && activityGrid != null) {
            // Clearing first keeps repeated calls from the receiver from stacking duplicate
            // buttons.
            activityGrid.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final Feature feature : features) {
                // Features the encounter lacks security for, or that are unavailable, get no
                // button. For example, three features with one unavailable give two buttons.
                if (!feature.getActivity().hasSecurityForEncounter(encounterContext) || !feature.isAvailable()) {
                    continue;
                }

                anyAvailable = true;
                View button = createFeatureButton(inflater, feature);
                // The loop variable is final, so each listener captures its own feature rather
                // than the last one in the list.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFeatureClicked(feature);
                    }
                });

                activityGrid.addView(button);
            }
        }

        // Hide the whole section when no activity can be shown
        if (!anyAvailable) {
            // A null feature list also leaves anyAvailable false, so the whole fragment view is
            // hidden in that case too.
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private View createFeatureButton(LayoutInflater inflater, Feature feature) {
        // Inflated against activityGrid so the grid's layout params apply, but not attached;
        // populateGrid adds the view after setting its click listener.
        View view = inflater.inflate(R.layout.wp_mychart_now_activity_button, activityGrid, false);
        ImageView iconView = (ImageView) view.findViewById(R.id.MainMenuButton_Image);
        TextView badgeView = (TextView) view.findViewById(R.id.MainMenuButton_Badge);
        TextView textView = (TextView) view.findViewById(R.id.MainMenuButton_Text);
        iconView.setImageDrawable(feature.loadIcon(getContext()));
        String featureName = feature.getDisplayName(getContext());
        textView.setText(featureName);

        // A count of zero or less clears the badge text and hides the badge; for example, 4 shows
        // "4".
        int badgeCount = feature.getEncounterBadgeCount(getEncounterContext());
        if(badgeCount > 0) {
            badgeView.setText(String.valueOf(badgeCount));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setText("");
            badgeView.setVisibility(View.GONE);
        }

        // With a badge, the accessibility label is the formatted string built from the name and
        // the count, such as the name plus "4"; without a context or badge it is just the name.
        if (getContext() != null && badgeCount > 0) {
            view.setContentDescription(getContext().getString(R.string.wp_now_activity_button_acc_label, featureName, String.valueOf(badgeCount)));
        } else {
            view.setContentDescription(featureName);
        }
        return view;
    }

    private void onAlertInvalidated() {
        // Broadcasts can arrive while no view exists, in which case the refresh is skipped.
        View view = getView();
        if (view != null) {
            populateGrid(view);
        }
    }

    private void onFeatureClicked(Feature feature) {
        // Custom features open their launch URI as a deep link. Every other type asks its activity
        // for a fragment and sends it to the parent-fragment host first, then to the activity
        // context. If the fragment is null or neither host exists, the tap does nothing.
        if (feature.getActivity() == NowActivityType.Custom) {
            Context context = getContext();
            if (context != null) {
                feature.getActivity().launchDeepLinkActivity(context, feature.getLaunchUri());
            }
        } else {
            Fragment fragment = feature.getActivity().getLaunchFragment(getPatientContext(), getEncounterContext());
            if (fragment != null) {
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).navigateToFragment(fragment, NavigationType.NEW_WORKFLOW);
                }
                else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).navigateToFragment(fragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }
}
