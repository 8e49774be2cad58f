package com.brivitra.patientengagement.todo.models;

/**
 * The row that leads to the patient's medications.
 */
public class MedsBucketTask {
}
