/*
 * Builds a dialog fragment from its arguments. newInstance stores the organization and its name in
 * a Bundle; onCreateDialog reads the name back for the title and the formatted message, and adds a
 * single OK button.
 */
package epic.mychart.android.library.organizations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.R;

/**
 * Tells which linked organization something (an appointment) comes from.
 */
public class OrganizationInfoDialog extends DialogFragment {
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_NAME = "name";

    /**
     * @param cancelable Whether a tap outside the dialog or the back button closes it.
     */
    public static OrganizationInfoDialog newInstance(PEOrganizationInfo organization, String organizationName, boolean cancelable) {
        OrganizationInfoDialog dialog = new OrganizationInfoDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        args.putString(KEY_NAME, organizationName);
        dialog.setArguments(args);
        // Set on the fragment, which applies it to the dialog it shows.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which survive recreation, so a recreated dialog shows the same
        // name.
        String name = getArguments().getString(KEY_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setMessage(getString(R.string.wp_apt_organization_info, name))
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
