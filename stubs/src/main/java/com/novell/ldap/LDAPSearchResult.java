/*
 * Stand-in for the LDAP client library the beans import (not the real library): an entry
 * delivered through an LDAPSearchQueue.
 */
package com.novell.ldap;

public class LDAPSearchResult extends LDAPMessage {
    private final LDAPEntry entry;

    LDAPSearchResult(LDAPEntry entry, LDAPControl[] controls) {
        super(controls);
        this.entry = entry;
    }

    public LDAPEntry getEntry() {
        return entry;
    }
}
