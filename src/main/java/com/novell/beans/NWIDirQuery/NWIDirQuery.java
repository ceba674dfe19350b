/*
 * Runs LDAP directory searches over the connection held by the inherited authentication bean and
 * returns the entries as NWQueryResult objects whose values are keyed by attribute name. Setters
 * hold the filter, fields, sort keys, scope, mode and limits, and most of them clear initSearch so
 * the next positional Find counts the matches again. A synchronous Search goes through
 * SearchResults, while an asynchronous Search and PersistentSearch each run on their own thread
 * and report to registered listeners. Find, FindPrev and FindNext page through a sorted result set
 * with a virtual list control whose offset and window counts persist in fields between calls.
 */
package com.novell.beans.NWIDirQuery;

import com.novell.beans.idirutil.LoadResourceBundle;
import com.novell.beans.idirutil.NWBeanException;
import com.novell.beans.idirutil.NWFullNameException;
import com.novell.beans.idirutil.NWLDAPException;
import com.novell.beans.idirutil.NWSchema;
import com.novell.beans.idirutil.ResourceComponents;
import com.novell.beans.nwidirauthentication.NWIDirAuthentication;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSchema;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPControl;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPMessage;
import com.novell.ldap.LDAPReferralException;
import com.novell.ldap.LDAPResponse;
import com.novell.ldap.LDAPSchema;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchQueue;
import com.novell.ldap.LDAPSearchResult;
import com.novell.ldap.LDAPSearchResultReference;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.LDAPUrl;
import com.novell.ldap.controls.LDAPEntryChangeControl;
import com.novell.ldap.controls.LDAPPersistSearchControl;
import com.novell.ldap.controls.LDAPSortControl;
import com.novell.ldap.controls.LDAPSortKey;
import com.novell.ldap.controls.LDAPVirtualListControl;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class NWIDirQuery extends NWIDirAuthentication implements Serializable, NWSearchScope,
  NWSearchMode
{
  /**
   * Checked between entries by the synchronous entry loop in SearchResults; Search and Find set it
   * back to false before they search. The two thread classes keep their own flag of the same name.
   */
  private boolean m_bAbortSearch=false;
  /**
   * Number of entries the first sorted search of a positional Find returned; it scales the
   * percentage target into an offset and is sent as the virtual list content count.
   */
  private int m_retContentCount=0;
  private int m_targetPos=0;
  /**
   * Virtual list control made by the last positional Find; FindPrev and FindNext move its range
   * instead of building a new one, so it stays null until a positional Find has run.
   */
  private LDAPVirtualListControl m_vlc=null;
  /**
   * FindResults refuses to page while this is non-zero, so positional finds need it left at zero.
   */
  private int m_maxResults;
  /**
   * Applied to the search constraints only while m_ReferralsFlag is true; changing it does not
   * clear initSearch.
   */
  private int m_maxHopLimit;
  private int m_maxTimeLimit;
  private boolean m_ReferralsFlag;
  /**
   * Never null or empty: setFilter replaces both with DEF_FILTER.
   */
  private String   m_Filter;
  /**
   * Attributes requested from the server; setFields puts objectClass first when it is missing, and
   * the Find and thread paths prepend objectClass again to their own copy.
   */
  private String[] m_Attributes;
  private String[] m_sortKeys;
  private int      m_searchscope;
  private int      m_searchmode;
  private Vector   m_SearchListeners;
  /**
   * Cache filled by getQueryExtensions and returned as is while extensionVector is non-null.
   */
  private NWQueryExtension[] m_controls;
  /**
   * Referrals from the last synchronous Search; emptied at its start and also handed to its
   * completion event.
   */
  private NWReferral[] m_referrals;
  /**
   * Before-count of the last FindPrev window; the next FindPrev steps the offset back by this plus
   * one so the new window ends just below the old one. A positional Find or a FindNext resets it
   * to zero.
   */
  private int m_prevCount=0;
  /**
   * After-count of the last FindNext window, used the same way to step the offset forward.
   */
  private int m_nextCount=0; 
  /**
   * Message bundle shared by every instance and by both thread classes for error texts and name
   * prefixes; the constructor loads it.
   */
  static PropertyResourceBundle msgFil=null;
  final static String resourceBundleName="com.novell.beans.idirutil.NWIDirQuery";
  /**
   * Null means the server's supported controls have not been read yet or the last read failed;
   * initValues sets it back to null after a new authentication.
   */
  private Vector extensionVector;
  /**
   * AsyncThread instances started by Search, kept so AbortSearch can flag them.
   */
  private Vector ThreadVector= new Vector(0);
  /**
   * PersistThread instances started by PersistentSearch, kept so AbortPersistentSearch can flag
   * them.
   */
  private Vector persistentThreadVector=new Vector(0);
  /**
   * Refreshed from getConnectionHandle by each public search entry point and again by
   * SearchResults after it re-authenticates.
   */
  private LDAPConnection connection = null;
  /**
   * Maps attribute names to the readable syntax strings from NWSchema, holding only attributes
   * whose syntax is binary or integer; null until getSchemaAttributes succeeds and again after
   * initValues clears it.
   */
  private Hashtable AttributesSchema=null;
  /**
   * True once FindResults has counted the sorted result set; setters that can change that count
   * set it to false so the next positional Find counts again, and FindPrev or FindNext refuse to
   * run while it is false.
   */
  private boolean initSearch=false;
  /**
   * Set by checkServerVersion from the root entry's supportedLDAPVersion values and read by the
   * Find methods before they page.
   */
  private boolean supportsV3=false;
  /**
   * Current index sent as the start position of the virtual list control.
   */
  private int m_offset=0;
  protected static final String DEF_FILTER = "objectClass=*";
  /** Creates a new instance of NWIDirQuery */

  public NWIDirQuery()
  {
    m_maxResults=0;
    // Referral chasing starts enabled with a hop limit of 10.
    m_maxHopLimit=10;
    m_maxTimeLimit=0;
    m_ReferralsFlag=true;
    // The default scope searches one level below the search base. Zero time and result limits
    // mean no limit.
    m_searchscope=qrySearchSubordinates;
    m_searchmode=qrySearchSynchronous;
    m_SearchListeners = new Vector(0);
    m_sortKeys =  new String[0];
    m_controls=new NWQueryExtension[0];
    extensionVector=null;
    m_Attributes = new String[0];
    m_Filter = DEF_FILTER;
    m_referrals=new NWReferral[0];
    try
    {
    // Switches the shared bundle loader to this class's bundle name before fetching the instance;
    // if loading throws NWBeanException it is swallowed and msgFil keeps its earlier value.
    if(LoadResourceBundle.getResourceBundleName() !=  resourceBundleName )
    {
       LoadResourceBundle.setResourceBundleName(resourceBundleName);
    }
    msgFil=LoadResourceBundle.getInstance();
    }
    catch(NWBeanException be){}
    m_offset=0;
    m_prevCount=0;
    m_nextCount=0; 
  }
  /**
   * Gets the time limit(in seconds) for search operation.
   * @return int
   */
  public int getTimeLimit()
  {
    return m_maxTimeLimit;
  }

  /**
   * Sets the time limit(in seconds) for search operation.
   * @param newVal Timelimit in seconds
   * @throws NWBeanException
   */
  public void setTimeLimit(int newVal) throws NWBeanException
  {
    // Setting the current value again changes nothing, not even initSearch.
    if(newVal != m_maxTimeLimit)
    {
      if(newVal<0)
      {
        throw new NWBeanException(msgFil.getString("INVALID_TIME_LIMIT"));
      }
      // Stored in seconds and multiplied by 1000 when sent, so 30 goes out as 30000 milliseconds.
      m_maxTimeLimit = newVal;
      // A new time limit can change how many entries the count search returns, so the positional
      // count must be redone.
      initSearch=false;
    }
  }

  /**
   * Gets value for maximum number of search results to return.
   * @return int
   */
  public int getMaximumResults()
  {
    return m_maxResults;
  }

  /**
   * Sets the value for maximum number of search results to return.
   * @param newVal Max search results.
   * @throws NWBeanException 
   */
  public void setMaximumResults(int newVal) throws NWBeanException
  {
    // Same pattern as setTimeLimit: an unchanged value is ignored and a negative one throws before
    // the field changes.
    if(newVal != m_maxResults)
    {
      if(newVal<0)
      {
        throw new NWBeanException(msgFil.getString("INVALID_MAXRESULTS"));
      }
      m_maxResults = newVal;
      initSearch=false;
    }
  }

  /**
   * Gets value for maximum number of referrals(hop count) to follow.
   * Referral hop limit is relevant only if autoReferral property
   * has been set to 'true'.
   * @return int
   */
  public int getReferralHopLimit()
  {
    return m_maxHopLimit;
  }

  /**
   * Sets value for maximum number of referrals(hop count) to follow.
   * Referral hop limit is relevant only if autoReferral property
   * has been set to 'true'.
   * @param newVal Referral Hop limit
   * @throws NWBeanException
   */
  public void setReferralHopLimit(int newVal) throws NWBeanException
  {
    if(newVal != m_maxHopLimit)
    {
      if(newVal<0)
      {
        throw new NWBeanException(msgFil.getString("INVALID_REF_HOPLIMIT"));
      }
      // FindResults does not use the hop limit, so initSearch stays as it is.
      m_maxHopLimit = newVal;
    }
  }

  /**
   * Returns the auto referral(boolean) flag. If set to 'true', the search
   * engine attempts to follow referrals automatically if they are returned
   * by the search. The default value is true.
   * @return boolean
   */
  public boolean getAutoReferrals()
  {
    return m_ReferralsFlag;
  }

  /*
   * Sets the auto referral flag. If set to 'true', the search
   * engine attempts to follow referrals automatically if they are returned
   * by the search. The default value is true.
   * @param newVal
   */
  public void setAutoReferrals(boolean newVal)
  {
    // Read by Search and AsyncThread only; FindResults and the full-name Find follow referrals
    // whatever this holds.
    if(newVal != m_ReferralsFlag)
    {
      m_ReferralsFlag = newVal;
    }
  }

  /*
   * Returns the search criteria. Search filter is a LDAP query.
   * The default value of the filter property is "objectClass=*".
   * @return java.lang.String
   */
  public String getFilter()
  {
    return m_Filter;
  }

  /**
   * Sets the search criteria. Search filter is a LDAP query.
   * The default value of the filter property is "objectClass=*".
   * @param newVal The LDAP query.
   */
  public void setFilter(String newVal)
  {
    // The comparison ignores case, so a filter that differs only in letter case keeps the old text
    // and does not clear initSearch. A null argument also gets here, since equalsIgnoreCase(null)
    // is false, and becomes DEF_FILTER like the empty string.
    if(!m_Filter.equalsIgnoreCase(newVal))
    {
      if(newVal==null || newVal.equalsIgnoreCase(""))
        m_Filter = DEF_FILTER;
      else
        m_Filter = newVal;
      initSearch=false;
    }
  }

  /*
   * Returns the array of attributes which are required in the search result
   * for each found directory record.
   * @return java.lang.String[]
   */
  public String[] getFields()
  {
    return m_Attributes;
  }

  /**
   * Sets the fields to be returned as a part of the result.
   * According to the LDAP specifications, 'objectclass' is
   * a mandatory attribute for every directory record.Hence in every
   * case'objectclass' will be part of the applied fields.
   * @param fields The fields to be included in the result
   */

  public void setFields(String[] fields)
  {
    boolean setDefault=true;
    // Cleared on every call, even when the new fields equal the old ones.
    initSearch=false;
    if(fields!=null)
    {
      for(int i=0;i<fields.length;i++)
      {
        // Any letter case of objectClass counts as present, and null elements are skipped by the
        // check.
        if(fields[i]!=null && fields[i].equalsIgnoreCase("objectClass"))
        {
          setDefault=false;
          break;
        }
      }
      if(setDefault)
      {
        // Example: {"cn","mail"} becomes {"objectClass","cn","mail"}, and an empty array becomes
        // {"objectClass"}; a null element leaves a null slot at its shifted index.
        String[] tempFields=new String[fields.length+1];
        tempFields[0]="objectClass";
        for(int i=0;i<fields.length;i++)
        {
          if(fields[i]!=null)
            tempFields[i+1]=fields[i];
        }
        m_Attributes=tempFields;
        return;
      }
    }
    // Null asks for no particular fields, as the empty default does.
    m_Attributes=fields==null ? new String[0] : fields;
  }

  /*
   * The sort keys specified, is a list of attribute names.
   * The search engine attempts to return a sorted list of results based on
   * the attributes.
   * @return java.lang.String[]
   */
  public String[] getSortKeys()
  {
    return m_sortKeys;
  }

  /**
   * Sets the list of attributes on which the values are to be sorted.
   * @param newVal The list of attributes.
   */
  public void setSortKeys(String[] newVal)
  {
    // The array is stored as given, not copied; a null argument becomes an empty array, which
    // Search treats as no sorting and the Find methods reject.
    if(newVal==null)
      m_sortKeys=new String[0];
    else
      m_sortKeys=newVal;
    initSearch=false;
  }

  /**
   * Returns the scope of the search.
   * The value can be one of SCOPE_BASE, SCOPE_ONE and SCOPE_SUB.
   * @return int
   */
  public int getSearchScope()
  {
    return m_searchscope;
  }

  /**
   * Sets the scope of the search operation.
   * The search scope can be one of SCOPE_BASE, SCOPE_ONE and SCOPE_SUB.
   * @param newVal
   * @throws NWBeanException
   */
  public void setSearchScope(int newVal) throws NWBeanException
  {
    if(newVal != m_searchscope)
    {
      // Accepts any value from qrySearchBase through qrySearchSubtree inclusive; anything outside
      // throws before the field changes.
      if((newVal < qrySearchBase) || (newVal > qrySearchSubtree))
      {
        throw new NWBeanException(msgFil.getString("INVALID_SEARCHSCOPE"));
      }
      m_searchscope = newVal;
      initSearch=false;
    }
  }

  /**
   * Returns the search mode. The search mode values can be one of
   * qrySearchSynchronous or qrySearchAsynchronous. The default search
   * will be synchronous.
   * @return int
   */
  public int getSearchMode()
  {
    return m_searchmode;
  }

  /*
   * Sets the search mode. The search mode values can be one of
   * qrySearchSynchronous or qrySearchAsynchronous. The default search
   * will be synchronous.
   * @param int
   */
  public void setSearchMode(int newVal) throws NWBeanException
  {
    // Validated on every call, even when unchanged, and initSearch is untouched because the mode
    // does not change which entries match.
    if((newVal < qrySearchSynchronous) || (newVal > qrySearchAsynchronous))
    {
      throw new NWBeanException(msgFil.getString("INVALID_SEARCHMODE"));
    }
    m_searchmode = newVal;
  }

  /**
   * When the inherited m_authentication flag is set, drops the cached extension list and attribute
   * schema and clears the flag, so the next getQueryExtensions or schema read fetches them again
   * over the current connection.
   */
  protected void initValues()
  {
    if(m_authentication)
    {
      extensionVector=null;
      AttributesSchema=null;
      m_authentication=false;
    }
  }

  /**
   * Returns the list of extensions available at the server.
   * Each element of the array is an NWQueryExtension object.
   * @return NWQueryExtension[]
   * @throws NWBeanException
   * @throws NWLDAPException
   */
  public NWQueryExtension[] getQueryExtensions() throws NWBeanException,
                                                        NWLDAPException
  {
    // Reads the root entry: empty base, base scope and the match-all filter, asking only for
    // supportedControl.
    String base = "";
    int scope = LDAPConnection.SCOPE_BASE;
    String filter = DEF_FILTER;
    String[] attr = {"supportedControl"};

    initValues();

    // Uses the cached m_controls when the list has been read since the last authentication.
    if(extensionVector==null)
    {
      connection = getConnectionHandle();
      if(connection == null)
       throw new NWBeanException(msgFil.getString("NO_AUTHENTICATION"));
      try
      {
        // Created before the search so a root entry without supportedControl still yields an
        // empty, cached list; each value of that attribute becomes one NWQueryExtension.
        extensionVector= new Vector(0);
        LDAPSearchResults res = connection.search(base,scope,filter,attr,false);
        if(res.hasMore())
        {
          LDAPEntry nextEntry = res.next();
          LDAPAttributeSet attributeSet =nextEntry.getAttributeSet();
          Iterator allAttributes=attributeSet.iterator();
          while(allAttributes.hasNext())
          {
            LDAPAttribute attribute=(LDAPAttribute)allAttributes.next();
            if(attribute.getName().equalsIgnoreCase("supportedControl"))
            {
              Enumeration supportedControls=attribute.getStringValues();
              while(supportedControls.hasMoreElements())
              {
                String controlOID=(String)supportedControls.nextElement();
                NWQueryExtension control=new NWQueryExtension(controlOID);
                extensionVector.addElement(control);
              }
            }
          }
        }
        m_controls=new NWQueryExtension[extensionVector.size()];
        extensionVector.copyInto(m_controls);
      }
      catch(LDAPException exp)
      {
        // Resetting to null makes the next call read the server again instead of returning a
        // partial list.
        extensionVector=null;
        throw new NWLDAPException(exp.toString());
      }
    }
    return m_controls;
  }

  /**
   * Loads the attribute syntax table once per authentication. When the read fails the table stays
   * null, and then SearchResults stores no attribute values at all, whereas AsyncThread and
   * PersistThread fall back to string values.
   */
  private void getSchemaAttributes()
  {
    LDAPConnection connection = null;
    boolean tempCreated=false;
    if(AttributesSchema == null )
    {
      try
      {
        // non-v3 sessions with a user name read the schema over a separate connection
        if(getVersion()!=3 && !getUserName().equalsIgnoreCase(""))
        {
          // The extra connection uses the default port and is closed when the schema read ends.
          connection = new LDAPConnection();
          // This extra connection is anonymous: it is only connected, never bound.
          connection.connect(getServerFromFullName(getFullName()),LDAPConnection.DEFAULT_PORT);
          tempCreated=true;
        }
        else
        {
          connection = (LDAPConnection)getConnectionHandle().clone();
        }
        AttributesSchema = new Hashtable();
          // Fetches the schema stored under the DN the server names as its schema entry.
          LDAPSchema schema = connection.fetchSchema(connection.getSchemaDN());
        if (schema !=null)
        {
          Enumeration e = schema.getAttributeSchemas();
          while(e.hasMoreElements())
          {
            LDAPAttributeSchema as = (LDAPAttributeSchema)(e.nextElement());
            String[] asNames= as.getNames();
            String synString=as.getSyntaxString();
            String readableSyntax=null;
            if(synString!=null && asNames!=null)
            {
              readableSyntax = NWSchema.getSchemaString(synString);
              // Only binary and integer syntaxes are recorded, under every name of the attribute;
              // any attribute missing from the table is later read as strings.
              if (readableSyntax.equalsIgnoreCase(NWSchema.binaryString) ||
                  readableSyntax.equalsIgnoreCase(NWSchema.intString))
              {
                for(int i=0;i<asNames.length;i++)
                {
                  AttributesSchema.put(asNames[i],readableSyntax);
                }
              }
            }
            readableSyntax=null;
          }
        }
        schema =null;
        if(tempCreated==true)
        {
          connection.disconnect();
        }
      }
      catch(LDAPException le)
      {
        // A failed read leaves the table null so the next call tries again; a temporary connection
        // is closed, ignoring errors on close.
        AttributesSchema=null;
        if(tempCreated==true)
        {
          try
          {
            connection.disconnect();
          }
          catch(LDAPException de){}
        }
      }
      catch(NWFullNameException nwfe)
      {
        // A full name that cannot be parsed for the server also leaves the table null.
        AttributesSchema=null;
      }
    }
  }

  /**
   * Returns the referral information collected by the last synchronous search.
   * @return com.novell.beans.NWIDirQuery.NWReferral[]
   */
  public NWReferral[] getReferrals()
  {
    return m_referrals;
  }

  /**
   * Register the NWIDirQuery listeners for search related events.
   * OnSearchCompleted and onDirectoryModified events are fired on
   * the listeners.
   * @param nwdirQueryEvent
   * @throws NWBeanException
   */
  public void addNWIDirQueryListener(NWIDirQueryListener nwdirQueryEvent)
                                                        throws NWBeanException
  {
   // Duplicates are judged by Vector.contains, that is by equals, and rejected with
   // LISTERNER_EXISTS.
   if (m_SearchListeners.contains(nwdirQueryEvent))
     throw new NWBeanException(msgFil.getString("LISTERNER_EXISTS"));
    else
     m_SearchListeners.addElement (nwdirQueryEvent);
  }

  /**
   * Removes the listener instance that was registered.
   * @param nwidirQueryEvent
   * @throws NWBeanException
   */
  public void removeNWIDirQueryListener(NWIDirQueryListener nwidirQueryEvent)
                                        throws NWBeanException
  {
    // Removing a listener that is not registered throws rather than doing nothing.
    if(!m_SearchListeners.contains(nwidirQueryEvent))
      throw new NWBeanException(msgFil.getString("UNREGISTERED_LISTENER"));
    else
      m_SearchListeners.removeElement(nwidirQueryEvent);
  }


  /**
   * Used to perform a directory search operation. The result of the search will be the set
   * of objects that meet the specified criteria which is modeled by the component.
   * The object form of the search result is an array of NWQueryResult .
   * If a search is performed in synchronous mode, the method does not
   * return until the operation is complete. On the other hand the
   * asynchronous search, returns immediately.
   * Though the returned value of the method is null, the user is expected
   * to register to the onSearchCompleted event to indicate the completion of the search.
   * @{code
   * NWIDirQuery query = new NWIDirQuery();
   * NWQueryResult[] result;
   * try
   * {
   *   result = query.Search();
   * }
   * catch(NWLDAPException lexp)
   * {
   *   System.out.println("LDAP Exception while performing search::"+lexp.getMessage());
   * }
   * catch(NWBeanException bexp)
   * {
   *   System.out.println("Bean Exception while performing search::"+bexp.getMessage());
   * }
   * @return com.novell.beans.NWIDirQuery.NWQueryResult[]
   *
   */
  public NWQueryResult[] Search() throws NWLDAPException, NWBeanException
  {
    NWQueryResult[] result = null;
    connection = getConnectionHandle();
    if(connection == null)
      throw new NWBeanException(msgFil.getString("NO_AUTHENTICATION"));

    // After a new authentication this drops the cached schema so SearchResults reloads it over the
    // current connection.
    initValues();

    // Any mode other than asynchronous runs synchronously.
    if (getSearchMode() != qrySearchAsynchronous)
    {
      // Results and referrals from a previous search are discarded before this one starts.
      result = new NWQueryResult[0];
      m_referrals=new NWReferral[0];
      LDAPSearchConstraints cons = new LDAPSearchConstraints();
      // Clears any stop request left from an earlier search.
      m_bAbortSearch = false;
      // Batch size 1 lets the results object hand out entries as they arrive instead of waiting
      // for the whole search.
      cons.setBatchSize(1);
      cons.setMaxResults(getMaximumResults());
      cons.setReferralFollowing(getAutoReferrals());
      if (getAutoReferrals())
      {
        cons.setHopLimit(getReferralHopLimit());
      }
      cons.setTimeLimit(getTimeLimit()*1000);
      if(m_sortKeys.length!=0)
      {
        LDAPSortKey[] keys=new LDAPSortKey[m_sortKeys.length];
        for(int i=0;i<m_sortKeys.length;i++)
        {
          // false asks for normal rather than reverse order on each key.
          LDAPSortKey key=new LDAPSortKey(m_sortKeys[i],false);
          keys[i]=key;
        }
        LDAPControl[] sortConstraint;
        // The sort control is marked critical, so a server that cannot sort is expected to fail
        // the search rather than return it unsorted.
        LDAPSortControl control= new LDAPSortControl(keys,true);
        sortConstraint=new LDAPControl[1];
        sortConstraint[0]=control;
        cons.setControls(sortConstraint);
      }
      Vector referralInfo=new Vector(0);
      Vector RespControls = new Vector(0);
      // Entries come back in the returned vector; referrals and response controls are added to the
      // two vectors passed in.
      Vector Results =  SearchResults(cons,m_searchscope,referralInfo,m_fullName,
                      m_Filter,m_Attributes,RespControls,0);
      result=new NWQueryResult[Results.size()];
      Results.copyInto(result);
      cons=null;
      Results=null;
      RespControls=null;
      m_referrals=new NWReferral[referralInfo.size()];
      referralInfo.copyInto(m_referrals);
      referralInfo=null;
      // Listeners run on the calling thread before Search returns, and receive the same array that
      // is returned.
      OnSearchCompleted(new NWIDirQueryEvent(this,m_fullName,result,
                                        m_referrals,null));
      return result ;
    }
    else
    {
      // The schema table is loaded on the calling thread so the worker starts with a finished
      // table. The worker receives the property values as they are now, and setters replace the
      // bean's fields rather than the worker's, so later setter calls do not affect it.
      getSchemaAttributes();
      Thread t = new AsyncThread(this,m_Attributes, getFilter(), getFullName(),getMaximumResults(),
                                 getAutoReferrals(),getReferralHopLimit(),getTimeLimit(),
                                 getSortKeys(),getSearchScope(),AttributesSchema,connection);
      ThreadVector.addElement(t);
      t.start();
      // Asynchronous results reach only the listeners through searchCompleted; this branch returns
      // null.
      return null;
    }
  }

  /**
   * The Persistent search in LDAP results in entries getting returned even after
   * the search completes. The entries will be returned as and when the directory changes.
   * @param changeType
   * @param IsCritical
   * @throws NWLDAPException
   * @throws NWBeanException
   */
   public void PersistentSearch(int changeType,boolean IsCritical)
                                throws NWLDAPException,NWBeanException
   {
    // Only the five NWChangeType values listed are accepted; anything else throws before a
    // connection is needed.
    switch(changeType)
    {
      case NWChangeType.qryAdd : 
      case NWChangeType.qryDelete : 
      case NWChangeType.qryModify : 
      case NWChangeType.qryModDN : 
      case NWChangeType.qryAny : 
          break;
      default:
        throw new NWBeanException(msgFil.getString("INVALID_CHANGETYPE"));
    }
    connection = getConnectionHandle();
    if(connection == null)
      throw new NWBeanException(msgFil.getString("NO_AUTHENTICATION"));
    initValues();
    // Loads the schema table before the worker starts so its entries can carry binary values.
    getSchemaAttributes();

    // The worker shares the bean's connection and reads the bean's sort keys only when it starts
    // running.
    Thread t = new PersistThread(this,m_Attributes,getFilter(),getFullName(),
                                 getMaximumResults(),getSearchScope(),
                                 AttributesSchema,connection,changeType,IsCritical);
    persistentThreadVector.addElement(t);
    t.start();
  }

  /** Performs a search.  This method returns a vector of NWQueyResult
   * objects
   * @param cons
   * @param searchScope
   * @param referrals
   * @param fullName
   * @param filter
   * @param attributes
   * @param returnValues
   * @param opcode
   * @throws com.novell.beans.idirutil.NWLDAPException
   * @return  */
  private Vector SearchResults(LDAPSearchConstraints cons,int searchScope,
                               Vector referrals, String fullName ,String filter,
                               String[] attributes,Vector returnValues,
                               int opcode)
                               throws NWLDAPException
  {
    LDAPEntry  theEntry = null;
    Vector results = new Vector(0);
    LDAPSearchResults theResults = null;
    boolean error=true;
    String baseEntry=null;
    // Makes sure the syntax table is loaded; it decides per attribute whether values are read as
    // bytes or strings.
    getSchemaAttributes();

    // For a base-scope search with a named base, the single entry is reported under that base
    // rather than its own DN; otherwise each entry is named by its DN.
    if(searchScope==qrySearchBase && !"".equals(m_searchBase))
    {
      baseEntry=m_searchBase;
    }
    // On SERVER_DOWN the bean re-authenticates, takes the new connection handle and repeats the
    // search; a failed re-authentication propagates as NWLDAPException. Size and time limit codes
    // end the loop without an error, and every other code propagates as NWLDAPException.
    while(error)
    {
    try
    {
      error=false;
      // The base is the inherited m_searchBase.
      theResults = connection.search(m_searchBase,searchScope,filter,attributes,
                                     false,cons);
    }
    catch (LDAPException e)
    {
        int responseCode=e.getResultCode();
        if(responseCode==LDAPException.SERVER_DOWN)
        {
          try
          {
            unauthenticate();
            authenticate();
            connection = getConnectionHandle();
            error=true;
          }
          catch(NWBeanException be)
          {
            // Covers NWLDAPException too: any failed re-authentication becomes NWLDAPException.
            throw new NWLDAPException(be.getMessage());
          }
        }
        else if(e.getResultCode()==LDAPException.SIZE_LIMIT_EXCEEDED ||
        e.getResultCode() == LDAPException.TIME_LIMIT_EXCEEDED)
        {
          error=false;
        }
        else
        {
          throw new NWLDAPException(e.toString());
        }
    }
    }

  // Stops early when m_bAbortSearch is set; a size or time limit raised by next leaves theEntry
  // null, so that step adds no result.
  while(theResults.hasMore() && !m_bAbortSearch)
  {
    Vector vectorValues=null;
    Hashtable resultTable=new Hashtable();
    theEntry=null;
    try
    {
      theEntry = theResults.next();
    }
    catch(LDAPReferralException lre)
    {
      // Each referral URL that parses becomes one NWReferral; malformed ones stay null in urls and
      // are skipped.
      String[] referralUrls=lre.getReferrals();
      LDAPUrl[] urls=new LDAPUrl[referralUrls.length];
      for(int i=0;i<referralUrls.length;i++)
      {
        try
        {
          urls[i]=new LDAPUrl(referralUrls[i]);
        }   catch(MalformedURLException ml){}
      }
      String filter1=null;
      for(int i=0;i<urls.length;i++)
      {
         if(urls[i]==null)
           continue;
         filter1=(urls[i].getFilter());
         // Name format: FULLNAME_PREFIX2, the host, a slash, the referral DN, a colon and the
         // port, so host h, DN o=x and port 389 give the prefix followed by h/o=x:389; the URL's
         // filter travels with it.
         StringBuffer url=new StringBuffer(NWIDirAuthentication.FULLNAME_PREFIX2);
         url.append(urls[i].getHost()).append("/").append(urls[i].getDN()).
                                                        append(":").
                                                        append(String.valueOf(urls[i].getPort()));
         referrals.addElement(new NWReferral((url.toString()),filter1));
      }
      urls=null;
      // The reference stands in place of an entry, so the loop moves on without building a result.
      continue;
    }
    catch (LDAPException e) 
    {
      // A size or time limit ends the entries as at the search call; any other error propagates.
      if(e.getResultCode()!=LDAPException.SIZE_LIMIT_EXCEEDED &&
         e.getResultCode()!=LDAPException.TIME_LIMIT_EXCEEDED)
        throw new NWLDAPException(e.toString());
    }
    if (theEntry != null)
    {            
      // Without a preset base name, the entry's own DN names the result.
      if(baseEntry==null)
        baseEntry=theEntry.getDN();
      LDAPAttributeSet atts = theEntry.getAttributeSet();
      String Syntax=NWSchema.unknownString;
      Iterator allAttributes = atts.iterator();
      while(allAttributes.hasNext() )
      {
        vectorValues= new Vector(0);
        LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
        String attributeName = attribute.getName();
        // Attributes with no values are dropped, and every attribute is dropped when the syntax
        // table could not be loaded.
        if(attribute.size()==0 || AttributesSchema == null)
          continue;
        // Looks the name up exactly as the server returned it; names absent from the table get the
        // unknown syntax and are read as strings.
        String schemaSyntax=AttributesSchema.get(attributeName)!=null ?
                          AttributesSchema.get(attributeName).toString() : null;
        Syntax=NWSchema.unknownString;
        if(schemaSyntax!=null)
          Syntax=schemaSyntax;
        // Binary and integer attributes keep their raw byte arrays; all others are stored as
        // strings, one vector element per value.
        if (Syntax.equalsIgnoreCase(NWSchema.binaryString) ||
            Syntax.equalsIgnoreCase(NWSchema.intString))
        {
          Enumeration binaryValues = attribute.getByteValues();
          while(binaryValues.hasMoreElements())
            vectorValues.addElement(binaryValues.nextElement());
          resultTable.put(attributeName,vectorValues);
        }
        else
        {
          Enumeration strValues = attribute.getStringValues();
          while(strValues.hasMoreElements())
            vectorValues.addElement(strValues.nextElement());
          resultTable.put(attributeName,vectorValues);
        }
      }
      // RelativeName is the first comma-separated part of the name, so cn=Ann,ou=Sales,o=Org gives
      // cn=Ann. An empty name takes the search base as relative name only in base scope, otherwise
      // it stays empty.
      if(baseEntry!=null)
      {
        String RelativeName="";
        if("".equals(baseEntry))
        {
          if(searchScope==qrySearchBase)
          {
            RelativeName=m_searchBase;
          }
        }
        else
        {
          StringTokenizer st = new StringTokenizer(baseEntry, ",");
          if(st.hasMoreTokens())
            RelativeName=(String)st.nextElement();
        }
        ResourceComponents comp=new ResourceComponents();
        // The full name joins the bundle's LDAP_WITH_SLASH text, the inherited server name, a
        // slash and the DN converted by CommaToSlashFormat.
        String ChangedFormatName=msgFil.getString("LDAP_WITH_SLASH")+
              m_serverName+"/"+comp.CommaToSlashFormat(baseEntry);
        NWQueryResult result =new
                NWQueryResult(this,ChangedFormatName,RelativeName,
                              resultTable);
        // Cleared so only the first entry can take the preset base name; later entries use their
        // own DN.
        baseEntry=null;
        results.addElement(result);
      }
      resultTable=null;
    }
  }
    try
    {
      // Adds this search's response controls to returnValues; a NullPointerException while reading
      // them is ignored so the entries are still returned.
      returnValues.addElement(theResults.getResponseControls());
    }
    catch(NullPointerException n){}
  return results;
  }

  /**
   * Asks the root entry for supportedLDAPVersion and sets supportsV3 to true when any value equals
   * 3; a failed search or an unparsable full name sets it false. Non-v3 sessions with a user name
   * query over a temporary connection on the default port, closed afterwards, as
   * getSchemaAttributes does.
   */
  private void checkServerVersion()
  {
    LDAPConnection connection = null;
    String base = "";
    int scope = LDAPConnection.SCOPE_BASE;
    String filter = DEF_FILTER;
    String[] attr = {"supportedLDAPVersion"};
    LDAPSearchResults res=null;
    boolean tempCreated=false;
    try
    {
      if(getVersion()!=3 && !getUserName().equalsIgnoreCase(""))
      {
        connection = new LDAPConnection();
        connection.connect(getServerFromFullName(getFullName()),LDAPConnection.DEFAULT_PORT);
        tempCreated=true;
      }
      else
      {
        connection = (LDAPConnection)getConnectionHandle().clone();
      }
      res = connection.search(base,scope,filter,attr,false);
      if(res.hasMore())
      {
        LDAPEntry nextEntry = res.next();
        LDAPAttributeSet attributeSet =nextEntry.getAttributeSet();
        Iterator allAttributes=attributeSet.iterator();
        while(allAttributes.hasNext())
        {
          LDAPAttribute attribute=(LDAPAttribute)allAttributes.next();
          if(attribute.getName().equalsIgnoreCase("supportedLDAPVersion"))
          {
            Enumeration supportedvers=attribute.getStringValues();
            while(supportedvers.hasMoreElements())
              if(((String)supportedvers.nextElement()).equalsIgnoreCase("3"))
                this.supportsV3 = true;
          }
        }
      }
      if(tempCreated==true)
        connection.disconnect();
    }
    catch(LDAPException exp)
    {
      supportsV3 = false;
      if(tempCreated==true)
      {
        try
        {
          connection.disconnect();
        }
        catch(LDAPException de){}
      }
    }
    catch(NWFullNameException nwe)
    {
      supportsV3 = false;
    }
  }

  /**
   * Lets the static thread classes obtain the bean as the source of the events they fire.
   */
  private NWIDirQuery getSourceBean()
  {
    return this;
  }

  /**
   * Serves both positional finds and stepping. An Integer target is a percentage: the first call
   * counts the sorted result set and caches the count, then a virtual list request fetches the
   * entry at that share of the count. A null target moves the stored offset past the previous
   * window and fetches prevCount entries ending at it or nextCount entries starting at it.
   */
  private Vector FindResults(Object target,int prevCount,int nextCount) throws NWBeanException,NWLDAPException
  {
    Vector results = new Vector(0);
    Vector FParsedResults=new Vector(0);
    String fullName=getFullName();
    LDAPSearchConstraints cons,indexConstraints;
    Vector referralInfo=null;
    int opcode=0;
    String filter=null;
    String[] attributes=null;

    // Stepping needs the count from an earlier positional Find.
    if(target==null && !initSearch)
       throw new NWBeanException(msgFil.getString("INVALID_VIRTUAL_LIST"));

    // The count must cover the whole result set, so any result limit is refused.
    if(m_maxResults!=0)
    {
       throw new NWBeanException(msgFil.getString("NON_ZERO_MAXRESULTS"));
    }

    // The filter, lowercased, must start with one of the two prefixes from the bundle; the
    // prefixes themselves are compared as stored.
    if(!(m_Filter.toLowerCase()).startsWith(
                                msgFil.getString("VALID_FIND_FILTER"))&&
       !(m_Filter.toLowerCase()).startsWith(
                                msgFil.getString("VALID_FIND_FILTER_NO")))
    {
      throw new NWBeanException(msgFil.getString("INVALID_FIND_FILTER"));
    }
    filter=m_Filter;

    referralInfo=new Vector(0);
    // Requested attributes get objectClass prepended, so {cn} becomes {objectClass, cn}.
    attributes=new String[m_Attributes.length+1];
    attributes[0]="objectClass";
    if(m_Attributes.length!=0)
      System.arraycopy(m_Attributes,0,attributes,1,m_Attributes.length);
    LDAPControl[] sortKeysCons,indexCons;
    cons = new LDAPSearchConstraints();
    cons.setMaxResults(getMaximumResults());
    cons.setTimeLimit(getTimeLimit()*1000);
    // Referrals are followed here regardless of the auto-referral property.
    cons.setReferralFollowing(true);
    LDAPSortKey[] keys=new LDAPSortKey[m_sortKeys.length];
    for(int i=0;i<m_sortKeys.length;i++)
    {
      LDAPSortKey key=new LDAPSortKey(m_sortKeys[i],false);
      keys[i]=key;
    }
    // Critical sort control built from the sort keys; Find(int) refuses to start without at least
    // one key.
    LDAPSortControl control= new LDAPSortControl(keys,true);
    sortKeysCons=new LDAPControl[1];
    sortKeysCons[0]=control;

    // The virtual list request goes out together with a sort control: slot 0 holds the sort and
    // slot 1 the list control.
    indexCons=new LDAPControl[2];
    indexConstraints = new LDAPSearchConstraints();
    indexConstraints.setMaxResults(getMaximumResults());
    indexConstraints.setTimeLimit(getTimeLimit()*1000);
    indexConstraints.setReferralFollowing(true);
    indexCons[0]=new LDAPSortControl(keys,true);
    if(target instanceof Integer)
    {
      // The first positional find, or the first after a setter cleared initSearch, runs a plain
      // sorted search just to count the matches.
      if(!initSearch)
      {
        cons.setControls(sortKeysCons);
        m_retContentCount=SearchResults(cons,m_searchscope,referralInfo,fullName,
                       filter,attributes,FParsedResults,opcode).size();
        initSearch=true;
      }
      // Example: target 52 with 200 matches gives offset 52*200/100 = 104; target 100 gives the
      // count itself and target 0 gives 0.
      m_offset= ((Integer)(target)).intValue()*m_retContentCount/100;
      // A new position forgets the stored window counts, so the next step moves by one.
      m_prevCount=0;
      m_nextCount=0;
      // Start index m_offset with no entries before or after it and the cached count as content
      // size, so one entry comes back.
      m_vlc=new LDAPVirtualListControl(m_offset,0,0,m_retContentCount);
      indexCons[1]=m_vlc;
      indexConstraints.setControls(indexCons);
      results=SearchResults(indexConstraints,m_searchscope,referralInfo,fullName,
                     filter,attributes,FParsedResults,opcode);
    }

    if(target==null)
    {
      if(prevCount!=0)
      {
        // The window covers prevCount entries including the one at the offset, so the before-count
        // is one less. Example: after a Find at 104, FindPrev(3) moves to 103 and asks for 2
        // before it, giving positions 101 to 103; another FindPrev(3) steps back 2+1 to 100.
        prevCount--;
        // At offset 0 there is nothing before the current entry, so ERR_OUT_OF_BOUND is thrown.
        if(m_offset>0)
           m_offset-=m_prevCount+1;
        else
           throw new NWBeanException(msgFil.getString("ERR_OUT_OF_BOUND"));
        if(m_vlc!=null)
        {
          m_vlc.setListSize(m_retContentCount);
          m_vlc.setRange(m_offset,prevCount,0);
        }
        // Storing this window and zeroing the other count makes a following FindNext start one
        // past the current offset.
        m_prevCount=prevCount;
        m_nextCount=0; 
      }
      if(nextCount!=0)
      {
        // Forward mirror: after a Find at 104, FindNext(3) moves to 105 and asks for 2 after it,
        // covering 105 to 107; a second FindNext(3) jumps 2+1 to 108.
        nextCount--;
        // Once the offset has reached the cached count, stepping forward throws ERR_OUT_OF_BOUND.
        if(m_offset<m_retContentCount)
            m_offset+=m_nextCount+1;
        else
           throw new NWBeanException(msgFil.getString("ERR_OUT_OF_BOUND"));
        if(m_vlc!=null)
        {
          m_vlc.setListSize(m_retContentCount);
          m_vlc.setRange(m_offset,0,nextCount);
        }
        m_nextCount=nextCount;
        m_prevCount=0; 
      }
      // The adjusted control is resent with the sort control for the new window.
      indexCons[1]=m_vlc;
      indexConstraints.setControls(indexCons);
      results=SearchResults(indexConstraints,m_searchscope,referralInfo,fullName,
                            filter,attributes,FParsedResults,opcode);
    }
    return results;
  }

  /**
   * Used to find an NWQueryResult object from the directory which matches the
   * target index specified.A query result is returned assuming the
   * LDAP v3  protocol  is supported.
   * @{ code
   * NWIDirQuery query=new NWIDirQuery();
   * try
   * {
   *   NWQueryResult nextRegion=query.Find(new Integer(52));
   * }
   * catch(NWBeanException bexp)
   * {
   *   System.out.println("Exception in setting query filter" + bexp.getMessage()
   *   );
   * }
   * catch(NWLDAPException lexp)
   * {
   *   System.out.println("LDAP error occurred" + lexp.getMessage() );
   * }
   * @param target
   * @throws NWBeanException
   * @throws NWLDAPException
   * @return
   */
  public NWQueryResult Find(Object target) throws NWBeanException,NWLDAPException
  {
    Vector v;
    NWQueryResult element=null;
    // Clears a stop request so SearchResults reads every entry of the window.
    m_bAbortSearch=false;
    connection = getConnectionHandle();
    if(connection == null)
      throw new NWBeanException(msgFil.getString("NO_AUTHENTICATION"));
    if(target instanceof Integer)
    {
      int i=((Integer)target).intValue();
      // Only percentages 0 to 100 are accepted.
      if(i<0 || i>100)
          throw new NWBeanException(msgFil.getString("INVALID_TARGET_INDEX"));
      v=Find(i);
      // Only the first returned entry is used; an empty result throws NO_TARGET_ENTRY.
      if(v!=null && v.size()>0)
        element = (NWQueryResult)v.elementAt(0);
      if(element==null)
        throw new NWLDAPException(msgFil.getString("NO_TARGET_ENTRY"));
      return element;
    }
    else
        throw new NWBeanException(msgFil.getString("INVALID_TARGET_TYPE"));
  }

  private Vector Find(int targetPosition) throws NWBeanException
  {
    // Every positional find reads the server's supported versions again before paging.
    checkServerVersion();
    if(!supportsV3)
    {
      throw new NWBeanException(msgFil.getString("NO_V3_SUPPORT"));
    }
    if(m_sortKeys.length==0)
    {
      throw new NWBeanException(msgFil.getString("UNSPECIFIED_SORT_KEYS"));
    }
    return FindResults(new Integer(targetPosition),0,0);
  }


  /**
   * Two forms: a name starting with FULLNAME_PREFIX2 must name this bean's server and a non-empty
   * base, and is read by a base-scope search with the default filter; any other string goes to
   * FindResults after the same v3 and sort-key checks as Find(int).
   */
  private Vector Find(String fullName)
               throws NWFullNameException, NWBeanException
  {
    Vector v=null;
    LDAPSearchConstraints cons = new LDAPSearchConstraints();
    if(fullName.startsWith(NWIDirAuthentication.FULLNAME_PREFIX2))
    {
      ResourceComponents resources= new ResourceComponents(fullName);
      String fName=resources.getFullName();
      String server=resources.getServerFromFullName(fName);
      String searchbase= resources.getSearchBaseFromFullName(fName);
      if(!(server.equalsIgnoreCase(m_serverName)) || (searchbase.equalsIgnoreCase("")))
        throw new NWFullNameException(msgFil.getString("INVALID_ENTRY_FORMAT"));
      searchbase=null;
      server=null;
      // Follows referrals and honours the time limit, but sets no result limit and no sort.
      cons.setReferralFollowing(true);
      cons.setTimeLimit(this.getTimeLimit()*1000);
      String customFilter=DEF_FILTER;int index;
      Vector RespControls=new Vector(0);
      Vector referralInfo=new Vector(0);
      String[] attributes=null;
      attributes=new String[m_Attributes.length+1];
      index=0;
      attributes[index++]="objectClass";
      for(int i=0;i<m_Attributes.length;i++)
        attributes[index++]=m_Attributes[i];
      v=SearchResults(cons,LDAPConnection.SCOPE_BASE,referralInfo,fName,customFilter,
                     attributes,RespControls,0);
      index=0;
      customFilter=null;
      attributes=null;
      RespControls=null;
      referralInfo=null;
      return v;
    }
    else
    {
      checkServerVersion();
      if(!supportsV3)
      {
        throw new NWBeanException("LDAPv3 is not supported by the server");
      }
      if(m_sortKeys.length==0)
      {
        throw new NWBeanException(msgFil.getString("UNSPECIFIED_SORT_KEYS"));
      }
      return FindResults(fullName,0,0);
    }
  }

  /**
   * Find:Prev function is used to find the preceding list of records
   * in the directory with respect to the entry previously retrieved for
   * a particular filter.The numRecordsExpected argument specifies the number
   * of the result records expected.
   * @param numRecordsExpected
   * @throws NWBeanException
   * @return
   */
  public NWQueryResult[] FindPrev(int numRecordsExpected) throws NWBeanException
  {
    Vector v=null;
    NWQueryResult result[];
    // A count of zero or less is rejected before any server call.
    if(numRecordsExpected<=0)
       throw new NWBeanException(msgFil.getString("INVALID_COUNT"));
    // The server's version support is read again on each call.
    checkServerVersion();
    if(!supportsV3)
       throw new NWBeanException(msgFil.getString("NO_V3_SUPPORT"));
    connection=getConnectionHandle();
    if(connection == null)
      throw new NWBeanException(msgFil.getString("NO_AUTHENTICATION"));
    // The bean must already hold a count from a positional Find, else FindResults throws
    // INVALID_VIRTUAL_LIST.
    v=FindResults(null,numRecordsExpected,0);
    result=new NWQueryResult[v.size()];
    for(int i=0;i<v.size();i++)
      result[i]=(NWQueryResult)v.elementAt(i);
    return result;
  }

  /**
   * Find:Next function is used to find the next list of records
   * in the directory with respect to the entry previously retrieved for
   * a particular filter.The numRecordsExpected argument specifies the number
   * of the result records expected.
   * @param numRecordsExpected
   * @throws NWBeanException
   * @return
   */
  public NWQueryResult[] FindNext(int numRecordsExpected) throws NWBeanException
  {
    Vector v=null;
    NWQueryResult result[];
    if(numRecordsExpected<=0)
       throw new NWBeanException(msgFil.getString("INVALID_COUNT"));
    checkServerVersion();
    if(!supportsV3)
       throw new NWBeanException(msgFil.getString("NO_V3_SUPPORT"));
    connection=getConnectionHandle();
    if(connection == null)
      throw new NWBeanException(msgFil.getString("NO_AUTHENTICATION"));
    // Same checks as FindPrev, then steps forward from the stored offset by the last window.
    v=FindResults(null,0,numRecordsExpected);
    result=new NWQueryResult[v.size()];
    for(int i=0;i<v.size();i++)
      result[i]=(NWQueryResult)v.elementAt(i);
    return result;
  }

  /**
   * Abort the asynchronous searches.
   */
  public void AbortSearch()
  {
    // Each worker checks its flag only between entries, so a search stops at the next entry
    // boundary and still fires searchCompleted with the entries gathered so far.
    for(int i=0;i<ThreadVector.size();i++)
    {
      AsyncThread thread=(AsyncThread)ThreadVector.elementAt(i);
      thread.graceFulExit();
    }
    // The list is emptied, so a later abort reaches only searches started after this call.
    ThreadVector.removeAllElements();
    ThreadVector=new Vector(0);
  }

  /**
   * Abort the persistent searches.
   */
  public void  AbortPersistentSearch()
  {
    // A flagged worker leaves its polling loop within one poll and abandons its search in its
    // finally block.
    for(int i=0;i<persistentThreadVector.size();i++)
    {
      PersistThread thread=(PersistThread)persistentThreadVector.elementAt(i);
      thread.graceFulExit();
    }
    persistentThreadVector.removeAllElements();
    persistentThreadVector=new Vector(0);
  }

  /**
   * Listeners are called on whichever thread completed the search: the caller for synchronous
   * searches, the worker for asynchronous ones.
   */
  private void OnSearchCompleted(NWIDirQueryEvent event)
  {
    Vector v;
    if (null ==m_SearchListeners || m_SearchListeners.size() == 0)
       return;
    synchronized(this)
    {
       // Iterates over a copy so a listener may add or remove listeners during dispatch without
       // disturbing the loop.
       v = (Vector) m_SearchListeners.clone ();
    }
    for(int i=0; i < v.size(); i++)
    {
       NWIDirQueryListener target= ((NWIDirQueryListener)v.elementAt(i));
       target.searchCompleted(event);
    }
  }
  /**
   * Same dispatch as OnSearchCompleted for change events, running on the PersistThread that
   * received them.
   */
  private void OnDirectoryModified(NWIDirQueryEvent event)
  {
    Vector v;
    if (null ==m_SearchListeners || m_SearchListeners.size() == 0)
       return;
    synchronized(this)
    {
       v = (Vector) m_SearchListeners.clone ();
    }
    for(int i=0; i < v.size(); i++)
    {
       NWIDirQueryListener target= ((NWIDirQueryListener)v.elementAt(i));
       target.directoryModified(event);
    }
  }

  /**
   * Runs one asynchronous search with property values fixed at start and reports the collected
   * entries and referrals to the owner's listeners. LDAP and full-name errors end the thread
   * without a completion event.
   */
  static class AsyncThread extends Thread
  {
    private String[] m_Attributes=null;
    private String m_FilterExp="";
    private String m_fullName="";
    private int    m_MaximumResults;
    private int    m_ReferralsHopLimit;
    private int    m_MaxTimeLimit;
    private String[] m_sortKeys=null;
    private int    m_searchScope;
    private boolean m_referrals;
    private Hashtable m_schema=null;
    private LDAPConnection connection=null;
    private boolean m_bAbortSearch=false;
    /**
     * Owning bean, needed because the class is static: it parses the full name and dispatches
     * events.
     */
    private final NWIDirQuery owner;

    public AsyncThread(NWIDirQuery owner,String[] attributes,String filter,
                       String fullName,int MaximumResults,
                       boolean referrals,int ReferralsHopLimit,
                       int MaxTimeLimit,String[] sortKeys,int searchScope,
                       Hashtable schema,LDAPConnection connection)
    {
      this.owner = owner;
      m_Attributes=attributes;
      m_FilterExp=filter;
      m_fullName=fullName;
      m_MaximumResults=MaximumResults;
      m_ReferralsHopLimit=ReferralsHopLimit;
      m_MaxTimeLimit=MaxTimeLimit;
      m_sortKeys=sortKeys;
      m_searchScope=searchScope;
      m_referrals=referrals;
      m_schema=schema;
      this.connection=connection;
    }

    @Override
    public void run()
    {
      NWQueryResult[] result=new NWQueryResult[0];
      NWReferral[] referral=new NWReferral[0];
      // One extra slot for objectClass, which goes first.
      String[] attributes=new String[m_Attributes.length+1];
      LDAPSearchResults theResults =null;
      Vector vecReferral=new Vector(0);
      Vector engresults=new Vector(0);
      LDAPEntry  theEntry = null;
      LDAPSearchConstraints cons = new LDAPSearchConstraints();
      cons.setBatchSize(1);
      cons.setMaxResults(m_MaximumResults);
      cons.setReferralFollowing(m_referrals);
      if (m_referrals)
        cons.setHopLimit(m_ReferralsHopLimit);
      cons.setTimeLimit(m_MaxTimeLimit*1000);
      if(m_sortKeys.length!=0)
      {
        LDAPSortKey[] keys=new LDAPSortKey[m_sortKeys.length];
        for(int i=0;i<m_sortKeys.length;i++)
        {
          LDAPSortKey key=new LDAPSortKey(m_sortKeys[i],false);
          keys[i]=key;
        }
        LDAPControl[] sortConstraint;
        LDAPSortControl control= new LDAPSortControl(keys,true);
        sortConstraint=new LDAPControl[1];
        sortConstraint[0]=control;
        cons.setControls(sortConstraint);
      }
      int index=0;
      attributes[index++]="objectClass";
      if(m_Attributes.length!=0)
        System.arraycopy(m_Attributes,0,attributes,1,m_Attributes.length);
      try
      {
        // Base and server come from the full name given at start, not from the bean's current
        // fields.
        String searchBase=owner.getSearchBaseFromFullName(m_fullName);
        String serverName=owner.getServerFromFullName(m_fullName);
        boolean error=true;
        // Unlike SearchResults, SERVER_DOWN is not retried here; it ends the thread like any other
        // error except the size and time limits.
        while(error)
        {
        try
        {
          error=false;
          theResults = connection.search(searchBase,m_searchScope,m_FilterExp,
                                       attributes,false,cons);
        }
        catch (LDAPException e)
        {
            int responseCode=e.getResultCode();
            if(responseCode==LDAPException.SERVER_DOWN)
            {
              throw new NWLDAPException(e.toString());
            }
            else if(e.getResultCode()==LDAPException.SIZE_LIMIT_EXCEEDED ||
               e.getResultCode() == LDAPException.TIME_LIMIT_EXCEEDED)
            {
              error=false;
            }
            else
              throw new NWLDAPException(e.toString());
        }
        }
        // graceFulExit sets m_bAbortSearch, which is checked before each entry.
        while(theResults.hasMore() && !m_bAbortSearch)
        {
          Vector vectorValues=null;
          Hashtable resultTable=new Hashtable();
          theEntry=null;
          try
          {
            theEntry = theResults.next();
          }
          catch(LDAPReferralException lre)
          {
            String[] referralUrls=lre.getReferrals();
            LDAPUrl[] urls=new LDAPUrl[referralUrls.length];
            for(int i=0;i<referralUrls.length;i++)
            {
              try
              {
                urls[i]=new LDAPUrl(referralUrls[i]);
              }   catch(MalformedURLException ml){}
            }
            String server=null,FullDN=null;
            int port;
            for(int i=0;i<urls.length;i++)
            {
               if(urls[i]==null)
                 continue;
               server=urls[i].getHost();
               port=urls[i].getPort();
               String filter1=urls[i].getFilter();
               FullDN=urls[i].getDN();
               // Referral names here start with the bundle's LDAP_WITH_SLASH text rather than
               // FULLNAME_PREFIX2, followed by host/DN:port.
               StringBuffer url=new StringBuffer(msgFil.getString
                  ("LDAP_WITH_SLASH")).append(server).append("/").
                   append(FullDN).append(":").append(port);
               NWReferral referral1=new NWReferral(url.toString(),filter1);
               vecReferral.addElement(referral1);
            }
            continue;
          }
          catch (LDAPException e) 
          {
            if(e.getResultCode()!=LDAPException.SIZE_LIMIT_EXCEEDED &&
               e.getResultCode()!=LDAPException.TIME_LIMIT_EXCEEDED)
              throw new NWLDAPException(e.toString());
          }
          if (theEntry != null)
          {
            String entryDN=theEntry.getDN();
            ResourceComponents comp=new ResourceComponents();
            String ChangedFormatName= new StringBuffer().append(msgFil.getString("LDAP_WITH_SLASH")).
                                append(serverName).toString();
            // The root entry, whose DN is empty, is named after the search base only in base scope
            // with a named base; otherwise the server name alone names it.
            if("".equals(entryDN))
            {
              if(m_searchScope==qrySearchBase && !"".equals(searchBase))
              {
                ChangedFormatName=new StringBuffer().append(ChangedFormatName).
                      append("/").append(searchBase).toString();
              }
            }
            else
            {
              ChangedFormatName=new StringBuffer().append(ChangedFormatName).append("/").
                      append(comp.CommaToSlashFormat(entryDN)).toString();
            }
            LDAPAttributeSet atts = theEntry.getAttributeSet();
            String Syntax=NWSchema.unknownString;
            Iterator allAttributes = atts.iterator();
            while(allAttributes.hasNext() )
            {
              vectorValues= new Vector(0);
              LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
              String attributeName = attribute.getName();
              if(attribute.size()==0)
                  continue;
              // With no table, Syntax keeps the unknown value and every attribute is read as
              // strings; with a table, a missing name falls to a literal unknown text and is also
              // read as strings.
              if(m_schema !=null)
              {
                Object syntaxValue=m_schema.get(attributeName);
                Syntax=syntaxValue!=null ? syntaxValue.toString() : null;
                if(Syntax==null || "".equals(Syntax))
                 Syntax="Unknown Syntax";
              }
             if (Syntax.equalsIgnoreCase(NWSchema.binaryString) ||
                 Syntax.equalsIgnoreCase(NWSchema.intString))
             {
               Enumeration binaryValues = attribute.getByteValues();
               while(binaryValues.hasMoreElements())
                  vectorValues.addElement(binaryValues.nextElement());
                resultTable.put(attributeName,vectorValues);
             }
             else
             {
               Enumeration strValues = attribute.getStringValues();
               while(strValues.hasMoreElements())
                  vectorValues.addElement(strValues.nextElement());
                resultTable.put(attributeName,vectorValues);
              }
            }
            if(entryDN!=null)
            {
              // RelativeName is the first comma-separated component of the DN, so cn=Ann,o=Org
              // gives cn=Ann.
              StringTokenizer st = new StringTokenizer(entryDN, ",");
              String RelativeName="";
              if(st.hasMoreTokens())
                RelativeName=(String)st.nextElement();
              atts=null;
              entryDN=null;
              st=null;
              vectorValues=null;
              // every requested attribute appears in the result, empty if absent
              for(int i=0;i<attributes.length;i++)
              {
                Vector v1= new Vector(0);
                if(!(resultTable.containsKey(attributes[i])))
                   resultTable.put(attributes[i],v1);
              }

              NWQueryResult record = new NWQueryResult(owner.getSourceBean(),ChangedFormatName,
                                                       RelativeName,resultTable);
              engresults.addElement(record);
              record=null;
            }
          }
        }
        result=new NWQueryResult[engresults.size()];
        engresults.copyInto(result);
        referral=new NWReferral[vecReferral.size()];
        vecReferral.copyInto(referral);
        // Fires on this worker thread once the loop ends, whether it ran out of entries or was
        // aborted.
        owner.OnSearchCompleted(new NWIDirQueryEvent(owner.getSourceBean(),m_fullName,result,referral,null));
      }
      catch(NWLDAPException e)
      {
      }
      catch(NWFullNameException ew)
      {
      }
    }
    /**
     * Only sets the flag; a hasMore or next call already waiting on the server is not interrupted.
     */
    public void graceFulExit()
    {
      m_bAbortSearch=true;
    }
  }

  /**
   * Holds a persistent search open on the shared connection and turns each change notification
   * into a directoryModified event until it is aborted, the server ends the search, or an error
   * occurs.
   */
  static class PersistThread extends Thread
  {
    private String[] m_Attributes=null;
    private String m_FilterExp="";
    private String m_fullName="";
    private int    m_searchScope;
    private Hashtable m_schema=null;
    private LDAPConnection connection=null;
    private boolean m_bAbortSearch=false;
    private int m_changeType=NWChangeType.qryAny;
    private boolean m_isCritical=true;
    private String m_searchBase;
    private String m_serverName;
    private String[] m_fields;
    private int m_maxResult;
    private final NWIDirQuery owner;

    public PersistThread(NWIDirQuery owner,String[] attributes,String filter,
                         String fullName,int maxResults,int searchScope,
                         Hashtable schema,LDAPConnection connection,int changeType,
                         boolean isCritical)
    {
      m_Attributes=attributes;
      m_FilterExp=filter;
      m_fullName=fullName;
      m_searchScope=searchScope;
      m_schema=schema;
      this.connection=connection;
      this.m_changeType = changeType;
      this.m_isCritical = isCritical;
      this.owner = owner;
      try
      {
        // If the full name cannot be parsed, base and server stay null.
        m_searchBase=owner.getSearchBaseFromFullName(m_fullName);
        m_serverName=owner.getServerFromFullName(m_fullName);
      }
      catch(NWFullNameException nwfex)
      {
      }
      m_maxResult=maxResults;
      // Requested fields with objectClass first; they also decide which empty attributes each
      // change record gets.
      m_fields=new String[m_Attributes.length+1];
      int index=0;
      m_fields[index++]="objectClass";
      if(m_Attributes.length!=0)
        System.arraycopy(m_Attributes,0,m_fields,1,m_Attributes.length);
    }

    @Override
    public void run()
    {
      LDAPSearchQueue queue = null;
      // Arguments: the change types to watch, changes only so existing entries are not sent first,
      // return entry change controls, and the caller's criticality. Those entry change controls
      // are what checkResponse needs before it fires an event.
      LDAPControl control=new 
        LDAPPersistSearchControl(m_changeType,true,true,m_isCritical);
      LDAPControl[] controlArray=null;
      LDAPSearchConstraints cons = new LDAPSearchConstraints();
      cons.setMaxResults(m_maxResult);
      cons.setBatchSize(1);
      // Sort keys are read from the bean when the thread runs, not when it was created.
      if(owner.m_sortKeys.length!=0)
      {
        LDAPSortKey[] keys=new LDAPSortKey[owner.m_sortKeys.length];
        for(int i=0;i<owner.m_sortKeys.length;i++)
        {
          LDAPSortKey key=new LDAPSortKey(owner.m_sortKeys[i],false);
          keys[i]=key;
        }
        controlArray=new LDAPControl[2];
        controlArray[0]=new LDAPSortControl(keys,true);
        controlArray[1]=control;
      }
      else
      {
        controlArray=new LDAPControl[1];
        controlArray[0]=control;
      }
      cons.setControls(controlArray);
      try
      {
        // Starts an asynchronous search that returns a queue at once; passing null lets the
        // library create the queue.
        queue = connection.search(m_searchBase,m_searchScope,m_FilterExp,m_fields,
                                  false,null,cons);
        try
        {
          // Polls every 10 ms until the abort flag is set or checkResponse reports a failure; a
          // final SUCCESS result also sets the flag.
          while(!m_bAbortSearch)
          {
            if(checkResponse(queue))
            {
              Thread.sleep(10);
            }
            else
            {
              break;
            }
          }
        }
        catch(InterruptedException exp){}
      }
      catch(LDAPException e)
      {
        // the queue is abandoned below
      }
      finally
      {
        try
        {
          // Abandons the search whenever run ends so the server stops sending notifications.
          connection.abandon(queue);
        }
        catch(LDAPException l){}
      }
    }

    /**
     * Handles at most one message per call without blocking and returns true at once when nothing
     * has arrived. It returns false only when an exception was caught, which stops the polling
     * loop.
     */
    public boolean checkResponse(LDAPSearchQueue queue)
    {
      LDAPMessage msg = null;
      boolean success=true;
      NWReferral[] referral=new NWReferral[0];
      NWChangedEntry changedEntry=null;
      Vector vecReferral=new Vector(0);
      boolean send=false;
      LDAPResponse response=null;
      int  resultCode;
      try
      {
        if(queue.isResponseReceived())
        {
          msg = queue.getResponse();
          if(msg ==null)
            return success;
          // A search reference: its URLs become NWReferral objects, named as in AsyncThread.
          if(msg instanceof LDAPSearchResultReference)
          {
            vecReferral=new Vector(0);
            String[] referralUrls=((LDAPSearchResultReference)msg).getReferrals();
            LDAPUrl[] urls=new LDAPUrl[referralUrls.length];
            for(int i=0;i<referralUrls.length;i++)
            {
              try
              {
                urls[i]=new LDAPUrl(referralUrls[i]);
              }   catch(MalformedURLException ml){}
            }
            String server=null,FullDN=null;
            int port;
            for(int i=0;i<urls.length;i++)
            {
               if(urls[i]==null)
                 continue;
               server=urls[i].getHost();
               port=urls[i].getPort();
               String filter1=urls[i].getFilter();
               FullDN=urls[i].getDN();
               StringBuffer url=new StringBuffer(msgFil.getString
                  ("LDAP_WITH_SLASH")).append(server).append("/").
                   append(FullDN).append(":").append(port);
               NWReferral referral1=new NWReferral(url.toString(),filter1);
               vecReferral.addElement(referral1);
            }
          }
          else if(msg instanceof LDAPSearchResult)
          {
            LDAPAttributeSet atts=null;
            Hashtable resultTable=new Hashtable();
            LDAPEntry theEntry=null;
            String Syntax=NWSchema.unknownString;
            // An entry: the record is built as in AsyncThread, and an event is sent only if the
            // entry carries an entry change control.
            theEntry=((LDAPSearchResult)msg).getEntry();
            if (theEntry != null)
            {
              String entryDN=theEntry.getDN();
              ResourceComponents comp=new ResourceComponents();
              String ChangedFormatName= new StringBuffer().append(msgFil.getString("LDAP_WITH_SLASH")).
                                  append(m_serverName).toString();
              if("".equals(entryDN))
              {
                if(m_searchScope==qrySearchBase && !"".equals(m_searchBase))
                {
                  ChangedFormatName=new StringBuffer().append(ChangedFormatName).
                        append("/").append(m_searchBase).toString();
                }
              }
              else
              {
                ChangedFormatName=new StringBuffer().append(ChangedFormatName).append("/").
                        append(comp.CommaToSlashFormat(entryDN)).toString();
              }
              atts = theEntry.getAttributeSet();
              Iterator allAttributes = atts.iterator();
              while(allAttributes.hasNext() )
              {
                Vector vectorValues= new Vector(0);
                LDAPAttribute attribute = (LDAPAttribute)allAttributes.next();
                String attributeName = attribute.getName();
                if(attribute.size()==0)
                    continue;
                if(m_schema !=null)
                {
                  Object syntaxValue=m_schema.get(attributeName);
                  Syntax=syntaxValue!=null ? syntaxValue.toString() : null;
                    if(Syntax==null || "".equals(Syntax))
                      Syntax="Unknown Syntax";
                }
               if (Syntax.equalsIgnoreCase(NWSchema.binaryString) ||
                   Syntax.equalsIgnoreCase(NWSchema.intString))
               {
                 Enumeration binaryValues = attribute.getByteValues();
                 while(binaryValues.hasMoreElements())
                    vectorValues.addElement(binaryValues.nextElement());
                  resultTable.put(attributeName,vectorValues);
               }
               else
               {
                 Enumeration strValues = attribute.getStringValues();
                 while(strValues.hasMoreElements())
                    vectorValues.addElement(strValues.nextElement());
                  resultTable.put(attributeName,vectorValues);
                }
              }
              if(entryDN!=null)
              {
                StringTokenizer st = new StringTokenizer(entryDN, ",");
                String RelativeName="";
                if(st.hasMoreTokens())
                  RelativeName=(String)st.nextElement();
                atts=null;
                entryDN=null;
                st=null;
                // every requested attribute appears in the result, empty if absent
                for(int i=0;i<m_fields.length;i++)
                {
                  Vector v1= new Vector(0);
                  if(!(resultTable.containsKey(m_fields[i])))
                     resultTable.put(m_fields[i],v1);
                }

                NWQueryResult record = new NWQueryResult(owner.getSourceBean(),ChangedFormatName,
                                                         RelativeName,resultTable);

                LDAPControl[] responseControls = msg.getControls();
                 if(responseControls!=null)
                 {
                   for(int i=0;i<responseControls.length;i++)
                   {
                     if(responseControls[i] instanceof LDAPEntryChangeControl)
                     {
                         LDAPEntryChangeControl control = (LDAPEntryChangeControl)responseControls[i];
                         int chgType = control.getChangeType();
                         String prevEntryName=null;
                         boolean hasChangeNumber=false;
                         int changeNumber=0;

                         // entry was renamed: report its previous name
                         if(chgType ==NWChangeType.qryModDN)
                         {
                           // For a rename the previous DN is turned into a full name the same way
                           // as the entry's own.
                           String previousDN= control.getPreviousDN();
                           ResourceComponents comp1=new ResourceComponents();
                           String PreviousFormatName= new StringBuffer().append(msgFil.getString("LDAP_WITH_SLASH")).
                                               append(m_serverName).toString();
                           if("".equals(previousDN))
                           {
                             if(m_searchScope==qrySearchBase && !"".equals(m_searchBase))
                             {
                               PreviousFormatName=new StringBuffer().append(PreviousFormatName).
                                     append("/").append(m_searchBase).toString();
                             }
                           }
                           else
                           {
                             PreviousFormatName=new StringBuffer().append(PreviousFormatName).append("/").
                                     append(comp1.CommaToSlashFormat(previousDN)).toString();
                           }
                           prevEntryName=PreviousFormatName;
                         }
                         // The change number is passed on only when the server supplied one;
                         // otherwise it stays 0 with hasChangeNumber false.
                         if(control.getHasChangeNumber())
                         {
                           hasChangeNumber=true;
                           changeNumber=control.getChangeNumber();
                         }
                         changedEntry=new NWChangedEntry(prevEntryName,record,
                                                 changeNumber,chgType,hasChangeNumber);
                         control = null;
                         success=true;send=true;
                       }
                     }
                   }
                  }
              }
            }
          else
          {
            response = (LDAPResponse)msg;
            resultCode = response.getResultCode();
            // The final result of the search: SUCCESS sets the abort flag, a referral result is
            // collected, limits are ignored, and any other code is thrown and turns into a false
            // return.
            if (resultCode == LDAPException.SUCCESS)
            {
              m_bAbortSearch=true;
              response = null;
            }
            else if(resultCode == LDAPException.REFERRAL)
            {
              vecReferral=new Vector(0);
              String[] referralUrls=((LDAPResponse)msg).getReferrals();
              LDAPUrl[] urls=new LDAPUrl[referralUrls.length];
              for(int i=0;i<referralUrls.length;i++)
              {
                try
                {
                  urls[i]=new LDAPUrl(referralUrls[i]);
                }   catch(MalformedURLException ml){}
              }
              String server=null,FullDN=null;
              int port;
              for(int i=0;i<urls.length;i++)
              {
                 if(urls[i]==null)
                   continue;
                 server=urls[i].getHost();
                 port=urls[i].getPort();
                 String filter1=urls[i].getFilter();
                 FullDN=urls[i].getDN();
                 StringBuffer url=new StringBuffer(msgFil.getString
                    ("LDAP_WITH_SLASH")).append(server).append("/").
                     append(FullDN).append(":").append(port);
                 NWReferral referral1=new NWReferral(url.toString(),filter1);
                 vecReferral.addElement(referral1);
              }
            }
            else if(resultCode ==LDAPException.TIME_LIMIT_EXCEEDED || 
                    resultCode ==LDAPException.SIZE_LIMIT_EXCEEDED)
            {
              // limits reached: nothing to report
            }
            else
            {
                throw new LDAPException(
                   response.getErrorMessage(),
                   resultCode,
                   response.getMatchedDN());
            }
          }
          // Only an entry with a change control sets send; the event carries the changed entry and
          // the referrals gathered in this call.
          if(send)
          {
            referral=new NWReferral[vecReferral.size()];
            vecReferral.copyInto(referral);
            owner.OnDirectoryModified(new NWIDirQueryEvent(owner.getSourceBean(),
                            m_fullName,null,referral,changedEntry));
          }
          referral=null;
        }
      }
      catch(LDAPException e)
      {
        success=false;
        e.printStackTrace();
      }
      catch(Exception e)
      {
        success=false;
        e.printStackTrace();
      }
      return success;
    }
    public void graceFulExit()
    {
      m_bAbortSearch=true;
    }
  }
}
