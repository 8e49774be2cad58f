/*
 * Gives the appointment list a LinearLayoutManager subclass that keeps the default vertical
 * layout; the constructor adds no behaviour of its own.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays the appointment rows out in one vertical column.
 */
public class AppointmentListLayoutManager extends LinearLayoutManager {

    public AppointmentListLayoutManager(Context context) {
        super(context);
    }
}
