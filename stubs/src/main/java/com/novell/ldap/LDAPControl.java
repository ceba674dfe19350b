/*
 * Stand-in for the LDAP client library the beans import (not the real library): a request or
 * response control, standing for a control of the UnboundID LDAP SDK.
 */
package com.novell.ldap;

import com.novell.ldap.controls.LDAPEntryChangeControl;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.controls.EntryChangeNotificationControl;

public class LDAPControl {
    private final Control control;

    protected LDAPControl(Control control) {
        this.control = control;
    }

    /** The SDK control sent with a request; read when the request is built. */
    protected Control toControl() {
        return control;
    }

    /** Wraps response controls; an entry change notification becomes LDAPEntryChangeControl. */
    static LDAPControl[] wrap(Control[] controls) throws LDAPException {
        if (controls == null || controls.length == 0) {
            return null;
        }
        LDAPControl[] wrapped = new LDAPControl[controls.length];
        for (int i = 0; i < controls.length; i++) {
            Control c = controls[i];
            if (EntryChangeNotificationControl.ENTRY_CHANGE_NOTIFICATION_OID.equals(c.getOID())) {
                try {
                    wrapped[i] = new LDAPEntryChangeControl(c instanceof EntryChangeNotificationControl
                            ? (EntryChangeNotificationControl) c
                            : new EntryChangeNotificationControl(c.getOID(), c.isCritical(), c.getValue()));
                } catch (com.unboundid.ldap.sdk.LDAPException e) {
                    throw LDAPException.from(e);
                }
            } else {
                wrapped[i] = new LDAPControl(c);
            }
        }
        return wrapped;
    }
}
