/*
 * Wraps each entry of a health advisory group as an untyped Object, so whoever reads getItem must
 * test its class before casting it.
 */
package com.brivitra.patientengagement.todo.models;

/**
 * Health reminder topics shown together.
 */
public class HealthAdvisoryGroup {

    /**
     * One entry of the group: a health advisory, an appointment or a task occurrence.
     */
    public static class HealthAdvisoryGroupItem {
        private final Object item;

        public HealthAdvisoryGroupItem(Object item) {
            this.item = item;
        }

        public Object getItem() {
            return item;
        }
    }
}
