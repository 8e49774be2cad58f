/*
 * Turns raw delivery-method strings into DeliveryMethod values and picks the fragment that starts
 * verification according to how many methods remain. Callers parse first and then pass the list to
 * createDeliveryFragment. That method chooses a selection screen, a direct single-method screen or
 * a fallback screen, and adjusts the workflow type to match. The class also reports whether the
 * user holds the AddressChange permission.
 */
package com.brivitra.patientengagement.authentication.utilities;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.fragments.DeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.fragments.SingleDeliveryFragment;
import com.brivitra.patientengagement.authentication.fragments.VerificationFallbackFragment;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;

/**
 *  Utility class for delivery methods selection
 */

public class DeliveryMethodParser {

    /**
     * Strings that fromValue maps to null are dropped, so the result can be shorter than the input
     * or empty. Duplicates are kept, and a null array throws.
     */
    public static ArrayList<DeliveryMethod> parseDeliveryMethods(String[] values) {
        ArrayList<DeliveryMethod> methods = new ArrayList<>();
        for(String value : values) {
            DeliveryMethod method = DeliveryMethod.fromValue(value);
            if (method != null) {
                methods.add(method);
            }
        }
        return methods;
    }

    public static Fragment createDeliveryFragment(UserContext userContext, ArrayList<DeliveryMethod> methods, boolean isPreVerifyWorkflow, WorkflowType workflow) {
        // Use delivery method selection view
        if (methods.size() > 1) {
            // With several methods the user must choose, so the no-selection login variant is
            // switched back to plain Login.
            workflow = (workflow == WorkflowType.LoginWithoutDeliverySelection) ? WorkflowType.Login : workflow;
            return DeliverySelectionFragment.newInstance(userContext, isPreVerifyWorkflow, workflow);
        }

        // Invoke the delivery method directly if there is only one method available
        else if (methods.size() == 1) {
            // With one method there is nothing to choose, so plain Login becomes
            // LoginWithoutDeliverySelection. Other workflows pass through unchanged.
            workflow = (workflow == WorkflowType.Login) ? WorkflowType.LoginWithoutDeliverySelection : workflow;
            return SingleDeliveryFragment.newInstance(userContext, methods.get(0), isPreVerifyWorkflow, workflow);
        }

        // No delivery methods available
        else {
            // An empty list lands here, and the workflow is passed on exactly as received.
            return VerificationFallbackFragment.newInstance(userContext, workflow);
        }
    }

    /**
     * Returns false instead of throwing when the context or its user is null.
     */
    public static boolean isAddressChangeEnabled(UserContext userContext){
        if(userContext != null && userContext.getUser() != null){
            return userContext.getUser().checkPermission("AddressChange");
        }
        return false;
    }

}
