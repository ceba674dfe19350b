/*
 * Validates, splits and builds slash-separated full names made of a prefix from the resource
 * bundle, a server name and a search base. Both constructors load the shared bundle and store the
 * prefix in static fields, so all instances see the values from the latest construction, and
 * validation and building need a constructor to have run first. A search base is comma form
 * outside a full name and reversed slash form inside it; SlashToCommaFormat and CommaToSlashFormat
 * convert between the two.
 */
package com.novell.beans.idirutil;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ResourceComponents {

    
   /*
    * Mandatory prefix string that begins all full name types.
    */
    protected  static String FULLNAME_PREFIX;
    protected static String FULLNAME_PREFIX_UPPER; 
    private String m_fullName = "";

    private String m_serverName = "";

    private String m_searchBase = "";
    private static ResourceBundle res;
    public ResourceComponents() { 
        try {
            res = LoadResourceBundle.getInstance();
        }
        catch (NWBeanException e) {
        }
        
        
        FULLNAME_PREFIX = res.getString("LDAP_WITH_SLASH"); 
    }

    public ResourceComponents(String fullName) throws NWFullNameException { 
        try {
            res = LoadResourceBundle.getInstance();
        }catch (NWBeanException e) {
        }
        
        FULLNAME_PREFIX = res.getString("LDAP_WITH_SLASH"); 
        // Stores the normalized, slash-converted name; an invalid name throws before m_fullName
        // leaves its empty default.
        m_fullName = ValidatedFullName( fullName );
    }

    //
    // Accessor
    //
    public String getFullName() {
        return(m_fullName);
    }

    /**
     * 
     *
	 * <p>Convert backslashes to slashes in the given string.
     *
     * @return String  Version of passed string where slashes replace backslashes
     */
    protected String changeToDefaultFormat(String fullname) {
        // Null or empty input gives an empty string; otherwise each backslash becomes a slash, so
        // a\b becomes a/b.
        String converted = "";
    
        if(fullname==null || fullname.equals("")) {
            return converted;
        }    
        for(int i = 0; i < fullname.length(); i++) {
            if(fullname.charAt(i) == '\\') {
                converted = converted+"/";
            }else {
                converted = converted + fullname.charAt(i);
            }
        }
        return converted;
    }
 
    //
    // Normalize and check a full name given a slash delineated representation.
    //
    public String ValidatedFullName(String fullName) throws NWFullNameException {
        
        fullName = changeToDefaultFormat(fullName);
        int length = res.getString("LDAP_WITH_SLASH").length();
        if(fullName.length() < length) {
            throw new NWFullNameException(res.getString("INVALID_FULLNAME_FORMAT"));
        }    
        if(!(fullName.toLowerCase().startsWith(FULLNAME_PREFIX))) {
            throw new NWFullNameException(res.getString("INVALID_FULLNAME_FORMAT"));
        }        
        // if only the prefix is given
        if (fullName.equalsIgnoreCase(FULLNAME_PREFIX)) {
            throw new NWFullNameException(res.getString("INVALID_FULLNAME_FORMAT"));
        }       // if syntax not proper
        // After the prefix the name may not start with a slash or contain an empty segment: prefix
        // plus "srv/o=y" passes, prefix plus "/srv" or "srv//o=y" fails. The name is returned in
        // its original case.
        String afterPrefix = fullName.substring(length, fullName.length());
        
    
        if(afterPrefix.indexOf("//")!=-1) {
            throw new NWFullNameException(res.getString("INVALID_FULLNAME_FORMAT"));
        }
        if(afterPrefix.startsWith("/")) 
            throw new NWFullNameException(res.getString("INVALID_FULLNAME_FORMAT"));
    
        return(fullName);        
    }
    
    //
    // Extract the part of a full name which represents a server.
    //
    public String getServerFromFullName(String fullName) {
        String serverName = "";

        // The first token is discarded and the second returned; empty tokens are skipped, so
        // "p//srv/o=y" yields p, srv, o=y and returns srv. Fewer than two tokens throw
        // NoSuchElementException.
        StringTokenizer fst = new StringTokenizer(fullName,"/");

        fst.nextElement();
        serverName = (String)fst.nextElement();

        return(serverName);
    }

    //
    // Extract the part of a full name which represents a search base.
    //
    public String getSearchBaseFromFullName(String fullName) {
        String searchBase = "";
        StringTokenizer dst = new StringTokenizer(fullName, "/");

        dst.nextElement();
        dst.nextElement();

	/*
         *  Rejoin the remaining tokens with slashes.
	 */
	if (dst.hasMoreTokens()) {
			searchBase = searchBase + ((String)dst.nextElement());
	}
	while (dst.hasMoreTokens()) {
		searchBase = searchBase + "/" + ((String)dst.nextElement());
	}

	// -- just checks if searchBase already contains commas in searchBase
	if (!(searchBase.equals("")) && searchBase.indexOf(',') == -1)
	{
		// A slash-form base is reversed into comma form: tokens o=y and cn=x rejoin as "o=y/cn=x"
		// and become "cn=x,o=y". A base already holding a comma is returned as rejoined.
		searchBase = SlashToCommaFormat(searchBase);
	}

	return(searchBase);
    }
    
    public String CommaToSlashFormat(String commaName) {
        String cn = "";
        String dn="";
        String s = commaName; 
        
        if(s == null)
            return cn;

        // Peels components off the end, reversing their order: "cn=x,o=y" gives "o=y/cn=x". Null
        // gives an empty string; a name without commas is returned unchanged.
        int i = s.lastIndexOf(',');
        while(i!=-1) {
            if (cn.equals("")) {
                cn = s.substring(i + 1, s.length());
            }else {
                cn = cn + "/" + s.substring(i + 1, s.length());
            }
            s = s.substring(0, i);
            i=s.lastIndexOf(',');
        }
        if(cn.equals(""))
            dn = s;
        else
            dn = cn + "/" + s;
    
        return dn;
        
    } // CommaToSlashFormat
        
    public String SlashToCommaFormat(String slashName) {
        String cn = "";
        String dn="";
        String s = slashName;
        
        if(s == null)
            return cn;
        
        // Mirror of CommaToSlashFormat: "a/b/c" builds "c", then "c,b", and returns "c,b,a".
        int i = s.lastIndexOf('/');
        while(i!=-1) {
            if (cn.equals("")) {
                cn = s.substring(i + 1, s.length());
            }else {
                cn = cn + "," + s.substring(i + 1, s.length());
            }
            s = s.substring(0, i);
            i=s.lastIndexOf('/');
        }
        if ( cn.equals("")) {
            dn = s;
        }
        else
            dn = cn + "," + s;
    
        return dn;
        
    } // SlashToCommaFormat





    //
    // Create a network resource full name from a server and a search base string.
    //
    public String fullNameFromServerAndSearchBase(String serverName, String searchBase) {
        String fullName = "";
    
        // A null or empty server gives an empty name whatever the search base.
        if(serverName==null || serverName.equals(""))
            return fullName;
    
        fullName = fullName + FULLNAME_PREFIX + serverName;
    
        if(searchBase!=null && !searchBase.equals(""))
            fullName = fullName + "/" + CommaToSlashFormat(searchBase);
    
        return(changeToDefaultFormat(fullName));
    }    
 

} // class ResourceComponents
