package com.novell.beans.idirutil;

/**
 * <p>This interface must be implemented by beans which represent
 *    network resources. Server identity information will be established
 *    by calling methods of this interface.
 */
public interface NWResource {

    /**
     * Extract the part of a full name that represents a server in a network directory.
     *
     * @param fullName Full name, from which decoded server is extracted
     * @return String Server name, as decoded from full name
     * @throws NWFullNameException Full name is improperly formed
     */
    public String getServerFromFullName(String fullName) throws NWFullNameException;

    /**
     * Create a network resource full name from a server and a search base string.
     *
     * @param serverName Server name, as via {@link #getServerFromFullName}
     * @param searchBase LDAP search base within the server
     * @return String Full name built from server and search base values
     */
    public String fullNameFromServerAndSearchBase(String serverName, String searchBase);

    /**
     * Extract the part of a full name that represents a search base in a network directory.
     *
     * @param fullName Full name, from which decoded search base string is extracted
     * @return String  Search base name, as decoded from full name
     */
    public String getSearchBaseFromFullName(String fullName) throws NWFullNameException;

}
