/*
 * Caches one LiveData of education titles per patient context and per encounter context; the first
 * request for a context starts a web call, and the call fills that LiveData when it completes.
 * Later requests for an equal context return the same LiveData, so observers get the cached result
 * and no new call is made. A failure removes the cache entry and goes to the single error callback
 * set at that time; if none is set, the failure goes unreported.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationWebServices;
import com.brivitra.patientengagement.education.models.EducationTitlesResult;
import com.brivitra.patientengagement.education.models.GetEducationTitlesResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * A view model for the EducationTitlesFragment
 */
public class EducationTitlesViewModel extends ViewModel {

    /**
     * Receives request failures; the error is null when a completed response finds that its cache
     * entry is already gone.
     */
    public interface ErrorCallback {
        void onError(@Nullable WebServiceFailedException e);
    }

    /**
     * Only one callback is held, and each setErrorCallback call replaces the previous one.
     */
    @Nullable
    private ErrorCallback callback;

    /**
     * One LiveData per context, keyed by the context's equals and hashCode. An entry is removed
     * only when its request fails, so each context is fetched until it succeeds once and later
     * calls return the cached data with no refresh.
     */
    private Map<PatientContext, MutableLiveData<EducationTitlesResult>> patientTitles = new HashMap<>();
    /**
     * Same caching rule as patientTitles, applied to encounters.
     */
    private Map<EncounterContext, MutableLiveData<EducationTitlesResult>> encounterTitles = new HashMap<>();

    public LiveData<EducationTitlesResult> getPatientTitles(PatientContext patientContext) {
        MutableLiveData<EducationTitlesResult> data = patientTitles.get(patientContext);
        // A missing entry means the context was never fetched or its last fetch failed. The entry
        // is stored before the request starts, so a repeat call during the request reuses it and
        // does not fetch twice.
        if (data == null) {
            data = new MutableLiveData<>();
            patientTitles.put(patientContext, data);
            fetchPatientTitles(patientContext);
        }
        return data;
    }

    public LiveData<EducationTitlesResult> getEncounterTitles(EncounterContext encounterContext) {
        MutableLiveData<EducationTitlesResult> data = encounterTitles.get(encounterContext);
        if (data == null) {
            data = new MutableLiveData<>();
            encounterTitles.put(encounterContext, data);
            fetchEncounterTitles(encounterContext);
        }
        return data;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    private void fetchPatientTitles(final PatientContext patientContext) {
        EducationWebServices.getInstance().getPatientEducationTitles("", patientContext)
                .setCompleteListener(new OnWebServiceCompleteListener<GetEducationTitlesResponse>() {
                    @Override
                    public void onComplete(GetEducationTitlesResponse response) {
                        // The entry is looked up again here and not captured, so a result that
                        // arrives after the entry was removed is reported as a null error and not
                        // stored.
                        MutableLiveData<EducationTitlesResult> data = patientTitles.get(patientContext);
                        if (data == null) {
                            if (callback != null) {
                                callback.onError(null);
                            }
                        } else {
                            // LiveData.setValue must be called on the main thread, so this
                            // completion listener has to be delivered there.
                            data.setValue(response.getResult());
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException error) {
                        // Dropped, so opening the list again asks anew.
                        patientTitles.remove(patientContext);
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .execute();
    }

    private void fetchEncounterTitles(final EncounterContext encounterContext) {
        // With no encounter there is no CSN or UCI to send, so no request starts; the LiveData
        // stored by getEncounterTitles stays empty, no error is reported, and later calls return
        // that same entry without a new request.
        IPEEncounter encounter = encounterContext.getEncounter();
        if (encounter == null) {
            return;
        }

        EducationWebServices.getInstance().getEncounterEducationTitles(encounterContext, encounter.getCsn(), encounter.getUci())
                .setCompleteListener(new OnWebServiceCompleteListener<GetEducationTitlesResponse>() {
                    @Override
                    public void onComplete(GetEducationTitlesResponse response) {
                        MutableLiveData<EducationTitlesResult> data = encounterTitles.get(encounterContext);
                        if (data == null) {
                            if (callback != null) {
                                callback.onError(null);
                            }
                        } else {
                            data.setValue(response.getResult());
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException error) {
                        // Removing the entry lets the next getEncounterTitles call for this
                        // context request again.
                        encounterTitles.remove(encounterContext);
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .execute();
    }
}
