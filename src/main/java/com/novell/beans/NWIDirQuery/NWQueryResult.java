package com.novell.beans.NWIDirQuery;

import com.novell.beans.idirutil.LoadResourceBundle;
import com.novell.beans.idirutil.NWBeanException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.Vector;

/**
   This class encapsulates directory attribute and their values.
   The attribute fetched from each of the directory objects become a
   NWQueryResult object.  It contains its full name, short name and the Hash
   table of attribute and the values.
 */

public class NWQueryResult implements Serializable
{
    /**
     * Maps each attribute name to a Vector of values; objectClass values must be Strings, or the
     * cast at construction fails.
     */
    private Hashtable       AttributeSets;
    private String          m_EntryFullName;
    private String          m_EntryShortName;
    private String          m_Layout;
    private NWIDirQuery     idirQuery;

    /* Bundle of available messages */
    static PropertyResourceBundle    msgFil;
    /** This constructor is to be called from NWIDirQuery class to
     *  retrieve an search result entry.
     *
     * @param obj NWIDirQuery object
     * @param fullName Full Name of the entry
     * @param shortName Short of the entry
     * @param attributeSet Hash table of attribute set
     */
    protected NWQueryResult(NWIDirQuery obj,
                            String fullName,
                            String shortName,
                            Hashtable attributeSet)
    {
        idirQuery = obj;
        m_EntryFullName = fullName;
        m_EntryShortName = shortName;
        m_Layout = "";
        AttributeSets = attributeSet;
        try
        {
            // Reloads the static bundle shared by all instances; on failure the old bundle stays.
            msgFil = LoadResourceBundle.getInstance();
        }
        catch (NWBeanException e)
        {
            /* Ignored; the bundle is left as it was */
        }

        // attributeSet must not be null, or construction throws NullPointerException here.
        if (!AttributeSets.isEmpty())
        {
            // This lookup is case-sensitive, unlike getFieldValue.
            if(AttributeSets.containsKey("objectClass"))
            {
                Vector classes=(Vector)AttributeSets.get("objectClass");
                for(int i=0;i<classes.size();i++)
                {
                    String objectClass = (String)classes.elementAt(i);
                    // Joins the objectClass values with commas, e.g. ["top", "person"] gives
                    // "top,person"; with no objectClass the layout stays "".
                    if(m_Layout.equals(""))
                    {
                        m_Layout = objectClass;
                    }
                    else
                    {
                        m_Layout = m_Layout+","+objectClass ;
                    }
                }
            }
        }
    }
    /**
     * This method will return the full name of the entry.
     * @return Full name of the entry
     */
    public String getFullName()
    {
        return m_EntryFullName;
    }
    /**
     * This method will return the short name of the entry.
     * @return Short name of the entry.
     */
    public String getShortName()
    {
        return m_EntryShortName;
    }
    /**
     * This method will return Object layout/class of the entry.
     * @return Layout(Object class)
     */
    public String getLayout()
    {
        return m_Layout;
    }
    /**
     * This method will return attribute(s) values for the specified
     * attribute name.
     * @param attributeName Attrubute name
     * @return Vector( attribute values)
     */
    public Vector getFieldValue(String attributeName) throws NWBeanException
    {
        Vector value = null;

        // Linear, case-insensitive scan; if keys differ only by case, the first one in Hashtable
        // enumeration order wins, and null means no match.
        for ( Enumeration enumeration = AttributeSets.keys(); enumeration.hasMoreElements(); )
        {
            String fieldTag = (String)enumeration.nextElement();
            if (fieldTag.equalsIgnoreCase(attributeName))
            {
                value = (Vector)AttributeSets.get(fieldTag);
                break;
            }
        }
        return value;
    }
    /**
     * Returns AttributeSets(Hashtable object)
     * @return Hashtable
     */
    Hashtable getEntryFields()
    {
        // Returns the live table, so changes made by the caller alter this result.
        return AttributeSets;
    }
}
