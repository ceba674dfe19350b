package com.novell.beans.idirutil;

import java.util.Enumeration;

/**
 * <p>Typed collection interfaces.</p>
 */
public interface NWCollection extends Enumeration{
}
