package com.brivitra.patientengagement.todo.models.responses;

/**
 * The answer of a to-do call that only changes something: success is the answer itself.
 */
public class ServiceResponse {
}
