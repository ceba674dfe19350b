/*
 * Stand-in for the LDAP client library the beans import (not the real library): the server-side
 * sort request control, sent as the UnboundID SDK's ServerSideSortRequestControl.
 */
package com.novell.ldap.controls;

import com.novell.ldap.LDAPControl;
import com.unboundid.ldap.sdk.controls.ServerSideSortRequestControl;
import com.unboundid.ldap.sdk.controls.SortKey;

public class LDAPSortControl extends LDAPControl {
    public LDAPSortControl(LDAPSortKey[] keys, boolean critical) {
        super(new ServerSideSortRequestControl(critical, sortKeys(keys)));
    }

    private static SortKey[] sortKeys(LDAPSortKey[] keys) {
        SortKey[] sortKeys = new SortKey[keys.length];
        for (int i = 0; i < keys.length; i++) {
            sortKeys[i] = keys[i].key;
        }
        return sortKeys;
    }
}
