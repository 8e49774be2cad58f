/*
 * Holds the process-wide session in static fields. start installs a sign-in answer, picks the
 * first patient and copies the organization, user and patients into ContextProvider; clear undoes
 * both, and setVerified completes a two-step sign-in. The readers then return the user, patient,
 * features or PatientContext, falling back to null or empty when there is no session.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session of the signed-in user. Starting or ending it also fills or clears the PE
 * ContextProvider, so both always describe the same session.
 */
public final class SessionState {
    private static AuthenticateResponse session;
    private static Patient currentPatient;
    /**
     * Only means something together with session, and isVerified checks both.
     */
    private static boolean verified;

    private SessionState() {
    }

    /**
     * Starts the session of a sign-in answer. A session that needs two-step verification is not
     * verified yet, so the user is not signed in until it is.
     */
    public static void start(AuthenticateResponse response) {
        // Clearing first removes the previous session from ContextProvider before the new one is
        // set, so nothing of an earlier user remains.
        clear();
        session = response;
        // The answer must carry a user, because its token is set on the next line.
        User user = response.getUser();
        user.setToken(response.getToken(), TokenType.MyChart);
        List<Patient> patients = response.getPatients();
        // The first patient in the list becomes current. With no patients there is none, and
        // getPatientContext then passes null for the patient.
        currentPatient = patients.isEmpty() ? null : patients.get(0);
        verified = !response.isTwoFactorRequired();

        Organization organization = response.getOrganization();
        ContextProvider contextProvider = ContextProvider.getInstance();
        contextProvider.setOrganization(organization);
        contextProvider.setUsers(organization, Collections.<IPEUser>singletonList(user));
        // The copy gives the list the List<IPEPatient> type that setPatients takes, so the
        // provider does not hold the response's own list.
        contextProvider.setPatients(organization, user, new ArrayList<IPEPatient>(patients));
    }

    public static void clear() {
        session = null;
        currentPatient = null;
        verified = false;
        ContextProvider.getInstance().clear();
    }

    /**
     * Null when no session is started.
     */
    public static User getCurrentUser() {
        return session == null ? null : session.getUser();
    }

    public static Patient getCurrentPatient() {
        return currentPatient;
    }

    /**
     * The started session passed its two-step verification.
     */
    public static void setVerified() {
        // Without a session this leaves verified false, so verification cannot come before start.
        verified = session != null;
    }

    public static boolean isVerified() {
        return session != null && verified;
    }

    public static List<AuthenticateResponse.Feature> getFeatures() {
        return session == null ? Collections.<AuthenticateResponse.Feature>emptyList() : session.getFeatures();
    }

    /**
     * The context of the current patient for the PE components; null without a session.
     */
    public static PatientContext getPatientContext() {
        return session == null ? null : ContextProvider.getInstance().getPatientContext(session.getOrganization(), session.getUser(), currentPatient);
    }
}
