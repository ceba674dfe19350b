package example;

import com.novell.beans.NWIDirQuery.NWIDirQuery;
import com.novell.beans.NWIDirQuery.NWQueryResult;

/**
 * Searches a directory with the query bean and prints the people found, sorted by surname.
 * Arguments: the full name to search below, such as ldap://localhost/dc=com/dc=example/ou=People,
 * and the port.
 */
public class QueryExample {
    public static void main(String[] args) throws Exception {
        NWIDirQuery query = new NWIDirQuery();
        query.setFullName(args[0]);
        query.setPortNumber(Integer.parseInt(args[1]));
        query.authenticate();
        query.setFilter("(objectClass=inetOrgPerson)");
        // sn is only a sort key, not a field, so its values are not returned with each result.
        query.setFields(new String[] {"cn", "mail"});
        query.setSortKeys(new String[] {"sn"});
        for (NWQueryResult result : query.Search()) {
            System.out.println(result.getFullName() + "  " + result.getFieldValue("mail").get(0));
        }
        query.unauthenticate();
    }
}
