/*
 * Stand-in for the LDAP client library the beans import (not the real library): the attributes
 * of an entry.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LDAPAttributeSet {
    private final List<LDAPAttribute> attributes = new ArrayList<>();

    LDAPAttributeSet(Collection<Attribute> attributes) {
        for (Attribute a : attributes) {
            this.attributes.add(new LDAPAttribute(a));
        }
    }

    /** Iterates over LDAPAttribute objects. */
    public Iterator iterator() {
        return attributes.iterator();
    }
}
