/*
 * Checks that a persistent search reports, in order, the adds, modifies, renames and deletes made
 * over a second connection, and that it stops after AbortPersistentSearch. The search starts on
 * the bean's own thread, so the test first modifies a probe entry until some event arrives and
 * only then makes its changes. The helper next skips any late probe reports, so only the temporary
 * entry's changes are compared.
 */
package com.novell.beans.NWIDirQuery;

import com.novell.beans.TestDirectory;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class PersistentSearchTest {
    private static final String PERSON = "cn=Temp Person,ou=People,dc=example,dc=com";
    private static final String RENAMED = "cn=Temp Renamed,ou=People,dc=example,dc=com";

    /**
     * One of the twelve people; changing its description leaves the other tests' entry counts
     * alone.
     */
    private static final String PROBE = "cn=Bob Adams,ou=People,dc=example,dc=com";

    /** The next change reported, passing over late reports of the probe. */
    private static NWChangedEntry next(NWIDirQueryTest.Events events) throws InterruptedException {
        // Each wait lasts up to 10 seconds, and a timeout fails the test instead of looping
        // forever.
        while (true) {
            NWIDirQueryEvent event = events.modified.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no directoryModified event");
            // Reports use full-name form, so the probe is recognised by its trailing /cn=Bob
            // Adams.
            if (!event.getChangedEntry().getEntry().getFullName().endsWith("/cn=Bob Adams")) {
                return event.getChangedEntry();
            }
        }
    }

    @Test
    void changesReachListenersUntilAborted() throws Exception {
        NWIDirQuery query = NWIDirQueryTest.query(TestDirectory.PEOPLE_FULL_NAME);
        NWIDirQueryTest.Events events = new NWIDirQueryTest.Events();
        query.addNWIDirQueryListener(events);
        query.setFields(new String[] {"cn"});
        query.PersistentSearch(NWChangeType.qryAny, true);
        try (LDAPConnection other = new LDAPConnection("localhost", TestDirectory.SERVER.getPort())) {
            // The search starts on the bean's own thread: touch a probe entry until it reports.
            for (int i = 0; i < 100 && events.modified.poll(100, TimeUnit.MILLISECONDS) == null; i++) {
                other.modify(PROBE, new Modification(ModificationType.REPLACE, "description", "probe " + i));
            }

            other.add("dn: " + PERSON, "objectClass: inetOrgPerson", "cn: Temp Person", "sn: Person");
            other.modify(PERSON, new Modification(ModificationType.REPLACE, "mail", "temp@example.com"));
            // The old RDN is deleted, so the rename reports the new name and gives the old one as
            // the previous DN, both in full-name form: cn=Temp Person under ou=People becomes
            // PEOPLE_FULL_NAME/cn=Temp Renamed.
            other.modifyDN(PERSON, "cn=Temp Renamed", true);
            other.delete(RENAMED);

            NWChangedEntry added = next(events);
            assertEquals(NWChangeType.qryAdd, added.getChangeType());
            assertEquals(TestDirectory.PEOPLE_FULL_NAME + "/cn=Temp Person", added.getEntry().getFullName());
            assertEquals("Temp Person", added.getEntry().getFieldValue("cn").get(0));
            assertTrue(added.hasChangeNumber());
            NWChangedEntry modified = next(events);
            assertEquals(NWChangeType.qryModify, modified.getChangeType());
            // Change numbers rise by one per change, so the modify directly follows the add.
            assertEquals(added.getChangeNumber() + 1, modified.getChangeNumber());
            NWChangedEntry renamed = next(events);
            assertEquals(NWChangeType.qryModDN, renamed.getChangeType());
            assertEquals(TestDirectory.PEOPLE_FULL_NAME + "/cn=Temp Renamed", renamed.getEntry().getFullName());
            assertEquals(TestDirectory.PEOPLE_FULL_NAME + "/cn=Temp Person", renamed.getPreviousDN());
            NWChangedEntry deleted = next(events);
            assertEquals(NWChangeType.qryDelete, deleted.getChangeType());
            assertEquals(TestDirectory.PEOPLE_FULL_NAME + "/cn=Temp Renamed", deleted.getEntry().getFullName());

            query.AbortPersistentSearch();
            // The pause gives the bean's thread time to stop before the next two changes, which
            // must then bring no event within half a second.
            Thread.sleep(300);
            other.add("dn: " + PERSON, "objectClass: inetOrgPerson", "cn: Temp Person", "sn: Person");
            other.delete(PERSON);
            assertNull(events.modified.poll(500, TimeUnit.MILLISECONDS));
            // The bean still searches normally afterwards, and the temporary entry is gone again,
            // so the count is back to twelve.
            assertEquals(NWIDirQueryTest.PEOPLE_BY_SN.size(), query.Search().length);
        }
    }
}
