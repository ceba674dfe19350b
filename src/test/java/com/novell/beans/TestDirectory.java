package com.novell.beans;

import standin.DirectoryStandIn;

/**
 * The directory stand-in, started once for all tests on free loopback ports. The JVM is told to
 * trust its LDAPS certificate, as a user would, before any connection is made.
 */
public final class TestDirectory {
    public static final String BASE_FULL_NAME = "ldap://localhost/dc=com/dc=example";
    public static final String PEOPLE_FULL_NAME = BASE_FULL_NAME + "/ou=People";
    public static final DirectoryStandIn SERVER;

    static {
        try {
            // Port 0 for both listeners lets free ports be picked.
            SERVER = new DirectoryStandIn(0, 0);
        } catch (Exception e) {
            // After this error, every later use of the class fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        // The default SSL context reads these properties once, on first use, so they must be set
        // before any secure connection.
        System.setProperty("javax.net.ssl.trustStore", SERVER.getKeyStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", DirectoryStandIn.KEY_STORE_TYPE);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(SERVER.getKeyStorePassword()));
    }

    private TestDirectory() {
    }
}
