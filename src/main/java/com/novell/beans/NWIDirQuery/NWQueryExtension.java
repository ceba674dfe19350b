package com.novell.beans.NWIDirQuery;

import java.io.Serializable;

/**
   This class holds a query extension identified by its ID.
 */

public class NWQueryExtension implements Serializable
{
    private String m_ID;
    private boolean m_Apply;
    private byte m_data[];

    /**
     * m_Apply and m_data start false and null; only the ID is exposed.
     */
    protected NWQueryExtension(String ID)
    {
        this.m_ID = ID;
        m_Apply = false;
        m_data = null;
    }

    public String getID()
        {
        return m_ID;
    }
}
