package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the user context, optional patient context, mode and parameters for the MyChart web
 * screen across Parcel boundaries.
 */
public class MyChartWebArgs implements Parcelable {
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final String mode;
    private final List<Parameter> parameters;

    /**
     * Describes parameter to this fragment passed as Function Name/Value pairs
     * @param userContext Context for a currently logged in user.
     * @param patientContext Context for a currently logged in patient, null if user is not logged in as a patient.
     * @param mode Mode in which the fragment should open
     * @param parameters Optional, required by some functions.
     */
    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String mode, List<Parameter> parameters) {
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.mode = mode;
        this.parameters = parameters;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public String getMode() {
        return mode;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel parcel) {
            return new MyChartWebArgs(parcel);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    private MyChartWebArgs(Parcel in) {
        this.userContext = in.readParcelable(UserContext.class.getClassLoader());
        this.patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        this.mode = in.readString();

        // An empty parameter list is restored as null
        List<Parameter> parameterList = new ArrayList<>();
        // A null list written by writeTypedList also reads back empty. Both null and empty
        // therefore come back as null, so callers must handle a null list.
        in.readTypedList(parameterList, Parameter.CREATOR);
        if (!parameterList.isEmpty()) {
            this.parameters = parameterList;
        } else {
            parameters = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(userContext,i);
        parcel.writeParcelable(patientContext,i);
        parcel.writeString(mode);
        // This must stay after mode to match the read order in the Parcel constructor.
        parcel.writeTypedList(parameters);
    }
}
