/*
 * Gson fills the status and the base64 PDF, while the package-private PDF getter and path setter
 * let AppointmentService save the file and record where it went.
 */
package epic.mychart.android.library.appointments.Services;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer for the patient's visit guide: its state and, once it is ready, the PDF,
 * which AppointmentService saves on the device.
 */
public class GetVisitGuideResponse {
    @SerializedName("Status")
    private Status status;
    @SerializedName("Pdf")
    private String pdf;
    /**
     * Being transient, Gson leaves this field alone; in the shown code only AppointmentService
     * sets it, after a successful save.
     */
    private transient String filePath;

    public Status getStatus() {
        return status;
    }

    String getPdf() {
        return pdf;
    }

    /**
     * The saved PDF; null until the guide is ready.
     */
    public String getFilePath() {
        return filePath;
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public enum Status {
        SUCCESS,
        INPROGRESS,
        FAILED,
        INVALID
    }
}
