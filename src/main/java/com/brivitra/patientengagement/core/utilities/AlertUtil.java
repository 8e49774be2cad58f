/*
 * Builds alert dialogs hosted in DialogFragments, with button text colored from an organization
 * theme. The static factories resolve the theme and put the title, message and colors into the
 * fragment's arguments. Callers then set button titles, which also go into the arguments, and
 * click listeners, which are kept in fields. onCreateDialog reads the arguments into an
 * AlertDialog.Builder and, once the dialog is shown, tints each button that exists. The button
 * setters therefore have to run after the factory creates the fragment and before the fragment
 * builds its dialog.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * Utility methods to help with showing alerts
 */
public class AlertUtil {
    /**
     * A null context or organization yields a null theme, which produces a dialog with the
     * platform's default button colors.
     */
    public static AlertDialogFragment createAlertDialog(OrganizationContext context, String title, String message)
    {
        IPETheme orgTheme = null;

        if(context !=null && context.getOrganization() != null) {
            orgTheme = context.getOrganization().getTheme();
        }

        return createAlertDialog(orgTheme, title, message);
    }

    public static AlertDialogFragment createAlertDialog(IPETheme orgTheme, String title, String message) {
        return AlertDialogFragment.newInstance(orgTheme, title, message);
    }

    /**
     * Fragment that displays an alert
     */
    public static class AlertDialogFragment
            extends androidx.fragment.app.DialogFragment {
        /**
         * Colors are stored only when a theme is given; missing keys later read back as 0, which
         * applyButtonColors treats as no color.
         */
        static AlertDialogFragment newInstance(IPETheme orgTheme, String title, String message) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);

            // orgTheme can be null, check throughout for cases where an OrgTheme might not be set
            if (orgTheme != null) {
                // The generic, positive and neutral buttons share the theme's button color; only
                // the negative button has its own.
                args.putInt("buttonColor", orgTheme.getButtonColor());
                args.putInt("positiveButtonColor", orgTheme.getButtonColor());
                args.putInt("negativeButtonColor", orgTheme.getNegativeButtonColor());
                args.putInt("neutralButtonColor", orgTheme.getButtonColor());
            }

            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Each listener is paired by its setter with the title stored under the matching argument
         * key; a null listener gives a button that just closes the dialog.
         */
        private DialogInterface.OnClickListener buttonClickListener;
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;
        private DialogInterface.OnClickListener neutralClickListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

            // Guard against missing arguments
            if (getArguments() == null) {
                // Without arguments the dialog has no title, message or buttons.
                return alertBuilder.create();
            }

            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            String buttonTitle = getArguments().getString("buttonTitle");
            String positiveButtonTitle = getArguments().getString("positiveButtonTitle");
            String negativeButtonTitle = getArguments().getString("negativeButtonTitle");
            String neutralButtonTitle = getArguments().getString("neutralButtonTitle");

            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);

            // The generic button and the positive button occupy the same slot; when both titles
            // are set, the positive title and listener replace the generic ones because they are
            // applied second.
            if (!StringUtils.isBlank(buttonTitle)) {
                alertBuilder.setPositiveButton(buttonTitle, buttonClickListener);
            }

            if (!StringUtils.isBlank(positiveButtonTitle)) {
                alertBuilder.setPositiveButton(positiveButtonTitle, positiveClickListener);
            }

            if (!StringUtils.isBlank(negativeButtonTitle)) {
                alertBuilder.setNegativeButton(negativeButtonTitle, negativeClickListener);
            }

            if (!StringUtils.isBlank(neutralButtonTitle)) {
                alertBuilder.setNeutralButton(neutralButtonTitle, neutralClickListener);
            }

            final AlertDialog alertDialog = alertBuilder.create();

            // Colors are applied in the show listener because AlertDialog creates its buttons
            // during show, so getButton would return null before then.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    applyButtonColors(alertDialog);
                }
            });

            return alertDialog;
        }

        /**
         * Titles are written into the existing arguments, so this only takes effect on a fragment
         * from newInstance; without arguments the listener is stored but no button appears.
         */
        public void setButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("buttonTitle", title);
            }
            buttonClickListener = listener;
        }

        /**
         * Shorthand for a generic button titled with the localized OK string.
         */
        public void setOkButton(Context context, DialogInterface.OnClickListener listener) {
            setButton(context.getString(R.string.wp_generic_ok), listener);
        }

        public void setPositiveButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("positiveButtonTitle", title);
            }
            positiveClickListener = listener;
        }

        public void setNegativeButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("negativeButtonTitle", title);
            }
            negativeClickListener = listener;
        }

        public void setNeutralButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("neutralButtonTitle", title);
            }
            neutralClickListener = listener;
        }

        /**
         * A color of 0 is skipped, which covers a theme-less fragment whose color keys were never
         * written.
         */
        private void applyButtonColors(AlertDialog alertDialog) {

            // Guard against missing arguments
            if (getArguments() == null) {
                return;
            }

            int buttonColor = getArguments().getInt("buttonColor");
            int positiveButtonColor = getArguments().getInt("positiveButtonColor");
            int negativeButtonColor = getArguments().getInt("negativeButtonColor");
            int neutralButtonColor = getArguments().getInt("neutralButtonColor");

            // Both this and the next step tint the positive button; the positive color is written
            // last, though newInstance stores the same value for both.
            Button plainButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (plainButton != null && buttonColor != 0) {
                plainButton.setTextColor(buttonColor);
            }

            Button positiveColorButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveColorButton != null && positiveButtonColor != 0) {
                positiveColorButton.setTextColor(positiveButtonColor);
            }

            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null && negativeButtonColor != 0) {
                negativeButton.setTextColor(negativeButtonColor);
            }

            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null && neutralButtonColor != 0) {
                neutralButton.setTextColor(neutralButtonColor);
            }
        }
    }
}
