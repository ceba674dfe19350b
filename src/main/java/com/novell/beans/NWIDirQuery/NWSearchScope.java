package com.novell.beans.NWIDirQuery;

/**
 * Plain ordinal values from 0 to 2, not bit flags.
 */
public interface NWSearchScope
{
    // searchScope for NWIDirQuery
    public static final int      qrySearchBase           = 0;
    public static final int      qrySearchSubordinates   = 1;
    public static final int      qrySearchSubtree        = 2;

}/* public interface NWSearchScope */
