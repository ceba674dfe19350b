/*
 * Describes the NWIDirQuery bean to builder tools through the standard java.beans introspection
 * hooks. The constructor points LoadResourceBundle at this bean's bundle and caches the result in
 * the static msgFil. Every descriptor and icon method reads its display names and image paths from
 * msgFil, so it must be set before they run. The bean and listener Class objects are loaded on
 * first use through loadClass and cached in static fields that all the methods share.
 * Introspection failures are rethrown as Error, and missing classes as NoClassDefFoundError, so
 * none of the overridden methods declares a checked exception.
 */
package com.novell.beans.NWIDirQuery;

import com.novell.beans.idirutil.LoadResourceBundle;
import com.novell.beans.idirutil.NWBeanException;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.PropertyResourceBundle;

/** This class provides information on all of the public methods and
events of the NWIDirQuery Bean.

    This class is used by Builder Tools at design time to
    determine the proper actions to take when using the bean.
 */

public class NWIDirQueryBeanInfo extends SimpleBeanInfo
{
    /**
     * Static, so every instance shares it, and each construction overwrites it. It stays null
     * until a constructor call succeeds.
     */
    static PropertyResourceBundle msgFil = null;
    /**
     * Bundle name that the constructor installs in LoadResourceBundle before loading messages.
     */
    static final String resourceBundleName =
              "com.novell.beans.idirutil.NWIDirQuery";
    /**
     * Cached NWIDirQuery class. The conditional expressions in each method assign it on first use,
     * so later descriptors skip loading it again.
     */
    static Class nwIDirQueryClass = null;
    /**
     * Cached listener interface class, filled lazily the same way, but only by
     * getEventSetDescriptors.
     */
    static Class nwIDirQueryListenerClass = null;

    /* Constructor */
    public NWIDirQueryBeanInfo() throws NWBeanException
    {
        /* Set the resource bundle */
        if(LoadResourceBundle.getResourceBundleName() != resourceBundleName)
        {
                // The name is changed through LoadResourceBundle before getInstance is called
                // below, so the bundle lookup follows this bean's name.
                LoadResourceBundle.setResourceBundleName(resourceBundleName);
        }
        // If loading fails, NWBeanException leaves the constructor, so no instance exists without
        // this assignment having run.
        msgFil = LoadResourceBundle.getInstance();
    }

