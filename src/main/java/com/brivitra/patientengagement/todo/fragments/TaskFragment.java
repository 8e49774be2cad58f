package com.brivitra.patientengagement.todo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.adapters.TaskAdapter;
import com.brivitra.patientengagement.todo.component.ToDoWebServices;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceStatus;
import com.brivitra.patientengagement.todo.models.responses.PatientCreatedTasksResponse;
import com.brivitra.patientengagement.todo.models.responses.ServiceResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoEventsResponse;
import com.brivitra.patientengagement.todo.utils.TaskDisplayUtil;

import java.util.Collections;

/**
 * One task: its occurrences from the chosen one on, each with its status, to mark done or skip.
 * A task the patient made can be discontinued here.
 */
public class TaskFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = "TaskFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_TASK_ID = "TaskFragment.KEY_TASK_ID";
    private static final String KEY_TASK_INSTANT = "TaskFragment.KEY_TASK_INSTANT";

    private IComponentHost host;
    private PatientContext patientContext;
    private String taskId;
    private String taskInstant;
    private PatientCreatedTask patientCreatedTask;

    private TextView titleView;
    private TextView detailView;
    private ViewGroup instancesView;
    private View discontinueButton;
    private View loadingView;

    public static TaskFragment newInstance(PatientContext patientContext, String taskId, String taskInstant) {
        TaskFragment fragment = new TaskFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putString(KEY_TASK_ID, taskId);
        arguments.putString(KEY_TASK_INSTANT, taskInstant);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            host = (IComponentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        taskId = getArguments().getString(KEY_TASK_ID);
        taskInstant = getArguments().getString(KEY_TASK_INSTANT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        titleView = rootView.findViewById(R.id.wp_todo_task_name);
        detailView = rootView.findViewById(R.id.wp_todo_task_detail);
        instancesView = rootView.findViewById(R.id.wp_todo_task_instances);
        loadingView = rootView.findViewById(R.id.wp_todo_task_loading);
        discontinueButton = rootView.findViewById(R.id.wp_todo_task_discontinue);
        discontinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discontinue();
            }
        });
        load();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Loads the task occurrences, then the patient's own tasks, and shows this task's.
     */
    private void load() {
        loadingView.setVisibility(View.VISIBLE);
        ToDoWebServices.getInstance().getToDoEvents(patientContext, Collections.singletonList(ToDoListFragment.EVENT_TYPE_TASKS))
                .setCompleteListener(new OnWebServiceCompleteListener<ToDoEventsResponse>() {
                    @Override
                    public void onComplete(final ToDoEventsResponse events) {
                        ToDoWebServices.getInstance().getPatientCreatedTasks(patientContext).setCompleteListener(new OnWebServiceCompleteListener<PatientCreatedTasksResponse>() {
                            @Override
                            public void onComplete(PatientCreatedTasksResponse patientCreatedTasks) {
                                show(events, patientCreatedTasks);
                            }
                        }).setErrorListener(errorListener).execute();
                    }
                }).setErrorListener(errorListener).execute();
    }

    private final OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
        @Override
        public void onError(WebServiceFailedException e) {
            if (getView() != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (host == null || !host.handleWebServiceError(e)) {
                TaskDisplayUtil.showServerErrorToast(getActivity());
            }
        }
    };

    private void show(ToDoEventsResponse events, PatientCreatedTasksResponse patientCreatedTasks) {
        if (getView() == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        patientCreatedTask = null;
        for (PatientCreatedTask task : patientCreatedTasks.getTasks()) {
            if (task.getId().equals(taskId)) {
                patientCreatedTask = task;
            }
        }
        discontinueButton.setVisibility(patientCreatedTask != null ? View.VISIBLE : View.GONE);
        titleView.setText(R.string.wp_todo_task_none);
        detailView.setText(patientCreatedTask != null ? TaskDisplayUtil.getRecurrenceText(getContext(), patientCreatedTask) : null);
        instancesView.removeAllViews();
        boolean fromChosen = taskInstant == null;
        for (TaskInstance taskInstance : events.getTaskInstances()) {
            if (!taskInstance.getTask().getId().equals(taskId)) {
                continue;
            }
            fromChosen = fromChosen || taskInstance.getInstant().equals(taskInstant);
            if (fromChosen) {
                titleView.setText(TaskDisplayUtil.getTaskTitle(taskInstance, getContext(), patientContext));
                if (taskInstance.getTaskType() == Task.TaskType.MAR) {
                    detailView.setText(TaskDisplayUtil.MedicationNameFormatter.getOrderInstructions(taskInstance.getTask().getMedication(), getContext()));
                }
                addInstanceRow(taskInstance);
            }
        }
        detailView.setVisibility(StringUtils.isBlank(detailView.getText()) ? View.GONE : View.VISIBLE);
    }

    private void addInstanceRow(final TaskInstance taskInstance) {
        View row = getLayoutInflater().inflate(R.layout.wp_todo_instance_item, instancesView, false);
        String day = StringUtils.capitalize(DateUtil.formatDateWithType(getContext(), taskInstance.getDate(), DateUtil.DateFormatType.DAY_WITH_RELATIVE_DATE));
        ((TextView) row.findViewById(R.id.wp_todo_instance_time)).setText(day + ", " + TaskDisplayUtil.getLocalizedTimeFormat(getContext()).format(taskInstance.getDate()));
        ((TextView) row.findViewById(R.id.wp_todo_instance_status)).setText(TaskAdapter.getStatusText(getContext(), taskInstance.getStatus()));
        int actionVisibility = taskInstance.getStatus() == TaskInstance.STATUS_OPEN ? View.VISIBLE : View.GONE;
        View doneButton = row.findViewById(R.id.wp_todo_instance_done);
        doneButton.setVisibility(actionVisibility);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markDone(taskInstance);
            }
        });
        View skipButton = row.findViewById(R.id.wp_todo_instance_skip);
        skipButton.setVisibility(actionVisibility);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(taskInstance);
            }
        });
        instancesView.addView(row);
    }

    private void markDone(TaskInstance taskInstance) {
        loadingView.setVisibility(View.VISIBLE);
        ToDoWebServices.getInstance().putTaskStatus(patientContext, taskId, taskInstance.getInstant(), TaskInstance.STATUS_DONE, 0)
                .setCompleteListener(new OnWebServiceCompleteListener<ServiceResponse>() {
                    @Override
                    public void onComplete(ServiceResponse response) {
                        reload();
                    }
                }).setErrorListener(errorListener).execute();
    }

    private void skip(TaskInstance taskInstance) {
        loadingView.setVisibility(View.VISIBLE);
        ToDoWebServices.getInstance().putTaskInstances(patientContext, Collections.singletonList(new TaskInstanceStatus(taskInstance, TaskInstance.STATUS_SKIPPED)))
                .setCompleteListener(new OnWebServiceCompleteListener<TaskInstancesResponse>() {
                    @Override
                    public void onComplete(TaskInstancesResponse response) {
                        reload();
                    }
                }).setErrorListener(errorListener).execute();
    }

    /**
     * Goes back, to the list when the task was opened from it.
     */
    private void discontinue() {
        loadingView.setVisibility(View.VISIBLE);
        ToDoWebServices.getInstance().discontinuePatientCreatedTask(patientContext, patientCreatedTask)
                .setCompleteListener(new OnWebServiceCompleteListener<ServiceResponse>() {
                    @Override
                    public void onComplete(ServiceResponse response) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }).setErrorListener(errorListener).execute();
    }

    private void reload() {
        if (getView() != null) {
            load();
        }
    }
}
