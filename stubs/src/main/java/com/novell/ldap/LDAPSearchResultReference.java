/*
 * Stand-in for the LDAP client library the beans import (not the real library): a search
 * reference delivered through an LDAPSearchQueue.
 */
package com.novell.ldap;

public class LDAPSearchResultReference extends LDAPMessage {
    private final String[] referrals;

    LDAPSearchResultReference(String[] referrals, LDAPControl[] controls) {
        super(controls);
        this.referrals = referrals;
    }

    public String[] getReferrals() {
        return referrals;
    }
}
