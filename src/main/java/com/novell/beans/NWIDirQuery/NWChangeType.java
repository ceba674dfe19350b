/*
 * Defines bit-flag constants for the kinds of directory change, one distinct bit each, so callers
 * can OR them into a mask and test a change type with a bitwise AND.
 */
package com.novell.beans.NWIDirQuery;

public interface NWChangeType
{
    // changeTypes for getChangedEntry
    public static final int      qryAdd                  = 0x1;
    public static final int      qryDelete               = 0x2;
    public static final int      qryModify               = 0x4;
    public static final int      qryModDN                = 0x8;
    /**
     * All four flag bits set (0x1|0x2|0x4|0x8 = 0xF), so ANDing this mask with any single change
     * type gives a non-zero result.
     */
    public static final int      qryAny                  = (qryAdd |
                                                            qryDelete |
                                                            qryModify |
                                                            qryModDN);
}/* public interface NWChangeType */
