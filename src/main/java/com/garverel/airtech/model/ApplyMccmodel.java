/*
 * Holds one grievance record as plain string fields. The record is filled either through the
 * twelve-argument constructor or through the no-argument constructor followed by setters.
 * ApplyMccAdapter reads these fields to display rows, to filter by token and mobile number, and to
 * pass the values on as intent extras.
 */
package com.garverel.airtech.model;

public class ApplyMccmodel {
    /**
     * Every field is a String, including the coordinates and the date, so no parsing or validation
     * happens here; the adapter only checks coordinate length.
     */
    private String address,mobileno,tokenno,date,canno,latitude,longitude,complaintdesc,grievence,reason,sectioncode,grievstatus;
    /**
     * Leaves every field null until a setter assigns it.
     */
    public ApplyMccmodel() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCanno() {
        return canno;
    }

    public void setCanno(String canno) {
        this.canno = canno;
    }

    /**
     * The parameter order does not follow the field order: grievstatus is third and sectioncode is
     * seventh. Callers must pass arguments by this signature, because swapping two strings
     * compiles without error.
     */
    public ApplyMccmodel(String address, String mobileno, String grievstatus, String tokenno, String date, String canno, String sectioncode, String latitude, String longitude, String complaintdesc, String grievence, String reason) {
        this.address = address;
        this.mobileno = mobileno;
        this.tokenno = tokenno;
        this.date = date;
        this.canno = canno;
        this.sectioncode = sectioncode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.complaintdesc = complaintdesc;
        this.grievence = grievence;
        this.reason = reason;
        this.grievstatus = grievstatus;
    }

    public String getSectioncode() {
        return sectioncode;
    }

    public void setSectioncode(String sectioncode) {
        this.sectioncode = sectioncode;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getTokenno() {
        return tokenno;
    }

    public void setTokenno(String tokenno) {
        this.tokenno = tokenno;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getComplaintdesc() {
        return complaintdesc;
    }

    public void setComplaintdesc(String complaintdesc) {
        this.complaintdesc = complaintdesc;
    }

    public String getGrievence() {
        return grievence;
    }

    public void setGrievence(String grievence) {
        this.grievence = grievence;
    }

    public String getGrievstatus() {
        return grievstatus;
    }

    public void setGrievstatus(String grievstatus) {
        this.grievstatus = grievstatus;
    }
}
