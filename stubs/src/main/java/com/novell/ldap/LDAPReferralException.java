/*
 * Stand-in for the LDAP client library the beans import (not the real library): a search
 * reference met while reading search results, with the URLs it gives.
 */
package com.novell.ldap;

public class LDAPReferralException extends LDAPException {
    private final String[] referrals;

    LDAPReferralException(String[] referrals) {
        super("Search result reference", REFERRAL, null);
        this.referrals = referrals;
    }

    public String[] getReferrals() {
        return referrals;
    }
}
