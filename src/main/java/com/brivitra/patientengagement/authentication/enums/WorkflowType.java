package com.brivitra.patientengagement.authentication.enums;

/**
 * Represents two-factor authentication login/opt-in flow.
 */

public enum WorkflowType {
    /**
     * Workflow type not identified.
     */
    Unknown,

    LoginWithoutDeliverySelection,

    /**
     * Two-factor authentication is required when logging in.
     */
    Login,

    /**
     * Opt in for two-factor authentication.
     */
    OptIn,

    /**
     * Opt out for two-factor authentication.
     */
    OptOut,

    /**
     * Enrollment in two-factor authentication.
     */
    Enrollment;

    /**
     * Helper method to see if this workflow type is a post login workflow.
     * @return a boolean indicating whether this is a post login workflow (true) or not (false).
     */
    public boolean isPostLoginWorkflow() {
        // Only OptIn and OptOut count as post-login. Enrollment, Login and the remaining types
        // return false.
        switch(this) {
            case OptIn:
                return true;
            case OptOut:
                return true;
            default:
                return false;
        }
    }
}
