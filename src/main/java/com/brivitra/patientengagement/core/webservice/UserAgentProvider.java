package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

public class UserAgentProvider {
    private static UserAgentProvider instance = null;

    private final String version;
    private final String model;
    private final String osVersion;

    private String prefix;

    /**
     * Constructor used to configure UserAgentProvider for use with WebService request headers.
     *
     * @param version   The version of this library.
     * @param model     The model of the phone or simulator.
     * @param osVersion The version of the operating system running on this device.
     */
    private UserAgentProvider(String version, String model, String osVersion) {
        this.version = version;
        this.model = model;
        this.osVersion = osVersion;
        prefix = "Epic";
    }

    /**
     * Build values are read once. Later calls return the same instance, and a prefix set on it
     * applies to every later user agent.
     */
    public static UserAgentProvider getInstance() {
        if (instance == null) {
            String model = "";
            if (Build.MODEL != null) {
                // Whitespace becomes "_" so spaces only separate the header's tokens: "Pixel 7"
                // becomes "Pixel_7".
                model = Build.MODEL.replaceAll("\\s", "_");
            }

            String osVersion = "";
            if (Build.VERSION.RELEASE != null) {
                osVersion = Build.VERSION.RELEASE.replaceAll("\\s", "_");
            }

            instance = new UserAgentProvider("9.2.5", model, osVersion);
        }
        return instance;
    }

    /**
     * Configures the UserAgentProvider to use the specified prefix when generating the  user agent String.
     * If not configured, "Epic" will be used as the default prefix.
     *
     * @param prefix A prefix String to set for the UserAgentProvider.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getUserAgent() {
        // Example: "Epic/9.2.5 model/Pixel_7 OS/14".
        return prefix + "/" + version + " model/" + model + " OS/" + osVersion;
    }
}
