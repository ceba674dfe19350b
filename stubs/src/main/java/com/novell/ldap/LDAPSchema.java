/*
 * Stand-in for the LDAP client library the beans import (not the real library): the attribute
 * types read from the directory's subschema entry by LDAPConnection.fetchSchema.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.Enumeration;
import java.util.Vector;

public class LDAPSchema {
    private final Vector<LDAPAttributeSchema> attributes = new Vector<>();

    LDAPSchema(Schema schema) {
        // The syntax of a type that names none is inherited from its superior type.
        for (AttributeTypeDefinition type : schema.getAttributeTypes()) {
            attributes.add(new LDAPAttributeSchema(type.getNames(), type.getSyntaxOID(schema)));
        }
    }

    /** Enumerates LDAPAttributeSchema objects. */
    public Enumeration getAttributeSchemas() {
        return attributes.elements();
    }
}
