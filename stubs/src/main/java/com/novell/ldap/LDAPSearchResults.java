/*
 * Stand-in for the LDAP client library the beans import (not the real library): the outcome of
 * a synchronous search, read in the order the server sent it. A search reference is thrown by
 * next() as LDAPReferralException; a search ended by a size or time limit gives its entries,
 * then one LDAPException with that result code.
 */
package com.novell.ldap;

import java.util.List;

public class LDAPSearchResults {
    private final List<Object> items;
    private final LDAPControl[] responseControls;
    private int index;

    LDAPSearchResults(List<Object> items, LDAPControl[] responseControls) {
        this.items = items;
        this.responseControls = responseControls;
    }

    public boolean hasMore() {
        return index < items.size();
    }

    public LDAPEntry next() throws LDAPException {
        Object item = items.get(index++);
        if (item instanceof LDAPException) {
            throw (LDAPException) item;
        }
        return (LDAPEntry) item;
    }

    public LDAPControl[] getResponseControls() {
        return responseControls;
    }
}
