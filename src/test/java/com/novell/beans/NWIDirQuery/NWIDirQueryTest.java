/*
 * Checks the query bean's one-off searches against the shared test directory: sorting, field
 * selection, limits, scopes, binary values, referrals, asynchronous runs, supported controls and
 * the settings it refuses. Most tests build an anonymously authenticated bean through query and
 * register an Events collector to catch what the bean fires. They then compare the cn values that
 * names pulls from each result with the expected list. Events are read from blocking queues with a
 * timeout, since the bean may fire them from another thread.
 */
package com.novell.beans.NWIDirQuery;

import com.novell.beans.TestDirectory;
import com.novell.beans.idirutil.NWBeanException;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class NWIDirQueryTest {
    /**
     * The twelve people in surname order, which is why Ivan Horvat comes before Hugo Ito: Horvat
     * sorts before Ito, though Hugo sorts before Ivan. The persistent search and virtual list
     * tests also index into this list.
     */
    static final List<String> PEOPLE_BY_SN = Arrays.asList("Bob Adams", "Ann Baker", "Carl Cohen", "Cora Diaz",
            "Dan Evans", "Eve Fischer", "Gina Garcia", "Ivan Horvat", "Hugo Ito", "Karl Jensen", "Lena Kowalski",
            "Mia Lopez");

    /** Collects the events a query bean fires. */
    static class Events implements NWIDirQueryListener {
        /**
         * Each queue holds at most 100 events; add throws if a queue is full instead of blocking
         * the bean's thread.
         */
        final BlockingQueue<NWIDirQueryEvent> completed = new ArrayBlockingQueue<>(100);
        final BlockingQueue<NWIDirQueryEvent> modified = new ArrayBlockingQueue<>(100);

        public void searchCompleted(NWIDirQueryEvent ev) {
            completed.add(ev);
        }

        public void directoryModified(NWIDirQueryEvent ev) {
            modified.add(ev);
        }
    }

    /**
     * The bind is anonymous, since no user name is set, and it is done before returning so callers
     * can search at once.
     */
    static NWIDirQuery query(String fullName) throws Exception {
        NWIDirQuery query = new NWIDirQuery();
        query.setFullName(fullName);
        query.setPortNumber(TestDirectory.SERVER.getPort());
        query.authenticate();
        return query;
    }

    /**
     * Takes the first cn value of each result, so cn must be among the requested fields; a result
     * without it gives null from getFieldValue, and the get then throws.
     */
    static List<String> names(NWQueryResult[] results) throws Exception {
        List<String> names = new ArrayList<>();
        for (NWQueryResult result : results) {
            names.add((String) result.getFieldValue("cn").get(0));
        }
        return names;
    }

    @Test
    void synchronousSearch() throws Exception {
        NWIDirQuery query = query(TestDirectory.PEOPLE_FULL_NAME);
        Events events = new Events();
        query.addNWIDirQueryListener(events);
        query.setFilter("(objectClass=inetOrgPerson)");
        query.setFields(new String[] {"cn", "mail"});
        // Though only cn and mail were asked for, the bean puts objectClass first in its field
        // list.
        assertEquals("objectClass", query.getFields()[0]);
        query.setSortKeys(new String[] {"sn"});
        query.setTimeLimit(10);
        NWQueryResult[] results = query.Search();
        assertEquals(PEOPLE_BY_SN, names(results));
        NWQueryResult first = results[0];
        assertEquals(TestDirectory.PEOPLE_FULL_NAME + "/cn=Bob Adams", first.getFullName());
        assertEquals("cn=Bob Adams", first.getShortName());
        // The layout is the entry's object classes joined by commas.
        assertEquals("top,person,organizationalPerson,inetOrgPerson", first.getLayout());
        // Field names match without regard to case, so MAIL finds mail.
        assertEquals("bob.adams@example.com", first.getFieldValue("MAIL").get(0));
        // sn is used only to sort and was not requested, so it comes back as null.
        assertNull(first.getFieldValue("sn"));
        // The searchCompleted event carries the very array that Search returned.
        assertSame(results, events.completed.poll(5, TimeUnit.SECONDS).getResults());

        // A limit of 3 keeps the first three in sort order, Bob Adams to Carl Cohen.
        query.setMaximumResults(3);
        assertEquals(PEOPLE_BY_SN.subList(0, 3), names(query.Search()));
    }

    @Test
    void lostConnectionIsReopened() throws Exception {
        NWIDirQuery query = query(TestDirectory.PEOPLE_FULL_NAME);
        // Closing the bean's connection under it must not break the next Search, which connects
        // again.
        query.getConnection().disconnect();
        assertEquals(PEOPLE_BY_SN.size(), query.Search().length);
    }

    @Test
    void searchScopes() throws Exception {
        NWIDirQuery query = query(TestDirectory.PEOPLE_FULL_NAME);
        // A base search returns only the named entry itself.
        query.setSearchScope(NWSearchScope.qrySearchBase);
        NWQueryResult[] base = query.Search();
        assertEquals(1, base.length);
        assertEquals(TestDirectory.PEOPLE_FULL_NAME, base[0].getFullName());
        assertEquals("ou=People", base[0].getShortName());

        query.setFullName(TestDirectory.BASE_FULL_NAME);
        // The filter has no outer parentheses and is still accepted.
        query.setFilter("sn=*");
        // From the base, subordinates reaches only the level just below it, where ou=People has no
        // sn, so nothing matches; subtree goes on down to the twelve people.
        query.setSearchScope(NWSearchScope.qrySearchSubordinates);
        assertEquals(0, query.Search().length);
        query.setSearchScope(NWSearchScope.qrySearchSubtree);
        assertEquals(PEOPLE_BY_SN.size(), query.Search().length);
    }

    @Test
    void binaryAndIntegerSyntaxesComeAsBytes() throws Exception {
        // With no search base, the bean queries the server's root entry, whose full name ends in a
        // bare slash.
        NWIDirQuery query = query("ldap://localhost");
        query.setSearchScope(NWSearchScope.qrySearchBase);
        query.setFields(new String[] {"supportedLDAPVersion", "vendorName"});
        NWQueryResult[] results = query.Search();
        assertEquals(1, results.length);
        assertEquals("ldap://localhost/", results[0].getFullName());
        // supportedLDAPVersion comes back as bytes, the text 3 encoded, while vendorName stays a
        // String.
        assertArrayEquals("3".getBytes(), (byte[]) results[0].getFieldValue("supportedLDAPVersion").get(0));
        assertTrue(results[0].getFieldValue("vendorName").get(0) instanceof String);
    }

    @Test
    void referralsWithoutFollowing() throws Exception {
        NWIDirQuery query = query(TestDirectory.BASE_FULL_NAME);
        Events events = new Events();
        query.addNWIDirQueryListener(events);
        // With automatic referrals off, the referral is handed back next to the one result instead
        // of being followed.
        query.setAutoReferrals(false);
        NWQueryResult[] results = query.Search();
        assertEquals(1, results.length);
        NWReferral[] referrals = query.getReferrals();
        assertEquals(1, referrals.length);
        // The referral URL comes back with its DN in comma form and the port appended after it.
        assertEquals("ldap://partners.example.com/ou=Partners,dc=example,dc=com:389", referrals[0].getFullName());
        assertEquals("(objectClass=*)", referrals[0].getFilter());
        assertSame(referrals, events.completed.poll(5, TimeUnit.SECONDS).getReferrals());
    }

    @Test
    void asynchronousSearch() throws Exception {
        NWIDirQuery query = query(TestDirectory.PEOPLE_FULL_NAME);
        Events events = new Events();
        query.addNWIDirQueryListener(events);
        query.setSearchMode(NWSearchMode.qrySearchAsynchronous);
        query.setFields(new String[] {"cn"});
        query.setSortKeys(new String[] {"sn"});
        // In asynchronous mode, Search returns null at once and the results arrive only in the
        // searchCompleted event.
        assertNull(query.Search());
        NWIDirQueryEvent event = events.completed.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(PEOPLE_BY_SN, names(event.getResults()));
        assertEquals(TestDirectory.PEOPLE_FULL_NAME + "/cn=Bob Adams", event.getResults()[0].getFullName());

        assertNull(query.Search());
        // Aborting still fires searchCompleted with however many results had arrived, so there are
        // at most twelve.
        query.AbortSearch();
        event = events.completed.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event.getResults().length <= PEOPLE_BY_SN.size());
    }

    @Test
    void queryExtensionsListSupportedControls() throws Exception {
        List<String> ids = new ArrayList<>();
        for (NWQueryExtension extension : query(TestDirectory.BASE_FULL_NAME).getQueryExtensions()) {
            ids.add(extension.getID());
        }
        // Only the presence of this control ID is checked; the list may hold others.
        assertTrue(ids.contains("1.2.840.113556.1.4.473"), ids.toString());
    }

    @Test
    void refusedSettingsAndCalls() throws Exception {
        // A bean with no full name and no connection refuses to search or to list extensions.
        NWIDirQuery query = new NWIDirQuery();
        assertThrows(NWBeanException.class, query::Search);
        assertThrows(NWBeanException.class, query::getQueryExtensions);
        // Scope values 3 and -1 and search mode 2 lie outside what the bean accepts.
        assertThrows(NWBeanException.class, () -> query.setSearchScope(3));
        assertThrows(NWBeanException.class, () -> query.setSearchScope(-1));
        assertThrows(NWBeanException.class, () -> query.setSearchMode(2));
        // Negative limits are refused, while zero is accepted, since the virtual list test sets
        // maximum results to 0.
        assertThrows(NWBeanException.class, () -> query.setTimeLimit(-1));
        assertThrows(NWBeanException.class, () -> query.setMaximumResults(-1));
        assertThrows(NWBeanException.class, () -> query.setReferralHopLimit(-1));
        assertThrows(NWBeanException.class, () -> query.PersistentSearch(3, true));
        Events events = new Events();
        // Removing a listener that was never added throws, and so does adding the same one twice;
        // the final remove then succeeds.
        assertThrows(NWBeanException.class, () -> query.removeNWIDirQueryListener(events));
        query.addNWIDirQueryListener(events);
        assertThrows(NWBeanException.class, () -> query.addNWIDirQueryListener(events));
        query.removeNWIDirQueryListener(events);
    }
}
