/*
 * Stand-in for the LDAP client library the beans import (not the real library): the messages of
 * a search sent with LDAPConnection's queue form, gathered from the UnboundID SDK's asynchronous
 * search as they arrive.
 */
package com.novell.ldap;

import com.unboundid.ldap.sdk.AsyncRequestID;
import com.unboundid.ldap.sdk.AsyncSearchResultListener;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchResultReference;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LDAPSearchQueue implements AsyncSearchResultListener {
    private final ConcurrentLinkedQueue<LDAPMessage> messages = new ConcurrentLinkedQueue<>();
    AsyncRequestID requestID;

    public boolean isResponseReceived() {
        return !messages.isEmpty();
    }

    /** The next message, or null when nothing waits. */
    public LDAPMessage getResponse() {
        // This never waits, unlike JLDAP's getResponse, which blocks until a message arrives.
        return messages.poll();
    }

    public void searchEntryReturned(SearchResultEntry entry) {
        messages.add(new LDAPSearchResult(new LDAPEntry(entry), LDAPControl.wrap(entry.getControls())));
    }

    public void searchReferenceReturned(SearchResultReference reference) {
        messages.add(new LDAPSearchResultReference(reference.getReferralURLs(),
                LDAPControl.wrap(reference.getControls())));
    }

    public void searchResultReceived(AsyncRequestID id, SearchResult result) {
        messages.add(new LDAPResponse(result, LDAPControl.wrap(result.getResponseControls())));
    }
}
