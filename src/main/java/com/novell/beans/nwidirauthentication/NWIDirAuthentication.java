/*
 * Holds the settings for one LDAP connection and opens and binds that connection when
 * authenticate() is called. The settings are the server and search base parsed from a full name,
 * the port, the protocol version, the user and password, and the SSL choice. Each setter that
 * changes a connection setting drops the cached LDAPConnection, so the next authenticate() builds
 * a fresh one from the current fields; while a handle is held, authenticate() does nothing. Full
 * names and user names are split through ResourceComponents, and setFullName and setUserName call
 * each other so that a relative user name is completed with the current search base. A connection
 * passed in from outside overwrites the fields with that connection's own state.
 */
package com.novell.beans.nwidirauthentication;

import com.novell.beans.idirutil.LoadResourceBundle;
import com.novell.beans.idirutil.NWBeanException;
import com.novell.beans.idirutil.NWFullNameException;
import com.novell.beans.idirutil.NWLDAPException;
import com.novell.beans.idirutil.NWResource;
import com.novell.beans.idirutil.ResourceComponents;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPConstraints;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.PropertyResourceBundle;

public class NWIDirAuthentication implements NWResource
{
	/**
	 * Shared by all instances, and each constructor reloads it and the two prefixes, so the last
	 * object constructed sets the messages and prefixes for every instance.
	 */
	static PropertyResourceBundle res;

	/**
	 * Marks a name as a full name rather than a name relative to the search base.
	 */
	protected static String FULLNAME_PREFIX;
	/**
	 * Put before a bare server name in setUserName to build a full name for setFullName.
	 */
	protected static String FULLNAME_PREFIX2;

	/**
	 * Inclusive bounds checked by setPortNumber.
	 */
	protected static final int PORT_MIN = 0;
	protected static final int PORT_MAX = 65535;

	// Serialized Attributes
	/** Server Name who holds the object. */
	protected transient String m_serverName = "";

	/**
	 * Full name as the caller gave it; the server and search base parsed from it are kept in
	 * m_serverName and m_searchBase.
	 */
	protected String m_fullName="";
	private int m_port=LDAPConnection.DEFAULT_PORT;


	/** Search Base of the hosted object after the search. */
	protected transient String m_searchBase = "";

	private int      m_Version   = 3;
	/**
	 * User name exactly as entered and returned by getUserName, while m_userName holds the
	 * lower-cased DN passed to bind.
	 */
	private String   m_EnteredUserName        = "";
	private transient  String   m_userName  = "";
	/**
	 * Password bytes; null means no password is given.
	 */
	private byte[]  m_password   = null;
	private boolean   m_sslConnectFlag             = false;
	/**
	 * Cached connection, set to null whenever a setting it was built from changes.
	 */
	private transient LDAPConnection m_ldaphandle;
	/**
	 * Set once authenticate() finishes without an exception; unauthenticate() does not reset it.
	 */
	protected transient boolean m_authentication;
	
	
	
	// Constructors..
	public NWIDirAuthentication()
	{
		try
		{
			res = LoadResourceBundle.getInstance();
		}
		catch (NWBeanException e)
		{
		}
		FULLNAME_PREFIX = res.getString("LDAP_WITHOUT_SLASH");
		FULLNAME_PREFIX2 = res.getString("LDAP_WITH_SLASH");
	}

	public NWIDirAuthentication(PropertyResourceBundle res)
	{
		// Runs the default constructor first, then replaces the shared bundle with the given one
		// and reads the prefixes again from it.
		this();
		NWIDirAuthentication.res = res;
		FULLNAME_PREFIX = res.getString("LDAP_WITHOUT_SLASH");
		FULLNAME_PREFIX2 = res.getString("LDAP_WITH_SLASH");
	}

	// Accessor and Mutators ..

	public String getFullName()
	{
		return m_fullName;
	}

