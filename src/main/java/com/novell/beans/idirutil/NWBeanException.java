package com.novell.beans.idirutil;

/**
 * Base class for the exceptions thrown by the beans.
 */
public class NWBeanException extends java.lang.Exception {

   /**
    * Constructor
    * @param errMsg Error string is set
    */
   public NWBeanException(String errMsg) {
      super(errMsg);
   }
   
   // always returns an empty string
   public String getErrorMessage() {
      // Returns an empty string whatever message was given; use getMessage for the text passed to
      // the constructor.
      return "";
   }
}
