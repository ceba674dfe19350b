/*
 * Stand-in for the LDAP client library the beans import (not the real library): the virtual list
 * view request control. Its range and list size may change after it is made, so the UnboundID
 * SDK's VirtualListViewRequestControl is built when the search is sent.
 */
package com.novell.ldap.controls;

import com.novell.ldap.LDAPControl;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.controls.VirtualListViewRequestControl;

public class LDAPVirtualListControl extends LDAPControl {
    private int startIndex;
    private int beforeCount;
    private int afterCount;
    private int contentCount;

    public LDAPVirtualListControl(int startIndex, int beforeCount, int afterCount, int contentCount) {
        super(null);
        setRange(startIndex, beforeCount, afterCount);
        setListSize(contentCount);
    }

    public void setRange(int startIndex, int beforeCount, int afterCount) {
        this.startIndex = startIndex;
        this.beforeCount = beforeCount;
        this.afterCount = afterCount;
    }

    public void setListSize(int size) {
        contentCount = size;
    }

    protected Control toControl() {
        return new VirtualListViewRequestControl(startIndex, beforeCount, afterCount, contentCount, null, true);
    }
}