	/**
	 * Rejects null and ignores a name equal to the current one, ignoring case. An empty string
	 * clears the full name but leaves the server and search base as they were. Any other name is
	 * parsed, its server and search base are stored, and a relative user name is applied again so
	 * it picks up the new search base.
	 */
	public void setFullName(String fullName)
		throws NWFullNameException
	{
		if ( fullName == null )
		{
		throw new NWFullNameException(res.getString("INVALID_FULLNAME_FORMAT"));
		}
		else
		{
			if ( !m_fullName.equalsIgnoreCase(fullName) )
			{
				
				if (  fullName.equals("") )
				{
					m_fullName = "";
				}
				else
				{
			
				ResourceComponents fName=new ResourceComponents( fullName);
				m_fullName=fullName;
				


		 		// Server and search base are parsed from the normalized form that
		 		// ResourceComponents returns, while m_fullName keeps the caller's text.
		 		fullName = fName.getFullName();
		 		m_serverName = fName.getServerFromFullName(fullName);
				m_searchBase   = fName.getSearchBaseFromFullName(fullName);


				if ( m_ldaphandle != null)
				{

					try
					{
						InetAddress connectedAddress ;
						InetAddress serverAddress;

						// Compares resolved addresses, so a host name and an IP address for the
						// same machine keep the connection; a name that does not resolve throws
						// UNKNOWN_HOST.
						connectedAddress = InetAddress.getByName(m_ldaphandle.getHost());
						serverAddress = InetAddress.getByName(m_serverName);

						if (connectedAddress.equals(serverAddress) != true)
						{
							m_ldaphandle = null;
						}

					}
					catch(UnknownHostException ex)
					{
						throw new NWFullNameException(res.getString("UNKNOWN_HOST") + " " + m_serverName);

					}

				}
				if ( !m_EnteredUserName.equalsIgnoreCase(""))
				{

					if( m_EnteredUserName.startsWith(FULLNAME_PREFIX) != true)
					{
						// Clearing the entered name first makes setUserName see a change, because
						// otherwise its equal-name check would skip the name. Example: user
						// cn=admin under base o=a becomes the DN cn=admin,o=b after the full name
						// moves to base o=b.
						String enteredUserName = m_EnteredUserName;
						m_EnteredUserName = "";
						setUserName(enteredUserName);
					}
				}

				
			}
		}
	}
	

	}
	public int getPortNumber()
	{
		return m_port;
	}

	/**
	 * Accepts 0 through 65535; an unchanged value passes without the range check, and any change
	 * drops the cached connection.
	 */
	public void setPortNumber(int portnumber)
		throws NWBeanException
	{
		if(portnumber != m_port)
		{

			if ( (portnumber < PORT_MIN) || (portnumber > PORT_MAX))
			{
				throw new NWBeanException(res.getString("INVALID_PORT_NO"));
			}
			m_port = portnumber;
			if (m_ldaphandle != null)
			{
				m_ldaphandle = null;
			}
		}
	}

	public int getVersion()
		{
			return m_Version;
		}

	/**
	 * Only protocol versions 2 and 3 are accepted, and a change drops the cached connection.
	 */
	public void setVersion(int protocolVersion)
		throws NWBeanException
	{
		if (protocolVersion != m_Version)
		{

		if (( protocolVersion >= 2) && (protocolVersion <=3))
		{
	 		m_Version = protocolVersion;
		}
		else
				throw(new NWBeanException(res.getString("INVALID_VERSION")));


		if (m_ldaphandle != null)
			{
				m_ldaphandle = null;
			}
		}
	}

	public String getUserName()
		{
			return m_EnteredUserName;
		}

	

	/**
	 * Stores the name as entered, then derives a lower-cased bind DN. A relative name gets a comma
	 * and the search base appended when a base is set, so cn=admin with base o=org gives
	 * cn=admin,o=org. A name that starts with the full-name prefix is split into server and DN. If
	 * no full name is set yet, the bean takes that server; otherwise the server must match the
	 * current one, ignoring case. A DN that differs from the connection's bind DN drops the
	 * connection.
	 */
	public void setUserName(String userName)
		throws NWFullNameException
	{
		if ( userName == null )
		{
		throw new NWFullNameException(res.getString("INVALID_USERNAME_FORMAT"));
		}
		else if ( !m_EnteredUserName.equalsIgnoreCase(userName) )
{
		m_EnteredUserName = userName;

		userName = userName.toLowerCase();


		if ( userName.startsWith(FULLNAME_PREFIX) != true)
		{
			if ( m_searchBase == null || m_searchBase.equalsIgnoreCase(""))
			{

			}
			else
			{
				userName += "," +m_searchBase;
			}
		}

		else{
			ResourceComponents nwResource = new ResourceComponents(userName);

			m_userName = nwResource.getFullName();

			String serverName = nwResource.getServerFromFullName(m_userName);
			userName = nwResource.getSearchBaseFromFullName(m_userName);

			// Check the serverName when userName is given as a full name.
			if( m_fullName == null || m_fullName.equalsIgnoreCase(""))
			{
				// With no full name set yet, the server from the user's full name becomes the
				// bean's server and search base.
				setFullName(FULLNAME_PREFIX2 +serverName);
			}
			else
			{

				if ( !serverName.equalsIgnoreCase(m_serverName))
				{
					throw new NWFullNameException(res.getString("INVALID_SERVER_NAME"));
				}
			}

		}

		
			// For a full-name user, this replaces the normalized full name stored above with just
			// the DN part.
			m_userName = userName;

	

			if ( m_ldaphandle != null)
			{
				if( m_userName.equals(m_ldaphandle.getAuthenticationDN()) != true)
				{
					m_ldaphandle = null;
				}
			}
		}
	}

	

