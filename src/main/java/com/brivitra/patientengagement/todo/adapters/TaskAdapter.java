/*
 * Adapter for a mixed list. String items are section headers bound to a plain TextView; any other
 * item gets a TaskViewHolder, whose bind chooses its texts by the item's runtime type. setItems
 * replaces the list and the map of patient-created tasks in one step, and bind looks up each
 * TaskInstance's task id in that map to add its recurrence. Only TaskInstance rows are clickable,
 * and they go to the TaskClickListener.
 */
package com.brivitra.patientengagement.todo.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.MutableInt;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.utils.TaskDisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The to-do list: header rows (Strings) and rows for task occurrences, health advisories and
 * appointments, each with its title, time and status. A task occurrence's row opens its task.
 */
public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type depends only on whether the item is a String.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public interface TaskClickListener {
        void onTaskClicked(TaskInstance taskInstance);
    }

    private final PatientContext patientContext;
    private final TaskClickListener listener;
    /**
     * setItems copies the entries into this list, so later changes to the caller's list do not
     * reach the adapter.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Replaced, not copied, by setItems. It must not be null, because bind calls get on it for
     * every TaskInstance row.
     */
    private Map<String, PatientCreatedTask> patientCreatedTasks = new HashMap<>();

    public TaskAdapter(PatientContext patientContext, TaskClickListener listener) {
        this.patientContext = patientContext;
        this.listener = listener;
    }

    /**
     * @param patientCreatedTasks The patient's own tasks by task id: their rows show how often they
     *                            come back.
     */
    public void setItems(List<Object> items, Map<String, PatientCreatedTask> patientCreatedTasks) {
        this.items.clear();
        this.items.addAll(items);
        this.patientCreatedTasks = patientCreatedTasks;
        // The whole list may change at once, so every row is rebound.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract. The header
            // layout's root must be a TextView, since onBindViewHolder casts itemView to one.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wp_todo_header_item, parent, false)) {
            };
        }
        return new TaskViewHolder(inflater.inflate(R.layout.wp_todo_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows the view type, so a TaskViewHolder always holds a non-String
        // item.
        if (holder instanceof TaskViewHolder) {
            ((TaskViewHolder) holder).bind(items.get(position));
        } else {
            ((TextView) holder.itemView).setText((String) items.get(position));
        }
    }

    /**
     * The text of a task occurrence's status; empty while it is open.
     */
    public static String getStatusText(Context context, int status) {
        // Any other status, including open, gives an empty string, which setText then hides.
        if (status == TaskInstance.STATUS_DONE) {
            return context.getString(R.string.wp_todo_status_done);
        } else if (status == TaskInstance.STATUS_SKIPPED) {
            return context.getString(R.string.wp_todo_status_skipped);
        }
        return "";
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView statusView;
        private final ColorStateList statusColors;

        TaskViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.wp_todo_task_title);
            timeView = itemView.findViewById(R.id.wp_todo_task_time);
            statusView = itemView.findViewById(R.id.wp_todo_task_status);
            // The layout's own text colors are kept so a recycled holder can return to them after
            // a health advisory row set a color.
            statusColors = statusView.getTextColors();
        }

        void bind(final Object item) {
            Context context = itemView.getContext();
            // The parts of the second line, joined with " · "; each branch adds one or two.
            List<String> times = new ArrayList<>();
            String status = "";
            // 0 means no color. formatHealthAdvisoryStatus may write a color resource id into it,
            // which is resolved below.
            MutableInt statusColor = new MutableInt(0);
            if (item instanceof TaskInstance) {
                TaskInstance taskInstance = (TaskInstance) item;
                times.add(TaskDisplayUtil.getLocalizedTimeFormat(context).format(taskInstance.getDate()));
                // A recurrence is shown only for tasks found in the patient-created map.
                PatientCreatedTask patientCreatedTask = patientCreatedTasks.get(taskInstance.getTask().getId());
                String recurrence = patientCreatedTask == null ? null : TaskDisplayUtil.getRecurrenceText(context, patientCreatedTask);
                if (recurrence != null) {
                    times.add(recurrence);
                }
                status = getStatusText(context, taskInstance.getStatus());
            } else if (item instanceof HealthAdvisory) {
                StringBuilder statusText = new StringBuilder();
                // Only the status text and color are used; the other StringBuilders take output
                // this row does not show.
                TaskDisplayUtil.formatHealthAdvisoryStatus((HealthAdvisory) item, context, statusText, new StringBuilder(), statusColor, new StringBuilder());
                status = statusText.toString();
                times.add(TaskDisplayUtil.getHealthAdvisoryLastDoneText((HealthAdvisory) item, context));
            } else if (item instanceof Appointment) {
                Pair<String, String> time = TaskDisplayUtil.AppointmentFormatter.getTimeDisplayPair(context, (Appointment) item);
                // A pair ("Mon", "") gives "Mon", and ("Mon", "9:00") gives "Mon 9:00".
                times.add(StringUtils.isBlank(time.second) ? time.first : time.first + " " + time.second);
                String where = TaskDisplayUtil.AppointmentFormatter.getProviderOrLocation(patientContext, (Appointment) item);
                if (!StringUtils.isBlank(where)) {
                    times.add(where);
                }
            }
            titleView.setText(TaskDisplayUtil.getTaskTitle(item, context, patientContext));
            setText(timeView, TaskDisplayUtil.TextJoiner.joinWithSeparator(times, " · "));
            setText(statusView, status);
            // Every branch sets the color, because a recycled holder may still carry the previous
            // row's color.
            if (statusColor.value != 0) {
                statusView.setTextColor(ContextCompat.getColor(context, statusColor.value));
            } else {
                statusView.setTextColor(statusColors);
            }
            if (item instanceof TaskInstance) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // item is final, so each click reports the item bound at that time.
                        listener.onTaskClicked((TaskInstance) item);
                    }
                });
            } else {
                // setOnClickListener makes the view clickable even for a null listener, so
                // clickable is turned off afterward, also undoing what a recycled task row set.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            }
        }

        private void setText(TextView view, String text) {
            view.setText(text);
            // A blank text hides the view so it takes no space, and a recycled row becomes visible
            // again once it has text.
            view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
        }
    }
}
