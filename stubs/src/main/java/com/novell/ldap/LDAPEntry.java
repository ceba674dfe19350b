/*
 * Stand-in for the LDAP client library the beans import (not the real library): a directory
 * entry returned by a search, over the UnboundID SDK's Entry.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.Entry;

public class LDAPEntry {
    private final Entry entry;

    LDAPEntry(Entry entry) {
        this.entry = entry;
    }

    public String getDN() {
        return entry.getDN();
    }

    public LDAPAttributeSet getAttributeSet() {
        return new LDAPAttributeSet(entry.getAttributes());
    }
}
