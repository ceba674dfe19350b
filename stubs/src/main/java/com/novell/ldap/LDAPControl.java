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

    /**
     * Wraps response controls; an entry change notification, which the SDK decodes into its own
     * class, becomes LDAPEntryChangeControl.
     */
    static LDAPControl[] wrap(Control[] controls) {
        if (controls == null || controls.length == 0) {
            return null;
        }
        LDAPControl[] wrapped = new LDAPControl[controls.length];
        for (int i = 0; i < controls.length; i++) {
            wrapped[i] = controls[i] instanceof EntryChangeNotificationControl
                    ? new LDAPEntryChangeControl((EntryChangeNotificationControl) controls[i])
                    : new LDAPControl(controls[i]);
        }
        return wrapped;
    }
}
