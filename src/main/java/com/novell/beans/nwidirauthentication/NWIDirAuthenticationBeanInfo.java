/*
 * Describes NWIDirAuthentication to JavaBeans tools: five properties with display names, a bean
 * display name and four icon kinds, with all text and image paths taken from a resource bundle.
 * The constructor points the shared LoadResourceBundle at this bean's bundle name and loads it
 * into res, which the descriptor methods read. The password is not listed, since it has no getter.
 * The bean class is loaded by name on first use and cached in beanClass.
 */
package com.novell.beans.nwidirauthentication;

import com.novell.beans.idirutil.LoadResourceBundle;
import com.novell.beans.idirutil.NWBeanException;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.PropertyResourceBundle;

public class NWIDirAuthenticationBeanInfo extends SimpleBeanInfo
{

	static PropertyResourceBundle res = null;
	static String rbName = "com.novell.beans.idirutil.NWIDirAuthentication";

	public NWIDirAuthenticationBeanInfo()
	{
		try
		{
			// Switches the shared bundle name only when it differs, then loads the bundle; if
			// loading fails, res keeps its earlier value.
			if ( LoadResourceBundle.getResourceBundleName() != rbName)
			LoadResourceBundle.setResourceBundleName(rbName);
		
		res = LoadResourceBundle.getInstance();
		}
		catch (NWBeanException e)
		{
		}
	}


	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Each descriptor names its accessor pair explicitly and takes its display name from
			// the bundle; the class is loaded on first use and reused from beanClass after that.
			PropertyDescriptor fullName = new PropertyDescriptor(res.getString( "FULLNAME"), beanClass ==null ?  beanClass = loadClass("com.novell.beans.nwidirauthentication.NWIDirAuthentication"): beanClass,"getFullName", "setFullName");
			fullName.setBound(false);
			PropertyDescriptor portNumber = new PropertyDescriptor(res.getString( "PORT_NUMBER"), beanClass ==null? beanClass = loadClass("com.novell.beans.nwidirauthentication.NWIDirAuthentication"): beanClass, "getPortNumber", "setPortNumber");
			portNumber.setBound(false);
			PropertyDescriptor version = new PropertyDescriptor(res.getString( "VERSION"), beanClass ==null? beanClass = loadClass("com.novell.beans.nwidirauthentication.NWIDirAuthentication"): beanClass, "getVersion", "setVersion");
			version.setBound(false);
			PropertyDescriptor userName = new PropertyDescriptor(res.getString( "USERNAME"), beanClass ==null? beanClass = loadClass("com.novell.beans.nwidirauthentication.NWIDirAuthentication"): beanClass, "getUserName", "setUserName");
			userName.setBound(false);
			PropertyDescriptor sslFlag = new PropertyDescriptor(res.getString( "SSLFLAG"), beanClass ==null? beanClass = loadClass("com.novell.beans.nwidirauthentication.NWIDirAuthentication"): beanClass, "getSSLConnect", "setSSLConnect");
			sslFlag.setBound(false);
	
			
			
			PropertyDescriptor[] rv =
			{
				fullName, portNumber, version, userName, sslFlag
			};
			return rv;
		}
		catch (IntrospectionException e)
		{
			// Introspection errors become an Error, so a mismatch between these method names and
			// the bean's methods shows up as soon as a tool asks for the properties.
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor beanDesc = new BeanDescriptor(beanClass ==null? beanClass = loadClass("com.novell.beans.nwidirauthentication.NWIDirAuthentication"): beanClass);
		beanDesc.setDisplayName(res.getString("BEAN_NAME"));
		return beanDesc;
	}


	/**
	 * Each of the four standard icon kinds loads an image whose path comes from the bundle and
	 * prints a bundle message when the image is not found; any other kind gives null.
	 */
	public java.awt.Image getIcon(int iconKind)
	{
		if (iconKind == BeanInfo.ICON_COLOR_16x16)
	{
	java.awt.Image img = loadImage(res.getString("16_GIF"));
	if( img == null)
	{
	System.out.println(res.getString("INVALID_16_GIF"));
	}
	return img;
	}
	else if (iconKind == BeanInfo.ICON_COLOR_32x32)
	{
	java.awt.Image img = loadImage(res.getString("32_GIF"));
	if( img == null)
	{
	System.out.println(res.getString("INVALID_32_GIF"));
	}
	return img;
	}
	else if (iconKind == BeanInfo.ICON_MONO_16x16)
	{
	java.awt.Image img = loadImage(res.getString("16_MONO_GIF"));
	if( img == null)
	{
	System.out.println(res.getString("INVALID_16_MONO_GIF"));
	}
	return img;
	}
	else if (iconKind == BeanInfo.ICON_MONO_32x32)
	{
	java.awt.Image img = loadImage(res.getString("32_MONO_GIF"));
	if( img == null)
	{
	System.out.println(res.getString("INVALID_32_MONO_GIF"));
	}
	return img;
	}
	return null;
}

private static java.lang.Class beanClass;

/**
 * Turns a missing class into the unchecked NoClassDefFoundError, so the conditional expressions
 * above need no try block.
 */
static Class loadClass (String s) {
		try {
			return Class.forName (s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError (ex.getMessage());
		}
	}
}
