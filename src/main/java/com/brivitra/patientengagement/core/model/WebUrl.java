package com.brivitra.patientengagement.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A URL the server hands back, e.g. the extensible (inline education) link.
 */
public class WebUrl {
    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}
