/*
 * Holds the JSON reply to a redirect-URL request; when the JSON omits a key, the redirect URL
 * stays an empty string and the allowed hosts stay an empty list.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetMyChartUrlResponse {

    @SerializedName("AllowedHosts")
    private final List<String> allowedHosts = new ArrayList<>();

    @SerializedName("RedirectURL")
    private String redirectUrl = "";

    public List<String> getAllowedHosts() {
        return allowedHosts;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
