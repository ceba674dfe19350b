/*
 * Stand-in for the LDAP client library the beans import (not the real library): the persistent
 * search request control, sent as the UnboundID SDK's PersistentSearchRequestControl.
 */
package com.novell.ldap.controls;

import com.novell.ldap.LDAPControl;
import com.unboundid.ldap.sdk.controls.PersistentSearchChangeType;
import com.unboundid.ldap.sdk.controls.PersistentSearchRequestControl;

public class LDAPPersistSearchControl extends LDAPControl {
    /** changeTypes ORs 1 add, 2 delete, 4 modify and 8 modify DN. */
    public LDAPPersistSearchControl(int changeTypes, boolean changesOnly, boolean returnControls,
            boolean isCritical) {
        super(new PersistentSearchRequestControl(PersistentSearchChangeType.decodeChangeTypes(changeTypes),
                changesOnly, returnControls, isCritical));
    }
}
