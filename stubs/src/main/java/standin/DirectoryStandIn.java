/*
 * Directory stand-in (not a real directory product): the UnboundID SDK's in-memory directory
 * server with the sample entries of sample.ldif, listening on loopback only, on a plain port and
 * an LDAPS port whose certificate is made at start, and persistent search added by
 * PersistentSearchHandler. Tests start it in-process; main() starts it
 * for the README's example.
 */
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.LDAPListener;
import com.unboundid.ldap.listener.LDAPListenerConfig;
import com.unboundid.ldap.listener.LDAPListenerRequestHandler;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ObjectPair;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

public class DirectoryStandIn {
    public static final String BASE_DN = "dc=example,dc=com";
    public static final String KEY_STORE_TYPE = "PKCS12";

    private final LDAPListener plain;
    private final LDAPListener secure;
    private final File keyStore;
    private final char[] keyStorePassword;

    /** Starts both listeners; a port of 0 takes a free one. */
    public DirectoryStandIn(int port, int securePort) throws Exception {
        InMemoryRequestHandler store = new InMemoryRequestHandler(new InMemoryDirectoryServerConfig(BASE_DN));
        try (LDIFReader reader = new LDIFReader(DirectoryStandIn.class.getResourceAsStream("sample.ldif"))) {
            store.importFromLDIF(true, reader);
        }
        ObjectPair<File, char[]> certificate =
                SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("DirectoryStandIn", KEY_STORE_TYPE);
        keyStore = certificate.getFirst();
        keyStorePassword = certificate.getSecond();
        // Built by hand: the SDK's SSLUtil would fix JSSE's default context before a client in this
        // JVM sets its trust store.
        KeyStore keys = KeyStore.getInstance(KEY_STORE_TYPE);
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, keyStorePassword);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, keyStorePassword);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        PersistentSearchHandler handler = new PersistentSearchHandler(store);
        plain = listen(port, handler, null);
        secure = listen(securePort, handler, ssl.getServerSocketFactory());
    }

    private static LDAPListener listen(int port, LDAPListenerRequestHandler handler, ServerSocketFactory factory)
            throws Exception {
        LDAPListenerConfig config = new LDAPListenerConfig(port, handler);
        config.setListenAddress(InetAddress.getLoopbackAddress());
        if (factory != null) {
            config.setServerSocketFactory(factory);
        }
        LDAPListener listener = new LDAPListener(config);
        listener.startListening();
        return listener;
    }

    public int getPort() {
        return plain.getListenPort();
    }

    public int getSecurePort() {
        return secure.getListenPort();
    }

    /** The key store holding the LDAPS certificate; a client may use it as its trust store. */
    public File getKeyStore() {
        return keyStore;
    }

    public char[] getKeyStorePassword() {
        return keyStorePassword;
    }

    public void shutDown() {
        plain.shutDown(true);
        secure.shutDown(true);
    }

    /** Arguments: plain port and LDAPS port, 10389 and 10636 by default. */
    public static void main(String[] args) throws Exception {
        DirectoryStandIn server = new DirectoryStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10389,
                args.length > 1 ? Integer.parseInt(args[1]) : 10636);
        System.out.println("Directory stand-in on localhost: port " + server.getPort() + ", LDAPS port "
                + server.getSecurePort() + ", base " + BASE_DN);
        System.out.println("LDAPS trust store: -Djavax.net.ssl.trustStore=" + server.getKeyStore()
                + " -Djavax.net.ssl.trustStoreType=" + KEY_STORE_TYPE
                + " -Djavax.net.ssl.trustStorePassword=" + new String(server.getKeyStorePassword()));
    }
}