	/**
	 * Encodes the password as UTF-8; if the string is null or cannot be encoded, null bytes are
	 * passed on, meaning no password.
	 */
	public void setPassword(String password)
	{
		byte[] pw = null;
		try{
		pw = password.getBytes("UTF8");
		}catch(Exception e){}
		setPassword(pw);


				
	}

	public void setPassword(byte[] passwordarr)
	{
		
		
		// A null array always counts as a change and drops the connection.
		if (( passwordarr == null) || (passwordarr.equals(m_password) != true))
		{
		m_password = passwordarr;
		if ( m_ldaphandle != null)
			{
				m_ldaphandle = null;
			}
		}
	}
	

	public boolean getSSLConnect()
	{
		return (m_sslConnectFlag);
	}

		public boolean isSSLConnect()
		{
			return (m_sslConnectFlag);
		}

	public void setSSLConnect(boolean sslValue)
	{
		if (sslValue != m_sslConnectFlag)
		{
		m_sslConnectFlag = sslValue;
		if ( m_ldaphandle != null)
			{
				m_ldaphandle = null;
			}
		}
	}

	/**
	 * Before returning the handle, stores the current search base in its constraints under
	 * NW_SEARCH_BASE, with null turned into an empty string, so setConnectionHandle can recover it
	 * later. Returns null when no connection is held.
	 */
	protected LDAPConnection getConnectionHandle()
	{
		try
		{
		if (m_ldaphandle != null)
		{
			LDAPConstraints ldapConstraints =  m_ldaphandle.getConstraints();
			if ( ldapConstraints == null)
				{
				ldapConstraints = new LDAPConstraints();
				}
			if(m_searchBase == null)
			ldapConstraints.setProperty("NW_SEARCH_BASE","");
			else
			ldapConstraints.setProperty("NW_SEARCH_BASE",m_searchBase) ;
			m_ldaphandle.setConstraints(ldapConstraints);
		}
		}
		catch (LDAPException e)
		{

		}
		return m_ldaphandle;
	}

	/**
	 * Adopts an existing connection and rebuilds the settings from it: version, port, host, the
	 * search base from the NW_SEARCH_BASE constraint, and full and entered user names built from
	 * the host with that base or the bind DN. The password is left unchanged.
	 */
	protected void setConnectionHandle(LDAPConnection ld)
	{
		m_ldaphandle= ld;
		m_Version = m_ldaphandle.getProtocolVersion();
		m_port = m_ldaphandle.getPort();
		m_serverName = m_ldaphandle.getHost();
		m_searchBase = (String)m_ldaphandle.getConstraints().getProperty("NW_SEARCH_BASE");
		 m_fullName = fullNameFromServerAndSearchBase(m_serverName, m_searchBase);
		 m_userName = m_ldaphandle.getAuthenticationDN();
		 if (m_userName != null)
		 {
		 	m_EnteredUserName = fullNameFromServerAndSearchBase(m_serverName, m_userName);
		 }
		 else
		 	{
		 		m_EnteredUserName = "";
			}
	}

	public LDAPConnection getConnection()
	{
		return getConnectionHandle();
	}

	public void setConnection(LDAPConnection connection)
	{
		setConnectionHandle(connection);
	}


