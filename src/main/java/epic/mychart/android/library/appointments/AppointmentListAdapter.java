/*
 * Feeds a RecyclerView from a list of row view models, each of which binds its own view: an
 * appointment, a wait-list entry or a spacer. setItems replaces the list and points every model
 * back at this adapter, which lets a spacer find its own position and redraw itself when its
 * height changes. There are only two view types: spacers get a bare zero-height View and every
 * other model gets the wp_apt_list_item layout, so appointment and wait-list rows share and
 * recycle the same views.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.viewmodels.AppointmentListItem;
import epic.mychart.android.library.appointments.viewmodels.WaitListItem;

/**
 * The rows of the appointment list: an appointment or a wait-list entry with the buttons of its
 * actions, and an empty spacer that keeps the last row clear of the schedule button.
 */
public class AppointmentListAdapter extends RecyclerView.Adapter<AppointmentListAdapter.ViewHolder> {
    /**
     * Wait-list rows share TYPE_ROW with appointments because both bind the same layout.
     */
    private static final int TYPE_ROW = 0;
    private static final int TYPE_SPACER = 1;

    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before setItems is called.
     */
    private List<AppointmentListItemViewModel> items = new ArrayList<>();

    public AppointmentListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AppointmentListItemViewModel> items) {
        // The caller's list itself is kept, so any later change to it must be followed by a notify
        // call or the RecyclerView falls out of step.
        this.items = items;
        for (AppointmentListItemViewModel item : items) {
            // Gives each model a back-reference, which SpacerItem.setHeight needs to find its
            // index.
            item.adapter = this;
        }
        // A full refresh, since nothing tracks what changed between the old list and the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof SpacerItem ? TYPE_SPACER : TYPE_ROW;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACER) {
            View spacer = new View(context);
            // Height 0 here; SpacerItem.bind sets the real height each time the spacer is bound.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(spacer);
        }
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // requires.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wp_apt_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Dispatches to the model's bind, so the subclass override decides how the row looks.
        items.get(position).bind(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An appointment's row: its title, time, provider and department, the linked organization it
     * is at, and a button for each action it offers. A tap opens it; a long press shows its
     * options.
     */
    public static class AppointmentListItemViewModel {
        /**
         * Package-private so WaitListItemViewModel can cast it to WaitListItem; it must be set
         * through setItem before binding, or bind throws NullPointerException.
         */
        AppointmentListItem item;
        /**
         * Set by setItems; null until the model is handed to an adapter.
         */
        AppointmentListAdapter adapter;

        public void setItem(AppointmentListItem item) {
            this.item = item;
        }

        void bind(View view) {
            // Copied to a final local so the click listeners keep the row bound now, even if
            // setItem later changes the field.
            final AppointmentListItem row = item;
            Appointment appointment = row.getAppointment();
            Context context = view.getContext();
            // bindTexts also clears the organization line and the listeners left on a recycled
            // view, so the steps after it must set them again.
            bindTexts(view, appointment.getTitle(), DateUtil.formatDateWithType(context, appointment.getStartTime(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME),
                    join(appointment.getProvider(), appointment.getDepartmentName()));
            TextView organization = view.findViewById(R.id.wp_apt_item_organization);
            // Shown only when the appointment has an organization, though its text is set either
            // way.
            organization.setVisibility(appointment.getOrganization() == null ? View.GONE : View.VISIBLE);
            organization.setText(appointment.getOrganizationName(context));
            organization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.showOrganizationInfo();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.open();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    row.showOptions();
                    return true;
                }
            });
            LinearLayout actions = view.findViewById(R.id.wp_apt_item_actions);
            // A recycled row keeps the buttons from its last binding, so they are cleared before
            // this appointment's buttons are added.
            actions.removeAllViews();
            // One summary button covers both an external summary and a summary format.
            if (appointment.hasExternalAfterVisitSummary() || appointment.getAfterVisitSummaryFormat() != null) {
                addAction(actions, R.string.wp_apt_after_visit_summary, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        row.openAfterVisitSummary();
                    }
                });
            }
            if (appointment.hasVisitDocuments()) {
                addAction(actions, R.string.wp_apt_visit_documents, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        row.openVisitDocuments();
                    }
                });
            }
            if (appointment.isCheckInEnabled()) {
                addAction(actions, R.string.wp_apt_check_in, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        row.checkIn();
                    }
                });
            }
            if (appointment.canCancel() || appointment.canRequestCancel()) {
                // One button covers both cases: its label is Cancel when direct cancelling is
                // allowed and Request cancel otherwise, and either way a tap calls row.cancel.
                addAction(actions, appointment.canCancel() ? R.string.wp_apt_cancel : R.string.wp_apt_request_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        row.cancel();
                    }
                });
            }
            if (appointment.hasVisitGuide()) {
                addAction(actions, R.string.wp_apt_visit_guide, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        row.openVisitGuide();
                    }
                });
            }
        }

        /**
         * Resets what a recycled row may still carry: it hides the organization line and drops the
         * click and long-press listeners, so a wait-list row never inherits an appointment's
         * handlers.
         */
        static void bindTexts(View view, String title, String date, String detail) {
            ((TextView) view.findViewById(R.id.wp_apt_item_title)).setText(title);
            ((TextView) view.findViewById(R.id.wp_apt_item_date)).setText(date);
            ((TextView) view.findViewById(R.id.wp_apt_item_detail)).setText(detail);
            view.findViewById(R.id.wp_apt_item_organization).setVisibility(View.GONE);
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
        }

        static void addAction(LinearLayout actions, @StringRes int text, View.OnClickListener listener) {
            Button button = new Button(actions.getContext());
            // Both minimums are zeroed, the TextView one and the View one, so the button can be as
            // short as its text.
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setText(text);
            button.setOnClickListener(listener);
            // Width 0 with weight 1 gives every button an equal share of the row.
            actions.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        static String join(String first, String second) {
            // Joins with a middle dot and leaves out a blank part: ("Dr A", "Clinic") gives "Dr A
            // · Clinic", ("", "Clinic") gives "Clinic", and when both are blank the second is
            // returned.
            return StringUtils.isBlank(first) ? second : StringUtils.isBlank(second) ? first : first + " \u00b7 " + second;
        }
    }

    /**
     * A wait-list entry's row: what the patient waits for, until when, and its Update and Remove
     * buttons.
     */
    public static class WaitListItemViewModel extends AppointmentListItemViewModel {

        @Override
        void bind(View view) {
            // Throws ClassCastException if the item set is not a WaitListItem.
            final WaitListItem row = (WaitListItem) item;
            WaitListEntry entry = row.getEntry();
            Context context = view.getContext();
            // The date line shows the expiration date, in medium format, inside the wait-list
            // "until" string.
            bindTexts(view, context.getString(R.string.wp_apt_wait_list_title, entry.getTitle()),
                    context.getString(R.string.wp_apt_wait_list_until, DateUtil.formatDateWithType(context, entry.getExpirationDate(), DateUtil.DateFormatType.MEDIUM)),
                    join(entry.getProvider(), entry.getDepartmentName()));
            LinearLayout actions = view.findViewById(R.id.wp_apt_item_actions);
            // Unlike on appointment rows, both buttons are always added.
            actions.removeAllViews();
            addAction(actions, R.string.wp_apt_wait_list_update, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.update();
                }
            });
            addAction(actions, R.string.wp_apt_wait_list_remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.remove();
                }
            });
        }
    }

    /**
     * Empty room of the given height; it is redrawn only when the height changes.
     */
    public static class SpacerItem extends AppointmentListItemViewModel {
        private int height;

        public SpacerItem(int height) {
            this.height = height;
        }

        public void setHeight(int height) {
            // An equal height returns at once, so repeated calls with the same value trigger no
            // redraw.
            if (this.height != height) {
                this.height = height;
                // Skips the notify when no adapter is set or this spacer is no longer in the
                // adapter's list, because indexOf would then give -1.
                if (adapter != null && adapter.items.contains(this)) {
                    adapter.notifyItemChanged(adapter.items.indexOf(this));
                }
            }
        }

        @Override
        void bind(View view) {
            // Relies on the layout params the spacer View gets in onCreateViewHolder;
            // requestLayout applies the new height.
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }
}
