/*
 * Stand-in for the ksoap2 library, which no registry here serves: a small working replacement
 * with only what the grievance lists call. It writes a SOAP 1.1 request, posts it and reads the
 * answer back, with the XML classes that Android already has.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the request to send in bodyOut, the answer read back in bodyIn.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        // Other versions throw here; ksoap2 also accepts SOAP 1.0 and 1.2.
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 is supported");
        }
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
