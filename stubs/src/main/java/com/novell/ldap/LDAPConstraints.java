/*
 * Stand-in for the LDAP client library the beans import (not the real library): operation
 * settings, holding the named properties that a caller stores with a connection.
 */
package com.novell.ldap;

import java.util.Hashtable;

public class LDAPConstraints {
    private Hashtable<String, Object> properties = new Hashtable<>();

    public void setProperty(String name, Object value) throws LDAPException {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
