/*
 * Checks what a visual builder tool sees of the beans through java.beans introspection: each
 * bean's display name, getters and setters for its properties, its event sets and its four icons.
 * It also checks the password property editor's values, change events and custom panel. Last, it
 * checks which names LoadResourceBundle accepts or refuses as a bundle.
 */
package com.novell.beans.idirutil;

import com.novell.beans.NWIDirQuery.NWIDirQuery;
import com.novell.beans.NWIDirQuery.NWIDirQueryListener;
import com.novell.beans.nwidirauthentication.NWIDirAuthentication;
import org.junit.jupiter.api.Test;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Container;
import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class BuilderToolTest {

    /**
     * Every property must be readable and, apart from class, which comes only from
     * Object.getClass, writable; the names are returned so callers can check that the expected
     * ones are present.
     */
    private static Set<String> checkedProperties(BeanInfo info) {
        Set<String> names = new HashSet<>();
        for (PropertyDescriptor property : info.getPropertyDescriptors()) {
            names.add(property.getName());
            assertNotNull(property.getReadMethod(), property.getName());
            if (!"class".equals(property.getName())) {
                assertNotNull(property.getWriteMethod(), property.getName());
            }
        }
        return names;
    }

    private static void checkIcons(BeanInfo info) {
        int[] kinds = {BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32, BeanInfo.ICON_MONO_16x16,
                BeanInfo.ICON_MONO_32x32};
        // These sizes match the icon kinds index for index: the two 16x16 kinds must be 16 pixels
        // wide and the two 32x32 kinds 32.
        int[] sizes = {16, 32, 16, 32};
        for (int i = 0; i < kinds.length; i++) {
            Image icon = info.getIcon(kinds[i]);
            assertNotNull(icon, "icon kind " + kinds[i]);
            // ImageIcon waits for the image to load, so the width is known here and is not -1.
            assertEquals(sizes[i], new ImageIcon(icon).getIconWidth());
        }
    }

    @Test
    void introspectTheAuthenticationBean() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(NWIDirAuthentication.class);
        assertEquals("NWIDirAuthentication", info.getBeanDescriptor().getDisplayName());
        assertTrue(checkedProperties(info).containsAll(
                Set.of("fullName", "portNumber", "version", "userName", "SSLConnect")));
        checkIcons(info);
    }

    @Test
    void introspectTheQueryBean() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(NWIDirQuery.class);
        assertEquals("NWIDirQuery", info.getBeanDescriptor().getDisplayName());
        assertTrue(checkedProperties(info).containsAll(Set.of("fullName", "portNumber", "version", "timeLimit",
                "maximumResults", "referralHopLimit", "autoReferrals", "searchScope", "searchMode", "filter",
                "SSLConnect")));
        Set<String> events = new HashSet<>();
        for (EventSetDescriptor set : info.getEventSetDescriptors()) {
            // Every event set must use the one listener interface and be added through
            // addNWIDirQueryListener.
            assertEquals(NWIDirQueryListener.class, set.getListenerType());
            assertEquals("addNWIDirQueryListener", set.getAddListenerMethod().getName());
            // Each set is keyed by its name and its first listener method, and exactly these two
            // pairs must turn up.
            events.add(set.getName() + ":" + set.getListenerMethods()[0].getName());
        }
        assertEquals(Set.of("searchCompleted:searchCompleted", "directoryModified:directoryModified"), events);
        checkIcons(info);
    }

    @Test
    void passwordEditor() throws Exception {
        PasswordEditor editor = new PasswordEditor();
        List<PropertyChangeEvent> changes = new ArrayList<>();
        editor.addPropertyChangeListener(changes::add);
        editor.setAsText("first");
        assertEquals("first", editor.getValue());
        editor.setValue("second");
        assertEquals("second", editor.getValue());
        // setAsText and setValue each fire one property change, two in all.
        assertEquals(2, changes.size());
        assertTrue(editor.supportsCustomEditor());
        // The custom editor's first child is a panel whose first child is the label; its text must
        // equal the bundle's PASSWORD_SCREEN entry, and that entry must read Password:.
        Container panel = (Container) editor.getCustomEditor();
        JPanel inner = (JPanel) panel.getComponent(0);
        assertEquals(LoadResourceBundle.getInstance().getString("PASSWORD_SCREEN"),
                ((JLabel) inner.getComponent(0)).getText());
        assertEquals("Password:", ((JLabel) inner.getComponent(0)).getText());
    }

    @Test
    void bundleSelection() throws Exception {
        // An empty name, null, and a name ending in .properties are all refused; a base name
        // without the suffix is accepted.
        assertThrows(NWBeanException.class, () -> LoadResourceBundle.setResourceBundleName(""));
        assertThrows(NWBeanException.class, () -> LoadResourceBundle.setResourceBundleName(null));
        assertThrows(NWBeanException.class,
                () -> LoadResourceBundle.setResourceBundleName("com.novell.beans.idirutil.NWIDirQuery.properties"));
        // The static setter changes which bundle getInstance reads from, so BEAN_NAME follows the
        // last name set.
        LoadResourceBundle.setResourceBundleName("com.novell.beans.idirutil.NWIDirQuery");
        assertEquals("NWIDirQuery", LoadResourceBundle.getInstance().getString("BEAN_NAME"));
        LoadResourceBundle.setResourceBundleName("com.novell.beans.idirutil.NWIDirAuthentication");
        assertEquals("NWIDirAuthentication", LoadResourceBundle.getInstance().getString("BEAN_NAME"));
    }
}
