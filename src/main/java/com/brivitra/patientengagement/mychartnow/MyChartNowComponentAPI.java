/*
 * Implements the Now component's entry points on top of one request, loadNowInfo, which asks the
 * patient's server for a parsed NowInfo and hands it to the caller's listeners.
 * createPatientFragment makes the Now screen, and createContextSwitcher starts a load and fills
 * its fragment only when that load succeeds. loadActivities turns the encounter's features into
 * activity descriptors and keeps them in the activities field. getActivityCount and getTitle
 * combine that field with the caller's error string, so they reflect the last successful
 * loadActivities.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowActivityType;
import com.brivitra.patientengagement.mychartnow.models.NowContextType;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.general.SessionState;

/**
 * The MyChart Now component: loads the patient's Now info (the current encounter and its
 * features) from the server and makes the Now screen.
 */
public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {
    /**
     * The activities of the last successful loadActivities; null before one.
     */
    private List<String> activities;

    @Override
    public Fragment createPatientFragment(PatientContext patientContext) {
        // A null context falls back to the session's current patient.
        return MyChartNowFragment.newInstance(patientContext != null ? patientContext : SessionState.getPatientContext());
    }

    /**
     * The switcher's fragment is the Now screen of the context's patient (an encounter context, or
     * else the current patient), made once the Now info has loaded.
     */
    @Override
    public IMyChartNowSwitcher createContextSwitcher(EncounterContext encounterContext, String departmentId) {
        // The encounter context itself serves as the patient context, so the Now info is loaded
        // for the encounter's patient.
        final PatientContext patientContext = encounterContext != null ? encounterContext : SessionState.getPatientContext();
        // A department id alone is enough to mark the switcher as an encounter switcher, even
        // without an encounter context.
        final MyChartNowSwitcherContext switcherContext = encounterContext != null || departmentId != null
                ? MyChartNowSwitcherContext.Encounter : MyChartNowSwitcherContext.Patient;
        // A one-element array lets the anonymous listener set the fragment later. getFragment
        // returns null until the load completes, and it stays null after a failure because the
        // error listener does nothing.
        final Fragment[] fragment = new Fragment[1];
        loadNowInfo(patientContext, new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onComplete(NowInfo model) {
                fragment[0] = createPatientFragment(patientContext);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException ex) {
            }
        });
        return new IMyChartNowSwitcher() {
            @Override
            public Fragment getFragment() {
                return fragment[0];
            }

            @Override
            public MyChartNowSwitcherContext getContext() {
                return switcherContext;
            }
        };
    }

    /**
     * The number of activities of the last load, or 0 after an error.
     */
    @Override
    public int getActivityCount(String error) {
        // Both conditions matter. With three loaded activities and a non-blank error the count is
        // 0, and before any successful load the field is null and the count is 0.
        return StringUtils.isBlank(error) && activities != null ? activities.size() : 0;
    }

    /**
     * The message of an error; empty when there is none.
     */
    @Override
    public CharSequence getTitle(Context context, String error) {
        // A non-blank error always gets the inpatient generic message, whatever the encounter's
        // context type.
        return StringUtils.isBlank(error) ? "" : context.getString(NowContextType.Inpatient.getGenericErrorMessage());
    }

    /**
     * Gives the activity descriptors (such as "WB_MEDICATIONS") of the encounter's features; none
     * when the patient has no current encounter.
     */
    @Override
    public void loadActivities(PatientContext patientContext, final OnMyChartNowActivitiesLoaded listener) {
        loadNowInfo(patientContext, new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onComplete(NowInfo model) {
                List<String> loaded = new ArrayList<>();
                // If any level is missing (no model, no encounter or no feature list), the result
                // is an empty list rather than an error.
                if (model != null && model.getEncounter() != null && model.getEncounter().getFeatures() != null) {
                    for (Feature feature : model.getEncounter().getFeatures()) {
                        loaded.add(NowActivityType.getFeatureActivityDescriptor(feature.getActivity()));
                    }
                }
                // Stored before the listener runs, so getActivityCount already sees the new list
                // inside the callback. An error leaves the previous list in place.
                activities = loaded;
                listener.myChartNowActivitiesLoaded(loaded);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException ex) {
                // Only the generic message reaches the listener; the exception itself is dropped.
                listener.myChartNowActivitiesError(NowContextType.Inpatient.getGenericErrorMessage());
            }
        });
    }

    /**
     * Asks the patient's server for the patient's Now info.
     */
    public void loadNowInfo(PatientContext patientContext, OnWebServiceCompleteListener<NowInfo> completeListener, OnWebServiceErrorListener errorListener) {
        // The patient's own server URL takes precedence, and a blank one falls back to the
        // app-wide URL of the same type.
        String baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // The user supplies the token, locale and device id that are sent as headers. The patient
        // must be an IPEPatientIndex, or the cast in the URL throws. The path suffix is appended
        // to the base with no separator, and the patient's index sits between it and the service
        // path.
        IPEUser user = patientContext.getUser();
        new WebService<NowInfo>()
                .setUrl(baseUrl + "_2018/" + ((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/MyChartNow/GetNowInfo")
                .setUserAgent(UserAgentProvider.getInstance().getUserAgent())
                .setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
                .addHeader("X-Epic-Locale", user.getLocale())
                .addHeader("X-Epic-DeviceID", user.getDeviceId())
                .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
                .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, NowInfo.class, patientContext))
                .setCompleteListener(completeListener)
                .setErrorListener(errorListener)
                .execute();
    }
}
