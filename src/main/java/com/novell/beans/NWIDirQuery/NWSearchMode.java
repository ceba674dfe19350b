package com.novell.beans.NWIDirQuery;

/**
 * Plain ordinal values rather than bit flags, unlike NWChangeType.
 */
public interface NWSearchMode
{
    // searchModes for NWIDirQuery
    public static final int      qrySearchSynchronous    = 0;
    public static final int      qrySearchAsynchronous   = 1;

}/* public interface NWSearchMode */
