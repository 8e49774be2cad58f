package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Interface for objects that contain and host components. Host activities are required to implement this interface.
 */
public interface IComponentHost {
    /**
     * Event handler for when the host receives a web service exception while trying to load a component.
     * A component may run into an exception when making a web service call. The component calls this
     * method to give the host a chance to handle the exception
     *
     * @param wse The exception thrown by the component.
     * @return Returns true if the host can handle the exception; otherwise, false.
     */
    boolean handleWebServiceError(WebServiceFailedException wse);

    /**
     * Event handler for when the host receives a recoverable web service exception while trying to load a componet.
     * These exceptions can be retried and are not interuptive to the application flow. Generally toasts are displayed for these errors.
     * To override the default behavior override this method
     *
     * @param wse The exception thrown by the component.
     * @return Returns true if the host has overridden this method and handled the exception.
     * Otherwise, the handleWebServiceError method gets called.
     */
    boolean isRecoverableError(WebServiceFailedException wse);

    /**
     * Event handler for when the host is requested to navigate from the component to a new fragment.
     *
     * @param navigatingTo   The fragment to navigate to.
     * @param navigationType The type of navigation.
     */
    void navigateToFragment(Fragment navigatingTo, NavigationType navigationType);

    /**
     * Event handler for when the host is requested to open an external link.
     *
     * @param url The url of the link to open.
     */
    void openLink(String url);
}
