package com.novell.beans.idirutil;

/**
 * Exception thrown by LDAP functions.
 */
public class NWLDAPException extends NWBeanException {

   int m_errorCode = 0;

   /**
    * Constructor
    * @param errMsg Error string is set
    */
   public NWLDAPException(String errMsg) {
      super(errMsg);
   }
   
   /**
    * The error code stays 0 when the single-argument constructor is used.
    */
   public NWLDAPException(String errMsg, int errCode) {
      super(errMsg);
      m_errorCode = errCode;
   }

}
