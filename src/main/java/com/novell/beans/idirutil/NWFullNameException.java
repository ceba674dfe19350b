package com.novell.beans.idirutil;

/**
 * Exception thrown for improper full name format.
 */
public class NWFullNameException extends NWBeanException {

   int m_errorCode = 0;

   /**
    * Constructor
    * @param errMsg Error string is set
    */
   public NWFullNameException(String errMsg) {
      super(errMsg);
   }
   
   /**
    * The error code stays 0 when the single-argument constructor is used.
    */
   public NWFullNameException(String errMsg, int errCode) {
      super(errMsg);
      m_errorCode = errCode;
   }

}
