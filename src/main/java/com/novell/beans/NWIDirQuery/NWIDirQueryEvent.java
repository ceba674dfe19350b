package com.novell.beans.NWIDirQuery;

import java.util.EventObject;

/**
    This class will be used by Java
    delegation based notification mechanisim to invoke callback methods.
    It defines methods to be used to determine which call back is invoked
     and to retreive data associated with the callback.
 */

public class NWIDirQueryEvent extends EventObject
{
    private String m_FullName;
    private NWQueryResult[] m_QueryResults = null;
    private NWReferral[] m_Referrals;
    private NWChangedEntry m_changedEntry = null;

    /** The contructer will accept the data needed to fetch the results.
     *
     * @param source NWIdirquery object
     * @param fullName Name of the tree
     * @param queryResult Search results
     * @param referral  Array of referrals
     * @param changedEntry changed Entry
     */
    protected NWIDirQueryEvent(NWIDirQuery source,
                               String fullName,
                               NWQueryResult[] queryResult,
                               NWReferral[] referral,
                               NWChangedEntry changedEntry)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.m_FullName     = fullName;
        // The arrays are stored and returned by reference, so a listener that changes them affects
        // every other listener that receives this event.
        this.m_QueryResults = queryResult;
        this.m_Referrals    = referral;
        // Any of the results, referrals or changed entry may be null; the constructor does not
        // check them.
        this.m_changedEntry = changedEntry;
    }

    /**
     * Returns the tree name.
     * @return String
     */
    public String getFullName()
    {
        return m_FullName;
    }
    /**
     * Returns the changed Entry
     * @return NWChangedEntry
     */
    public NWChangedEntry getChangedEntry()
    {
        return m_changedEntry ;
    }
    /**
     * Returns the referrals Array
     * @return NWReferral[]
     */
    public NWReferral[] getReferrals()
    {
        return m_Referrals;
    }
    /**
     * Returns the query result Array
     * @return NWQueryResult[]
     */
    public NWQueryResult[] getResults()
    {
        return m_QueryResults;
    }
}