	/**
	 * Opens a connection only when none is cached. With SSL it always binds, even with an empty
	 * user name; without SSL, an empty user name gives an unbound connection.
	 */
	public void authenticate()
		throws NWLDAPException,
			NWFullNameException
	{

	if ( m_ldaphandle == null)
	{

	if (m_fullName == null  ||   m_fullName.equalsIgnoreCase(""))
	{
		throw(new NWFullNameException(res.getString("NO_FULLNAME")));
	}
	if (  m_sslConnectFlag == true)
	{
		sslAuthentication(m_Version, m_serverName, m_port, m_userName, m_password);
	}
	else if ((m_userName != null) && !m_userName.equalsIgnoreCase(""))
	{
		simpleAuthentication(m_Version, m_serverName, m_port, m_userName, m_password);
	}
	else
	{
		noAuthentication(m_serverName, m_port);
	}

	m_authentication = true;

	}
	}

	private void noAuthentication(String serverName, int port)
	throws NWLDAPException
	{
		LDAPConnection ldapLocal = new LDAPConnection();

		// The handle is stored before connecting and cleared again if connect fails, so a failed
		// attempt leaves no handle.
		m_ldaphandle = ldapLocal;
		try
		{
			ldapLocal.connect(serverName, port);
		}
		catch(LDAPException ex)
		{
			m_ldaphandle = null;
			throw(new NWLDAPException(ex.toString()));
		}
	}

	private void simpleAuthentication(int version, String serverName, int port, String userName, byte[] password)
	throws NWLDAPException
	{
		LDAPConnection ldapLocal = new LDAPConnection();
		m_ldaphandle = ldapLocal;
		try
		{
			ldapLocal.connect(serverName, port);
			ldapLocal.bind(version, userName, password);
		}
		catch(LDAPException ex)
		{
			// Closes the socket opened by a successful connect before clearing the handle when the
			// bind fails.
			dropFailedConnection();
			throw(new NWLDAPException(ex.toString()));
		}
	}

	private void sslAuthentication(int version, String serverName, int port, String userName, byte[] password)
	throws NWLDAPException
	{
		LDAPJSSESecureSocketFactory sslFactory = new LDAPJSSESecureSocketFactory();
		LDAPConnection ldapLocal;
		try
		{
			// The JSSE socket factory makes the connection itself use TLS from the start.
			ldapLocal = new LDAPConnection(sslFactory);
			m_ldaphandle = ldapLocal;
			ldapLocal.connect(serverName, port);
			ldapLocal.bind(version, userName, password);
		}
		catch(LDAPException ex)
		{
			dropFailedConnection();
			throw(new NWLDAPException(ex.toString()));
		}
	}

	/**
	 * Closes a connection whose bind failed, then drops it.
	 */
	private void dropFailedConnection()
	{
		// Errors from disconnect are ignored; the handle is cleared either way.
		try
		{
			if (m_ldaphandle != null)
				m_ldaphandle.disconnect();
		}
		catch(LDAPException dx)
		{
		}
		m_ldaphandle = null;
	}

	private void isConnected()
	throws NWBeanException
	{
	if ( m_ldaphandle == null)
	{
	throw(new NWBeanException(res.getString("NO_AUTHENTICATION")));
	}
	}

	/**
	 * Throws NO_AUTHENTICATION when no connection is held; otherwise disconnects and clears the
	 * handle even if disconnect fails.
	 */
	public void unauthenticate()
	throws NWBeanException
	{
		isConnected();
		try
		{
			if ( m_ldaphandle != null)
			{
				m_ldaphandle.disconnect();
				m_ldaphandle = null;
		 	}
		}
		catch(LDAPException ex)
		{
			m_ldaphandle = null;
		}
	}



	protected void initValues ()
		{

		}


	/**
	 * Parses The given full name to return server name.
	 */
	public String getServerFromFullName(String fullName)
		throws NWFullNameException
	{

		// Parses only the given name and leaves the bean's fields unchanged.
		ResourceComponents components = new ResourceComponents(fullName);


		return components.getServerFromFullName(components.getFullName());
	}

	/**
	 * Parses the given full name to return Search base.
	 */
	public String getSearchBaseFromFullName(String fullName)
		throws NWFullNameException
	{
		ResourceComponents components = new ResourceComponents(fullName);
		return components.getSearchBaseFromFullName(components.getFullName());
	}


	/**
	 * Reverse of the two parsers above; setConnectionHandle uses it to rebuild names from a
	 * connection.
	 */
	public String fullNameFromServerAndSearchBase(String serverName, String searchBase)
	{
		ResourceComponents components = new ResourceComponents();
		return components.fullNameFromServerAndSearchBase(serverName, searchBase);
	}


}
