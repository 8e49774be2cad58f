package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.ProviderWebServices;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * The care team list for a host's encounter screen: the patient's providers for the given
 * orientation, each opening its details as in CareTeamFragment.
 */
public class EncounterCareTeamFragment extends CareTeamFragment {
    private static final String KEY_ORIENTATION = ".careteam.EncounterCareTeamFragment.KEY_ORIENTATION";
    private static final String KEY_IS_CARE_TEAM_FEEDBACK = ".careteam.EncounterCareTeamFragment.KEY_IS_CARE_TEAM_FEEDBACK";

    public static Fragment newInstance(EncounterContext encounterContext, String orientation, boolean isCareTeamFeedback) {
        Fragment retVal = new EncounterCareTeamFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ORIENTATION, orientation);
        args.putBoolean(KEY_IS_CARE_TEAM_FEEDBACK, isCareTeamFeedback);
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    void loadProviders() {
        load(ProviderWebServices.getInstance().getProviders(getEncounterContext(), null,
                new String[]{getArguments().getString(KEY_ORIENTATION)}, getArguments().getBoolean(KEY_IS_CARE_TEAM_FEEDBACK)));
    }
}
