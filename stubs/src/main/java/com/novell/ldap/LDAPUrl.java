/*
 * Stand-in for the LDAP client library the beans import (not the real library): an LDAP URL,
 * parsed by the UnboundID SDK.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.LDAPURL;

import java.net.MalformedURLException;

public class LDAPUrl {
    private final LDAPURL url;

    public LDAPUrl(String url) throws MalformedURLException {
        try {
            this.url = new LDAPURL(url);
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }

    public String getHost() {
        return url.getHost();
    }

    public int getPort() {
        return url.getPort();
    }

    public String getDN() {
        return url.getBaseDN().toString();
    }

    public String getFilter() {
        return url.getFilter().toString();
    }
}
