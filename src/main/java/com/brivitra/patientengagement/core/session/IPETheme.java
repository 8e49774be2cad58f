/*
 * Supplies the seven colours the UI applies for an organization, each a packed ARGB int as Android
 * colour setters take.
 */
package com.brivitra.patientengagement.core.session;

/**
 * An organization's colours, as ARGB ints.
 */
public interface IPETheme {
    int getHeaderColor();

    int getHeaderTextColor();

    int getBackgroundColor();

    int getTintColor();

    int getLinkColor();

    int getButtonColor();

    int getNegativeButtonColor();
}
