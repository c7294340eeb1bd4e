// Stand-in for the phone-shield SDK's parsed-certificate bean.
package com.zayk.security.bean;

import java.util.Date;

/** Fields read from an X.509 certificate; DNs are written "C=..,ST=..,L=..,O=..,OU=..,CN=.." in encoding order. */
public class UserInfoType {
    private final Date notBefore, notAfter;
    private final String subjectDN, sigAlgOID, serialNumber, issuerDN;

    public UserInfoType(Date notBefore, Date notAfter, String subjectDN, String sigAlgOID, String serialNumber, String issuerDN) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.subjectDN = subjectDN;
        this.sigAlgOID = sigAlgOID;
        this.serialNumber = serialNumber;
        this.issuerDN = issuerDN;
    }

    public Date getNotBefore() { return notBefore; }
    public Date getNotAfter() { return notAfter; }
    public String getSubjectDN() { return subjectDN; }
    public String getSigAlgOID() { return sigAlgOID; }
    /** Upper-case hexadecimal. */
    public String getSerialNumber() { return serialNumber; }
    public String getIssuerDN() { return issuerDN; }
}
