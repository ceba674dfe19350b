/*
 * Stand-in for the LDAP client library the beans import (not the real library): the entry change
 * notification control that comes with each entry of a persistent search.
 */
package com.novell.ldap.controls;

import com.novell.ldap.LDAPControl;
import com.unboundid.ldap.sdk.controls.EntryChangeNotificationControl;

public class LDAPEntryChangeControl extends LDAPControl {
    private final EntryChangeNotificationControl control;

    public LDAPEntryChangeControl(EntryChangeNotificationControl control) {
        super(control);
        this.control = control;
    }

    /** 1 add, 2 delete, 4 modify or 8 modify DN. */
    public int getChangeType() {
        return control.getChangeType().intValue();
    }

    public String getPreviousDN() {
        return control.getPreviousDN();
    }

    public boolean getHasChangeNumber() {
        return control.getChangeNumber() >= 0;
    }

    public int getChangeNumber() {
        return (int) control.getChangeNumber();
    }
}
