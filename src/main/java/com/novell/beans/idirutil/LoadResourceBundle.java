package com.novell.beans.idirutil;

import java.util.Locale;
import java.util.PropertyResourceBundle;

/**
 *
 * This a singleton class that wraps up the LDAP resource bundle
 *
 **/
public class LoadResourceBundle {
    static PropertyResourceBundle msgFil = null;
    static String rbName = "com.novell.beans.idirutil.NWIDirAuthentication";
    static Locale thisLocale = Locale.getDefault();
    
    /**
     * Private constructor to make sure this class is 
     * not instantiated.
     **/
    private LoadResourceBundle() {
    }
    
    
    /**
     * Get the resource bundle name.
     */
    public static String getResourceBundleName() {
        return rbName;
    }
    /**
     * Sets the resource bundle name and drops any bundle loaded so far,
     * so that the next call to getInstance loads the new one.
     * @param bundleName  Resource Bundle name 
     * @throws NWBeanException Invalid resource bundle filename
     **/
    
    public synchronized static void setResourceBundleName(String bundleName) throws NWBeanException {
        // Rejects null and empty names; any name containing ".prop" anywhere is refused, since
        // getBundle expects a base name, not a file name.
        if( bundleName!=null && !"".equalsIgnoreCase(bundleName)) {
            if(bundleName.indexOf(".prop")>-1) {
                throw new NWBeanException("not a valid resource bundle name. Should not contain .properties");
            }
        } else {
            throw new NWBeanException("Cannot set a null or a blank value to the resource bundle");
        }
  
        rbName = bundleName;
        // Clearing the cached bundle makes the next getInstance load from the new name; the bundle
        // name and locale stay shared by every caller.
        msgFil = null;
        return;
       
    }
    
    /**    
     * A static method that reads the resource bundle file
     * and initializes the PropertyResourceBundle data member
     * which is static.
     * @throws NWBeanException The resource bundle name could not be loaded
     * returns a PropertyResourceBundle object.
     **/
    public synchronized static PropertyResourceBundle getInstance() throws NWBeanException 
    {
        // Loads lazily once and caches; synchronized so concurrent first calls load only one
        // bundle.
        if(msgFil==null) {
            if(rbName==null) {
               throw new NWBeanException("Set the resouce bundle name using setResourceBundleName()");
            }
            // getBundle never returns null; it throws MissingResourceException when no bundle
            // exists, so the English fallback below is not reached by a missing bundle, and the
            // cast fails with ClassCastException if the bundle found is not property-based.
            msgFil = (PropertyResourceBundle)PropertyResourceBundle.getBundle(rbName,thisLocale);
            // if no bundle for this locale is found, get the bundle for English locale.   
            if (msgFil == null) {
                thisLocale = Locale.ENGLISH;
                msgFil = (PropertyResourceBundle)PropertyResourceBundle.getBundle(rbName,thisLocale);
                if (msgFil == null) {
                    throw new NWBeanException("No valid Resouce Bundle");
                }                                    
            }
            
        }
        
        return (msgFil);
    }

           
}
