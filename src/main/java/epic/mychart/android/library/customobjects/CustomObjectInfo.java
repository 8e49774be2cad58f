/*
 * Holds a title and a message. Gson fills them through the no-argument constructor from the
 * reply's Title and Message fields; otherwise the two-argument constructor sets them for text made
 * in the app. After that they are only read.
 */
package epic.mychart.android.library.customobjects;

import com.google.gson.annotations.SerializedName;

/**
 * What the server tells about a request it handled, or why one failed: a title and a message,
 * both empty when there is nothing to tell.
 */
public class CustomObjectInfo {
    @SerializedName("Title")
    private String title;
    @SerializedName("Message")
    private String message;

    public CustomObjectInfo() {
    }

    public CustomObjectInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
