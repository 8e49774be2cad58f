/*
 * Declares an empty public class that has no fields or methods.
 */
package com.brivitra.patientengagement.authentication.models;

public class TwoFactorModels {

}
