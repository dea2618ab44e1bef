/*
 * Plain bean whose three text fields are set and read one by one; status stays a string, so
 * callers compare it with the exact text, not a boolean.
 */
package com.garverel.airtech.model;

/**
 * One area of a section and whether its preventive maintenance is done ("True") or open ("False").
 */
public class Areastatus {
    private String areacode, areaname, status;

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
