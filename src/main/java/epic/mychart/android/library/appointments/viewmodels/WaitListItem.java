/*
 * A row for a wait-list entry. It reuses the appointment row with a null appointment and adds
 * remove and update actions, each fired as an event carrying the entry so the screen can confirm
 * first.
 */
package epic.mychart.android.library.appointments.viewmodels;

import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * A wait-list row: the entry, which the patient may remove or keep (update) after confirming.
 */
public class WaitListItem extends AppointmentListItem {
    private final WaitListEntry entry;

    WaitListItem(AppointmentsViewModel viewModel, WaitListEntry entry) {
        super(viewModel, null);
        this.entry = entry;
    }

    public WaitListEntry getEntry() {
        return entry;
    }

    public void remove() {
        viewModel.removeWaitListEntryEvent.fire(entry);
    }

    public void update() {
        viewModel.updateWaitListEntryEvent.fire(entry);
    }
}
