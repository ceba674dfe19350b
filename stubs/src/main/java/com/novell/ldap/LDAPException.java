/*
 * Stand-in for the LDAP client library the beans import (not the real library): an LDAP error
 * carrying its result code. The protocol work is done by the UnboundID LDAP SDK.
 */
package com.novell.ldap;

public class LDAPException extends Exception {
    public static final int SUCCESS = 0;
    public static final int TIME_LIMIT_EXCEEDED = 3;
    public static final int SIZE_LIMIT_EXCEEDED = 4;
    public static final int REFERRAL = 10;
    public static final int SERVER_DOWN = 81;

    private final int resultCode;
    private final String matchedDN;

    public LDAPException(String message, int resultCode, String matchedDN) {
        super(message);
        this.resultCode = resultCode;
        this.matchedDN = matchedDN;
    }

    /** Carries over the SDK's error with its result code. */
    static LDAPException from(com.unboundid.ldap.sdk.LDAPException e) {
        return new LDAPException(e.getDiagnosticMessage() != null ? e.getDiagnosticMessage()
                : e.getMessage(), e.getResultCode().intValue(), e.getMatchedDN());
    }

    public int getResultCode() {
        return resultCode;
    }

    public String toString() {
        return "LDAPException: " + getMessage() + " (" + resultCode + ")"
                + (matchedDN == null || matchedDN.isEmpty() ? "" : " matched DN: " + matchedDN);
    }
}
