/*
 * Checks the query bean's virtual list browsing over the twelve people sorted by surname. Find
 * jumps to a position given in percent, and FindNext and FindPrev then return windows next to the
 * last one returned; misuse is refused with fixed messages. browser sets up the three things
 * browsing needs: an objectClass filter, sort keys, and maximum results left at 0.
 */
package com.novell.beans.NWIDirQuery;

import com.novell.beans.TestDirectory;
import com.novell.beans.idirutil.NWBeanException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static com.novell.beans.NWIDirQuery.NWIDirQueryTest.PEOPLE_BY_SN;
import static com.novell.beans.NWIDirQuery.NWIDirQueryTest.names;
import static org.junit.jupiter.api.Assertions.*;

class VirtualListTest {

    private static NWIDirQuery browser() throws Exception {
        NWIDirQuery query = NWIDirQueryTest.query(TestDirectory.PEOPLE_FULL_NAME);
        // The filter has no outer parentheses and still counts as an objectClass filter.
        query.setFilter("objectClass=inetOrgPerson");
        query.setFields(new String[] {"cn"});
        query.setSortKeys(new String[] {"sn"});
        return query;
    }

    private static String name(NWQueryResult result) throws Exception {
        return (String) result.getFieldValue("cn").get(0);
    }

    @Test
    void walkTheSortedList() throws Exception {
        NWIDirQuery query = browser();
        assertEquals("Bob Adams", name(query.Find(0)));
        assertEquals("Mia Lopez", name(query.Find(100)));
        // 25 percent of 12 entries is offset 3, the third entry; the windows follow on from it.
        assertEquals("Carl Cohen", name(query.Find(25)));
        // After Find(25) lands on index 2, windows of three run on from index 3: first indices 3
        // to 5, then 6 to 8.
        assertEquals(PEOPLE_BY_SN.subList(3, 6), names(query.FindNext(3)));
        assertEquals(PEOPLE_BY_SN.subList(6, 9), names(query.FindNext(3)));
        // FindPrev returns the window before the last one returned: after 6 to 8 it gives 3 to 5,
        // then 0 to 2.
        assertEquals(PEOPLE_BY_SN.subList(3, 6), names(query.FindPrev(3)));
        assertEquals(PEOPLE_BY_SN.subList(0, 3), names(query.FindPrev(3)));
        // A new Find starts the next window right after the entry it found.
        query.FindNext(3);
        assertEquals("Carl Cohen", name(query.Find(25)));
        assertEquals(PEOPLE_BY_SN.subList(3, 4), names(query.FindNext(1)));
        // No fields, as by default, still finds the entry.
        query.setFields(null);
        assertEquals("cn=Bob Adams", query.Find(0).getShortName());
    }

    private static void refused(String message, Executable call) {
        // The message text must match exactly, so rewording any of the bean's messages breaks this
        // test.
        assertEquals(message, assertThrows(NWBeanException.class, call).getMessage());
    }

    @Test
    void browsingErrors() throws Exception {
        NWIDirQuery query = browser();
        // FindNext without an earlier Find is refused.
        refused("Call Find with a target index before FindNext or FindPrev", () -> query.FindNext(1));
        refused("The number of records must be at least 1", () -> query.FindPrev(0));
        refused("The target index must be from 0 to 100", () -> query.Find(101));
        refused("The target index must be from 0 to 100", () -> query.Find(-1));
        // Find takes an Object and refuses any target that is not an Integer, even a numeric
        // string.
        refused("The target must be an Integer", () -> query.Find("50"));
        // Each setting is put right before the next check, so each refusal comes from one
        // condition alone.
        query.setMaximumResults(5);
        refused("Virtual list browsing needs maximum results set to 0", () -> query.Find(50));
        query.setMaximumResults(0);
        query.setFilter("(cn=*)");
        refused("Virtual list browsing needs an objectClass filter", () -> query.Find(50));
        query.setFilter("(objectClass=person)");
        query.setSortKeys(null);
        refused("Virtual list browsing needs sort keys", () -> query.Find(50));
    }
}
