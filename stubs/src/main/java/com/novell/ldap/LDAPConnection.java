/*
 * Stand-in for the LDAP client library the beans import (not the real library): a connection to
 * a directory. Connecting, binding, searching and abandoning are handed on to the UnboundID LDAP
 * SDK's LDAPConnection.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.DereferencePolicy;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchResultListener;
import com.unboundid.ldap.sdk.SearchResultReference;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.schema.Schema;

import javax.net.SocketFactory;
import java.util.ArrayList;
import java.util.List;

public class LDAPConnection implements Cloneable {
    public static final int SCOPE_BASE = 0;
    public static final int SCOPE_ONE = 1;
    public static final int SCOPE_SUB = 2;
    public static final int DEFAULT_PORT = 389;

    private final SocketFactory socketFactory;
    private com.unboundid.ldap.sdk.LDAPConnection connection;
    private String host;
    private int port;
    private int protocolVersion = 3;
    private String authenticationDN;
    private LDAPConstraints constraints = new LDAPConstraints();

    public LDAPConnection() {
        socketFactory = null;
    }

    public LDAPConnection(LDAPJSSESecureSocketFactory factory) {
        socketFactory = factory.factory;
    }

    public void connect(String host, int port) throws LDAPException {
        try {
            connection = socketFactory == null ? new com.unboundid.ldap.sdk.LDAPConnection(host, port)
                    : new com.unboundid.ldap.sdk.LDAPConnection(socketFactory, host, port);
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
        this.host = host;
        this.port = port;
    }

    /** A simple bind; an empty DN binds anonymously. */
    public void bind(int version, String dn, byte[] password) throws LDAPException {
        String bindDN = dn == null ? "" : dn;
        try {
            connection.bind(new SimpleBindRequest(bindDN, password == null ? new byte[0] : password));
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
        // The version argument is only recorded here for getProtocolVersion; the bind itself goes
        // out through the UnboundID SDK, which speaks only LDAPv3, whereas the real LDAPConnection
        // sends the version it is given.
        protocolVersion = version;
        authenticationDN = bindDN.isEmpty() ? null : bindDN;
    }

    public void disconnect() throws LDAPException {
        if (connection == null) {
            throw new LDAPException("Not connected", LDAPException.SERVER_DOWN, null);
        }
        connection.close();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    /** The DN bound as, or null while anonymous. */
    public String getAuthenticationDN() {
        return authenticationDN;
    }

    public LDAPConstraints getConstraints() {
        return constraints;
    }

    public void setConstraints(LDAPConstraints constraints) {
        this.constraints = constraints;
    }

    /** A second handle on the same session. */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getSchemaDN() throws LDAPException {
        try {
            return connection.getRootDSE().getAttributeValue("subschemaSubentry");
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
    }

    public LDAPSchema fetchSchema(String schemaDN) throws LDAPException {
        try {
            SearchResultEntry entry = connection.getEntry(schemaDN, "attributeTypes");
            return entry == null ? null : new LDAPSchema(new Schema(entry));
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
    }

    public LDAPSearchResults search(String base, int scope, String filter, String[] attributes,
            boolean typesOnly) throws LDAPException {
        // With no constraints passed, this stub sets no size or time limit and never reads the
        // connection's constraints field, while the real LDAPConnection searches with the
        // connection's default search constraints.
        return search(base, scope, filter, attributes, typesOnly, (LDAPSearchConstraints) null);
    }

    public LDAPSearchResults search(String base, int scope, String filter, String[] attributes,
            boolean typesOnly, LDAPSearchConstraints cons) throws LDAPException {
        final List<Object> items = new ArrayList<>();
        SearchResultListener listener = new SearchResultListener() {
            public void searchEntryReturned(SearchResultEntry entry) {
                items.add(new LDAPEntry(entry));
            }

            public void searchReferenceReturned(SearchResultReference reference) {
                items.add(new LDAPReferralException(reference.getReferralURLs()));
            }
        };
        SearchResult result;
        try {
            result = connection.search(request(listener, base, scope, filter, attributes, typesOnly, cons));
        } catch (LDAPSearchException e) {
            int code = e.getResultCode().intValue();
            if (code != LDAPException.SIZE_LIMIT_EXCEEDED && code != LDAPException.TIME_LIMIT_EXCEEDED) {
                throw LDAPException.from(e);
            }
            items.add(LDAPException.from(e));
            result = e.getSearchResult();
        }
        return new LDAPSearchResults(items, LDAPControl.wrap(result.getResponseControls()));
    }

    /** Sends the search and returns at once; its messages arrive in the queue. */
    public LDAPSearchQueue search(String base, int scope, String filter, String[] attributes,
            boolean typesOnly, LDAPSearchQueue queue, LDAPSearchConstraints cons) throws LDAPException {
        LDAPSearchQueue target = queue == null ? new LDAPSearchQueue() : queue;
        SearchRequest request = request(target, base, scope, filter, attributes, typesOnly, cons);
        request.setResponseTimeoutMillis(0L);
        try {
            target.requestID = connection.asyncSearch(request);
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
        return target;
    }

    public void abandon(LDAPSearchQueue queue) throws LDAPException {
        if (queue == null || queue.requestID == null) {
            return;
        }
        try {
            connection.abandon(queue.requestID);
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
    }

    private SearchRequest request(SearchResultListener listener, String base, int scope, String filter,
            String[] attributes, boolean typesOnly, LDAPSearchConstraints cons) throws LDAPException {
        if (connection == null) {
            throw new LDAPException("Not connected", LDAPException.SERVER_DOWN, null);
        }
        // Filters may come without their outer parentheses.
        String text = filter.trim().startsWith("(") ? filter : "(" + filter + ")";
        SearchRequest request;
        try {
            request = new SearchRequest(listener, base, SearchScope.valueOf(scope), DereferencePolicy.NEVER,
                    0, 0, typesOnly, Filter.create(text), attributes == null ? new String[0] : attributes);
        } catch (com.unboundid.ldap.sdk.LDAPException e) {
            throw LDAPException.from(e);
        }
        if (cons != null) {
            request.setSizeLimit(cons.maxResults);
            request.setTimeLimitSeconds((cons.timeLimitMillis + 999) / 1000);
            request.setFollowReferrals(cons.referralFollowing);
            if (cons.referralFollowing) {
                LDAPConnectionOptions options = connection.getConnectionOptions();
                options.setReferralHopLimit(cons.hopLimit);
                connection.setConnectionOptions(options);
            }
            if (cons.controls != null) {
                for (LDAPControl control : cons.controls) {
                    request.addControl(control.toControl());
                }
            }
        }
        return request;
    }
}
