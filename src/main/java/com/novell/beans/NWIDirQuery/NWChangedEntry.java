package com.novell.beans.NWIDirQuery;

import com.novell.beans.idirutil.LoadResourceBundle;
import com.novell.beans.idirutil.NWBeanException;

import java.io.Serializable;
import java.util.PropertyResourceBundle;

/**
 * Holds one reported directory change: the changed entry, its previous DN, the change type and an
 * optional change number.
 */
public class NWChangedEntry implements Serializable
{

    private String     m_previousDN = null;
    private NWQueryResult m_entry = null;
    private int        m_changeNumber = 0;
    private int        m_changeType = 0;
    private boolean    m_hasChangeNumber = false;

    /* Bundle of available messages */
    static PropertyResourceBundle    msgFil;


    /**
     * All values are stored as given without checks, so the entry and previous DN may be null.
     */
    protected NWChangedEntry(String previousDN,
                   NWQueryResult entry,
                   int changeNumber,
                   int changeType,
                   boolean hasChangeNumber)
    {
        m_previousDN = previousDN;
        m_changeNumber = changeNumber;
        m_entry = entry;
        m_changeType = changeType;
        m_hasChangeNumber = hasChangeNumber;
        try
        {
            // msgFil is static, so each construction reloads the bundle shared by all instances;
            // on failure the previous bundle stays, possibly null.
            msgFil = LoadResourceBundle.getInstance();
        }
        catch (NWBeanException e)
        {
            /* Ignored; the bundle is left as it was */
        }
    }

    /**
     * Returns the previous DN of the entry
     * @return String
     */
    public String getPreviousDN()
    {
        return m_previousDN;
    }
    /**
     * Returns NWQueryResult object of the changed entry
     * @return NWQueryResult
     */
    public NWQueryResult getEntry()
    {
        return m_entry;
    }
    /**
     * Returns the change number for the entry
     * @return int
     */
    public int getChangeNumber()
    {
        return m_changeNumber;
    }
    /**
     * Returns NWChangeType
     * @return int
     */
    public int getChangeType()
    {
        return m_changeType;
    }
    /**
     * Returns if the change type has change number
     * @return boolean
     */
    public boolean hasChangeNumber()
    {
        return m_hasChangeNumber;
    }
}
