/*
 * Stand-in for the LDAP client library the beans import (not the real library): search settings
 * that LDAPConnection turns into the UnboundID SDK's search request.
 */
package com.novell.ldap;

public class LDAPSearchConstraints extends LDAPConstraints {
    int maxResults;
    boolean referralFollowing;
    int hopLimit = 10;
    int timeLimitMillis;
    LDAPControl[] controls;

    /** Entries are handed over as they arrive whatever the batch size, so it is not kept. */
    public void setBatchSize(int batchSize) {
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setReferralFollowing(boolean follow) {
        this.referralFollowing = follow;
    }

    public void setHopLimit(int hopLimit) {
        this.hopLimit = hopLimit;
    }

    /** The time limit in milliseconds; 0 means none. */
    public void setTimeLimit(int millis) {
        this.timeLimitMillis = millis;
    }

    public void setControls(LDAPControl[] controls) {
        this.controls = controls;
    }
}
