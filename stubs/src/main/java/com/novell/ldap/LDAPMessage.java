/*
 * Stand-in for the LDAP client library the beans import (not the real library): a message read
 * from an LDAPSearchQueue, with the controls that came with it.
 */
package com.novell.ldap;

public class LDAPMessage {
    private final LDAPControl[] controls;

    LDAPMessage(LDAPControl[] controls) {
        this.controls = controls;
    }

    public LDAPControl[] getControls() {
        return controls;
    }
}
