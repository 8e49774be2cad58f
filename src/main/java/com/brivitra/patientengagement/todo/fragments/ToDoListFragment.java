package com.brivitra.patientengagement.todo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.adapters.TaskAdapter;
import com.brivitra.patientengagement.todo.component.ToDoFragmentFactory;
import com.brivitra.patientengagement.todo.component.ToDoWebServices;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceItem;
import com.brivitra.patientengagement.todo.models.responses.PatientCreatedTasksResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoEventsResponse;
import com.brivitra.patientengagement.todo.utils.TaskDisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The patient's to-do list: the task occurrences and appointments of the coming days by day,
 * the occurrences under their reminder groups, then the health reminders. The occurrences shown
 * are logged as seen.
 */
public class ToDoListFragment extends Fragment implements TaskAdapter.TaskClickListener {
    public static final String EVENT_TYPE_TASKS = "Tasks";
    private static final List<String> EVENT_TYPES = Arrays.asList(EVENT_TYPE_TASKS, "HealthAdvisories", "Appointments");
    private static final String KEY_PATIENT_CONTEXT = "ToDoListFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_SHOW_ALL = "ToDoListFragment.KEY_SHOW_ALL";

    private IComponentHost host;
    private PatientContext patientContext;
    private boolean showAll;

    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    private View emptyLabel;
    private View loadingView;

    public static ToDoListFragment newInstance(PatientContext patientContext, boolean showAll) {
        ToDoListFragment fragment = new ToDoListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putBoolean(KEY_SHOW_ALL, showAll);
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
        showAll = getArguments().getBoolean(KEY_SHOW_ALL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_list_fragment, container, false);
        requireActivity().setTitle(R.string.wp_todo_title);
        recyclerView = rootView.findViewById(R.id.wp_todo_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(patientContext, this);
        recyclerView.setAdapter(adapter);
        // Occurrences that scroll into full view are logged when the list comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    logVisibleTaskInstances();
                }
            }
        });
        emptyLabel = rootView.findViewById(R.id.wp_todo_list_empty);
        loadingView = rootView.findViewById(R.id.wp_todo_list_loading);
        load();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onTaskClicked(TaskInstance taskInstance) {
        if (host != null) {
            host.navigateToFragment(ToDoFragmentFactory.createFragment(patientContext, taskInstance.getTask().getId(), taskInstance.getInstant()),
                    NavigationType.DRILLDOWN);
        }
    }

    /**
     * Loads the to-do events, then the patient's own tasks, and shows both.
     */
    private void load() {
        loadingView.setVisibility(View.VISIBLE);
        ToDoWebServices.getInstance().getToDoEvents(patientContext, EVENT_TYPES).setCompleteListener(new OnWebServiceCompleteListener<ToDoEventsResponse>() {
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
        Map<String, PatientCreatedTask> patientCreatedTasksById = new HashMap<>();
        for (PatientCreatedTask patientCreatedTask : patientCreatedTasks.getTasks()) {
            patientCreatedTasksById.put(patientCreatedTask.getId(), patientCreatedTask);
        }
        adapter.setItems(getRows(events), patientCreatedTasksById);
        loadingView.setVisibility(View.GONE);
        emptyLabel.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                logVisibleTaskInstances();
            }
        });
    }

    /**
     * A header for each day, and within it one for each reminder group and for the appointments.
     * The health reminders follow under their own header.
     */
    private List<Object> getRows(ToDoEventsResponse events) {
        Map<Integer, NotificationGroup> groups = new HashMap<>();
        for (NotificationGroup group : events.getGroups()) {
            groups.put(group.getId(), group);
        }
        List<Object> dated = new ArrayList<>();
        for (TaskInstance taskInstance : events.getTaskInstances()) {
            if (showAll || taskInstance.getStatus() == TaskInstance.STATUS_OPEN) {
                dated.add(taskInstance);
            }
        }
        dated.addAll(events.getAppointments());
        Collections.sort(dated, new Comparator<Object>() {
            @Override
            public int compare(Object first, Object second) {
                return Long.compare(getDate(first).getTime(), getDate(second).getTime());
            }
        });

        List<Object> rows = new ArrayList<>();
        String day = null;
        String header = null;
        for (Object item : dated) {
            String itemDay = StringUtils.capitalize(DateUtil.formatDateWithType(getContext(), getDate(item), DateUtil.DateFormatType.DAY_WITH_RELATIVE_DATE));
            String itemHeader = item instanceof TaskInstance ? TaskDisplayUtil.getReminderGroupName(groups.get(((TaskInstance) item).getGroupId()), getContext())
                    : getString(R.string.wp_todo_list_appointments);
            if (!itemDay.equals(day)) {
                rows.add(itemDay);
                day = itemDay;
                header = null;
            }
            if (!itemHeader.isEmpty() && !itemHeader.equals(header)) {
                rows.add(itemHeader);
            }
            header = itemHeader;
            rows.add(item);
        }
        if (!events.getHealthAdvisories().isEmpty()) {
            rows.add(getString(R.string.wp_todo_list_health_reminders));
            rows.addAll(events.getHealthAdvisories());
        }
        return rows;
    }

    private static Date getDate(Object item) {
        return item instanceof TaskInstance ? ((TaskInstance) item).getDate() : ((Appointment) item).getDate();
    }

    private void logVisibleTaskInstances() {
        List<TaskInstance> visible = TaskDisplayUtil.getVisibleTaskInstances(recyclerView);
        if (visible == null || visible.isEmpty()) {
            return;
        }
        List<TaskInstanceItem> items = new ArrayList<>();
        for (TaskInstance taskInstance : visible) {
            items.add(new TaskInstanceItem(taskInstance));
        }
        ToDoWebServices.getInstance().logTaskInstances(patientContext, items).execute();
    }
}
