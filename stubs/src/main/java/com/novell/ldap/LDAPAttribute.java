/*
 * Stand-in for the LDAP client library the beans import (not the real library): one attribute
 * of an entry, over the UnboundID SDK's Attribute.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

public class LDAPAttribute {
    private final Attribute attribute;

    LDAPAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public String getName() {
        return attribute.getName();
    }

    public int size() {
        return attribute.size();
    }

    public Enumeration getStringValues() {
        return Collections.enumeration(Arrays.asList(attribute.getValues()));
    }

    public Enumeration getByteValues() {
        return Collections.enumeration(Arrays.asList(attribute.getValueByteArrays()));
    }
}
