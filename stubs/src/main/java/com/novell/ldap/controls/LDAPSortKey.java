/*
 * Stand-in for the LDAP client library the beans import (not the real library): one key of a
 * server-side sort.
 */
package com.novell.ldap.controls;

import com.unboundid.ldap.sdk.controls.SortKey;

public class LDAPSortKey {
    final SortKey key;

    public LDAPSortKey(String attribute, boolean reverse) {
        key = new SortKey(attribute, reverse);
    }
}
