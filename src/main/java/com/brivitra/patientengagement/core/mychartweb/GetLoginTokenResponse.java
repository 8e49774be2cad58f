/*
 * Holds the JSON reply to a login-token request, mapped to fields by their Gson names, and turns
 * its SSO parameter list into an encoded query string.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLoginTokenResponse {

    @SerializedName("RedirectURL")
    private String redirectUrl;

    @SerializedName("IsSSOPost")
    private boolean ssoPost;

    @SerializedName("SSOParams")
    private List<Parameter> ssoParams;

    @SerializedName("AllowedHosts")
    private List<String> allowedHosts;

    String getRedirectUrl() {
        return redirectUrl;
    }

    boolean isSsoPost() {
        return ssoPost;
    }

    public List<String> getAllowedHosts() {
        return allowedHosts;
    }

    String buildQueryString() {
        // Returns an empty string, never null, when the list is null or empty.
        if (ssoParams == null || ssoParams.isEmpty()) {
            return "";
        }
        Uri.Builder builder = new Uri.Builder();
        // Each pair is percent-encoded in list order and duplicate names are kept; ("a","1 2")
        // then ("b","x") gives "a=1%202&b=x".
        for (Parameter param : ssoParams) {
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
        return builder.build().getEncodedQuery();
    }
}
