/*
 * Wraps a component's fragment so it can sit on the Now screen. newInstance asks the feature's
 * activity for that fragment and keeps it in a field. onViewCreated puts it in the holder through
 * the child fragment manager, which owns it from then on.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

/**
 * Shows a widget feature (such as the schedule or the care team) on the Now screen: it holds the
 * fragment the feature's component gives for the encounter.
 */
public class WidgetFragment extends Fragment {
    /**
     * The component's fragment until it is added; a recreated widget gets it back from its child
     * fragment manager.
     */
    private Fragment widget;

    /**
     * Null when the feature's component gives no fragment.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        // A null fragment means no wrapper is made either, so callers must handle a null result.
        Fragment widget = feature.getActivity().getLaunchFragment(patientContext, encounterContext);
        if (widget == null) {
            return null;
        }
        WidgetFragment retVal = new WidgetFragment();
        retVal.widget = widget;
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (widget != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.wp_mychart_now_widget_holder, widget).commit();
            // Cleared so that a later view creation, when the child manager already holds the
            // fragment, does not replace it again.
            widget = null;
        }
    }
}
