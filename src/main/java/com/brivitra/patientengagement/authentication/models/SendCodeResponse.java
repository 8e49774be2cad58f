package com.brivitra.patientengagement.authentication.models;

/**
 * The answer to a sent code. A failure comes back as an error of the call, so nothing is read.
 */
public class SendCodeResponse {

}
