/*
 * Gson fills a wait-list entry from the server's JSON under the SerializedName keys, and the
 * getters return the fields unchanged. The id is what AppointmentService sends to remove or update
 * the entry, and the title is formatted into the confirm dialogs of AppointmentActions.
 */
package epic.mychart.android.library.appointments.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A visit the patient waits for an earlier time for; the entry lasts until it expires.
 */
public class WaitListEntry {
    @SerializedName("ID")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Provider")
    private String provider;
    @SerializedName("DepartmentName")
    private String departmentName;
    @SerializedName("ExpirationDate")
    private Date expirationDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getProvider() {
        return provider;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
