package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.ProviderWebService;
import com.brivitra.patientengagement.careteam.ProviderWebServices;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

/**
 * A care team member's details: photo, name, role, organization and bio, from the _2019 call or
 * the legacy one when the organization lacks TREATMENT_TEAM_2019.
 */
public class ProviderBioFragment extends Fragment {
    private static final String KEY_ENCOUNTER_CONTEXT = ".careteam.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER_ID = ".careteam.ProviderBioFragment.KEY_PROVIDER_ID";

    public static Fragment newInstance(EncounterContext encounterContext, String providerId) {
        Fragment retVal = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_PROVIDER_ID, providerId);
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_care_team_provider_bio_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EncounterContext encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        String providerId = getArguments().getString(KEY_PROVIDER_ID);
        IPEEncounter encounter = encounterContext.getEncounter();
        IWebService<ProviderWebService.ProviderBioDetailsResponse> webService = encounterContext.getOrganization().supportsFeature(SupportedFeature.TREATMENT_TEAM_2019)
                ? ProviderWebServices.getInstance().getProviderBioDetails(encounterContext, encounter.getCsn(), encounter.getUci(), providerId)
                : ProviderWebServices.getInstance().getProviderBioDetailsLegacy(encounterContext, encounter.getCsn(), encounter.getUci(), providerId);
        webService.setCompleteListener(new OnWebServiceCompleteListener<ProviderWebService.ProviderBioDetailsResponse>() {
            @Override
            public void onComplete(ProviderWebService.ProviderBioDetailsResponse provider) {
                View view = getView();
                if (view != null) {
                    view.findViewById(R.id.wp_care_team_bio_loading).setVisibility(View.GONE);
                    ((ProviderImageView) view.findViewById(R.id.wp_care_team_bio_photo)).loadImage(provider, provider.getProviderId(), encounterContext);
                    ((TextView) view.findViewById(R.id.wp_care_team_bio_name)).setText(provider.getName());
                    ((TextView) view.findViewById(R.id.wp_care_team_bio_role)).setText(provider.getRole());
                    ((TextView) view.findViewById(R.id.wp_care_team_bio_organization)).setText(provider.getOrganization().getOrganizationName());
                    ((TextView) view.findViewById(R.id.wp_care_team_bio_text)).setText(provider.getBio());
                }
            }
        }).setErrorListener(CareTeamFragment.errorListener(this, R.id.wp_care_team_bio_loading)).execute();
    }
}