    /* PropertyDescriptors */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Next free slot. It is advanced after each descriptor, so the eleven descriptors fill
        // slots 0 through 10 in order.
        int j = 0;
        // The size must equal the number of descriptors built below. Adding a twelfth property
        // without raising this size throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor propertyDescriptors[] = new PropertyDescriptor[ 11 ];
        try
        {
            // The property name comes from the bundle, but the getter and setter names are passed
            // explicitly, so the name need not match the method names.
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("FULLNAME"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getFullName",
                                        "setFullName" );
            // Not bound and not constrained, so builder tools will not expect property-change or
            // vetoable-change notification for this property.
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("PORT_NUMBER"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getPortNumber",
                                        "setPortNumber" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("VERSION"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getVersion",
                                        "setVersion" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("TIME_LIMIT"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getTimeLimit",
                                        "setTimeLimit" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("MAX_RESULTS"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getMaximumResults",
                                        "setMaximumResults" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("REF_HOPLIMIT"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getReferralHopLimit",
                                        "setReferralHopLimit" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            // Only this property uses the two-argument constructor. Its accessors are derived from
            // the bundle's property name by the is/get/set naming convention, so that text must
            // match real methods on NWIDirQuery or an IntrospectionException is thrown.
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("AUTOREFERRALS"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass  );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("SEARCH_SCOPE"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getSearchScope",
                                        "setSearchScope" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("SEARCH_MODE"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getSearchMode",
                                        "setSearchMode" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("FILTER"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getFilter",
                                        "setFilter" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
            propertyDescriptors [j] = new PropertyDescriptor (
                                        msgFil.getString("SSLFLAG"),
                                        nwIDirQueryClass == null ? nwIDirQueryClass =
                                        loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                        : nwIDirQueryClass,
                                        "getSSLConnect",
                                        "setSSLConnect" );
            propertyDescriptors[j].setBound(false);
            propertyDescriptors[j].setConstrained(false);
            j++;
        }
        catch(IntrospectionException e)
        {
            // The checked exception becomes an Error because getPropertyDescriptors cannot declare
            // it. Only the exception's toString text, its class and message, is carried over.
            throw new Error( e.toString() );
        }
        // Returned only when all eleven descriptors were built, since any failure throws before
        // this point.
        return propertyDescriptors;
    }

    /* EventSetDescriptors */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // Two event sets, one for each method of the listener interface.
        EventSetDescriptor eventSetDescriptors[] = new EventSetDescriptor[2];
        try
        {
            // A single one-element array is reused. The first descriptor is constructed before
            // slot 0 is overwritten with the second method name.
            String listeners[] = new String[1];
            listeners[0] = "searchCompleted";
            // Maps the searchCompleted callback. Both event sets name the same listener class and
            // the same add/remove methods, so one registration through addNWIDirQueryListener
            // covers both events.
            eventSetDescriptors[0] =
               new EventSetDescriptor(nwIDirQueryClass == null ? nwIDirQueryClass = loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                                      : nwIDirQueryClass,
                                      msgFil.getString("SEARCH_COMPLETED"),
                                      nwIDirQueryListenerClass == null ? nwIDirQueryListenerClass = loadClass("com.novell.beans.NWIDirQuery.NWIDirQueryListener")
                                                              : nwIDirQueryListenerClass,
                                      listeners,
                                     "addNWIDirQueryListener",
                                     "removeNWIDirQueryListener");
            // Switches the shared array to the second callback before the second descriptor is
            // built.
            listeners[0] = "directoryModified";
            // Maps the directoryModified callback, with its display name taken from the
            // DIRECTORY_MOD key.
            eventSetDescriptors[1] =
               new EventSetDescriptor(nwIDirQueryClass == null ? nwIDirQueryClass = loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                                  : nwIDirQueryClass,
                                      msgFil.getString("DIRECTORY_MOD"),
                                      nwIDirQueryListenerClass == null ? nwIDirQueryListenerClass = loadClass("com.novell.beans.NWIDirQuery.NWIDirQueryListener")
                                                          : nwIDirQueryListenerClass,
                                      listeners,
                                     "addNWIDirQueryListener",
                                     "removeNWIDirQueryListener");
        }
        catch(IntrospectionException e)
        {
            // Same conversion as in getPropertyDescriptors: the checked exception becomes an
            // unchecked Error carrying its toString text.
            throw new Error( e.toString() );
        }
            return eventSetDescriptors;
    }

    /* Bean Descriptors */
    public BeanDescriptor getBeanDescriptor()
     {
         // Uses the cached bean class, or loads it here if no other method has yet. The display
         // name shown in tools comes from BEAN_NAME.
         BeanDescriptor beandescriptor = new BeanDescriptor ( nwIDirQueryClass == null ? nwIDirQueryClass =
                                            loadClass("com.novell.beans.NWIDirQuery.NWIDirQuery")
                                            : nwIDirQueryClass );
         beandescriptor.setDisplayName(msgFil.getString("BEAN_NAME") );
         return beandescriptor;
     }

    /* Bean Icons */
    public Image getIcon(int iconKind)
     {
          // Stays null for an unrecognised iconKind, since no case matches.
          Image img = null;
          // Generic message kept only when no case matches. Each case replaces it with a message
          // specific to that size and color.
          String err = msgFil.getString("INVALID_IMAGE");
          switch(iconKind)
            {
                case ICON_COLOR_16x16:
                    // SimpleBeanInfo.loadImage resolves the bundle-supplied path as a resource
                    // relative to this class and returns null if it cannot be loaded.
                    img = loadImage( msgFil.getString("16_GIF") );
                    err = msgFil.getString("INVALID_16_GIF");
                break;

                case ICON_COLOR_32x32:
                    img = loadImage( msgFil.getString("32_GIF") );
                    err = msgFil.getString("INVALID_32_GIF");
                break;

                    case ICON_MONO_16x16:
                    img = loadImage( msgFil.getString("16_MONO_GIF") );
                    err = msgFil.getString("INVALID_16_MONO_GIF");
                break;

                    case ICON_MONO_32x32:
                    img = loadImage( msgFil.getString("32_MONO_GIF") );
                    err = msgFil.getString("INVALID_32_MONO_GIF");
                break;
            }
            // Either the image failed to load or the kind was unknown. The matching message goes
            // to stderr, and the null is still returned, which tools read as no icon.
            if (img == null)
        {
          System.err.println(err);
        }
            return img;
     }

     /**
      * Wraps Class.forName so the conditional assignments can call it without a try block.
      * ClassNotFoundException becomes the unchecked NoClassDefFoundError, whose message carries
      * the missing class name.
      */
     static Class loadClass(String classname)
     {
        try {
              return Class.forName(classname);
             }
        catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
        }
     }
}
