/*
 * Stand-in for the LDAP client library the beans import (not the real library): the final
 * result of a search delivered through an LDAPSearchQueue.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.LDAPResult;

public class LDAPResponse extends LDAPMessage {
    private final LDAPResult result;

    LDAPResponse(LDAPResult result, LDAPControl[] controls) {
        super(controls);
        this.result = result;
    }

    public int getResultCode() {
        return result.getResultCode().intValue();
    }

    public String[] getReferrals() {
        return result.getReferralURLs();
    }

    public String getErrorMessage() {
        return result.getDiagnosticMessage();
    }

    public String getMatchedDN() {
        return result.getMatchedDN();
    }
}
