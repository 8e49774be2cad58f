/*
 * Collects identifiers from the signed-in user and from DeviceUtil into an object whose fields
 * Gson names ID, Name, Model and App when it serializes them.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    public DeviceInfo(UserContext userContext) {
        // A null context leaves all four fields null instead of throwing.
        if (userContext == null) {
            return;
        }
        deviceId = userContext.getUser().getDeviceId();
        deviceName = DeviceUtil.getDeviceName();
        deviceModel = DeviceUtil.getDeviceModelName();
        appId = userContext.getUser().getAppId();
    }

    @SerializedName("ID")
    private String deviceId;

    @SerializedName("Name")
    private String deviceName;

    @SerializedName("Model")
    private String deviceModel;

    @SerializedName("App")
    private String appId;

}
