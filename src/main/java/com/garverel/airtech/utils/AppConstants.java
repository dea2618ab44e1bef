/*
 * Gathers server endpoints, SOAP call identifiers and mutable static fields used as shared
 * app-wide state. The fields that are not final can be changed by any class and keep their value
 * only while the process lives.
 */
package com.garverel.airtech.utils;

/**
 * Paths are appended to BASEURL. Those ending in "=" expect a value after them, and those ending
 * in "?" expect a query string. The system properties airtech.baseurl, airtech.mccurl and
 * airtech.airtechurl point the app at other servers.
 */
public class AppConstants {
    /**
     * System.getProperty is read once, when the class is first loaded. Setting the property after
     * that point does not change this URL, and the same holds for MCCURL and AirtechURL.
     */
    public static final String BASEURL = System.getProperty("airtech.baseurl", "https://bms.service-portal.example/airtech/Webservice.asmx");
    public static final String GETAREALIST = "/getAreaStatus?SectionCode=";
    public static final String GRIEVENCESDB = "/grievanceIDsforDB?MobileNo=";
    public static final String GETSECTIONSTATUS = "/getSectionStatus?SectionCode=";

    public static final String UPLOADSEWERAGE = "/saveSewerageComplaintDetailsAirtech?";
    public static final String UPLOADPREVENTIVEMAINTAINENCE = "/savePreventiveMaintenance?";
    /**
     * These two fields are mutable statics shared by every screen in the process, so a value
     * written on one screen is visible on all others until the process ends.
     */
    public static String currentplace = "";
    public static String preventivecurrentplace = "";
    public static final String REPORTS = "/getSummaryforReports?MobileNo=";
    public static final String SENDOTP = "/SendOTP?mobileNo=";

    public static final String MCCURL = System.getProperty("airtech.mccurl", "https://erp.service-portal.example:91/CTL/ERP/EIF/CommonService/IL/ILineManAppCodeTreeUC?wsdl");
    public static final String AirtechURL = System.getProperty("airtech.airtechurl", "https://erp.service-portal.example:91/CTL/ERP/EIF/CommonService/IL/IMiniAirtechUC?wsdl");

    public static String NAMESPACE = "http://tempuri.org/";
    public static String METHODNAME = "GetPendingGrievanceInformationByOrgUnitCodeAndReasonForLineManMobileApp";
    /**
     * SOAPACTION is NAMESPACE followed by the service interface name and METHODNAME. If either of
     * those changes, this value must be changed to match.
     */
    public static String SOAPACTION = "http://tempuri.org/ILineManAppCodeTreeUC/GetPendingGrievanceInformationByOrgUnitCodeAndReasonForLineManMobileApp";
    public static String SECTIONVALUE = "";
    public static String STARTDATE="";
    public static String ENDDATE="";
    public static String CURRENTSTATE ="";
    /**
     * The version is held as a boxed Double that starts at 0.0, so it can be compared as a number.
     */
    public static Double Currentversion = 0.0;
    public static String CHECKVERSION = "/AppVersion?";
    public static String DAILYCHECKIN = "/dailyCheckIn?";
}
