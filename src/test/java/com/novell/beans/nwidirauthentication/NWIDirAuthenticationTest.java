package com.novell.beans.nwidirauthentication;

import com.novell.beans.NWIDirQuery.NWIDirQuery;
import com.novell.beans.TestDirectory;
import com.novell.beans.idirutil.NWBeanException;
import com.novell.beans.idirutil.NWFullNameException;
import com.novell.beans.idirutil.NWLDAPException;
import com.novell.ldap.LDAPConnection;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NWIDirAuthenticationTest {

    /**
     * Sets only the full name and port; each test fills in the user name and password itself.
     */
    private static NWIDirAuthentication bean(int port) throws Exception {
        NWIDirAuthentication auth = new NWIDirAuthentication();
        auth.setFullName(TestDirectory.BASE_FULL_NAME);
        auth.setPortNumber(port);
        return auth;
    }

    @Test
    void anonymousConnectionAndUnauthenticate() throws Exception {
        NWIDirAuthentication auth = bean(TestDirectory.SERVER.getPort());
        auth.authenticate();
        assertNotNull(auth.getConnection());
        // With no user name the bind is anonymous, which leaves no authentication DN.
        assertNull(auth.getConnection().getAuthenticationDN());
        auth.unauthenticate();
        assertNull(auth.getConnection());
        // Unauthenticating drops the connection, and doing it again when there is none is refused.
        assertThrows(NWBeanException.class, auth::unauthenticate);
    }

    @Test
    void bindAsUserWithRelativeOrFullName() throws Exception {
        NWIDirAuthentication auth = bean(TestDirectory.SERVER.getPort());
        auth.setUserName("cn=Cora Diaz,ou=People");
        auth.setPassword("secret");
        auth.authenticate();
        // The relative user name gets the search base appended, and the user part is lower-cased:
        // cn=Cora Diaz,ou=People becomes cn=cora diaz,ou=people,dc=example,dc=com.
        assertEquals("cn=cora diaz,ou=people,dc=example,dc=com", auth.getConnection().getAuthenticationDN());
        auth.unauthenticate();

        // A user given as a full name is turned into the same DN.
        auth.setUserName(TestDirectory.PEOPLE_FULL_NAME + "/cn=Cora Diaz");
        auth.authenticate();
        assertEquals("cn=cora diaz,ou=people,dc=example,dc=com", auth.getConnection().getAuthenticationDN());
        // A user full name on a different host from the bean's is refused.
        assertThrows(NWFullNameException.class, () -> auth.setUserName("ldap://otherhost/dc=com/cn=x"));
    }

    @Test
    void userNameSetBeforeFullNameGetsTheSearchBase() throws Exception {
        NWIDirAuthentication auth = new NWIDirAuthentication();
        auth.setUserName("cn=Cora Diaz");
        auth.setFullName(TestDirectory.PEOPLE_FULL_NAME);
        auth.setPortNumber(TestDirectory.SERVER.getPort());
        auth.setPassword("secret");
        auth.authenticate();
        // With the user set before the full name, only cn=cora diaz is lower-cased; the search
        // base ou=People,dc=example,dc=com taken from the later full name is appended as written.
        assertEquals("cn=cora diaz,ou=People,dc=example,dc=com", auth.getConnection().getAuthenticationDN());
    }

    @Test
    void wrongPasswordFails() throws Exception {
        NWIDirAuthentication auth = bean(TestDirectory.SERVER.getPort());
        auth.setUserName("cn=Cora Diaz,ou=People");
        auth.setPassword("wrong");
        assertThrows(NWLDAPException.class, auth::authenticate);
        // A failed bind leaves no connection behind.
        assertNull(auth.getConnection());
    }

    @Test
    void bindOverSsl() throws Exception {
        // The secure port's certificate is trusted through the trust store properties that
        // TestDirectory sets.
        NWIDirAuthentication auth = bean(TestDirectory.SERVER.getSecurePort());
        auth.setSSLConnect(true);
        auth.setUserName("cn=Cora Diaz,ou=People");
        auth.setPassword("secret");
        auth.authenticate();
        assertEquals("cn=cora diaz,ou=people,dc=example,dc=com", auth.getConnection().getAuthenticationDN());
        auth.unauthenticate();
    }

    @Test
    void fullNameConversions() throws Exception {
        NWIDirAuthentication auth = new NWIDirAuthentication();
        assertEquals("localhost", auth.getServerFromFullName(TestDirectory.PEOPLE_FULL_NAME));
        assertEquals("ou=People,dc=example,dc=com", auth.getSearchBaseFromFullName(TestDirectory.PEOPLE_FULL_NAME));
        // The backslash form with an upper-case scheme is also read; its path is already in comma
        // form and comes back as written.
        assertEquals("ou=People,dc=example,dc=com",
                auth.getSearchBaseFromFullName("LDAP:\\\\localhost\\ou=People,dc=example,dc=com"));
        assertEquals(TestDirectory.PEOPLE_FULL_NAME,
                auth.fullNameFromServerAndSearchBase("localhost", "ou=People,dc=example,dc=com"));
        // An empty server gives an empty full name.
        assertEquals("", auth.fullNameFromServerAndSearchBase("", "dc=com"));
    }

    @Test
    void malformedFullNamesAreRefused() {
        NWIDirAuthentication auth = new NWIDirAuthentication();
        // Refused here: no scheme, an empty host with or without a path, an empty RDN between two
        // slashes, and a scheme alone.
        for (String name : new String[] {"localhost/dc=com", "ldap://", "ldap:///dc=com", "ldap://host//dc=com", "ldap:"}) {
            assertThrows(NWFullNameException.class, () -> auth.setFullName(name), name);
        }
        assertThrows(NWFullNameException.class, () -> auth.setFullName(null));
        // Authenticating with no full name set fails with the same exception.
        assertThrows(NWFullNameException.class, auth::authenticate);
    }

    @Test
    void portAndVersionOutOfRange() throws Exception {
        NWIDirAuthentication auth = new NWIDirAuthentication();
        // Ports -1 and 65536 are refused and 65535 is accepted; versions 1 and 4 are refused and 2
        // is accepted.
        assertThrows(NWBeanException.class, () -> auth.setPortNumber(-1));
        assertThrows(NWBeanException.class, () -> auth.setPortNumber(65536));
        auth.setPortNumber(65535);
        assertThrows(NWBeanException.class, () -> auth.setVersion(1));
        assertThrows(NWBeanException.class, () -> auth.setVersion(4));
        auth.setVersion(2);
        assertEquals(2, auth.getVersion());
    }

    @Test
    void connectionHandedToAnotherBean() throws Exception {
        NWIDirAuthentication auth = bean(TestDirectory.SERVER.getPort());
        auth.setUserName("cn=Cora Diaz,ou=People");
        auth.setPassword("secret");
        auth.authenticate();
        LDAPConnection connection = auth.getConnection();

        NWIDirQuery query = new NWIDirQuery();
        // The query bean takes its full name, port, version and user name from the connection it
        // is handed, and it keeps that same object.
        query.setConnection(connection);
        assertEquals(TestDirectory.BASE_FULL_NAME, query.getFullName());
        assertEquals(TestDirectory.SERVER.getPort(), query.getPortNumber());
        assertEquals(3, query.getVersion());
        // The user name comes back as a lower-case full name built from the bound DN.
        assertEquals("ldap://localhost/dc=com/dc=example/ou=people/cn=cora diaz", query.getUserName());
        assertSame(connection, query.getConnection());
        query.setFilter("(cn=Cora Diaz)");
        query.setSearchScope(2);
        // Searching over the shared connection finds Cora Diaz alone.
        assertEquals(1, query.Search().length);
    }
}
