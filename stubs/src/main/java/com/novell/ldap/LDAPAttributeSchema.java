/*
 * Stand-in for the LDAP client library the beans import (not the real library): one attribute
 * type of the directory's schema, with its names and syntax OID.
 */
package com.novell.ldap;

public class LDAPAttributeSchema {
    private final String[] names;
    private final String syntax;

    LDAPAttributeSchema(String[] names, String syntax) {
        this.names = names;
        this.syntax = syntax;
    }

    public String[] getNames() {
        return names;
    }

    public String getSyntaxString() {
        return syntax;
    }
}
