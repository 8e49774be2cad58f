package com.brivitra.patientengagement.core.component;

/**
 * Marks a component API that ComponentAPIProvider hands out under a ComponentAPIKey.
 */
public interface IComponentAPI {
}
