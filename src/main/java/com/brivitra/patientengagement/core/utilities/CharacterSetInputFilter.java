/*
 * Rejects any text edit that contains a character ISO-8859-15 cannot encode, leaving the field
 * unchanged and, unless disabled, showing one reused alert. Android calls filter for each change,
 * the static encoder judges each character, and each filter instance builds its dialog lazily and
 * keeps it.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * InputFilter that ensures text entered into any TextView is encodeable as ISO-8859-15. Input
 * containing other characters is rejected and, optionally, an alert is shown.
 */
public class CharacterSetInputFilter implements InputFilter {

    private static final CharsetEncoder encoder = Charset.forName("ISO-8859-15").newEncoder();

    private boolean showAlert;

    private AlertDialog alertDialog;

    private Context context;

    /**
     * Shows the alert by default.
     */
    public CharacterSetInputFilter(Context context) {
        this(context, true);
    }

    public CharacterSetInputFilter(Context context, boolean showAlert) {
        this.showAlert = showAlert;

        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean containsInvalidCharacters = false;

        // Only the incoming range from start to end is checked, and the scan stops at the first
        // character the encoder rejects.
        for (int i = start; i < end; i++) {
            char currentChar = source.charAt(i);

            if (!canEncode(currentChar)) {
                containsInvalidCharacters = true;
                break;
            }
        }

        if (containsInvalidCharacters) {
            if (showAlert) {
                showInvalidInputAlert(context);
            }
            // Rejection is all or nothing: a five-character paste with one bad character inserts
            // none of them. Returning the replaced text keeps a selection from being deleted, and
            // an empty string cancels a pure insertion.
            if (dend - dstart > 0) {
                return dest.subSequence(dstart, dend);
            } else {
                return "";
            }
        } else {
            // Null tells the framework to accept the source unchanged.
            return null;
        }
    }

    private boolean canEncode(char currentChar) {
        return encoder.canEncode(currentChar);
    }

    private void showInvalidInputAlert(Context context) {
        // The dialog is built on first use with the filter's context and then reused; the
        // isShowing check stops repeated bad keystrokes from showing it again while it is open.
        if (alertDialog == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(R.string.wp_generic_invalidinputtitle);
            alertBuilder.setMessage(context.getString(R.string.wp_generic_invalidinputmessage));
            alertBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            alertDialog = alertBuilder.create();

            // A touch outside the alert does not dismiss it
            alertDialog.setCanceledOnTouchOutside(false);
        }

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
