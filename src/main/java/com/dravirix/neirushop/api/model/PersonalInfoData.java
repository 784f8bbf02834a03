package com.dravirix.neirushop.api.model;

/**
 * A user's personal info; the screens read it from the JSON directly.
 */
public class PersonalInfoData {
}
