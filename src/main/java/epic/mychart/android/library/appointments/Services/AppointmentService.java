/*
 * Wraps the server's appointment endpoints as static calls. Each call builds a WebService through
 * createService and runs it with the caller's listeners. createService reads the current user and
 * patient from SessionState at call time, so a session must exist first, and the URL, token and
 * headers all come from it. getVisitGuide adds a step between the response and the listener: the
 * base64 PDF of a ready guide is decoded into the cache directory, and its path is set on the
 * response. getScheduleType reads the organization from ContextProvider instead and sends no
 * request.
 */
package epic.mychart.android.library.appointments.Services;

import android.content.Context;
import android.util.Base64;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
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
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import epic.mychart.android.library.appointments.Models.ScheduleType;
import epic.mychart.android.library.customobjects.CustomObjectInfo;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.Organization;
import epic.mychart.android.library.general.Patient;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.general.User;

/**
 * The server calls of the appointments screen, made for the session's current patient; answers
 * arrive on the main thread.
 */
public final class AppointmentService {

    private AppointmentService() {
    }

    /**
     * The organization's way of scheduling, from the sign-in; NONE without a session.
     */
    public static ScheduleType getScheduleType() {
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        // A missing organization context falls through to null, which the instanceof check below
        // turns into NONE.
        IPEOrganization organization = organizationContext == null ? null : organizationContext.getOrganization();
        // instanceof is false both for null and for any IPEOrganization that is not this library's
        // Organization, so both give NONE.
        return organization instanceof Organization ? ((Organization) organization).getScheduleType() : ScheduleType.NONE;
    }

    public static void getAppointments(OnWebServiceCompleteListener<GetAppointmentsResponse> onComplete, OnWebServiceErrorListener onError) {
        createService(GetAppointmentsResponse.class, "Appointments/GetAppointments", RequestFormat.JSON)
                .setCompleteListener(onComplete).setErrorListener(onError).execute();
    }

    public static void getAppointmentDetails(String csn, OnWebServiceCompleteListener<JsonObject> onComplete, OnWebServiceErrorListener onError) {
        // JsonObject is the response class, so the details come back as raw JSON rather than a
        // model.
        createService(JsonObject.class, "Appointments/GetAppointmentDetails", RequestFormat.JSON).addParameter("Csn", csn)
                .setCompleteListener(onComplete).setErrorListener(onError).execute();
    }

    public static void removeWaitListEntry(String id, OnWebServiceCompleteListener<CustomObjectInfo> onComplete, OnWebServiceErrorListener onError) {
        createService(CustomObjectInfo.class, "Appointments/RemoveWaitListEntry", RequestFormat.JSON).addParameter("ID", id)
                .setCompleteListener(onComplete).setErrorListener(onError).execute();
    }

    public static void updateWaitListEntry(String id, OnWebServiceCompleteListener<CustomObjectInfo> onComplete, OnWebServiceErrorListener onError) {
        createService(CustomObjectInfo.class, "Appointments/UpdateWaitListEntry", RequestFormat.JSON).addParameter("ID", id)
                .setCompleteListener(onComplete).setErrorListener(onError).execute();
    }

    /**
     * Asks once for the patient's visit guide. A ready guide is saved first, so its answer holds
     * the file's path; an answer without a state, a failed request or a file that cannot be
     * written is an error.
     */
    public static void getVisitGuide(final VisitGuideListener listener) {
        // RequestFormat.Get, unlike the JSON format of the other calls, selects a different
        // request processor from WebProcessorProvider.
        createService(GetVisitGuideResponse.class, "Appointments/GetVisitGuide", RequestFormat.Get)
                .setCompleteListener(new OnWebServiceCompleteListener<GetVisitGuideResponse>() {
                    @Override
                    public void onComplete(GetVisitGuideResponse response) {
                        // An answer without a state cannot be sorted, so it takes the error path
                        // with an empty CustomObjectInfo.
                        if (response == null || response.getStatus() == null) {
                            listener.onVisitGuideError(new CustomObjectInfo());
                            return;
                        }
                        // Only SUCCESS carries a PDF; INPROGRESS, FAILED and INVALID reach
                        // onVisitGuideResult with no file path, and the listener tells them apart
                        // by status.
                        if (response.getStatus() == GetVisitGuideResponse.Status.SUCCESS) {
                            try {
                                response.setFilePath(save(response.getPdf()));
                            } catch (IOException | IllegalArgumentException e) {
                                listener.onVisitGuideError(new CustomObjectInfo(null, e.getMessage()));
                                return;
                            }
                        }
                        listener.onVisitGuideResult(response);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException e) {
                        // A failed request is reported with the exception's message, in the same
                        // shape as a save failure.
                        listener.onVisitGuideError(new CustomObjectInfo(null, e.getMessage()));
                    }
                })
                .execute();
    }

    private static String save(String base64Pdf) throws IOException {
        Context context = MyChartManager.getContext();
        // The file name is fixed, so each saved guide overwrites the previous one in the cache
        // directory.
        File file = new File(context.getCacheDir(), "visitguide.pdf");
        OutputStream out = new FileOutputStream(file);
        try {
            // The whole PDF is decoded into memory before it is written.
            out.write(Base64.decode(base64Pdf, Base64.DEFAULT));
        } finally {
            // The finally block closes the stream even when decoding or writing throws, and the
            // exception still reaches getVisitGuide's catch.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * A JSON call of the current patient: {patient's server}_2019/{patient index}/{path}.
     */
    public static <T> IWebService<T> createService(Class<T> responseClass, String path, RequestFormat requestFormat) {
        User user = SessionState.getCurrentUser();
        Patient patient = SessionState.getCurrentPatient();
        // The patient's own server URL wins, and the app-wide URL is used only when that one is
        // blank.
        String baseUrl = patient.getUrl(UrlType.Interconnect);
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        return new WebService<T>()
                .setUrl(baseUrl + "_2019/" + patient.getIndex() + "/" + path)
                .setUserAgent(UserAgentProvider.getInstance().getUserAgent())
                .setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
                .addHeader("X-Epic-Locale", user.getLocale())
                .addHeader("X-Epic-DeviceID", user.getDeviceId())
                .setRequestProcessor(WebProcessorProvider.getRequestProcessor(requestFormat))
                .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, SessionState.getPatientContext()));
    }

    /**
     * Each path through getVisitGuide's listeners calls exactly one of these two methods.
     */
    public interface VisitGuideListener {
        void onVisitGuideResult(GetVisitGuideResponse response);

        void onVisitGuideError(CustomObjectInfo customObjectInfo);
    }
}
