package com.novell.beans.NWIDirQuery;

import java.util.EventListener;

/**  Listener interface to receive notifications.

     This is the listener interface that must be implemented by a class whose
     instances are to receive notifications. When an instance is registred, it
     calls the methods defined in this interface depending on the reason for
     notification.
 */
public interface NWIDirQueryListener extends EventListener
{
    /**
     Invoked when a search is completed. This method receives the event that
     was raised and gives access to the results data. Implementations of this
     method should not take too long as those the notification to get delayed.
     */
    public void searchCompleted(NWIDirQueryEvent ev);
    /**
     Invoked when ever a change is made to directory synchronously or
     asynchronously. This method receives the event that was raised and
     gives access to the changed entry object. Implementations of this
     method should not take too long as those the notification to get delayed.
     */
    public void directoryModified(NWIDirQueryEvent ev);
}
