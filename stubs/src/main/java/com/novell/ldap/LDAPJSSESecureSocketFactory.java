/*
 * Stand-in for the LDAP client library the beans import (not the real library): SSL sockets
 * from JSSE's default factory, so trust comes from the JVM's javax.net.ssl settings.
 */
package com.novell.ldap;

import javax.net.ssl.SSLSocketFactory;

public class LDAPJSSESecureSocketFactory {
    final javax.net.SocketFactory factory = SSLSocketFactory.getDefault();
}
