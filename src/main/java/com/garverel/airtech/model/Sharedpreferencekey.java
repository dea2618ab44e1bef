/*
 * Holds preference key strings as instance fields, so callers read them through an instance.
 */
package com.garverel.airtech.model;

public class Sharedpreferencekey {

    public String OTP = "otp";
    public String MOBILENUMBER = "mobilenumber";
    public String ISLOGIN = "islogin";
    public String USERNAME = "";
    public String SECTIONCODESARRAY = "";
    public String APPFIRSTTIME= "";
}
