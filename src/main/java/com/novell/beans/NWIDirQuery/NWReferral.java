package com.novell.beans.NWIDirQuery;

import java.io.Serializable;

/**
 * This class defines the referral informations to be used.
 */
public class NWReferral implements Serializable
{
    private String  m_fullName;
    private String  m_Filter;

    /**
     * Both the name and the filter are stored as given; either may be null.
     */
    protected NWReferral(String fname, String filt)
    {
        m_fullName = fname;
        m_Filter = filt;

    }
    /**
    * Returns referral  full name.
    * @return String
    */
    public String getFullName()
    {
        return m_fullName;
    }
    /**
    * Returns referral  filter.
    * @return String
    */
    public String getFilter()
    {
        return m_Filter;
    }
}
