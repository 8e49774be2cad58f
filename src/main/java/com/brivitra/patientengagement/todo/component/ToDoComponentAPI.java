package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utils.TaskDisplayUtil;
import com.brivitra.patientengagement.todo.models.responses.ServiceResponse;

public class ToDoComponentAPI implements IToDoComponentAPI {

    @Override
    public Fragment createToDoListFragment(PatientContext patientContext, boolean showAll) {
        return ToDoFragmentFactory.createListFragment(patientContext, showAll);
    }

    @Override
    public Fragment createToDoFragment(PatientContext patientContext, String taskId, String taskInstant) {
        return ToDoFragmentFactory.createFragment(patientContext, taskId, taskInstant);
    }

    @Override
    public ComponentAccessResult getAccessStatus(PatientContext patientContext) {
        // The checks run in a fixed order and the first failure wins. A context without a patient
        // or organization is reported before any security flag is read, which also keeps the later
        // getOrganization() call from seeing null.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Security fails only when all four checks are false; any one is enough. For example, a
        // patient with only health reminders enabled goes on to the feature check.
        if (!TaskDisplayUtil.isAssignedTasksEnabled(patientContext) && !TaskDisplayUtil.isHealthRemindersEnabled(patientContext)
                && !TaskDisplayUtil.isAppointmentReviewEnabled(patientContext)
                && !TaskDisplayUtil.hasToDoAccessSecurity(patientContext)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        // This check is reached only with some to-do security present, so a patient lacking both
        // security and the feature gets MISSING_SECURITY.
        if (!patientContext.getOrganization().supportsFeature(SupportedFeature.TO_DO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    // Sends the task status to the server; shows a toast if the request fails.
    @Override
    public void openToDo(PatientContext patientContext, final Context ctx, String taskId, String taskInstant, int eventStatus, int educationPointsStatus) {
        // Without a context or patient, nothing is sent and no toast is shown, so the dropped
        // update leaves no trace.
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }
        // The request only goes out because execute() ends this chain.
        ToDoWebServices.getInstance().putTaskStatus(patientContext, taskId, taskInstant, eventStatus, educationPointsStatus).setCompleteListener(new OnWebServiceCompleteListener<ServiceResponse>() {
            @Override
            public void onComplete(ServiceResponse response) {
                // all is well
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException webServiceFailedException) {
                // ctx is final so the anonymous listener can capture it. With a null Context the
                // failure passes silently.
                if (ctx != null) {
                    ToastUtil.makeText(ctx, R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
