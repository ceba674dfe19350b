/*
 * Part of the directory stand-in (not a real directory product): adds persistent search to the
 * UnboundID SDK's in-memory request handler, which it wraps. A search with the persistent search
 * control is registered and gets no response; each later successful add, delete, modify or
 * modify DN, on any connection, sends the changed entry to every registered search that takes it,
 * with an entry change notification control. An abandon, or the connection closing, ends it.
 */
package standin;

import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.LDAPListenerClientConnection;
import com.unboundid.ldap.listener.LDAPListenerRequestHandler;
import com.unboundid.ldap.protocol.AbandonRequestProtocolOp;
import com.unboundid.ldap.protocol.AddRequestProtocolOp;
import com.unboundid.ldap.protocol.BindRequestProtocolOp;
import com.unboundid.ldap.protocol.CompareRequestProtocolOp;
import com.unboundid.ldap.protocol.DeleteRequestProtocolOp;
import com.unboundid.ldap.protocol.ExtendedRequestProtocolOp;
import com.unboundid.ldap.protocol.GenericResponseProtocolOp;
import com.unboundid.ldap.protocol.LDAPMessage;
import com.unboundid.ldap.protocol.ModifyDNRequestProtocolOp;
import com.unboundid.ldap.protocol.ModifyRequestProtocolOp;
import com.unboundid.ldap.protocol.SearchRequestProtocolOp;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.controls.EntryChangeNotificationControl;
import com.unboundid.ldap.sdk.controls.PersistentSearchChangeType;
import com.unboundid.ldap.sdk.controls.PersistentSearchRequestControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PersistentSearchHandler extends LDAPListenerRequestHandler {

    /** One registered persistent search. */
    private static final class Search {
        final LDAPListenerClientConnection connection;
        final int messageID;
        final SearchRequestProtocolOp request;
        final PersistentSearchRequestControl control;

        Search(LDAPListenerClientConnection connection, int messageID, SearchRequestProtocolOp request,
                PersistentSearchRequestControl control) {
            this.connection = connection;
            this.messageID = messageID;
            this.request = request;
            this.control = control;
        }
    }

    private final InMemoryRequestHandler store;
    private final LDAPListenerClientConnection connection;
    private final List<Search> searches;
    private final AtomicLong changeNumber;

    public PersistentSearchHandler(InMemoryRequestHandler store) {
        this(store, null, new CopyOnWriteArrayList<>(), new AtomicLong());
    }

    private PersistentSearchHandler(InMemoryRequestHandler store, LDAPListenerClientConnection connection,
            List<Search> searches, AtomicLong changeNumber) {
        this.store = store;
        this.connection = connection;
        this.searches = searches;
        this.changeNumber = changeNumber;
    }

    public PersistentSearchHandler newInstance(LDAPListenerClientConnection connection) throws LDAPException {
        return new PersistentSearchHandler(store.newInstance(connection), connection, searches, changeNumber);
    }

    public void closeInstance() {
        searches.removeIf(search -> search.connection == connection);
        store.closeInstance();
    }

    public void processAbandonRequest(int messageID, AbandonRequestProtocolOp request, List<Control> controls) {
        searches.removeIf(search -> search.connection == connection && search.messageID == request.getIDToAbandon());
        store.processAbandonRequest(messageID, request, controls);
    }

    public LDAPMessage processSearchRequest(int messageID, SearchRequestProtocolOp request, List<Control> controls) {
        for (Control control : controls) {
            if (PersistentSearchRequestControl.PERSISTENT_SEARCH_REQUEST_OID.equals(control.getOID())) {
                try {
                    // The control's changesOnly flag is never read, so entries that already match
                    // the search are not sent when it is registered; a directory that implements
                    // persistent search sends those existing entries first when changesOnly is
                    // false.
                    searches.add(new Search(connection, messageID, request, new PersistentSearchRequestControl(control)));
                } catch (LDAPException e) {
                    return store.processSearchRequest(messageID, request, controls);
                }
                // No response: the search stays open until it is abandoned.
                return null;
            }
        }
        return store.processSearchRequest(messageID, request, controls);
    }

    public LDAPMessage processAddRequest(int messageID, AddRequestProtocolOp request, List<Control> controls) {
        LDAPMessage response = store.processAddRequest(messageID, request, controls);
        notify(response, PersistentSearchChangeType.ADD, request.getDN(), null, null);
        return response;
    }

    public LDAPMessage processDeleteRequest(int messageID, DeleteRequestProtocolOp request, List<Control> controls) {
        Entry before = entry(request.getDN());
        LDAPMessage response = store.processDeleteRequest(messageID, request, controls);
        notify(response, PersistentSearchChangeType.DELETE, null, before, null);
        return response;
    }

    public LDAPMessage processModifyRequest(int messageID, ModifyRequestProtocolOp request, List<Control> controls) {
        LDAPMessage response = store.processModifyRequest(messageID, request, controls);
        notify(response, PersistentSearchChangeType.MODIFY, request.getDN(), null, null);
        return response;
    }

    public LDAPMessage processModifyDNRequest(int messageID, ModifyDNRequestProtocolOp request,
            List<Control> controls) {
        LDAPMessage response = store.processModifyDNRequest(messageID, request, controls);
        try {
            DN previous = new DN(request.getDN());
            DN parent = request.getNewSuperiorDN() == null ? previous.getParent() : new DN(request.getNewSuperiorDN());
            notify(response, PersistentSearchChangeType.MODIFY_DN, new DN(new RDN(request.getNewRDN()), parent).toString(),
                    null, request.getDN());
        } catch (LDAPException e) {
            // A name that does not parse was refused by the store, so there is no change to report.
        }
        return response;
    }

    public LDAPMessage processBindRequest(int messageID, BindRequestProtocolOp request, List<Control> controls) {
        return store.processBindRequest(messageID, request, controls);
    }

    public LDAPMessage processCompareRequest(int messageID, CompareRequestProtocolOp request, List<Control> controls) {
        return store.processCompareRequest(messageID, request, controls);
    }

    public LDAPMessage processExtendedRequest(int messageID, ExtendedRequestProtocolOp request,
            List<Control> controls) {
        return store.processExtendedRequest(messageID, request, controls);
    }

    private Entry entry(String dn) {
        try {
            return store.getEntry(dn);
        } catch (LDAPException e) {
            return null;
        }
    }

    /**
     * After a successful change, sends the entry (read by its DN now, or as given) to each
     * registered search whose change types, base, scope and filter take it.
     */
    private void notify(LDAPMessage response, PersistentSearchChangeType type, String dn, Entry given,
            String previousDN) {
        if (((GenericResponseProtocolOp) response.getProtocolOp()).getResultCode() != ResultCode.SUCCESS_INT_VALUE) {
            return;
        }
        Entry entry = given != null ? given : entry(dn);
        if (entry == null) {
            return;
        }
        EntryChangeNotificationControl notification =
                new EntryChangeNotificationControl(type, previousDN, changeNumber.incrementAndGet());
        for (Search search : searches) {
            try {
                if (search.control.getChangeTypes().contains(type)
                        && entry.getParsedDN().matchesBaseAndScope(search.request.getBaseDN(), search.request.getScope())
                        && search.request.getFilter().matchesEntry(entry, store.getSchema())) {
                    // The request's typesOnly flag is not read here, so attribute values are
                    // always sent; an LDAP server returns the attribute names without values when
                    // that flag is set.
                    Entry selected = select(entry, search.request.getAttributes());
                    if (search.control.returnECs()) {
                        search.connection.sendSearchResultEntry(search.messageID, selected, notification);
                    } else {
                        search.connection.sendSearchResultEntry(search.messageID, selected);
                    }
                }
            } catch (LDAPException e) {
                // A search whose connection failed ends; the others go on.
                searches.remove(search);
            }
        }
    }

    /** The entry with only the requested attributes, or all of them when none or "*" is asked for. */
    private static Entry select(Entry entry, List<String> attributes) {
        if (attributes.isEmpty() || attributes.contains("*")) {
            return entry;
        }
        Entry selected = new Entry(entry.getDN());
        for (Attribute attribute : entry.getAttributes()) {
            for (String name : attributes) {
                if (name.equalsIgnoreCase(attribute.getBaseName())) {
                    selected.addAttribute(attribute);
                }
            }
        }
        return selected;
    }
}
