package com.brivitra.patientengagement.core.component;

/**
 * How a host shows a fragment a component navigates to: a new workflow, or a drill-down within
 * the current one.
 */
public enum NavigationType {
    NEW_WORKFLOW,
    DRILLDOWN
}
